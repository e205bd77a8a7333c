/*
 * Tests the main screen's shelf, the Get New fetch and download, the update check at start, and
 * Back, driving the app through AppDriver against a local backend on port 80. The class setup
 * copies the backend's data folder to a temp directory, adds a LONG-1001 album, and starts the
 * backend over that copy. Teardown stops the backend and deletes the copy. Tests compare the app's
 * files under CommonUtils.SDCardBasePath with the backend's copy byte for byte. One test stops and
 * restarts the backend mid-download, and another edits an album record and restores it in finally.
 */
package com.cx.albumxpressprolib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubs.backend.StandInBackend;

/** AlbumNewMainActivity: the shelf, Get New and its download, the update check at start, and Back. */
@RunWith(RobolectricTestRunner.class)
public class AlbumShelfDownloadTest {

    /**
     * Temp copy of the backend's data, shared by every test: the backend serves it and tests read
     * or edit it, so any edit must be undone before the test ends.
     */
    private static Path data;

    /** The stand-in's data plus LONG-1001: WEDA-1001's files and a 12.5 MB video, long enough to cut off. */
    @BeforeClass
    public static void backend() throws IOException {
        data = Files.createTempDirectory("standin");
        AppDriver.copy(Path.of("stubs/backend/data"), data);
        // LONG-1001 reuses WEDA-1001's files so it has a full album, and its record below gets the
        // same JSON with only the code replaced so the backend answers for the new code.
        AppDriver.copy(data.resolve("albums/WEDA-1001"), data.resolve("albums/LONG-1001"));
        Files.writeString(data.resolve("albums/LONG-1001.json"),
                Files.readString(data.resolve("albums/WEDA-1001.json")).replace("WEDA-1001", "LONG-1001"));
        // 12800 × 1024 bytes is 13,107,200 bytes, and 12800 / 1024 = 12.5, matching the "Full
        // (12.5 MB)" label a later test expects; the fixed seed gives the same bytes every run.
        byte[] video = new byte[12800 * 1024];
        new Random(1).nextBytes(video);
        Files.write(data.resolve("albums/LONG-1001/Big.mp4"), video);
        // Starts the backend over the temp copy rather than the source folder, so the added album
        // and later edits are what it serves.
        StandInBackend.start(80, data.toFile());
    }

