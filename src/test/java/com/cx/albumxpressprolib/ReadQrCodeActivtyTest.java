/*
 * Drives the access-code screen that Get New opens, through its gallery and Back buttons. pick
 * taps the gallery icon and checks that the chooser wraps a GET_CONTENT request for images. It
 * then answers that chooser with a file URI. The first test feeds files one after another to the
 * same screen. Only a decodable image of the app's own album code finishes it, with RESULT_OK and
 * both code halves. A plain photo, a code cut off after its dash and a non-image file leave it
 * open. Back finishes with RESULT_CANCELED and no intent, even with a code typed.
 */
package com.cx.albumxpressprolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The album-code screen reached with Get New: picked image, Back (the typed code: AppDriver.fetch). */
@RunWith(RobolectricTestRunner.class)
public class ReadQrCodeActivtyTest {

    @BeforeClass
    public static void backend() {
        // Starts the backend once for the class.
        AppDriver.startBackend();
    }

    /**
     * Native graphics mode gives Bitmap drawing, JPEG encoding and decoding real pixels, which the
     * decoder needs. The xxhdpi phone size sets the width of the generated code.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // a phone screen: the share's code is as wide as the screen
    public void pickedImageWithTheAppsQrCodeReturnsTheCode() throws Exception {
        AlbumNewMainActivity main = AppDriver.startApp();
        ReadQrCodeActivty screen = AppDriver.getNew(main);
        // Every image here is written to the app's external Pictures directory and picked from
        // there as a file URI.
        File pictures = main.getExternalFilesDir("Pictures");

        // A photo without a code.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // A flat colour with a circle drawn in the default Paint's black: picture content that
        // holds no code.
        new Canvas(photo).drawColor(Color.rgb(90, 140, 200));
        new Canvas(photo).drawCircle(200, 150, 80, new Paint());
        File photoFile = new File(pictures, "Holiday.jpg");
        try (FileOutputStream out = new FileOutputStream(photoFile)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        pick(screen, photoFile);
        // Read straight after the pick, so the picked image must already be handled by the time
        // receiveResult returns.
        assertEquals("Invalid Qr Code", AppDriver.text(screen, R.id.textViewReadQrCodeMessage));
        assertFalse(screen.isFinishing());

        // A code cut off after its dash.
        assertTrue(CommonUtils.SaveBitmapImageToSdCard(CommonUtils.generateQrCode(main, "ALBUM:WEDA-"), pictures, "WEDA-"));
        // The saved image is picked under CommonUtils.QR_CODE_IMAGE_FILE_NAME in the same
        // directory, not under the name passed to the save.
        pick(screen, new File(pictures, CommonUtils.QR_CODE_IMAGE_FILE_NAME));
        assertFalse(screen.isFinishing());

        // A picked file that is no picture.
        File notes = new File(pictures, "Notes.jpg");
        // Text bytes behind a .jpg name. The extension alone doesn't make it an image, and the
        // failed decode must not end the screen.
        Files.write(notes.toPath(), "shopping list".getBytes());
        pick(screen, notes);
        assertFalse(screen.isFinishing());

        // The image AlbumDetailsActivity's QR share saves (Temp/QrCode.jpg).
        Bitmap qr = CommonUtils.generateQrCode(main, "ALBUM:WEDA-1001");
        assertTrue(CommonUtils.SaveBitmapImageToSdCard(qr, pictures, "WEDA-1001"));
        pick(screen, new File(pictures, CommonUtils.QR_CODE_IMAGE_FILE_NAME));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("WEDA", result.getStringExtra("firstCouponPart"));
        assertEquals("1001", result.getStringExtra("SecondCouponPart"));
    }

    @Test
    public void backReturnsWithoutACode() {
        AlbumNewMainActivity main = AppDriver.startApp();
        ReadQrCodeActivty screen = AppDriver.getNew(main);
        // The typed halves must not come back, since Back cancels.
        type(screen, "WEDA", "1001");
        screen.findViewById(R.id.buttonReadQrCodeBack).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertNull(shadowOf(screen).getResultIntent());
    }

    private static void type(ReadQrCodeActivty screen, String first, String second) {
        ((EditText) screen.findViewById(R.id.editTextReadQrCodeAccessCodeStart)).setText(first);
        ((EditText) screen.findViewById(R.id.editTextReadQrCodeAccessCodeEnd)).setText(second);
    }

    /** Taps the gallery icon and answers the picker with the file, as a gallery app does. */
    private static void pick(ReadQrCodeActivty screen, File image) {
        screen.findViewById(R.id.imageViewGalleryHeader).performClick();
        // Takes the chooser off Robolectric's queue of started activities, so each pick consumes
        // exactly one tap's request.
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent wanted = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, wanted.getAction());
        assertEquals("image/*", wanted.getType());
        // Passing the started chooser intent lets Robolectric route the result to the request code
        // the screen used.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }
}
