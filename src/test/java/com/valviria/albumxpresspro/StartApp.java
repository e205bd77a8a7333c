/*
 * Runs as a JUnit test that first connects to localhost port 80 and then launches the app through
 * AppDriver.startApp. It gathers one report in a shared StringBuilder: the launcher activity, the
 * storage permission state, the main activity class, its albums read by reflection, and every
 * visible text in the main window and in any dialog that is showing. The only explicit failure is
 * the port check, so the printed report is what this test produces.
 */
package com.valviria.albumxpresspro;

import static org.junit.Assert.fail;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cx.albumxpressprolib.AlbumNewMainActivity;
import com.cx.albumxpressprolib.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.Socket;
import java.util.List;

/**
 * Starts the app from its launcher under Robolectric, against the stand-in backend already running on port 80
 * (java stubs/backend/StandInBackend.java), and prints the screens it passed and what the main screen shows.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * The report is held in a field so that the recursive texts method can add to it; it is
     * printed once at the end of start.
     */
    private final StringBuilder out = new StringBuilder();

    @Test
    public void start() {
        // The socket is closed again at once because only the connect matters; a refused
        // connection raises IOException and ends the test through fail.
        try (Socket backend = new Socket("localhost", 80)) {
            out.append("Backend: http://localhost/ answers\n");
        } catch (IOException e) {
            fail("Nothing answers on port 80: start the stand-in backend first (java stubs/backend/StandInBackend.java)");
        }
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // Flags 0 add no extra matching. If no activity in this package answers MAIN with
        // LAUNCHER, resolveActivity gives null and the report line that reads
        // launcher.activityInfo throws.
        ResolveInfo launcher = pm.resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName()), 0);
        AlbumNewMainActivity main = AppDriver.startApp();
        // The permission is checked after startApp, so the report shows whatever state the start
        // left behind.
        boolean granted = pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, app.getPackageName()) == PackageManager.PERMISSION_GRANTED;

        out.append("Application: ").append(app.getClass().getName()).append("\n");
        out.append("Screens: ").append(launcher.activityInfo.name).append(" -> storage permission ")
                .append(granted ? "granted" : "not granted").append(" -> ").append(main.getClass().getName()).append("\n");
        // The list and its elements' accessCode and albumName are read by field name through
        // reflection, so renaming any of those fields breaks this report only at run time.
        List<?> albums = ReflectionHelpers.getField(main, "myArrayListAlbum");
        out.append("Albums on the shelf: ").append(albums.size()).append("\n");
        for (Object album : albums) {
            out.append("  ").append((Object) ReflectionHelpers.getField(album, "accessCode")).append(" - ")
                    .append((Object) ReflectionHelpers.getField(album, "albumName")).append("\n");
        }
        out.append("Texts on the screen:\n");
        texts(main.getWindow().getDecorView());
        // The latest dialog created in this run may already be dismissed, which is why isShowing
        // is checked; it is null when no dialog was created.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("Dialog on top:\n");
            texts(dialog.getWindow().getDecorView());
        }
        System.out.println(out);
    }

    /**
     * Walks the view tree depth first and adds each non-empty TextView text, including Button and
     * EditText, which are TextView subclasses. A view that is not VISIBLE returns at once, so none
     * of its children are reported even if they are visible themselves.
     */
    private void texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append("\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