    @AfterClass
    public static void removeData() throws IOException {
        StandInBackend.stop();
        try (Stream<Path> all = Files.walk(data)) {
            // Reverse order lists each file before its parent folder, so folders are already empty
            // when File.delete reaches them.
            all.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    @Test
    public void shelfShowsAlbumsNewestFirstWithTheirCovers() throws Exception {
        AlbumNewMainActivity main = AppDriver.startApp();
        AppDriver.download(main, AppDriver.fetch(main, "WEDA-1001"));
        Thread.sleep(1100); // the shelf orders albums by their project file's time, to the second
        AppDriver.download(main, AppDriver.fetch(main, "ECOM-2002"));

        // The shelf list is private, so it is read by reflection.
        List<AlbumData> shelf = ReflectionHelpers.getField(main, "myArrayListAlbum");
        // ECOM-2002 was downloaded at least a second after WEDA-1001, so it comes first.
        assertEquals(Arrays.asList("ECOM-2002", "WEDA-1001"), Arrays.asList(shelf.get(0).accessCode, shelf.get(1).accessCode));
        for (AlbumData album : shelf) { // the cover the grid loads: the one downloaded from the backend
            // getImageUrl is given the album's folder and returns the cover's path, whose file
            // name locates the same cover in the backend's data.
            File cover = new File(CommonUtils.getImageUrl(new File(album.completeFilePath).getParent()));
            assertArrayEquals(Files.readAllBytes(data.resolve("albums/" + album.accessCode + "/" + cover.getName())), Files.readAllBytes(cover.toPath()));
        }
    }

    @Test
    public void getNewDownloadsTheAlbumResumingAFileCutOffAndATapOpensIt() throws Exception {
        AlbumNewMainActivity main = AppDriver.startApp();
        // The fetch ends on the download-type dialog, whose labels give the code and each type's
        // size.
        Dialog choose = AppDriver.fetch(main, "LONG-1001");
        assertEquals("LONG-1001", AppDriver.text(choose, R.id.textViewDownloadDetailAlbumId));
        assertEquals("Web (0.0 MB)", AppDriver.text(choose, R.id.textViewWebDownload));
        assertEquals("Full (12.5 MB)", AppDriver.text(choose, R.id.textViewFullDownload));
        assertEquals("Minimum (0.0 MB)", AppDriver.text(choose, R.id.textViewMinimalDownload));
        // Selects Full and then presses Download, which is expected to show the queue bar.
        choose.findViewById(R.id.relativeLayoutFullDownload).performClick();
        choose.findViewById(R.id.buttonDownload).performClick();
        View queue = main.findViewById(R.id.relativeLayoutCatalogProgressBar);
        assertEquals(View.VISIBLE, queue.getVisibility());

        // The server stops while the video comes in.
        File album = new File(CommonUtils.SDCardBasePath + "/Album/LONG-1001");
        File part = new File(album, "Big.mp4.myTmp");
        // runUntil runs one looper task at a time rather than draining the looper as
        // AppDriver.waitFor does, so the server can be stopped while the video is still arriving.
        runUntil("the video to start", () -> part.length() > 0);
        StandInBackend.stop();
        AppDriver.waitFor("the retry dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogAlbumRetry) != null);
        byte[] video = Files.readAllBytes(data.resolve("albums/LONG-1001/Big.mp4"));
        // A partial file shorter than the video proves the transfer was cut off.
        assertTrue(part.length() < video.length);
        // Mark the partial file's first byte: a resumed download keeps it, a new one would replace it.
        byte[] partial = Files.readAllBytes(part.toPath());
        // XOR with 0x55 changes the first byte. A resumed download appends to the file and keeps
        // it, while a restart would write the backend's original byte.
        partial[0] ^= 0x55;
        Files.write(part.toPath(), partial);

        StandInBackend.start(80, data.toFile());
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogAlbumRetry).performClick();
        // Advances the looper clock by 5 seconds so tasks posted with a delay after Retry also
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AppDriver.waitFor("the album to complete", () -> queue.getVisibility() == View.GONE);
        // The .complete file's CompleteDownload value "1" marks the album as fully downloaded.
        assertEquals("1", new JSONObject(CommonUtils.readFile(album + "/LONG-1001.complete")).getString("CompleteDownload"));
        assertEquals(100, ((ProgressBar) main.findViewById(R.id.progressBarCatalogLineDownload)).getProgress());
        // The queue is expected to count all 8 of the album's files as done.
        assertEquals("8/8", ((TextView) main.findViewById(R.id.textViewCatalogDownloadNoFiles)).getText().toString());
        byte[] resumed = Files.readAllBytes(new File(album, "Big.mp4").toPath());
        assertEquals(video.length, resumed.length);
        // Byte 0 must be the flipped one and bytes 1 onward must match the backend's, which
        // together show the download resumed.
        assertEquals(partial[0], resumed[0]);
        assertArrayEquals(Arrays.copyOfRange(video, 1, video.length), Arrays.copyOfRange(resumed, 1, resumed.length));

        AlbumDetailsActivity details = AppDriver.openAlbum(main, "LONG-1001");
        // Tapping the album hands its AlbumData to the details screen, carrying the path of the
        // .complete file just written.
        assertEquals(album + "/LONG-1001.complete", ((AlbumData) details.getIntent().getSerializableExtra("album_data")).completeFilePath);
    }

    @Test
    public void anUnknownAccessCodeShowsTheServersMessage() {
        AlbumNewMainActivity main = AppDriver.startApp();
        AppDriver.fetch(main, "ZZZZ-9999");
        // The alert shows the server's message for an unknown code, and no album folder is
        // created.
        assertEquals("Album key 'ZZZZ-9999' is not valid, please check the key and try again.", AppDriver.latestMessage());
        assertFalse(new File(CommonUtils.SDCardBasePath + "/Album/ZZZZ-9999").exists());
    }

    @Test
    public void updateCheckAtStartMarksAlbumsTheBackendHoldsNewer() throws Exception {
        AlbumNewMainActivity main = AppDriver.startApp();
        AppDriver.download(main, AppDriver.fetch(main, "WEDA-1001"));
        AppDriver.download(main, AppDriver.fetch(main, "ECOM-2002"));
        Path record = data.resolve("albums/WEDA-1001.json");
        String held = Files.readString(record);
        // Moves WEDA-1001's UpdatedOn to a later time on the backend so that only this album looks
        // newer than the downloaded copy.
        Files.writeString(record, held.replace("\"UpdatedOn\": \"2024-05-10 18:30:00\"", "\"UpdatedOn\": \"2024-06-01 09:00:00\""));
        try {
            // Explore, then Home: the main screen starts again and checks for updates.
            main.findViewById(R.id.relativeLayoutFragmentView4).performClick();
            main.findViewById(R.id.imageViewCatalogMainSupport).performClick();
            AlbumNewMainActivity again = AppDriver.follow(main, AlbumNewMainActivity.class);
            // The update check runs in the background, so the test waits for the badge rather than
            // reading it at once.
            AppDriver.waitFor("the update badge", () -> badge(again, "WEDA-1001") == View.VISIBLE);
            assertEquals(View.GONE, badge(again, "ECOM-2002"));
        } finally {
            Files.writeString(record, held);
        }
    }

    @Test
    public void backCancelsADownloadElseLeavesExploreElseMovesTheAppToTheBack() throws Exception {
        AlbumNewMainActivity main = AppDriver.startApp();
        Dialog choose = AppDriver.fetch(main, "WEDA-1001");
        choose.findViewById(R.id.relativeLayoutFullDownload).performClick();
        choose.findViewById(R.id.buttonDownload).performClick();
        View queue = main.findViewById(R.id.relativeLayoutCatalogProgressBar);
        GridView grid = main.findViewById(R.id.gridViewContentCatalogMain);
        main.findViewById(R.id.relativeLayoutFragmentView4).performClick();

        // The first Back only leaves Explore: the shelf grid returns and the download keeps going.
        main.onBackPressed();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.gridViewContentExploreMain).getVisibility());
        assertEquals(View.VISIBLE, queue.getVisibility());

        // Back when the first file's bytes are in but its task has not yet reported to the screen.
        File album = new File(CommonUtils.SDCardBasePath + "/Album/WEDA-1001");
        File part = new File(album, "Shelf_400X400.dgpng.myTmp");
        long size = Files.size(data.resolve("albums/WEDA-1001/Shelf_400X400.dgpng"));
        // Polls for up to 10 seconds until the first file's temp copy reaches its full size.
        for (long end = System.currentTimeMillis() + 10000; part.length() < size && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        // Gives the background task time to finish the file without idling the main looper, so its
        // report to the screen stays queued.
        Thread.sleep(200);
        // The second Back cancels the download. Data.json was never written and the app stays in
        // front, so a third Back is needed to move it to the back.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, queue.getVisibility());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        assertFalse(new File(album, "Data.json").exists());

        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    /** Runs the main looper a task at a time (AppDriver.waitFor runs it empty) until the condition holds. */
    private static void runUntil(String what, BooleanSupplier done) throws InterruptedException {
        // Fails after 60 seconds.
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean(); ) {
            assertTrue("Timed out waiting for " + what, System.currentTimeMillis() < end);
            // When the looper is idle, sleeping 1 ms lets background threads post their next task.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(1);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    /**
     * Builds a fresh item view for the album's position through the adapter, with no recycled
     * view, and returns the update badge's visibility there.
     */
    private static int badge(AlbumNewMainActivity main, String code) {
        GridView grid = main.findViewById(R.id.gridViewContentCatalogMain);
        int position = AppDriver.shelf(main).indexOf(code);
        assertTrue(code + " is not on the shelf", position >= 0);
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.imageViewAlbumItemUpdateNotification).getVisibility();
    }
}
