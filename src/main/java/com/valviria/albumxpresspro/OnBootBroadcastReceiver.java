/*
 * Starts FirebaseMessagingReceiveService explicitly by class on any broadcast it receives,
 * ignoring the incoming intent and passing no extras.
 */
package com.valviria.albumxpresspro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnBootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent mIntent = new Intent("com.valviria.albumxpresspro.FirebaseMessagingReceiveService");
        mIntent.setClass(context, FirebaseMessagingReceiveService.class);
        context.startService(mIntent);
    }
}
