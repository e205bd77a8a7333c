/*
 * Uses the old `android.hardware.Camera` API to feed a Play services vision `Detector`. The
 * `Builder` sets options on one private instance. `start` opens and configures the camera in
 * `createCamera` (camera id, preview size, fps range, NV21 format, focus, flash, display
 * rotation), attaches the surface and installs a `FrameCallback` on a new single-thread executor.
 * `stop` undoes this so `start` can run again, and `release` also frees the detector.
 * `mCameraLock` guards the camera and executor across these calls, while the atomic flag gates
 * frames between the camera's callback thread and the worker.
 */
package com.cx.albumxpressprolib.QRCode;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Opens the camera, shows its preview on a surface and passes the preview frames (NV21) to the
 * detector on a worker thread. A frame that arrives while the previous one is still being detected
 * is skipped, so the detector always works on a recent frame.
 */
@SuppressWarnings("deprecation")
public class CameraSource {

    private static final String TAG = "CameraSource";

    /**
     * Read only to get the display rotation.
     */
    private Context mContext;
    private Detector<?> mDetector;

    /**
     * Defaults: back camera, 1024x768 preview, 30 fps; a null focus or flash mode keeps the
     * camera's own setting.
     */
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private int mRequestedPreviewWidth = 1024;
    private int mRequestedPreviewHeight = 768;
    private float mRequestedFps = 30.0f;
    private String mFocusMode = null;
    private String mFlashMode = null;

    /**
     * Held by `start`, `stop` and `release`, so opening and closing never interleave.
     */
    private final Object mCameraLock = new Object();
    private Camera mCamera;
    /**
     * Set by `createCamera` and handed to each `FrameCallback` as the frame size, so they must
     * match the NV21 buffers the camera sends.
     */
    private int mPreviewWidth;
    private int mPreviewHeight;
    private ExecutorService mFrameExecutor;
    /**
     * True from when a frame is accepted until its detection ends; shared by all callbacks this
     * instance creates.
     */
    private final AtomicBoolean mFrameInProgress = new AtomicBoolean(false);

    /**
     * Private, so instances come only from `Builder`.
     */
    private CameraSource() {
    }

    public static class Builder {
        /**
         * Setters change this one instance and `build` returns it, so calling a setter after
         * `build` still changes the built source.
         */
        private final CameraSource mCameraSource = new CameraSource();

        public Builder(Context context, Detector<?> detector) {
            mCameraSource.mContext = context;
            mCameraSource.mDetector = detector;
        }

        /**
         * @param facing Camera.CameraInfo.CAMERA_FACING_BACK (0) or CAMERA_FACING_FRONT (1)
         */
        public Builder setFacing(int facing) {
            mCameraSource.mFacing = facing;
            return this;
        }

        /**
         * The supported preview size closest to this one is used.
         */
        public Builder setRequestedPreviewSize(int width, int height) {
            mCameraSource.mRequestedPreviewWidth = width;
            mCameraSource.mRequestedPreviewHeight = height;
            return this;
        }

        /**
         * The supported frame rate range closest to this rate is used.
         */
        public Builder setRequestedFps(float fps) {
            mCameraSource.mRequestedFps = fps;
            return this;
        }

        /**
         * A Camera.Parameters focus mode, used when the camera supports it; null keeps the default.
         */
        public Builder setFocusMode(String mode) {
            mCameraSource.mFocusMode = mode;
            return this;
        }

        /**
         * A Camera.Parameters flash mode, used when the camera supports it; null keeps the default.
         */
        public Builder setFlashMode(String mode) {
            mCameraSource.mFlashMode = mode;
            return this;
        }

        public CameraSource build() {
            return mCameraSource;
        }
    }

