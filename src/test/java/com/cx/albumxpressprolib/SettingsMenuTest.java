/*
 * Exercises three entries of the main screen's settings popup. Each test starts the app and
 * declines the help-catalog dialog it shows. Support opens the web-view screen on the support
 * page. Share App starts a chooser around an image/jpeg send carrying the share text. It also
 * writes the shared image to external storage and copies the text to the clipboard. Help puts the
 * help album on the shelf.
 */
package com.cx.albumxpressprolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/** Main screen, job 6: the settings popup menu (Support, Share App, Help; Profile and Notifications in their screens' tests). */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {

    @BeforeClass
    public static void backend() {
        // Starts the backend once for the class.
        AppDriver.startBackend();
    }

    @Test
    public void supportOpensTheSupportPage() {
        AlbumNewMainActivity main = start();
        AppDriver.settingsMenu(main, "Support");
        SampleWebViewActivity support = AppDriver.follow(main, SampleWebViewActivity.class);
        WebView page = support.findViewById(R.id.webviewSampleDisplay);
        // The last URL handed to the page's WebView.
        assertEquals("http://localhost/support.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void shareAppOffersTheImageAndText() {
        AlbumNewMainActivity main = start();
        AppDriver.settingsMenu(main, "Share App");
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = main.getString(R.string.text_share_app_message);
        assertEquals("image/jpeg", send.getType());
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.valviria.albumxpresspro.provider/external_files/AlbumXpressPro/Category/AlbumXpressApp.jpg", image.toString());
        // The file behind that URI must exist and not be empty.
        assertTrue(new File(CommonUtils.SDCardBasePath + "/Category/AlbumXpressApp.jpg").length() > 0);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getText().toString());
    }

    @Test
    public void helpAddsTheHelpAlbum() {
        AlbumNewMainActivity main = start();
        AppDriver.settingsMenu(main, "Help");
        // Read from the private field by reflection. Exactly one album is expected, since the
        // catalog was declined at start.
        List<AlbumData> shelf = ReflectionHelpers.getField(main, "myArrayListAlbum");
        assertEquals(1, shelf.size());
        assertEquals("ALBM-0000", shelf.get(0).accessCode);
        assertEquals("Help", shelf.get(0).albumName);
    }

    private static AlbumNewMainActivity start() {
        AlbumNewMainActivity main = AppDriver.startApp();
        // The dialog shown at startup asks about the help catalog. Answering No means the Help
        // test sees only the album that Help adds.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonGetHelpCatalogNo).performClick();
        return main;
    }
}
