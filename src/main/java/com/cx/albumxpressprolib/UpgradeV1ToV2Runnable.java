/*
 * Runnable that calls upgradeV1ToV2SingleCatalog on the activity given at construction whenever
 * run is invoked.
 */
package com.cx.albumxpressprolib;

class UpgradeV1ToV2Runnable implements Runnable {

    final AlbumNewMainActivity activity;

    UpgradeV1ToV2Runnable(AlbumNewMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.upgradeV1ToV2SingleCatalog();
    }
}
