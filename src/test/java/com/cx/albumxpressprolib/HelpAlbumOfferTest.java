/*
 * Starts the app with no albums and answers Yes to the help-album offer it shows. It then checks
 * that the shelf holds exactly the help album and that its shelf image was written to storage.
 */
package com.cx.albumxpressprolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/** Main screen, job 7: a first start with no albums offers the help album; Yes puts it on the shelf. */
@RunWith(RobolectricTestRunner.class)
public class HelpAlbumOfferTest {

    @BeforeClass
    public static void backend() {
        AppDriver.startBackend();
    }

    @Test
    public void yesAddsTheHelpAlbum() {
        AlbumNewMainActivity main = AppDriver.startApp();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.findViewById(R.id.buttonGetHelpCatalogYes).performClick();

        // Reads the main screen's private album list by field name, so renaming that field breaks
        // this test.
        List<AlbumData> shelf = ReflectionHelpers.getField(main, "myArrayListAlbum");
        assertEquals(1, shelf.size());
        assertEquals("NPWO-3286", shelf.get(0).accessCode);
        assertEquals("Getting Started", shelf.get(0).albumName);
        // The shelf image in the album's folder shows that Yes also stored files on disk, not only
        // a list entry.
        assertTrue(new File(CommonUtils.SDCardBasePath + "/Album/NPWO-3286/Shelf_400X400.dgpng").exists());
    }
}
