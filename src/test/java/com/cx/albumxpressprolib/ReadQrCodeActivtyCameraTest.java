package com.cx.albumxpressprolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cx.albumxpressprolib.QRCode.CameraSourcePreview;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ReadQrCodeActivtyCameraTest {

    @Test
    public void qrCodeInCameraFrameReturnsTheAccessCode() throws Exception {
        // What SplashScreen sets before any other screen opens.
        CommonUtils.AppFolderName = "AlbumXpressPro";
        CommonUtils.AlertTitle = "AlbumXpressPro";
        CommonUtils.PreferenceFileName = "AlbumXpressPreference.xml";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo backCamera = new Camera.CameraInfo();
        backCamera.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        backCamera.orientation = 90;
        ShadowCamera.addCameraInfo(0, backCamera);

        ReadQrCodeActivty activity = Robolectric.buildActivity(ReadQrCodeActivty.class,
                new Intent().putExtra("AlbumId", "")).setup().get();

        // The preview's surface comes up, which opens the camera.
        CameraSourcePreview preview = (CameraSourcePreview) activity.findViewById(R.id.cameraSourcePreview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) preview.getChildAt(0)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mCameraSource"), "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();

        shadowOf(camera).invokePreviewCallback(nv21WithQrCode("ALBUM:ABCD-1234", size.width, size.height));
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("ABCD", result.getStringExtra("firstCouponPart"));
        assertEquals("1234", result.getStringExtra("SecondCouponPart"));
    }

    /** A camera preview frame (NV21: luminance plane, then grey chroma) showing the QR code. */
    private static byte[] nv21WithQrCode(String text, int width, int height) throws Exception {
        int side = Math.min(width, height) - 20;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 235);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (matrix.get(x, y)) {
                    frame[(top + y) * width + left + x] = (byte) 16;
                }
            }
        }
        return frame;
    }
}
