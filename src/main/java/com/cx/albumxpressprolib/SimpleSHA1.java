/*
 * Computes the SHA-1 digest of a string's ISO-8859-1 bytes and returns it as lower-case hex text.
 * SHA1 hashes the bytes and hands the digest to convertToHex.
 */
package com.cx.albumxpressprolib;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SimpleSHA1 {

    /**
     * Emits two hex characters per byte, high nibble first, so a 20-byte SHA-1 digest becomes 40
     * characters.
     */
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data) {
            // The byte is sign-extended to an int before the shift, so the mask is needed; for
            // 0xA3 (-93) it leaves 10, which is written as 'a'.
            int halfbyte = (aData >>> 4) & 0x0F;
            int two_halfs = 0;
            // high nibble first, then low nibble
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                // The second pass takes the low nibble; for 0xA3 that is 3, giving "a3".
                halfbyte = aData & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    public static String SHA1(String text) throws NoSuchAlgorithmException,UnsupportedEncodingException {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        byte[] sha1hash;
        // ISO-8859-1 encodes one byte per char, so text.length() equals the byte count being
        // hashed.
        md.update(text.getBytes("iso-8859-1"), 0, text.length());
        sha1hash = md.digest();
        return convertToHex(sha1hash);
    }
}
