/*
 * Runs the QR code screen's camera paths under Robolectric. With the camera permission granted and
 * one back camera declared, the test raises the preview surface, reaches the opened Camera, and
 * pushes NV21 frames through its preview callback. A foreign code leaves the screen open with
 * "Invalid Qr Code". An album code finishes the screen with the code's two halves as its result.
 * Without the permission, the screen asks for it, and a denial closes it with no result.
 * nv21WithQrCode builds each frame at the camera's own preview size.
 */
package com.cx.albumxpressprolib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.cx.albumxpressprolib.QRCode.CameraSourcePreview;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ReadQrCodeActivtyCameraTest {

    @BeforeClass
    public static void backend() {
        // Runs once for the whole class, before any test starts the app.
        AppDriver.startBackend();
    }

    @Test
    public void qrCodeInCameraFrameReturnsTheAccessCode() throws Exception {
        AlbumNewMainActivity main = AppDriver.startApp();
        // Granted before the screen opens, so it goes straight to the camera instead of asking, as
        // the second test does.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo backCamera = new Camera.CameraInfo();
        backCamera.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        backCamera.orientation = 90;
        // ShadowCamera reports no cameras until one is added, so camera 0 is declared back-facing
        // with a 90 degree orientation.
        ShadowCamera.addCameraInfo(0, backCamera);
        ReadQrCodeActivty activity = AppDriver.getNew(main);

        // The preview's surface comes up, which opens the camera.
        CameraSourcePreview preview = (CameraSourcePreview) activity.findViewById(R.id.cameraSourcePreview);
        // The preview's first child is its SurfaceView, and Robolectric never creates the surface
        // itself. Each registered callback is told by hand, and that is what makes the preview
        // open the camera.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) preview.getChildAt(0)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Reached through the private fields mCameraSource and then mCamera, so it must come after
        // the surfaceCreated calls above.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mCameraSource"), "mCamera");
        // Frames are built at this size because the receiver reads the first width*height bytes as
        // the luminance plane.
        Camera.Size size = camera.getParameters().getPreviewSize();

        // A QR code that is no album code.
        TextView message = (TextView) activity.findViewById(R.id.textViewReadQrCodeMessage);
        // Delivers the bytes to the callback the camera source registered, as one preview frame
        // from a real camera would be.
        shadowOf(camera).invokePreviewCallback(nv21WithQrCode("https://example.com/ABCD-1234", size.width, size.height));
        // Polled rather than checked at once, so the assertion does not depend on when the frame
        // is decoded.
        AppDriver.waitFor("the message", () -> message.getText().toString().equals("Invalid Qr Code"));
        assertFalse(activity.isFinishing());

        // The code is split at its dash: "ABCD" comes back as firstCouponPart and "1234" as
        // SecondCouponPart, with the extra names' case exactly as the screen writes them.
        shadowOf(camera).invokePreviewCallback(nv21WithQrCode("ALBUM:ABCD-1234", size.width, size.height));
        AppDriver.waitFor("the screen to return the code", activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("ABCD", result.getStringExtra("firstCouponPart"));
        assertEquals("1234", result.getStringExtra("SecondCouponPart"));
    }

    @Test
    public void withoutTheCameraPermissionItIsAskedForAndADenialClosesTheScreen() {
        AlbumNewMainActivity main = AppDriver.startApp();
        ReadQrCodeActivty activity = AppDriver.getNew(main);

        // Robolectric records a runtime permission request as a started activity, with the
        // requested names in an extra.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        // Answers request code 2 with a denial for the camera, as the system dialog would.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.no_camera_permission), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the button click posted to the main looper before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // A denial gives the caller no code at all.
        assertNull(shadowOf(activity).getResultIntent());

        // Get New again: after the denial a rationale is due, and the permission is still asked for.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        ReadQrCodeActivty again = AppDriver.getNew(main);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(again).getNextStartedActivity().getAction());
    }

    /** A camera preview frame (NV21: luminance plane, then grey chroma) showing the QR code. */
    private static byte[] nv21WithQrCode(String text, int width, int height) throws Exception {
        // Leaves a 10-pixel margin on each side of the shorter axis. For a 640x480 preview, side
        // is 460, left is 90 and top is 10.
        int side = Math.min(width, height) - 20;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 is a width*height luminance plane followed by interleaved chroma at quarter
        // resolution (width*height/2 bytes). A 640x480 frame therefore takes 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // Luminance 235 is the bright end of the usual video range and 16 the dark end. Chroma 128
        // means no colour, so the frame is grey-scale.
        Arrays.fill(frame, 0, width * height, (byte) 235);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Set modules are written dark in row-major order, at (top + y) * width + left +
                // x. Unset ones keep the bright background.
                if (matrix.get(x, y)) {
                    frame[(top + y) * width + left + x] = (byte) 16;
                }
            }
        }
        return frame;
    }
}
