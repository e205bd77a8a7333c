package com.cx.albumxpressprolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.valviria.albumxpresspro.SplashScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.BindException;
import java.util.Map;
import java.util.function.BooleanSupplier;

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
}
