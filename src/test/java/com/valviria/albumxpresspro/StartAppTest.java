/*
 * Starts the backend once for the class, then checks that launching the app through AppDriver
 * reaches the main screen with its catalog grid. It also checks that a file planted in the app's
 * data directory is gone, and that the first child of the relativeLayoutFragmentView5 layout shows
 * a non-empty title set in the Verdana font from the app assets.
 */
package com.valviria.albumxpresspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.cx.albumxpressprolib.AlbumNewMainActivity;
import com.cx.albumxpressprolib.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @BeforeClass
    public static void backend() {
        AppDriver.startBackend();
    }

    @Test
    public void launcherReachesTheMainScreenWithTheAppFontAndOldDataCleared() throws Exception {
        // The parent of the cache directory is the app's data directory. The file is written there
        // before the start, so its absence afterwards comes from what startApp ran.
        File leftover = new File(RuntimeEnvironment.getApplication().getCacheDir().getParentFile(), "old/left.txt");
        leftover.getParentFile().mkdirs();
        Files.write(leftover.toPath(), new byte[]{1});

        AlbumNewMainActivity main = AppDriver.startApp();

        assertNotNull(main.findViewById(com.cx.albumxpressprolib.R.id.gridViewContentCatalogMain));
        assertFalse(leftover.exists());
        ViewGroup getNew = main.findViewById(com.cx.albumxpressprolib.R.id.relativeLayoutFragmentView5);
        // The title is taken as the first child of that layout, so reordering its children breaks
        // this cast and check.
        TextView title = (TextView) getNew.getChildAt(0);
        assertTrue(title.isShown() && title.getText().length() > 0);
        // Robolectric's legacy typeface shadow keeps the asset path given when the typeface was
        // created as its family name, which is the value compared here.
        ShadowLegacyTypeface font = Shadow.extract(title.getTypeface());
        assertEquals("fonts/Verdana.ttf", font.getFontDescription().getFamilyName());
    }
}
