package com.cx.albumxpressprolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Main screen, job 5: Explore tiles → ExploreDetailActivity → its album fetched as in Get New. */
@RunWith(RobolectricTestRunner.class)
public class ExploreTest {

    @BeforeClass
    public static void backend() {
        AppDriver.startBackend();
    }

    @Test
    public void exploreTileFetchesItsAlbum() {
        AlbumNewMainActivity main = AppDriver.startApp();
        // Answers No to the help-album offer that a first start shows, so no dialog covers the
        // main screen and the shelf stays empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonGetHelpCatalogNo).performClick();

        // The fourth tile swaps the catalog grid for the explore grid; the next two assertions
        // check both visibilities.
        main.findViewById(R.id.relativeLayoutFragmentView4).performClick();
        GridView tiles = main.findViewById(R.id.gridViewContentExploreMain);
        assertEquals(View.VISIBLE, tiles.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.gridViewContentCatalogMain).getVisibility());
        assertEquals(3, tiles.getAdapter().getCount());

        tiles.performItemClick(null, 1, 1);
        ExploreDetailActivity detail = AppDriver.follow(main, ExploreDetailActivity.class);
        assertEquals(View.GONE, detail.findViewById(R.id.relativeLayoutFragmentView1).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.relativeLayoutFragmentView5).getVisibility());
        View get = detail.findViewById(R.id.relativeLayoutFragmentView3);
        assertEquals(View.VISIBLE, get.getVisibility());
        get.performClick();
        assertTrue(detail.isFinishing());
        // Delivers the finished detail screen's result to the main screen under request code 115,
        // because Robolectric does not return results by itself.
        AppDriver.returnResult(main, 115, detail);

        // The main screen fetches the album and shows the download-type dialog, filled in with the
        // album's id and title.
        Dialog download = AppDriver.waitForDownloadTypeDialog();
        assertEquals("ECOM-2002", AppDriver.text(download, R.id.textViewDownloadDetailAlbumId));
        assertEquals("Spring Print Collection", AppDriver.text(download, R.id.textViewDownloadDetailTitle));
    }
}
