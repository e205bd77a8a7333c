/*
 * Hosts one SurfaceView child and starts a CameraSource on that view's holder only after two
 * events: start() has supplied a source, and the holder callback has reported the surface created.
 * Each event calls startIfReady. A request stays pending until a start succeeds, so a start that
 * fails is retried on the next surfaceCreated. stop and release act on the stored source, and
 * release drops it, so later stop or release calls do nothing.
 */
package com.cx.albumxpressprolib.QRCode;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Shows the camera preview in a SurfaceView filling this view. The camera source starts once both
 * start() was called and the surface exists, whichever comes last.
 */
public class CameraSourcePreview extends ViewGroup {

    private static final String TAG = "CameraSourcePreview";

    private SurfaceView mSurfaceView;
    /**
     * Set by start with a non-null source and cleared only once CameraSource.start has returned;
     * it stays true while the surface is missing.
     */
    private boolean mStartRequested;
    /**
     * Kept in step with surfaceCreated and surfaceDestroyed, so a recreated surface restarts a
     * pending request.
     */
    private boolean mSurfaceAvailable;
    private CameraSource mCameraSource;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStartRequested = false;
        mSurfaceAvailable = false;

        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(mSurfaceView);
    }

    public void start(CameraSource cameraSource) throws IOException {
        if (cameraSource == null) {
            stop();
        }

        mCameraSource = cameraSource;

        if (mCameraSource != null) {
            mStartRequested = true;
            // If the surface already exists the camera starts here, and an IOException reaches the
            // caller; otherwise surfaceCreated starts it later and only logs a failure.
            startIfReady();
        }
    }

    public void stop() {
        if (mCameraSource != null) {
            mCameraSource.stop();
        }
    }

    public void release() {
        if (mCameraSource != null) {
            mCameraSource.release();
            mCameraSource = null;
        }
    }

    private void startIfReady() throws IOException {
        if (mStartRequested && mSurfaceAvailable) {
            mCameraSource.start(mSurfaceView.getHolder());
            // Cleared after start, so a throwing start leaves the request pending.
            mStartRequested = false;
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            mSurfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException e) {
                Log.e(TAG, "Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            mSurfaceAvailable = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The preview fills the whole view.
        for (int i = 0; i < getChildCount(); ++i) {
            // The bounds are relative to this view: left 10 and right 310 give each child a layout
            // from 0 to 300.
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }
}
