/*
 * Entry activity that picks up album extras from a notification tap or a file URI, sets the
 * CommonUtils globals for this app, obtains storage permission, then runs a background setup task
 * before handing off to AlbumNewMainActivity. onCreate stores the incoming values in fields and
 * starts the permission flow. Once permission is held, either at once or through
 * onRequestPermissionsResult, callAfterPermission creates folders and launches LongRunningSplash.
 * That task's onPostExecute calls callNextActivity, which forwards the stored fields as extras and
 * finishes the splash. onResume separately checks Google Play services unless CommonUtils.IsOEM is
 * set.
 */
package com.valviria.albumxpresspro;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cx.albumxpressprolib.AlbumNewMainActivity;
import com.cx.albumxpressprolib.CommonUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashScreen extends Activity {

    /**
     * Replaced by the installed package's version code in onCreate, then handed to
     * LongRunningSplash for the upgrade check.
     */
    private int versionCode = 1;
    /**
     * These start empty, so any value never assigned reaches AlbumNewMainActivity as an empty
     * string.
     */
    private String myFilePath = "", myAccessCodeFromNotification = "", myAlbumTitleFromNotification = "", rootExPath = "", myAlbumRestoreFilePath = "";

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    static final String TAG = "AlbumXpressPro Notification";

    @Override
    protected void onCreate(Bundle mSavedInstanceState) {
        super.onCreate(mSavedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // A tap on a notification from FirebaseMessagingReceiveService arrives with the extras
        // AlbumId, holding the access code, and AlbumTitle.
        Bundle mExtraBundle = getIntent().getExtras();
        if (mExtraBundle != null) {
            try {
                myAccessCodeFromNotification = mExtraBundle.getString("AlbumId");
            } catch (Exception a) {
                a.printStackTrace();
            }
            try {
                myAlbumTitleFromNotification = mExtraBundle.getString("AlbumTitle");
            } catch (Exception a) {
                a.printStackTrace();
            }
        }

        ProgressBar mProgressBar4 = findViewById(R.id.progressBar4);
        mProgressBar4.setIndeterminate(true);

        // All app folders are rooted under the app-specific external files directory.
        rootExPath = getExternalFilesDir(null).getAbsolutePath();
        // These CommonUtils statics are set before callAfterPermission and LongRunningSplash use
        // AppFolderName and SDCardBasePath to create folders and locate files.
        CommonUtils.AppFolderName = "Album" + "Xpress" + "Pro";
        CommonUtils.SDCardBasePath = rootExPath + "/" + CommonUtils.AppFolderName;

        CommonUtils.AdobeClientId = "";
        CommonUtils.AdobeSecretKey = "";

        CommonUtils.AlertTitle = "AlbumXpressPro";
        CommonUtils.PreferenceFileName = "Album" + "Xpress" + "Preference.xml";
        CommonUtils.PublisherId = "";
        CommonUtils.IsOEM = false;
        CommonUtils.IsShowRegistration = false;
        CommonUtils.IsShowOrder = true;

        CommonUtils.clearApplicationData();

        String version = "0.0";
        // The version name is shown on screen. If the package lookup fails, the screen shows 0.0
        // and versionCode stays 1.
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pinfo.versionName;
            versionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView textViewSplashVersion = findViewById(R.id.textViewSplashVersion);
        textViewSplashVersion.setText(version);

        try {
            // A launch through a file URI is sorted by extension. A path ending in .DgAlbumRestore
            // becomes the restore file path, and one ending in CommonUtils.SendAlbumFileExtension
            // becomes the shared album file. Any other path leaves both empty.
            Uri mUri = getIntent().getData();
            if (mUri != null) {
                if (mUri.getPath().endsWith(".DgAlbumRestore")) {
                    myAlbumRestoreFilePath = CommonUtils.getPath(SplashScreen.this, mUri);
                } else if (mUri.getPath().endsWith(CommonUtils.SendAlbumFileExtension)) {
                    myFilePath = CommonUtils.getPath(SplashScreen.this, mUri);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ImageView mImageView = findViewById(R.id.imageViewSplashScreen);
        mImageView.setImageResource(R.drawable.splash);
        // Permission handling comes last, because its success path leads into callAfterPermission,
        // which relies on the globals set above.
        askMarshmallowPermissions();
    }

    /**
     * A status the user can fix shows Play services' own error dialog. Any other non-success
     * status finishes the activity.
     */
    private void checkPlayServices() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (status != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                GooglePlayServicesUtil.getErrorDialog(status, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
        }
    }

    /**
     * The folder creation and setCommonVariables run before the background task starts.
     */
    private void callAfterPermission() {
        CommonUtils.createExDirectory(CommonUtils.AppFolderName, SplashScreen.this, rootExPath);

        CommonUtils.setCommonVariables(this);
        new LongRunningSplash(SplashScreen.this, this.versionCode, rootExPath).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate sets IsOEM to false, so with this app's settings the check runs on every
        // resume.
        if (!CommonUtils.IsOEM) {
            checkPlayServices();
        }
    }

    private final static int MY_PERMISSIONS_REQUEST_CODE = 124;

    /**
     * Only WRITE_EXTERNAL_STORAGE is requested. On a first launch the permission is missing and no
     * rationale is due, so addPermission returns true and the OK/Cancel dialog appears, with OK
     * starting the request. After an earlier denial the rationale flag is true, so addPermission
     * returns false and the request goes out directly. If the permission is already held, the app
     * proceeds at once.
     */
    private void askMarshmallowPermissions() {
        String storage_permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        List<String> permissionsNeeded = new ArrayList<String>();
        final List<String> permissionsList = new ArrayList<String>();
        if (addPermission(permissionsList, storage_permission)) {
            permissionsNeeded.add("Write to storage");
        }
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                String message = "You need to grant access to " + permissionsNeeded.get(0);
                // The labels are joined with commas. With one label the loop does not run, so the
                // message is just "You need to grant access to Write to storage".
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);
                showMessageOKCancel(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(SplashScreen.this, permissionsList.toArray(new String[permissionsList.size()]), MY_PERMISSIONS_REQUEST_CODE);
                            }
                        });
                // Returning here leaves the request to the OK button, so it is not also sent
                // directly below.
                return;
            }
            ActivityCompat.requestPermissions(SplashScreen.this, permissionsList.toArray(new String[permissionsList.size()]), MY_PERMISSIONS_REQUEST_CODE);
        } else {
            CommonUtils.createMId(this);
            callAfterPermission();
        }
    }

    /**
     * Adds any permission that is not yet granted to the list. It returns true only when the
     * permission is missing and Android reports no rationale to show.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                return true;
        }
        return false;
    }

    /**
     * The dialog cannot be dismissed by tapping outside, so the user must press OK or Cancel.
     * Cancel hands the restart message to CommonUtils.showAlertDialogWithFinishActivity.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(SplashScreen.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonUtils.showAlertDialogWithFinishActivity(SplashScreen.this, "Please grant all required permissions to continue running the app. Please restart the app and allow permissions.", CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT, null);
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CODE: {
                Map<String, Integer> perms = new HashMap<String, Integer>();

                // Initial
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for storage permissions
                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // All Permissions Granted
                    CommonUtils.createMId(this);
                    callAfterPermission();
                } else {
                    // Permission Denied
                    CommonUtils.showAlertDialogWithFinishActivity(SplashScreen.this, "Please grant all required permissions to continue running the app. Please restart the app and allow permissions.", CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT, null);
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * finish takes the splash off the back stack, so pressing Back in the next screen does not
     * return to it.
     */
    void callNextActivity() {
        Intent mIntent = new Intent(SplashScreen.this, AlbumNewMainActivity.class);
        mIntent.putExtra("SendAlbumFileString", myFilePath);
        mIntent.putExtra("AlbumId", myAccessCodeFromNotification);
        mIntent.putExtra("AlbumTitle", myAlbumTitleFromNotification);
        mIntent.putExtra("restoreFilePath", myAlbumRestoreFilePath);

        startActivity(mIntent);
        finish();
    }

    /**
     * This is an inner class, not a static one, so onPostExecute can call the enclosing activity's
     * callNextActivity.
     */
    public class LongRunningSplash extends AsyncTask<String, String, String> {

        private Context ctx;
        private int myVersionCode;
        private String myRootExPath = "";

        LongRunningSplash(Context p_ctx, int p_Version_Code, String p_Root_Ex_Path) {
            this.ctx = p_ctx;
            this.myVersionCode = p_Version_Code;
            this.myRootExPath = p_Root_Ex_Path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressWarnings("deprecation")
        @Override
        protected String doInBackground(String... arg0) {
            // The stored version code comes from the settings preference, and an empty value is
            // treated as 1.
            String mCurrVersionCode = CommonUtils.getPropertiesSettingPreference(this.ctx).getmVersionCode();
            int mCurrVersionCodeInt = 1;

            if (!mCurrVersionCode.isEmpty())
                mCurrVersionCodeInt = Integer.parseInt(mCurrVersionCode);

            // The upgrade step runs only when the installed code is higher than the stored one.
            // For example, installed 2 against stored 1 deletes the help PDF and stores 2, so the
            // step runs once per new version, and equal codes skip it.
            if (this.myVersionCode > mCurrVersionCodeInt) {
                File helpPdfFile = new File(CommonUtils.SDCardBasePath + "/" + "AlbumXpressHelp.pdf");
                CommonUtils.DeleteRecursiveFolder(helpPdfFile, true, false);

                CommonUtils.setSettingPreference(this.ctx, "version_code", String.valueOf(this.myVersionCode));
            }

            // Required folders are created on every launch, not only after an upgrade.
            CommonUtils.createRequiredFolders(this.ctx, this.myRootExPath);

            // Every path returns "true", so onPostExecute goes on to callNextActivity.
            return "true";
        }

        @Override
        protected void onProgressUpdate(String... prog_values) {
            super.onProgressUpdate(prog_values);
        }

        @Override
        protected void onPostExecute(String p_sync_result) {
            if (p_sync_result.equals("false")) {
                Toast.makeText(
                        this.ctx,
                        "6001 - Error : Unable to load app file, please try again or restoring / reinstall app.",
                        Toast.LENGTH_LONG).show();
            } else {
                callNextActivity();
            }
        }
    }
}
