/*
 * Scans an album access code from the back camera or from a picked gallery image and returns it to
 * the caller as two parts. onCreate reads an optional AlbumId extra to prefill the two boxes, then
 * builds the camera pipeline if camera permission is held or asks for it. onResume starts the
 * preview, and onPause and onDestroy stop and release it. The detector reports each barcode
 * through onDetectedQrCode, and a gallery pick arrives in onActivityResult. Both feed
 * checkValidationAndDownload, which finishes with RESULT_OK and the extras firstCouponPart and
 * SecondCouponPart when the text passes, as the Get button does with typed values.
 */
package com.cx.albumxpressprolib;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.cx.albumxpressprolib.QRCode.BarcodeTracker;
import com.cx.albumxpressprolib.QRCode.BarcodeTrackerFactory;
import com.cx.albumxpressprolib.QRCode.CameraSource;
import com.cx.albumxpressprolib.QRCode.CameraSourcePreview;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

public class ReadQrCodeActivty extends AppCompatActivity implements BarcodeTracker.BarcodeGraphicTrackerCallback{

    private static final String TAG = "Barcode-reader";

    // intent request code to handle updating play services if needed.
    private static final int RC_HANDLE_GMS = 9001;

    // permission request codes need to be < 256
    private static final int RC_HANDLE_CAMERA_PERM = 2;

    /**
     * Null until camera permission is held and createCameraSource has run, and set back to null
     * when starting the preview fails, so later onResume calls skip the start.
     */
    private CameraSource mCameraSource;
    /**
     * The preview view owns the running camera: startCameraSource hands it mCameraSource, onPause
     * stops it and onDestroy releases it.
     */
    private CameraSourcePreview mPreview;
    private Button myButtonReadQrCodeBack, myButtonReadQrCodeGet;
    private EditText myEditTextReadQrCodeAccessCodeStart, myEditTextReadQrCodeAccessCodeEnd;
    private TextView myTextViewReadQrCodeMessage;
    private ImageView myImageViewGalleryHeader;
    /**
     * Album code from the AlbumId extra, in the same two-part form as a scanned code; it stays
     * empty when no extra is given, which skips the prefill below.
     */
    private String myAccessCode = "";

