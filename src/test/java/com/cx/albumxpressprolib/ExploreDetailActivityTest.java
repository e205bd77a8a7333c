package com.cx.albumxpressprolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExploreDetailActivityTest {

    @BeforeClass
    public static void backend() {
        AppDriver.startBackend();
    }

    /** Explore tile → detail screen: only its Get button shows, and it hands the album's code to the main screen. */
    @Test
    public void getButtonReturnsTheAlbumCodeToTheMainScreen() {
        AlbumNewMainActivity main = AppDriver.startApp();
        main.findViewById(R.id.relativeLayoutFragmentView4).performClick();
        GridView tiles = main.findViewById(R.id.gridViewContentExploreMain);
        tiles.performItemClick(null, 1, 1);
        ExploreDetailActivity detail = AppDriver.follow(main, ExploreDetailActivity.class);

        assertEquals(View.GONE, detail.findViewById(R.id.relativeLayoutFragmentView1).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.relativeLayoutFragmentView5).getVisibility());
        View get = detail.findViewById(R.id.relativeLayoutFragmentView3);
        assertEquals(View.VISIBLE, get.getVisibility());
        get.performClick();
        assertTrue(detail.isFinishing());
        assertEquals("ECOM", shadowOf(detail).getResultIntent().getStringExtra("firstCouponPart"));
        assertEquals("2002", shadowOf(detail).getResultIntent().getStringExtra("SecondCouponPart"));

        AppDriver.returnResult(main, 115, detail);
        assertEquals("ECOM-2002", AppDriver.text(AppDriver.waitForDownloadTypeDialog(), R.id.textViewDownloadDetailAlbumId));
    }
}
