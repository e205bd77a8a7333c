/*
 * Holds one registered AppInterface in a static field, replaced by each registerApp call.
 */
package com.cx.albumxpressprolib;

public class ApplicationInterface {

    static AppInterface myapp;

    public static void registerApp(AppInterface app) {

        myapp = app;
    }

    public interface AppInterface{
        void clearApplicationData();
    }
}
