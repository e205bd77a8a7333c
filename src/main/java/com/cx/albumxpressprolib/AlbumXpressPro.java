/*
 * Application subclass that on startup stores itself and its context in static fields, registers
 * with ApplicationInterface as the handler for clearing app data, overrides the monospace typeface
 * with a bundled Verdana font and installs a StrictMode VM policy. clearApplicationData walks the
 * internal and external app directories and removes entries through the recursive deleteDir.
 */
package com.cx.albumxpressprolib;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

import java.io.File;

public class AlbumXpressPro extends Application implements ApplicationInterface.AppInterface {

    /**
     * Both static fields are set only in onCreate, so getInstance and getContext return null
     * before that.
     */
    private static AlbumXpressPro instance;

    private static Context applicationContext;
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        applicationContext = this.getApplicationContext();
        ApplicationInterface.registerApp(this);
        TypeFaceUtils.overrideFont(applicationContext, "monospace", "fonts/Verdana.ttf");

        // A builder with nothing added yields a policy enabling no VM checks, and it replaces any
        // earlier VM policy.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

    }


    public static AlbumXpressPro getInstance() {
        return instance;
    }

    public static Context getContext() {
        return applicationContext;
    }

    /**
     * The data directory is the cache directory's parent. Everything except lib, databases and
     * names containing shared_prefs is deleted.
     */
    public void clearApplicationData() {

        File cacheDirectory = getCacheDir();
        File applicationDirectory = new File(cacheDirectory.getParent());
        if (applicationDirectory.exists()) {
            String[] fileNames = applicationDirectory.list();
            for (String fileName : fileNames) {
                if (!fileName.equals("lib") && !fileName.equals("databases") && !fileName.contains("shared_prefs")) {
                    deleteDir(new File(applicationDirectory, fileName));
                }
            }
        }
        File externalCacheDirectory = getExternalCacheDir();
        // Null while shared storage is unavailable; then there is nothing external to clear.
        if (externalCacheDirectory == null) {
            return;
        }
        File externalAppDirectory = new File(externalCacheDirectory.getParent());
        if (externalAppDirectory.exists()) {
            for (String fileName : externalAppDirectory.list()) {
                if (!fileName.equals("lib") && !fileName.equals("databases") && !fileName.contains("shared_prefs")) {
                    deleteDir(new File(externalAppDirectory, fileName));
                }
            }
        }
    }

    /**
     * Deletes recursively, skipping children whose name contains CommonUtils.PreferenceFileName
     * and returning false at the first child that fails. Because File.delete removes only empty
     * directories, a directory that still holds a skipped file remains and the method returns
     * false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                if (children[i].contains(CommonUtils.PreferenceFileName)) {
                    continue;
                }
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }


}
