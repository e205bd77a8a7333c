package com.cx.albumxpressprolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.valviria.albumxpresspro.SplashScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubs.backend.StandInBackend;

/**
 * Drives the app under Robolectric as a user would: the stand-in backend on port 80, the start from the launcher
 * activity with the storage permission granted when the splash asks, and waiting for the app's background work.
 */
public final class AppDriver {

    private AppDriver() {
    }

    /** Starts the stand-in backend once for the whole run. */
    public static void startBackend() {
        try {
            StandInBackend.start(80);
        } catch (BindException alreadyRunning) {
            // started by an earlier test class of this run
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Copies a folder's files, such as the stand-in's data, for a test that changes them as a photographer would. */
    public static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> all = Files.walk(from)) {
            for (Path p : (Iterable<Path>) all::iterator) {
                Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Runs the main looper until the condition holds, while background threads finish their work. */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Starts the app from SplashScreen with the given launch intent and follows it to the main screen. */
    public static AlbumNewMainActivity startApp(Intent launchIntent) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps the roots it found (an earlier test's storage folder) in a static cache.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        Application app = RuntimeEnvironment.getApplication();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launchIntent).setup().get();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        if (ask != null && ask.isShowing()) {
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(splash).getNextStartedActivity(); // the system's permission request screen
            String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            shadowOf(app).grantPermissions(asked);
            splash.onRequestPermissionsResult(124, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        ShadowActivity shadowSplash = shadowOf(splash);
        waitFor("the splash to open the main screen", () -> shadowSplash.peekNextStartedActivity() != null);
        return follow(splash, AlbumNewMainActivity.class);
    }

    public static AlbumNewMainActivity startApp() {
        return startApp(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Creates and shows the activity that the given one started last, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started from " + from.getClass().getSimpleName(), started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    public static void returnResult(Activity caller, int requestCode, Activity finished) {
        ShadowActivity shadowFinished = shadowOf(finished);
        shadowOf(caller).callOnActivityResult(requestCode, shadowFinished.getResultCode(), shadowFinished.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps Get New, the fifth button of the main screen's bar, and returns the album-code screen it opens. */
    public static ReadQrCodeActivty getNew(AlbumNewMainActivity main) {
        main.findViewById(R.id.relativeLayoutFragmentView5).performClick();
        return follow(main, ReadQrCodeActivty.class);
    }

    /**
     * Get New, the album code ("WEDA-1001") typed into ReadQrCodeActivty's two fields, Get, and the code handed back to
     * the main screen (request 108); returns the dialog the fetch ends with: the download-type dialog or the server's message.
     */
    public static Dialog fetch(AlbumNewMainActivity main, String code) {
        Dialog before = ShadowDialog.getLatestDialog();
        ReadQrCodeActivty screen = getNew(main);
        shadowOf(screen).getNextStartedActivity(); // the camera permission request: the code is typed instead
        int dash = code.indexOf('-');
        ((EditText) screen.findViewById(R.id.editTextReadQrCodeAccessCodeStart)).setText(code.substring(0, dash));
        ((EditText) screen.findViewById(R.id.editTextReadQrCodeAccessCodeEnd)).setText(code.substring(dash + 1));
        screen.findViewById(R.id.buttonReadQrCodeGet).performClick();
        assertTrue(screen.isFinishing());
        returnResult(main, 108, screen);
        waitFor("the fetch of " + code, () -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest != before && !(latest instanceof ProgressDialog) && latest.isShowing();
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for the main screen's download-type dialog (Web, Full, Minimum and Download) and returns it. */
    public static Dialog waitForDownloadTypeDialog() {
        waitFor("the download-type dialog", () -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest.isShowing() && latest.findViewById(R.id.buttonDownload) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Picks a type on the download-type dialog (R.id.relativeLayoutWebDownload, ...FullDownload, ...MinimalDownload) and downloads. */
    public static void download(AlbumNewMainActivity main, Dialog downloadType, int choice) {
        downloadType.findViewById(choice).performClick();
        download(main, downloadType);
    }

    /** Presses Download on the download-type dialog (the type it preselects) and waits for the download queue to finish. */
    public static void download(AlbumNewMainActivity main, Dialog downloadType) {
        downloadType.findViewById(R.id.buttonDownload).performClick();
        View queue = main.findViewById(R.id.relativeLayoutCatalogProgressBar);
        waitFor("the download", () -> queue.getVisibility() == View.GONE);
    }

    /** Taps the album on the main screen's shelf and returns the album details screen it opens. */
    public static AlbumDetailsActivity openAlbum(AlbumNewMainActivity main, String code) {
        int position = shelf(main).indexOf(code);
        assertTrue(code + " is not on the shelf", position >= 0);
        ((GridView) main.findViewById(R.id.gridViewContentCatalogMain)).performItemClick(null, position, position);
        return follow(main, AlbumDetailsActivity.class);
    }

    /** The access codes of the albums on the main screen's shelf, in the shelf's order. */
    public static List<String> shelf(AlbumNewMainActivity main) {
        List<String> codes = new ArrayList<>();
        for (AlbumData album : ReflectionHelpers.<List<AlbumData>>getField(main, "myArrayListAlbum")) {
            codes.add(album.accessCode);
        }
        return codes;
    }

    /** Opens the main screen's settings menu and picks the item with the given title. */
    public static void settingsMenu(AlbumNewMainActivity main, String title) {
        main.findViewById(R.id.imageViewCatalogMainSettings).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (popup.getMenu().getItem(i).getTitle().toString().equals(title)) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The message of the latest alert dialog while it shows, else null. */
    public static String latestMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null || !alert.isShowing() ? null : String.valueOf(shadowOf(alert).getMessage());
    }
}