    /**
     * Opens the camera and starts the preview on the surface, feeding frames to the detector.
     *
     * @throws IOException if the camera is not found or cannot show its preview on the surface
     */
    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        synchronized (mCameraLock) {
            // While the camera is open, a second call does nothing, even with a different surface
            // holder.
            if (mCamera != null) {
                return this;
            }

            // `createCamera` fills `mPreviewWidth` and `mPreviewHeight`, which the `FrameCallback`
            // below needs, so it must come first.
            mCamera = createCamera();
            try {
                mCamera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                // Released and cleared so a later `start` can retry instead of returning early.
                mCamera.release();
                mCamera = null;
                throw e;
            }
            // One worker thread means at most one detection runs at a time.
            mFrameExecutor = Executors.newSingleThreadExecutor();
            mCamera.setPreviewCallback(new FrameCallback(mFrameExecutor, mPreviewWidth, mPreviewHeight));
            // The callback is registered before the preview starts, so the first frames reach the
            // detector.
            mCamera.startPreview();
        }
        return this;
    }

    /**
     * Stops the preview and closes the camera; start() may be called again.
     */
    public void stop() {
        synchronized (mCameraLock) {
            if (mCamera == null) {
                return;
            }
            // The preview is stopped and the callback removed before release, so no frame arrives
            // for a released camera.
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            try {
                mCamera.setPreviewDisplay(null);
            } catch (IOException e) {
                Log.e(TAG, "Failed to clear camera preview: " + e);
            }
            mCamera.release();
            mCamera = null;

            // `shutdown` does not cancel a detection already running; it finishes and clears the
            // flag.
            mFrameExecutor.shutdown();
            mFrameExecutor = null;
        }
    }

    /**
     * Stops the camera and releases the detector with its processor.
     */
    public void release() {
        synchronized (mCameraLock) {
            // The lock is reentrant, so `stop` taking it again inside this block does not
            // deadlock.
            stop();
            mDetector.release();
        }
    }

    private Camera createCamera() throws IOException {
        // Throws if no camera faces the requested way.
        int cameraId = getIdForRequestedCamera(mFacing);
        if (cameraId == -1) {
            throw new IOException("Could not find requested camera.");
        }
        Camera camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();

        // Picks the size with the least summed width and height gap. For a 1024x768 request,
        // 1280x720 scores 304 and 960x720 scores 112, so 960x720 wins; on a tie the earlier size
        // stays.
        Camera.Size previewSize = selectPreviewSize(parameters.getSupportedPreviewSizes());
        if (previewSize == null) {
            camera.release();
            throw new IOException("Could not find suitable preview size.");
        }
        mPreviewWidth = previewSize.width;
        mPreviewHeight = previewSize.height;
        parameters.setPreviewSize(mPreviewWidth, mPreviewHeight);

        // A null result leaves the camera's default range.
        int[] fpsRange = selectPreviewFpsRange(parameters.getSupportedPreviewFpsRange());
        if (fpsRange != null) {
            parameters.setPreviewFpsRange(fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                    fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }
        // Matches the format given to `Frame.Builder` in `FrameCallback`.
        parameters.setPreviewFormat(ImageFormat.NV21);

        // A mode the camera does not list is silently ignored.
        if (mFocusMode != null && isSupported(mFocusMode, parameters.getSupportedFocusModes())) {
            parameters.setFocusMode(mFocusMode);
        }
        if (mFlashMode != null && isSupported(mFlashMode, parameters.getSupportedFlashModes())) {
            parameters.setFlashMode(mFlashMode);
        }
        camera.setParameters(parameters);
        // Computed once when the camera opens; a later screen rotation takes effect only after
        // `stop` and `start`.
        camera.setDisplayOrientation(getDisplayOrientation(cameraId));
        return camera;
    }

    private static int getIdForRequestedCamera(int facing) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Returns the lowest id with the wanted facing, or -1.
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    private Camera.Size selectPreviewSize(List<Camera.Size> sizes) {
        Camera.Size selected = null;
        int minDiff = Integer.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                int diff = Math.abs(size.width - mRequestedPreviewWidth) + Math.abs(size.height - mRequestedPreviewHeight);
                if (diff < minDiff) {
                    selected = size;
                    minDiff = diff;
                }
            }
        }
        return selected;
    }

    private int[] selectPreviewFpsRange(List<int[]> ranges) {
        // The ranges are given in frames per second times 1000.
        int desired = (int) (mRequestedFps * 1000.0f);
        int[] selected = null;
        int minDiff = Integer.MAX_VALUE;
        if (ranges != null) {
            for (int[] range : ranges) {
                int diff = Math.abs(desired - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                        + Math.abs(desired - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
                if (diff < minDiff) {
                    selected = range;
                    minDiff = diff;
                }
            }
        }
        return selected;
    }

    /**
     * A null list counts as unsupported.
     */
    private static boolean isSupported(String mode, List<String> supportedModes) {
        return supportedModes != null && supportedModes.contains(mode);
    }

    /**
     * The rotation that shows the preview upright for the current screen rotation.
     */
    private int getDisplayOrientation(int cameraId) {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        // `ROTATION_0` leaves degrees at 0.
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera's preview is mirrored.
            return (360 - (cameraInfo.orientation + degrees) % 360) % 360;
        }
        // Adding 360 keeps the result non-negative. For example, sensor 90 at screen 270 gives (90
        // - 270 + 360) % 360 = 180.
        return (cameraInfo.orientation - degrees + 360) % 360;
    }

    /**
     * Captures the preview size from the `start` call that created it.
     */
    private class FrameCallback implements Camera.PreviewCallback {
        private final ExecutorService mExecutor;
        private final int mWidth;
        private final int mHeight;

        FrameCallback(ExecutorService executor, int width, int height) {
            mExecutor = executor;
            mWidth = width;
            mHeight = height;
        }

        @Override
        public void onPreviewFrame(final byte[] data, Camera camera) {
            // Only the call that flips the flag from false to true queues work; frames arriving
            // meanwhile return at once and are dropped.
            if (data == null || !mFrameInProgress.compareAndSet(false, true)) {
                return;
            }
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The frame wraps the camera's array directly rather than a copy.
                        Frame frame = new Frame.Builder()
                                .setImageData(ByteBuffer.wrap(data), mWidth, mHeight, ImageFormat.NV21)
                                .build();
                        // Detection and the processor's trackers run on this worker thread, so
                        // `BarcodeTracker` callbacks arrive off the UI thread.
                        mDetector.receiveFrame(frame);
                    } catch (Exception e) {
                        Log.e(TAG, "Exception thrown from receiver.", e);
                    } finally {
                        // Cleared even after an exception, so one failed frame does not block all
                        // later ones.
                        mFrameInProgress.set(false);
                    }
                }
            });
        }
    }
}
