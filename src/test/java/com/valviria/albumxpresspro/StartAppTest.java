package com.valviria.albumxpresspro;

import static org.junit.Assert.assertNotNull;

import com.cx.albumxpressprolib.AlbumNewMainActivity;
import com.cx.albumxpressprolib.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @BeforeClass
    public static void backend() {
        AppDriver.startBackend();
    }

    @Test
    public void launcherReachesTheMainScreen() {
        AlbumNewMainActivity main = AppDriver.startApp();
        assertNotNull(main.findViewById(com.cx.albumxpressprolib.R.id.gridViewContentCatalogMain));
    }
}
