package com.valviria.albumxpresspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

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
        File leftover = new File(RuntimeEnvironment.getApplication().getCacheDir().getParentFile(), "old/left.txt");
        leftover.getParentFile().mkdirs();
        Files.write(leftover.toPath(), new byte[]{1});

        AlbumNewMainActivity main = AppDriver.startApp();

        assertNotNull(main.findViewById(com.cx.albumxpressprolib.R.id.gridViewContentCatalogMain));
        assertFalse(leftover.exists());
        TextView category = main.findViewById(com.cx.albumxpressprolib.R.id.textViewSelectedCategory);
        ShadowLegacyTypeface font = Shadow.extract(category.getTypeface());
        assertEquals("fonts/Verdana.ttf", font.getFontDescription().getFamilyName());
    }
}
