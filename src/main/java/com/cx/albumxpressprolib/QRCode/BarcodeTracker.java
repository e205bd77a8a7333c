package com.cx.albumxpressprolib.QRCode;

import android.content.Context;

import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Follows one barcode seen by the camera and reports it to the screen when it first appears.
 */
public class BarcodeTracker extends Tracker<Barcode> {

    private BarcodeGraphicTrackerCallback mListener;

    /**
     * The screen that gets each newly detected code; onDetectedQrCode is called on the detector's
     * thread.
     */
    public interface BarcodeGraphicTrackerCallback {
        void onDetectedQrCode(Barcode barcode);
    }

    /**
     * @param listener the activity, which implements BarcodeGraphicTrackerCallback
     */
    BarcodeTracker(Context listener) {
        mListener = (BarcodeGraphicTrackerCallback) listener;
    }

    @Override
    public void onNewItem(int id, Barcode item) {
        mListener.onDetectedQrCode(item);
    }
}
