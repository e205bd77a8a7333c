/*
 * Runs a private album from download to use. A full download must store the project encrypted and
 * the video scrambled. A minimal download must leave the video out. The tests also cover the
 * details and share rules for a private album, the page viewer and the player that unscrambles the
 * video, and an update after the backend's record changes. Each test starts from the download
 * helper.
 */
package com.cx.albumxpressprolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import stubs.backend.StandInBackend;

/** A private album (the backend's PRIV-4004, AlbumType "Private") from "Get New" to its viewer, player and share. */
@RunWith(RobolectricTestRunner.class)
public class PrivateAlbumTest {

    private static final File SERVER = new File("stubs/backend/data/albums/PRIV-4004");

    @BeforeClass
    public static void backend() {
        AppDriver.startBackend();
    }

    @Test
    public void fullDownloadStoresTheProjectEncryptedAndTheVideoScrambledAndShelvesTheAlbum() throws Exception {
        AlbumNewMainActivity main = download(R.id.relativeLayoutFullDownload);
        File folder = albumFolder();
        String stored = CommonUtils.readFile(folder + "/PRIV-4004.xcomplete");
        // An encrypted project does not begin with a JSON object, unlike the plain .complete file
        // of a public album.
        assertFalse(stored.trim().startsWith("{"));
        // getDecryptData reads the file and decrypts it back into the project JSON.
        JSONObject project = new JSONObject(CommonUtils.getDecryptData(folder + "/PRIV-4004.xcomplete"));
        assertEquals("PRIV-4004", project.getString("AlbumId"));
        assertEquals("Private", project.getString("AlbumType"));
        byte[] served = Files.readAllBytes(new File(SERVER, "Reunion.mp4").toPath());
        byte[] scrambled = Files.readAllBytes(new File(folder, "Reunion.axv1").toPath());
        assertFalse(new File(folder, "Reunion.mp4").exists());
        assertEquals(served.length, scrambled.length);
        // The video is kept under a different extension with the same length but different bytes,
        // and the .mp4 name is absent.
        assertFalse(Arrays.equals(served, scrambled));

        GridView shelf = main.findViewById(R.id.gridViewContentCatalogMain);
        // A null convertView makes the adapter inflate the first shelf cell off-screen.
        View cell = shelf.getAdapter().getView(0, null, shelf);
        assertEquals("Lopez Family Reunion", ((TextView) cell.findViewById(R.id.textViewAlbumItemName)).getText().toString());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.imageViewAlbumItemCover).getVisibility());
        assertTrue(new File(CommonUtils.getImageUrl(folder.getPath())).isFile());
    }

    @Test
    public void minimumDownloadLeavesTheVideoOutAndTheAlbumOpens() throws Exception {
        AlbumNewMainActivity main = download(R.id.relativeLayoutMinimalDownload);
        File folder = albumFolder();
        // The minimal download skips the video but still stores the page images, and the album
        // still opens.
        assertFalse(new File(folder, "Reunion.axv1").exists());
        assertTrue(new File(folder, "002_Page_002.dgjpg").isFile());
        AlbumDetailsActivity details = AppDriver.openAlbum(main, "PRIV-4004");
        assertEquals("PRIV-4004", AppDriver.text(details, R.id.textViewAlbumDetailsId));
    }

    @Test
    public void detailsShowTheAlbumAndShareGivesOnlyTheKeyMessage() throws Exception {
        AlbumDetailsActivity details = AppDriver.openAlbum(download(R.id.relativeLayoutFullDownload), "PRIV-4004");
        assertEquals("Lopez Family Reunion", AppDriver.text(details, R.id.textViewAlbumDetailsTitle));
        assertEquals("Maria Lopez", AppDriver.text(details, R.id.textViewAlbumDetailsPhotographerName));

        // Clears the earlier started activities, so the null check below sees only what the share
        // starts.
        shadowOf(details).clearNextStartedActivities();
        share(details, R.id.relativeLayoutShareAppToApp);
        String refusal = AppDriver.latestMessage();
        // App-to-app sharing of a private album is refused with a message naming the
        // photographer's contact, and nothing is started.
        assertTrue(refusal, refusal.startsWith("2007 : To view the album 'Lopez Family Reunion' is private"));
        assertTrue(refusal, refusal.endsWith("You can get Album Key by calling Maria Lopez on mobile: +15550100."));
        assertNull(shadowOf(details).getNextStartedActivity());

        // In-app sharing opens a chooser whose text ends with the key message and omits the access
        // code; the same text goes to the clipboard.
        share(details, R.id.relativeLayoutShareInApp);
        Intent chooser = shadowOf(details).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.endsWith("You can get Album Key by calling Maria Lopez on mobile: +15550100."));
        assertFalse(text, text.contains("PRIV-4004"));
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getText().toString());
    }

    @Test
    public void pagesShowAndTheVideoPlaysUnscrambled() throws Exception {
        AlbumDetailsActivity details = AppDriver.openAlbum(download(R.id.relativeLayoutFullDownload), "PRIV-4004");
        details.findViewById(R.id.relativeLayoutFragmentView2).performClick();
        DisplayActivity viewer = AppDriver.follow(details, DisplayActivity.class);
        WebView web = viewer.findViewById(R.id.webviewDisplay);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/Album/view.html?Path="));
        // Pulls out the hex value of the Path parameter; the pattern needs another parameter after
        // it.
        String hexPath = url.replaceAll(".*[?&]Path=([0-9a-f]+)&.*", "$1");
        // The hex is the UTF-8 bytes of the path to Data.json. A path starting with "/" has its
        // top bit clear, so BigInteger adds no sign byte.
        assertEquals(albumFolder() + "/Data.json", new String(new BigInteger(hexPath, 16).toByteArray(), "UTF-8"));
        Object page = shadowOf(web).getJavascriptInterface("DgAlbumXpressProWeb");
        // Calls the page's JavaScript interface as the loaded page would; the viewer must stay
        // open after a success.
        ReflectionHelpers.callInstanceMethod(page, "getCompletionValues", ReflectionHelpers.ClassParameter.from(String.class, "Success"));
        assertFalse(viewer.isFinishing());

        // The page's video link (album.js: abhigna.html?video=<Video>&page=<n>&number=<n>).
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/Album/abhigna.html?video=Reunion.mp4&page=2&number=2");
        // A video link from the page finishes the viewer instead of loading in the WebView.
        assertTrue(viewer.isFinishing());
        // Returns the viewer's result under code 104. The details screen then starts the player
        // under code 103 with the scrambled file's URI.
        AppDriver.returnResult(details, 104, viewer);
        Intent play = shadowOf(details).peekNextStartedActivityForResult().intent;
        assertEquals(103, shadowOf(details).peekNextStartedActivityForResult().requestCode);
        assertEquals(Uri.parse(albumFolder() + "/Reunion.axv1"), play.getData());

        PlayerActivity player = AppDriver.follow(details, PlayerActivity.class);
        VideoView video = player.findViewById(R.id.videoViewPlayer);
        // The player unscrambles the video in the background, so the test waits until the
        // VideoView has a path.
        AppDriver.waitFor("the player to unscramble the video", () -> shadowOf(video).getVideoPath() != null);
        byte[] clear = Files.readAllBytes(new File(shadowOf(video).getVideoPath()).toPath());
        // The file given to the VideoView is byte-for-byte the video the server sent.
        assertTrue(Arrays.equals(Files.readAllBytes(new File(SERVER, "Reunion.mp4").toPath()), clear));
    }

    @Test
    public void anUpdateFromTheDetailsKeepsTheProjectEncryptedUnderItsNewName() throws Exception {
        download(R.id.relativeLayoutFullDownload);
        // The edit goes to a temporary copy of the backend data under target, so the shared data
        // files stay unchanged.
        Path data = Files.createTempDirectory(Path.of("target"), "standin");
        AppDriver.copy(Path.of("stubs/backend/data"), data);
        Path record = data.resolve("albums/PRIV-4004.json");
        // A new title and date make the backend's record differ from the downloaded project.
        Files.writeString(record, Files.readString(record).replace("Lopez Family Reunion", "Lopez Reunion 2025").replace("2024-06-20", "2025-01-05"));
        StandInBackend.start(80, data.toFile());
        try {
            AlbumNewMainActivity main = AppDriver.startApp();
            AlbumDetailsActivity details = AppDriver.openAlbum(main, "PRIV-4004");
            TextView update = details.findViewById(R.id.textViewAlbumDetailsUpdate);
            // The details screen shows the update text only after its background check, so the
            // test polls for it.
            AppDriver.waitFor("the update text", () -> update.getVisibility() == View.VISIBLE);
            update.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogYes).performClick();
            // The details screen hands the update to the main screen under request code 101, and
            // the download-type dialog follows.
            AppDriver.returnResult(main, 101, details);
            AppDriver.download(main, AppDriver.waitForDownloadTypeDialog(), R.id.relativeLayoutFullDownload);
            JSONObject project = new JSONObject(CommonUtils.getDecryptData(albumFolder() + "/PRIV-4004.xcomplete"));
            assertEquals("Private", project.getString("AlbumType"));
            assertEquals("1", project.getString("CompleteDownload"));
            GridView shelf = main.findViewById(R.id.gridViewContentCatalogMain);
            View cell = shelf.getAdapter().getView(0, null, shelf);
            assertEquals("Lopez Reunion 2025", ((TextView) cell.findViewById(R.id.textViewAlbumItemName)).getText().toString());
            assertTrue(new File(albumFolder(), "Reunion.axv1").isFile());
        } finally {
            // Restarts the backend on its default data even if an assertion fails, so the other
            // tests see the original records.
            StandInBackend.start(80);
        }
    }

    /** From the start: Get New, the key typed in ReadQrCodeActivty, the download type chosen, until the album is complete. */
    private static AlbumNewMainActivity download(int downloadType) throws Exception {
        AlbumNewMainActivity main = AppDriver.startApp();
        AppDriver.download(main, AppDriver.fetch(main, "PRIV-4004"), downloadType);
        // optString gives an empty string when the key is missing, so an unfinished download fails
        // the assertion rather than throwing.
        assertEquals("1", new JSONObject(CommonUtils.getDecryptData(albumFolder() + "/PRIV-4004.xcomplete")).optString("CompleteDownload"));
        return main;
    }

    private static void share(AlbumDetailsActivity details, int shareType) {
        // The fifth tile on the details screen opens the share dialog; shareType selects one
        // option before the share button.
        details.findViewById(R.id.relativeLayoutFragmentView5).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(shareType).performClick();
        dialog.findViewById(R.id.buttonShareCatalog).performClick();
    }

    /**
     * The album's folder is named after its access code under the app's Album directory.
     */
    private static File albumFolder() {
        return new File(CommonUtils.SDCardBasePath + "/Album/PRIV-4004");
    }
}