    /**
     * Initializes the UI and initiates the creation of a CameraSource.
     *
     * @param savedInstanceState saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_qr_code);

        CommonUtils.setCommonVariables(this);
        CommonUtils.closeOnCrashApp(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            myAccessCode = extras.getString("AlbumId", "");
        }

        Window window = this.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.activity_theme_color));
        }

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mPreview = (CameraSourcePreview) findViewById(R.id.cameraSourcePreview);
        myButtonReadQrCodeBack = (Button) findViewById(R.id.buttonReadQrCodeBack);
        myTextViewReadQrCodeMessage = (TextView) findViewById(R.id.textViewReadQrCodeMessage);
        myEditTextReadQrCodeAccessCodeStart = (EditText) findViewById(R.id.editTextReadQrCodeAccessCodeStart);
        myEditTextReadQrCodeAccessCodeEnd = (EditText) findViewById(R.id.editTextReadQrCodeAccessCodeEnd);
        myButtonReadQrCodeGet = (Button) findViewById(R.id.buttonReadQrCodeGet);
        myImageViewGalleryHeader = (ImageView) findViewById(R.id.imageViewGalleryHeader);

        // Example: an AlbumId of "AB12-3456" puts "AB12" in the start box and "3456" in the end
        // box; text after a second '-' is dropped.
        if (!myAccessCode.isEmpty()) {
            String[] split = myAccessCode.split("-");
            String firstStr = split[0];
            String secondStr = split[1];
            myEditTextReadQrCodeAccessCodeStart.setText(firstStr);
            myEditTextReadQrCodeAccessCodeEnd.setText(secondStr);
        }
        // With permission already granted, the camera source is built here and started by
        // onResume; otherwise it is built later in onRequestPermissionsResult, once the user
        // grants it.
        int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (rc == PackageManager.PERMISSION_GRANTED) {
            createCameraSource(true, false);
        } else {
            requestCameraPermission();
        }


        setListenerToAllControls();
    }

    private void setListenerToAllControls() {

        myButtonReadQrCodeBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReadQrCodeActivty.this.finish();
            }
        });

        // Typing moves on by itself: once the start box holds exactly COUPON_CODE_LENGTH
        // characters, focus jumps to the end box, and when the end box reaches that length the
        // keyboard is hidden.
        myEditTextReadQrCodeAccessCodeStart.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int len1 = myEditTextReadQrCodeAccessCodeStart.getText().toString().length();
                if (len1 == CommonUtils.COUPON_CODE_LENGTH) {
                    myEditTextReadQrCodeAccessCodeEnd.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        myEditTextReadQrCodeAccessCodeEnd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int len1 = myEditTextReadQrCodeAccessCodeEnd.getText().toString().length();
                if (len1 == CommonUtils.COUPON_CODE_LENGTH) {
                    hideSoftKeyboard(myEditTextReadQrCodeAccessCodeEnd);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Returns the typed parts as they stand, without the alphanumeric and numeric checks that
        // scanned codes pass through in checkValidationAndDownload.
        myButtonReadQrCodeGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("firstCouponPart", myEditTextReadQrCodeAccessCodeStart.getText().toString());
                intent.putExtra("SecondCouponPart", myEditTextReadQrCodeAccessCodeEnd.getText().toString());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        // Opens a picker for any image type; the chosen image comes back in onActivityResult under
        // GALLERY_REQUEST_CODE and is decoded there.
        myImageViewGalleryHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), CommonUtils.GALLERY_REQUEST_CODE);
            }
        });
    }

    /**
     * The token of the given field identifies the window whose keyboard is hidden; when no input
     * service is returned, nothing happens.
     */
    protected void hideSoftKeyboard(EditText input) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null)
            inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    /**
     * Builds the detection pipeline without starting it. A detector for every barcode format feeds
     * a MultiProcessor whose trackers come from BarcodeTrackerFactory with this activity as
     * callback, so detections reach onDetectedQrCode. The CameraSource uses the back camera at 24
     * fps, with a preview size requested at the screen's pixel size.
     */
    private void createCameraSource(boolean autoFocus, boolean useFlash) {
        Context context = getApplicationContext();

        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context).setBarcodeFormats(Barcode.ALL_FORMATS).build();
        BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(this);
        barcodeDetector.setProcessor(new MultiProcessor.Builder<>(barcodeFactory).build());

        if (!barcodeDetector.isOperational()) {
            Log.w(TAG, "Detector dependencies are not yet available.");

            // Check for low storage.  If there is low storage, the native library will not be
            // downloaded, so detection will not become operational.
            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Registering a null receiver returns the current sticky storage-low broadcast, or
            // null when none is active, so this probes the state without listening for changes.
            boolean hasLowStorage = registerReceiver(null, lowstorageFilter) != null;

            if (hasLowStorage) {
                Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG).show();
                Log.w(TAG, getString(R.string.low_storage_error));
            }
        }

        // Creates the camera source with a preview size matching the screen resolution.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The source is built even when the detector is not yet operational. Continuous-picture
        // focus and torch flash are set only when the flags ask for them; otherwise null is
        // passed.
        mCameraSource = new CameraSource.Builder(getApplicationContext(), barcodeDetector)
                .setFacing(Camera.CameraInfo.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(displayMetrics.widthPixels, displayMetrics.heightPixels)
                .setRequestedFps(24.0f)
                .setFocusMode(autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null)
                .setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null)
                .build();
    }

    private void requestCameraPermission() {
        Log.w(TAG, "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        // The permission is asked for every time, so a user who denied it once is asked again.
        ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
    }

    /**
     * Detection callbacks are posted to the UI thread because checkValidationAndDownload sets text
     * views and may finish the activity; a null barcode is ignored.
     */
    @Override
    public void onDetectedQrCode(Barcode barcode) {
        if (barcode != null) {
            runOnUiThread(new Runnable() {
                public void run() {

                    String value = barcode.displayValue;

                    checkValidationAndDownload(value);
                }
            });
        }
    }

    /**
     * The * quantifier lets an empty string match, so "" counts as alphanumeric; "AB12" passes and
     * "AB-12" fails.
     */
    public boolean isAlphaNumeric(String s) {
        String pattern = "^[a-zA-Z0-9]*$";
        return s.matches(pattern);
    }

    /**
     * Accepts digits with an optional decimal part: "3456" and "34.56" pass, while "", "34." and
     * "-34" fail.
     */
    private boolean isNumaric(String s) {
        return s.matches("\\d+(?:\\.\\d+)?");
    }

    /**
     * A pair is valid when the first part is letters and digits (possibly empty) and the second is
     * a non-empty number; lengths are not checked here. Example: ("AB12", "3456") gives true, and
     * ("AB12", "") gives false.
     */
    private boolean CheckQrValidity(String firstPart, String SecondPart) {
        boolean returnValue = false;
        if (isAlphaNumeric(firstPart) && isNumaric(SecondPart)) {
            returnValue = true;
        }
        return returnValue;
    }

    /**
     * Reads a QR code from the image picked in the gallery.
     *
     * @param requestCode requestcode
     * @param resultCode  result code
     * @param data        intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the gallery request is handled, and only when data is present; a cancelled pick
        // gives null data and leaves the screen unchanged. The decoded text then goes through the
        // same check as a camera scan.
        if (requestCode == CommonUtils.GALLERY_REQUEST_CODE) {
            Uri uri = null;
            if (data != null) {
                uri = data.getData();
                String path = CommonUtils.getPath(this, uri);
                String result = CommonUtils.ReadQrCodeFromGallery(path);
                checkValidationAndDownload(result);
            }
        }
    }

    /**
     * Accepts text only when it contains "ALBUM:" and a '-' after its first ':'. Anything else,
     * including empty text, shows "Invalid Qr Code" and leaves the activity open.
     */
    private void checkValidationAndDownload(String value) {
        // Example: "ALBUM:AB12-3456" keeps the text after the first ':' ("AB12-3456") and splits
        // it into "AB12" and "3456". The '-' must come after the ':'; a trailing one gives an
        // empty second part.
        if (!value.isEmpty() && value.substring(value.indexOf(":") + 1).contains("-") && value.contains("ALBUM:")) {
            int index = value.indexOf(":");
            int len = value.length();
            value = value.substring(index + 1, len);
            // The limit of -1 keeps trailing empty strings, so splitText always has at least two
            // entries here, because a '-' is known to be present. With "AB-12-34" the parts are
            // "AB", "12" and "34", and only the first two are used.
            String splitText[] = value.split("-", -1);
            boolean isValid = CheckQrValidity(splitText[0], splitText[1]);
            // The boxes are filled whenever both parts have COUPON_CODE_LENGTH characters, even if
            // isValid is false, which leaves a well-sized but rejected code visible under the
            // error message.
            if (splitText[0].length() == CommonUtils.COUPON_CODE_LENGTH && splitText[1].length() == CommonUtils.COUPON_CODE_LENGTH) {
                String firstStr = splitText[0];
                String secondStr = splitText[1];
                myEditTextReadQrCodeAccessCodeStart.setText(firstStr);
                myEditTextReadQrCodeAccessCodeEnd.setText(secondStr);
            }

            // Validity, not length, decides the result: a valid pair of any length is returned and
            // closes the screen.
            if (isValid) {
                Intent intent = new Intent();
                intent.putExtra("firstCouponPart", splitText[0]);
                intent.putExtra("SecondCouponPart", splitText[1]);
                // A scanned or picked code finishes with RESULT_OK, as the Get button does; both
                // send the same two extras.
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                myTextViewReadQrCodeMessage.setText("Invalid Qr Code");
            }
        } else {
            myTextViewReadQrCodeMessage.setText("Invalid Qr Code");
        }
    }

    /**
     * Restarts the camera.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first after onCreate, so the preview restarts after
        // each stop in onPause.
        startCameraSource();
    }

    /**
     * Stops the camera.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mPreview != null) {
            mPreview.stop();
        }
    }

    /**
     * Releases the resources associated with the camera source, the associated detectors, and the
     * rest of the processing pipeline.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPreview != null) {
            mPreview.release();
        }
    }

    /**
     * Callback for the result from requesting permissions. This method
     * is invoked for every call on {@link ActivityCompat#requestPermissions(Activity, String[], int)}.
     * <p>
     * <strong>Note:</strong> It is possible that the permissions request interaction
     * with the user is interrupted. In this case you will receive empty permissions
     * and results arrays which should be treated as a cancellation.
     * </p>
     *
     * @param requestCode  The request code passed in {@link ActivityCompat#requestPermissions(Activity, String[], int)}.
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     * @see #requestCameraPermission()
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Results for other request codes go to the superclass untouched.
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            Log.d(TAG, "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // On grant, the source is only built here; startCameraSource, called from onResume, starts
        // it.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Camera permission granted - initialize the camera source");
            // we have permission, so create the camerasource
            boolean autoFocus = true;
            boolean useFlash = false;
            createCameraSource(autoFocus, useFlash);
            return;
        }

        Log.e(TAG, "Permission not granted: results len = " + grantResults.length +
                " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

        // Without camera access the screen cannot scan, so pressing OK on the dialog finishes the
        // activity.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Multitracker sample")
                .setMessage(R.string.no_camera_permission)
                .setPositiveButton(R.string.ok, listener)
                .show();
    }

    /**
     * A Play services problem shows the error dialog from GoogleApiAvailability but does not stop
     * the attempt below. When mCameraSource is null, because permission is missing or an earlier
     * start failed, nothing is started.
     */
    @SuppressLint("MissingPermission")
    private void startCameraSource() throws SecurityException {
        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS);
            dlg.show();
        }

        if (mCameraSource != null) {
            try {
                mPreview.start(mCameraSource);
            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }


}
