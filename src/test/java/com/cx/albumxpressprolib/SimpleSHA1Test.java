/*
 * Checks that SimpleSHA1.SHA1 returns lowercase hex digests equal to fixed expected values for two
 * inputs.
 */
package com.cx.albumxpressprolib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SimpleSHA1Test {

    @Test
    public void sha1OfKnownTextIsItsStandardDigest() throws Exception {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", SimpleSHA1.SHA1("abc"));
        assertEquals("da39a3ee5e6b4b0d3255bfef95601890afd80709", SimpleSHA1.SHA1(""));
    }
}
