package com.cx.albumxpressprolib.QRCode;

import android.content.Context;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Makes a BarcodeTracker for each barcode the detector finds, all reporting to the same screen.
 */
public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {

    private Context mContext;

    /**
     * @param context the activity, which implements BarcodeTracker.BarcodeGraphicTrackerCallback
     */
    public BarcodeTrackerFactory(Context context) {
        mContext = context;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        return new BarcodeTracker(mContext);
    }
}
