package com.cx.albumxpressprolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

import stubs.backend.StandInBackend;

/** Issue 9, jobs 1-3: the album details screen, its viewers, and videos played through PlayerActivity. */
@RunWith(RobolectricTestRunner.class)
public class AlbumDetailsViewersTest {

    /**
     * Prefix of every page the viewers load from the app's assets.
     */
    private static final String ASSETS = "file:///android_asset/";
    /**
     * This test's own copy of the backend data, which record and the file copies change.
     */
    private File data;
    /**
     * The current main screen; openAlbum, openMinimalPrivate and reopenFromHome replace it.
     */
    private AlbumNewMainActivity main;

    /** Each test's backend serves a fresh copy of its data, whose album records a test may change as a photographer would. */
    @Before
    public void backend() throws IOException {
        data = new File("target/backend-data-j9");
        if (data.exists()) {
            try (Stream<Path> old = Files.walk(data.toPath())) {
                // Reverse order deletes each folder's contents before the folder itself, because a
                // folder that still has entries cannot be deleted.
                old.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
        AppDriver.copy(Path.of("stubs/backend/data"), data.toPath());
        // Serves the fresh copy on the same port that defaultBackend later restarts with the
        // shared data.
        StandInBackend.start(80, data);
    }

    @AfterClass
    public static void defaultBackend() throws IOException {
        // Without a folder the backend serves its shared data again, for the test classes that run
        // afterwards.
        StandInBackend.start(80);
    }

    @Test
    public void detailsShowTheAlbumItsStatusAndItsUpdate() throws Exception {
        // The album is stored with status 3 before it is downloaded, and this status is the odd
        // case checked below.
        record("WEDA-1001", "\"Status\": \"0\"", "\"Status\": \"3\"");
        AlbumDetailsActivity details = openAlbum("WEDA-1001", R.id.relativeLayoutFullDownload);
        assertEquals("Anna & Tom Wedding", AppDriver.text(details, R.id.textViewAlbumDetailsTitle));
        assertEquals("WEDA-1001", AppDriver.text(details, R.id.textViewAlbumDetailsId));
        assertEquals("Photography by Lens & Light Studio", AppDriver.text(details, R.id.textViewAlbumDetailsPhotographyBy));
        assertEquals("Maria Lopez", AppDriver.text(details, R.id.textViewAlbumDetailsPhotographerName));
        ImageView preview = details.findViewById(R.id.imageViewAlbumDetailsPreview);
        // A drawable that did not come from default_thumb shows that the album's own preview was
        // loaded.
        assertNotEquals(R.drawable.default_thumb, shadowOf(preview.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, details.findViewById(R.id.relativeLayoutFragmentView1).getVisibility());
        assertEquals("Share", ((TextView) ((ViewGroup) details.findViewById(R.id.relativeLayoutFragmentView5)).getChildAt(0)).getText());

        // Odd status: View only asks to wait, and once the update check has answered View and Slide show are dimmed.
        details.findViewById(R.id.relativeLayoutFragmentView2).performClick();
        assertEquals("Please wait, getting details ...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details).getNextStartedActivity());
        // The lambda below needs an effectively final variable, and details keeps being
        // reassigned, so the same screen is also held as waiting.
        AlbumDetailsActivity waiting = details = reopenFromHome("WEDA-1001", details);
        // An alpha of 0.25 is how the screen dims View once the update check has answered.
        AppDriver.waitFor("the update check", () -> waiting.findViewById(R.id.relativeLayoutFragmentView2).getAlpha() == 0.25f);
        assertFalse(details.findViewById(R.id.relativeLayoutFragmentView3).isEnabled());

        // A newer version on the backend: the update text blinks, and Yes has the main screen download the album again.
        record("WEDA-1001", "\"Status\": \"3\"", "\"Status\": \"0\"");
        // Status back to 0 and a later update date on the backend, so the next update check sees a
        // newer version.
        record("WEDA-1001", "2024-05-10 18:30:00", "2024-06-01 08:00:00");
        details = reopenFromHome("WEDA-1001", details);
        TextView update = details.findViewById(R.id.textViewAlbumDetailsUpdate);
        AppDriver.waitFor("the update text", () -> update.getVisibility() == View.VISIBLE);
        // An attached animation is what makes the update text blink.
        assertNotNull(update.getAnimation());
        update.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogYes).performClick();
        // Yes finishes the details screen with the album key in update_album; delivering that
        // result to main under code 101 brings back the download type dialog.
        assertEquals("WEDA-1001", shadowOf(details).getResultIntent().getStringExtra("update_album"));
        AppDriver.returnResult(main, 101, details);
        // After the second download, the .complete file must hold the new update date.
        download("WEDA-1001", AppDriver.waitForDownloadTypeDialog(), R.id.relativeLayoutFullDownload, "2024-06-01 08:00:00");
    }

    @Test
    public void htmlAlbumPagesAndTheirCalls() throws Exception {
        AlbumDetailsActivity details = openAlbum("WEDA-1001", R.id.relativeLayoutFullDownload);
        details.findViewById(R.id.relativeLayoutFragmentView2).performClick();
        DisplayActivity view = AppDriver.follow(details, DisplayActivity.class);
        String url = loadedUrl(view);
        // Path is the hex form of Data.json's path, made by hex below. The t= value in between is
        // not checked, and the URL must end at page 1 with an empty number.
        assertTrue(url.startsWith(ASSETS + "Album/view.html?Path=" + hex(CommonUtils.SDCardBasePath + "/Album/WEDA-1001/Data.json") + "&t=") && url.endsWith("&PgId=1&number="));

        // linkdata URLs are taken over by the app (true) and open the link through a chooser.
        assertTrue(go(view, ASSETS + "Album/abhigna.html?linkdata=http://localhost/support.html"));
        Intent chooser = shadowOf(view).getNextStartedActivity();
        assertEquals("http://localhost/support.html", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        // With CALL_PHONE already granted, the call below starts without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        go(view, ASSETS + "Album/abhigna.html?contactdata=+15550100&page=3");
        // A contactdata URL also reloads the album at the given page, here 3, before asking to
        // call.
        assertTrue(loadedUrl(view).endsWith("&PgId=3"));
        Dialog call = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to call this No +15550100?", ((TextView) call.findViewById(R.id.textViewDialogDeleteMsg)).getText().toString());
        // The button with id buttonDialogAlbumCancel is the one that starts the tel: intent here.
        call.findViewById(R.id.buttonDialogAlbumCancel).performClick();
        assertEquals("tel:+15550100", shadowOf(view).getNextStartedActivity().getDataString());
        view.onBackPressed();
        // Back does not finish the viewer; it loads close.html, and only a close=1 URL finishes
        // it.
        assertEquals(ASSETS + "Album/close.html", loadedUrl(view));
        go(view, ASSETS + "Album/abhigna.html?close=1");
        assertTrue(view.isFinishing());

        details.findViewById(R.id.relativeLayoutFragmentView3).performClick();
        DisplayActivity slideShow = AppDriver.follow(details, DisplayActivity.class);
        assertTrue(loadedUrl(slideShow).startsWith(ASSETS + "Album/autoplay.html?Path="));
        // The slide show registers a JavaScript object under this name; its getValues takes ten
        // strings, so it is looked up by reflection with that signature.
        Object web = shadowOf((WebView) slideShow.findViewById(R.id.webviewDisplay)).getJavascriptInterface("DgAlbumXpressProWeb");
        Class<?>[] tenStrings = new Class<?>[10];
        Arrays.fill(tenStrings, String.class);
        Method getValues = web.getClass().getMethod("getValues", tenStrings);
        getValues.setAccessible(true);
        // "back" as the first value finishes the slide show.
        getValues.invoke(web, "back", "", "", "", "", "", "", "", "", "");
        assertTrue(slideShow.isFinishing());
    }

    @Test
    public void ecomPdfAndWebAlbumsOpenTheirViewers() throws Exception {
        AlbumDetailsActivity details = openAlbum("ECOM-2002", R.id.relativeLayoutFullDownload);
        details.findViewById(R.id.relativeLayoutFragmentView2).performClick();
        DisplayEComActivity shop = AppDriver.follow(details, DisplayEComActivity.class);
        assertEquals("portrait", shop.getIntent().getStringExtra("orientation_type"));
        assertTrue(loadedUrl(shop).startsWith(ASSETS + "Engine_EComm/Default.html?Path=" + hex(CommonUtils.SDCardBasePath + "/Album/ECOM-2002/Data.json") + "&t="));
        // knowmore carries its URL in base64 and opens it directly, with no chooser, unlike the
        // HTML viewer's linkdata.
        assertTrue(go(shop, ASSETS + "Engine_EComm/knowmore.html?u=" + base64("http://localhost/support.html")));
        assertEquals("http://localhost/support.html", shadowOf(shop).getNextStartedActivity().getDataString());
        go(shop, ASSETS + "Engine_EComm/close.html");
        assertTrue(shop.isFinishing());

        details = openAlbum("PDFA-3003", R.id.relativeLayoutFullDownload);
        details.findViewById(R.id.relativeLayoutFragmentView2).performClick();
        DisplayContentWithPdf pdf = AppDriver.follow(details, DisplayContentWithPdf.class);
        // The title is the PDF's file name followed by the page counter, which appears once the
        // PDF is open.
        AppDriver.waitFor("the PDF's page count", () -> String.valueOf(pdf.getTitle()).endsWith(" 1 / 3"));
        assertEquals("PDFA-3003.pdf 1 / 3", String.valueOf(pdf.getTitle()));

        // A Web download keeps only the album's URL, so View opens it in AlbumNewUrlActivity with
        // &Source=App appended.
        details = openAlbum("WEDA-1001", R.id.relativeLayoutWebDownload);
        details.findViewById(R.id.relativeLayoutFragmentView2).performClick();
        AlbumNewUrlActivity web = AppDriver.follow(details, AlbumNewUrlActivity.class);
        assertEquals("http://localhost/album/WEDA-1001&Source=App", shadowOf((WebView) web.findViewById(R.id.webviewCatalogUrl)).getLastLoadedUrl());
    }

    @Test
    public void albumVideoPlaysOrIsFetchedAndTheViewerReopensAtItsPage() throws Exception {
        AlbumDetailsActivity details = openAlbum("WEDA-1001", R.id.relativeLayoutFullDownload);
        File video = new File(CommonUtils.SDCardBasePath + "/Album/WEDA-1001/FirstDance.mp4");
        details.findViewById(R.id.relativeLayoutFragmentView2).performClick();
        DisplayActivity view = AppDriver.follow(details, DisplayActivity.class);
        assertTrue(go(view, ASSETS + "Album/abhigna.html?video=FirstDance.mp4&page=2&number=2"));
        // The viewer's result, delivered under code 104, makes the details screen start
        // PlayerActivity with the video's file.
        AppDriver.returnResult(details, 104, view);
        PlayerActivity player = AppDriver.follow(details, PlayerActivity.class);
        assertEquals(video.getPath(), player.getIntent().getData().getPath());
        player.onBackPressed();
        // The player's result under code 103 reopens the viewer, which loads the page and number
        // that the video link carried.
        AppDriver.returnResult(details, 103, player);
        view = AppDriver.follow(details, DisplayActivity.class);
        assertTrue(loadedUrl(view).endsWith("&PgId=2&number=2"));

        // The video is no longer on the device: the viewer offers to fetch it from the backend.
        assertTrue(video.delete());
        go(view, ASSETS + "Album/abhigna.html?video=FirstDance.mp4&page=2&number=2");
        // The video is missing, so the viewer offers a download dialog, and its progress bar shows
        // that the fetch has started.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogDownload).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.progressBarAlbumMainLineDownload));
        AppDriver.waitFor("the video download", view::isFinishing);
        // The viewer finishes when the fetch is done, and the fetched file must have the served
        // file's size.
        assertEquals(new File(data, "albums/WEDA-1001/FirstDance.mp4").length(), video.length());
        AppDriver.returnResult(details, 104, view);
        assertEquals(video.getPath(), AppDriver.follow(details, PlayerActivity.class).getIntent().getData().getPath());
    }

    @Test
    public void ecomVideoIsFetchedPlayedAndTheSlideShowGoesOn() throws Exception {
        AlbumDetailsActivity details = openAlbum("ECOM-2002", R.id.relativeLayoutFullDownload);
        File video = new File(CommonUtils.SDCardBasePath + "/Album/ECOM-2002/Framing.mp4");
        assertTrue(video.delete());
        details.findViewById(R.id.relativeLayoutFragmentView2).performClick();
        DisplayEComActivity shop = AppDriver.follow(details, DisplayEComActivity.class);
        // The r parameter is the base64 return path, in the same encoding ecom.js uses: page 2 of
        // the loaded page.
        go(shop, ASSETS + "Engine_EComm/abhigna.html?video=" + base64("Framing.mp4") + "&r=" + base64(pageTwo(shop)));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogDownload).performClick();
        AppDriver.waitFor("the video download", shop::isFinishing);
        assertTrue(video.isFile());

        // The slide show (a tap on the preview) plays the video of page 2 and goes on from there after it.
        details.findViewById(R.id.imageViewAlbumDetailsPreview).performClick();
        shop = AppDriver.follow(details, DisplayEComActivity.class);
        String returnPath = pageTwo(shop);
        assertTrue(returnPath.startsWith("autoplay.html?"));
        go(shop, ASSETS + "Engine_EComm/abhigna.html?video=" + base64("Framing.mp4") + "&r=" + base64(returnPath));
        AppDriver.returnResult(details, 125, shop);
        PlayerActivity player = AppDriver.follow(details, PlayerActivity.class);
        assertEquals(video.getPath(), player.getIntent().getData().getPath());
        // Calling the completion listener by hand stands for the video reaching its end, and the
        // player's result then resumes the slide show.
        shadowOf((VideoView) player.findViewById(R.id.videoViewPlayer)).getOnCompletionListener().onCompletion(null);
        AppDriver.returnResult(details, 103, player);
        shop = AppDriver.follow(details, DisplayEComActivity.class);
        assertTrue(shop.getIntent().getBooleanExtra("slide_show_on", false));
        // The slide show reopens exactly at the return path it handed over, with slide_show_on
        // set.
        assertEquals(ASSETS + "Engine_EComm/" + returnPath, loadedUrl(shop));
    }

    @Test
    public void privateVideosFetchedByEitherViewerPlayAsServed() throws Exception {
        // ECOM-2002 made private, with a video longer than the plain first 4096 bytes.
        record("ECOM-2002", "\"Public\"", "\"Private\"");
        Path served = new File(data, "albums/PRIV-4004/Reunion.mp4").toPath();
        // Both viewers fetch the same bytes, so a single served file serves as the reference for
        // both checks.
        Files.copy(served, new File(data, "albums/ECOM-2002/Framing.mp4").toPath(), StandardCopyOption.REPLACE_EXISTING);

        AlbumDetailsActivity details = openMinimalPrivate("PRIV-4004");
        DisplayActivity view = AppDriver.follow(details, DisplayActivity.class);
        go(view, ASSETS + "Album/abhigna.html?video=Reunion.mp4&page=2&number=2");
        fetchVideo(view);
        AppDriver.returnResult(details, 104, view);
        assertPlaysAsServed(details, served);

        details = openMinimalPrivate("ECOM-2002");
        DisplayEComActivity shop = AppDriver.follow(details, DisplayEComActivity.class);
        go(shop, ASSETS + "Engine_EComm/abhigna.html?video=" + base64("Framing.mp4") + "&r=" + base64(pageTwo(shop)));
        fetchVideo(shop);
        AppDriver.returnResult(details, 125, shop);
        assertPlaysAsServed(details, served);
    }

    @Test
    public void viewerClosedWhileItFetchesAVideoLetsTheScreenSleep() {
        AlbumDetailsActivity details = openAlbum("WEDA-1001", R.id.relativeLayoutFullDownload);
        assertTrue(new File(CommonUtils.SDCardBasePath + "/Album/WEDA-1001/FirstDance.mp4").delete());
        closeWhileFetching(details, DisplayActivity.class, ASSETS + "Album/abhigna.html?video=FirstDance.mp4&page=2&number=2");

        details = openAlbum("ECOM-2002", R.id.relativeLayoutFullDownload);
        assertTrue(new File(CommonUtils.SDCardBasePath + "/Album/ECOM-2002/Framing.mp4").delete());
        closeWhileFetching(details, DisplayEComActivity.class, ASSETS + "Engine_EComm/abhigna.html?video=" + base64("Framing.mp4") + "&r=" + base64("Default.html"));
    }

    /** Opens the viewer from View, has it fetch the page's video, and closes it while the download runs. */
    private static void closeWhileFetching(AlbumDetailsActivity details, Class<? extends Activity> viewer, String videoUrl) {
        details.findViewById(R.id.relativeLayoutFragmentView2).performClick();
        // The viewer is built directly from the intent that View started, so its lifecycle can be
        // driven step by step.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(viewer, shadowOf(details).getNextStartedActivity()).setup();
        PowerManager.WakeLock screenOn = ShadowPowerManager.getLatestWakeLock();
        // While a viewer is shown it holds a wake lock that keeps the screen on; after destroy,
        // even with a download running, that lock must be released.
        assertTrue(screenOn.isHeld());
        go(screen.get(), videoUrl);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogDownload).performClick();
        screen.pause().stop().destroy();
        assertFalse(screenOn.isHeld());
    }

    /** A private album downloaded as Minimum (its video left on the backend), opened, and its View tapped. */
    private AlbumDetailsActivity openMinimalPrivate(String code) {
        // Same reason as in openAlbum: earlier dialogs must not be taken for this run's dialogs.
        ShadowDialog.reset();
        main = AppDriver.startApp();
        AppDriver.download(main, AppDriver.fetch(main, code), R.id.relativeLayoutMinimalDownload);
        AlbumDetailsActivity details = AppDriver.openAlbum(main, code);
        details.findViewById(R.id.relativeLayoutFragmentView2).performClick();
        return details;
    }

    private static void fetchVideo(Activity viewer) {
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogDownload).performClick();
        AppDriver.waitFor("the video download", viewer::isFinishing);
    }

    private static void assertPlaysAsServed(AlbumDetailsActivity details, Path served) throws IOException {
        PlayerActivity player = AppDriver.follow(details, PlayerActivity.class);
        // A private video is saved with the .axv1 extension, and the player writes out a playable
        // copy whose path it hands to the VideoView.
        assertTrue(player.getIntent().getData().getPath().endsWith(".axv1"));
        VideoView video = player.findViewById(R.id.videoViewPlayer);
        AppDriver.waitFor("the player to unscramble the video", () -> shadowOf(video).getVideoPath() != null);
        // The copy must match the served file byte for byte, past the first 4096 bytes as well.
        assertTrue(Arrays.equals(Files.readAllBytes(served), Files.readAllBytes(new File(shadowOf(video).getVideoPath()).toPath())));
    }

    /** From the start: Get New, the key typed on ReadQrCodeActivty, the download type chosen, the download, a tap on the album. */
    private AlbumDetailsActivity openAlbum(String code, int downloadType) {
        ShadowDialog.reset(); // a new start is a new process: the dialogs of an earlier run are gone
        main = AppDriver.startApp();
        Dialog help = ShadowDialog.getLatestDialog();
        // The help dialog does not appear on every start; when it does, it is declined so it does
        // not cover the download dialog.
        if (help != null && help.findViewById(R.id.buttonGetHelpCatalogNo) != null) {
            help.findViewById(R.id.buttonGetHelpCatalogNo).performClick();
        }
        // An empty updatedOn passes every contains check, so here only the complete flag is
        // checked.
        download(code, AppDriver.fetch(main, code), downloadType, "");
        return AppDriver.openAlbum(main, code);
    }

    /** Answers the download type dialog; the whole album (with the given update date) is then on the device. */
    private void download(String code, Dialog type, int downloadType, String updatedOn) {
        AppDriver.download(main, type, downloadType);
        // The .complete file records the download state and the album's update date.
        String complete = CommonUtils.readFile(CommonUtils.SDCardBasePath + "/Album/" + code + "/" + code + ".complete");
        assertTrue(complete, complete.contains("\"CompleteDownload\":\"1\"") && complete.contains(updatedOn));
    }

    /** Back, Explore and the home icon (a new main screen, which checks its shelf for updates), then a tap on the album. */
    private AlbumDetailsActivity reopenFromHome(String code, AlbumDetailsActivity details) {
        details.findViewById(R.id.buttonAlbumDetailsBack).performClick();
        main.findViewById(R.id.relativeLayoutFragmentView4).performClick();
        // Explore (slot 4) shows the icon that opens a new main screen.
        main.findViewById(R.id.imageViewCatalogMainSupport).performClick();
        main = AppDriver.follow(main, AlbumNewMainActivity.class);
        // The new main screen has finished its update check once myUpdateCatalogDataArrayList is
        // set.
        AppDriver.waitFor("the shelf's update check", () -> ReflectionHelpers.getField(main, "myUpdateCatalogDataArrayList") != null);
        return AppDriver.openAlbum(main, code);
    }

    private void record(String code, String from, String to) throws IOException {
        Path f = new File(data, "albums/" + code + ".json").toPath();
        // Replaces every occurrence of the text in the album's record, which the backend serves
        // from then on.
        Files.writeString(f, Files.readString(f).replace(from, to));
    }

    /** A URL the viewer's page would navigate to, handed to the viewer's own WebViewClient. */
    private static boolean go(Activity viewer, String url) {
        WebView webView = viewer.findViewById(R.id.webviewDisplay);
        // True means the app took the URL over instead of letting the WebView load it.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    private static String loadedUrl(Activity viewer) {
        return shadowOf((WebView) viewer.findViewById(R.id.webviewDisplay)).getLastLoadedUrl();
    }

    /** ecom.js's return path for page 2: the loaded page's file and query at PgId=2&number=2. */
    private static String pageTwo(Activity shop) {
        String url = loadedUrl(shop);
        // For "Default.html?Path=…&t=…&PgId=1&number=" the result is
        // "Default.html?Path=…&t=…&PgId=2&number=2"; a URL without that ending keeps its query
        // unchanged.
        return url.substring(url.lastIndexOf('/') + 1).replace("&PgId=1&number=", "&PgId=2&number=2");
    }

    private static String base64(String text) {
        // NO_WRAP keeps the output on one line and NO_PADDING drops trailing '=': the 11 bytes of
        // "Framing.mp4" give 15 characters instead of 16.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** The viewers' Path parameter: the path's bytes in hex (a path starts with "/", so no leading zero is lost). */
    private static String hex(String path) {
        // Signum 1 reads the bytes as a positive number, so "/" alone gives "2f".
        return new BigInteger(1, path.getBytes(StandardCharsets.UTF_8)).toString(16);
    }
}
