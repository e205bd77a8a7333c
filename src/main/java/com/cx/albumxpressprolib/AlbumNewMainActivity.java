/*
 * Shows the albums stored as folders under the shared base path in a padded grid, each described
 * by a JSON .complete file or an encrypted .xcomplete file, and manages how albums arrive and
 * download. Albums come from QR or coupon codes, notifications, links or shared zips; a service
 * returns their metadata, the user picks a download type, and addAlbumsInQueue fills
 * myDownloadQueueArrayList, whose head LongRunningDownload fetches one file at a time and marks it
 * in the album file. Category and keyword filters, page jumps, the explore grid and the
 * older-album upgrade chain all read myArrayListAlbum, which each showAlbums call rebuilds.
 * Startup order is fixed: controls, preferences, shared album, fragment, then callNextActions
 * directly or after a restore unzip.
 */
package com.cx.albumxpressprolib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives results from the fetch, update and registration service tasks through their handler
 * interfaces, and clicks from the bottom ButtonsFragment, whose five buttons map in order to page
 * jump, category, search, explore and get-new.
 */
public class AlbumNewMainActivity extends AppCompatActivity implements View.OnClickListener, LongRunningFetchAlbumService.LongRunningFetchCatalogServiceHandler, LongRunningUpdateAlbumService.LongRunningUpdateCatalogServiceHandler, ButtonsFragment.FragmentButtonClickHandler,
        LongRunningRegistrationService.LongRunningRegistrationServiceHandler {

    private CustomPageNumberAdapter myCustomPageNumberAdapter;
    private ExploreAdapter myExploreAdapter;
    private RelativeLayout myRelativeLayoutCatalogProgressBar, myRelativeLayoutExploreFilter;
    private ProgressBar myProgressBarCatalogLineDownload;
    private TextView myTextViewCatalogDownloadPercent;
    private TextView myTextViewCatalogDownloadNoFiles, myTextViewSelectedCategory;
    private EditText myEditTextCatalogPercent;
    private GridView myGridViewContentCatalogMain, myGridViewContentExploreMain;
    private AlbumAdapter myAlbumAdapter;
    /**
     * Filled from the launch intent in onCreate. mySendAlbumPathUriString holds either a shared
     * album file path ending in CommonUtils.SendAlbumFileExtension or a link carrying key=...;
     * showCatalogFromZip tells the two apart.
     */
    private String mySendAlbumPathUriString = "", myAccessCodeFromNotification = "", myAlbumTitleFromNotification = "", myAccessCodeFromCatalogUrl = "", myAlbumIdFromNotificationActivity = "";
    /**
     * mySpErrorPrefix is glued in front of three-digit error codes, so "005" is shown as "1005". A
     * non-empty myAlbumRestoreFilePath makes onCreate unzip that file into the base path before
     * the album list is built.
     */
    private String myGetFragmentString = "", mySpErrorPrefix = "1", myAlbumRestoreFilePath = "";
    private String myProfileName = "", myProfileCity = "", myProfileCountry = "", myProfileEmail = "", myProfileMobile = "";
    /**
     * mySelectedcategoryAccessCode is the album whose category the picker will change;
     * mySelectedCategoryItem is the current filter, where "All" or empty shows everything.
     * myDownloadType is written into each album's DownloadOption and is "01" for web downloads.
     * myRegistration holds the string "true" once registered.
     */
    private String mySelectedcategoryAccessCode = "", mySelectedCategoryItem = "", myDownloadType = "", myDownloadAlbumMessage = "", myRegistration = "";
    /**
     * myNormalVisibleItemsCount is the number of cells on one screen, used to build page ranges.
     * mySelectedDownloadType codes the dialog choice: 1 web, 2 full, 3 minimal, 0 a tap on a
     * disabled minimal option.
     */
    private int myNormalVisibleItemsCount = 0, myTotalPages = 0, myCurrentOrientation = -1, myFirstVisibleItem = -1, myLastVisibleItem = -1, mySelectedDownloadType = 1;
    /**
     * myDownloadingFileNo and myTotalFilesToDownload feed the "n/total" label; grid rows and
     * columns come from onOrientationChange. myOldArrayPosition starts at -1 so the first upgrade
     * step moves it to index 0.
     */
    private int myTotalFilesToDownload = 0, myDownloadingFileNo = 1, myGridColumns = 2, myOldArrayPosition = -1, myGridRows = 1, myRequestedColumnWidth = 100;
    /**
     * Byte totals for the album in the queue: the progress percent is
     * myCompleteFileDownloadedBytes plus the bytes of the current file, divided by
     * myTotalBytesToDownload.
     */
    private long myTotalBytesToDownload = 0, myCompleteFileDownloadedBytes = 0;
    /**
     * myIsDownloadOn is true from a download task's onPreExecute until its onPostExecute, and
     * stops callQueueDownload from starting a second task. The minimal and no-download flags are
     * set by the type dialog and cleared by addAlbumsInQueue once it has used them.
     */
    private boolean myIsUpdateServiceSuccess = false, myIsFromOnCreate = true, myIsMinimalDownload = false, myIsNoDownload = false, myIsDownloadOn = false;
    /**
     * myIsFromCatalogUrl makes the next selectDownloadTypeDialog skip the dialog and queue a full
     * download. myIsHomeButtonEnabled is set while the explore grid is open and lets the support
     * icon and back key leave it.
     */
    private boolean myIsUpdateCategory = false, myIsFromCatalogUrl = false, myIsHomeButtonEnabled = false, myIsFromNotificationActivity = false, myIsDownloadCatalogFromNotification = false, myV1ToV2Error = false;
    /**
     * The running per-file task, kept so onDestroy and onBackPressed can cancel it;
     * myIsLongRunningDownloadProcess is raised in the task's constructor and cleared on success,
     * on cancellation and on the retry path.
     */
    private AsyncTask myLongRunningDownloadAsyncTask;
    private Boolean myIsLongRunningDownloadProcess = false;
    private FrameLayout myFrameLayoutContainer;
    /**
     * Files of the one album being downloaded; the head entry is the file in progress and is
     * removed in LongRunningDownload.onPostExecute. A non-empty queue stops several fetch paths
     * from starting another album.
     */
    private ArrayList<DownloadQueue> myDownloadQueueArrayList = null;
    /**
     * Both lists are replaced on each showAlbums call; the first backs AlbumAdapter and the second
     * lists the albums the upgrade chain walks through.
     */
    private ArrayList<AlbumData> myArrayListAlbum, myArrayListOldAlbum;
    private ArrayList<UpdatedAlbumData> myUpdateCatalogDataArrayList = null;
    private ArrayList<ExploreData> myArrayListExploreData = null;
    private ArrayList<String> myPageNoArrayList = null;
    private ArrayList<CategoryData> myCategoryDataArrayList = null;
    /**
     * Access codes of albums whose upgrade failed, joined with ", " and shown in the final upgrade
     * alert.
     */
    private StringBuilder myV1ToV2ErrorAlbums = new StringBuilder();
    /**
     * One dialog shared across the whole upgrade chain; each step only changes its message.
     */
    private ProgressDialog progressDlgUpgrade = null;
    /**
     * Pixel sizes recomputed by onOrientationChange and read by AlbumAdapter.getView for each
     * cell.
     */
    private int myAlbumCoverImageViewWidth = 200, myColumnWidth = 200, myViewPadding = 20;
    private boolean isIntentFromZipFile = false;

    /**
     * Reads the launch extras, sets up views and preferences, handles a shared album, adds the
     * bottom fragment, then continues in callNextActions. initializeAllControls must run before
     * readFilePreference, because setVisibility touches the progress layout it looks up, and
     * preferences must be read before showCatalogFromZip, which checks myRegistration.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog_main);
        progressDlgUpgrade = new ProgressDialog(this);
        CommonUtils.setCommonVariables(this);
        CommonUtils.closeOnCrashApp(this);
        Bundle myBundle = getIntent().getExtras();
        // Bundle.getString without a default returns null for a missing key, so only the share
        // path and the restore path are sure to be non-null strings here.
        if (myBundle != null) {
            mySendAlbumPathUriString = myBundle.getString("SendAlbumFileString", "");
            myAccessCodeFromNotification = myBundle.getString("AlbumId");
            myAlbumTitleFromNotification = myBundle.getString("AlbumTitle");
            myAccessCodeFromCatalogUrl = myBundle.getString("AlbumIdFull");
            myAlbumIdFromNotificationActivity = myBundle.getString("AlbumIdNotification");
            myIsFromNotificationActivity = myBundle.getBoolean("fromNotificationActivity");
            myIsDownloadCatalogFromNotification = myBundle.getBoolean("downloadFromNotification");
            myAlbumRestoreFilePath = myBundle.getString("restoreFilePath", "");
        }
        initializeAllControls();
        readFilePreference();
        showCatalogFromZip();
        setFragment(savedInstanceState);
        // With a restore file, LongRunningGetOldData unzips it off the main thread and calls
        // callNextActions from onPostExecute, so the grid is built only after the restored folders
        // exist.
        if (!myAlbumRestoreFilePath.isEmpty()) {
            new LongRunningGetOldData(this, "Please wait restoring data...").execute();
        } else {
            callNextActions();
        }
    }

    /**
     * Builds the album list and, when opened from a notification, jumps to the matching album's
     * details or to the QR screen for a fetch. It then seeds the visible range, wires the
     * listeners, acts on notification extras, and runs the upgrade prompt unless a notification or
     * shared album launched the activity.
     */
    private void callNextActions() {
        showAlbums(false, "");
        if (myIsFromNotificationActivity && !myAlbumIdFromNotificationActivity.isEmpty()) {
            if (!myIsDownloadCatalogFromNotification) {
                // Only albums already on the device can match; when none has that access code
                // nothing opens.
                for (AlbumData albumData : myArrayListAlbum) {
                    if (albumData.accessCode.equalsIgnoreCase(myAlbumIdFromNotificationActivity)) {
                        Intent intent = new Intent(this, AlbumDetailsActivity.class);
                        intent.putExtra("album_data", albumData);
                        intent.putExtra("content_type", "");
                        intent.putExtra("update_successful", myIsUpdateServiceSuccess);
                        startActivityForResult(intent, CommonUtils.ALBUM_DETAILS_ACTIVITY_REQUEST_CODE);
                        break;
                    }
                }
            } else {
                Intent intent = new Intent(this, ReadQrCodeActivty.class).putExtra("AlbumId", myAlbumIdFromNotificationActivity);
                startActivityForResult(intent, CommonUtils.READ_QR_CODE_ACTIVTY_REQUEST_CODE);
            }
        }
        // Seeding the range lets findCurrentVisibleCell notice a change: with 10 albums the last
        // index starts at 9, so if the grid reports cells 0 to 5 the last index differs from the
        // seed and the per-screen count becomes 6.
        myFirstVisibleItem = myArrayListAlbum.size() > 0 ? 0 : -1;
        myLastVisibleItem = myArrayListAlbum.size() - 1;
        findCurrentVisibleCell();
        setListenerToAllControls();
        addCatalogFromNotification();
        // The upgrade prompt, and through it the update check and help prompt, is reached only on
        // a normal launch.
        if (!myIsFromNotificationActivity && (mySendAlbumPathUriString == null || mySendAlbumPathUriString.isEmpty())) {
            showUpgreedCatalogDialog();
        }
    }

    /**
     * Offers the bundled help album only when no album is listed. Yes copies the asset folder
     * named by the given code into the album base path and reloads the grid so it appears.
     */
    private void askForHelpCatalog() {
        if (myArrayListAlbum.size() <= 0) {
            final Dialog gethelpDialog = new Dialog(this);
            gethelpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            gethelpDialog.setContentView(R.layout.dialog_get_help_catalog);
            gethelpDialog.setCancelable(false);
            Button ButtonGetHelpCatalogYes = gethelpDialog.findViewById(R.id.buttonGetHelpCatalogYes);
            Button ButtonGetHelpCatalogNo = gethelpDialog.findViewById(R.id.buttonGetHelpCatalogNo);
            ButtonGetHelpCatalogYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gethelpDialog.dismiss();
                    getHelpCatalog("NPWO-3286");
                    showAlbums(false, "");
                }
            });
            ButtonGetHelpCatalogNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gethelpDialog.dismiss();
                }
            });
            gethelpDialog.show();
        }
    }

    /**
     * Entry point for older albums after startup. With old albums present it asks: never upgrade
     * (confirm, then delete them), skip for now (run the update check), or upgrade (show the
     * shared progress dialog and start the chain, which moves on one album per service callback).
     * Without old albums it goes straight to the update check.
     */
    private void showUpgreedCatalogDialog() {
        if (myArrayListOldAlbum.size() > 0) {
            final Dialog dialogUpgred = new Dialog(this);
            dialogUpgred.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogUpgred.setContentView(R.layout.dialog_upgred);
            dialogUpgred.setCancelable(false);
            Button buttonNeverUpgreed = dialogUpgred.findViewById(R.id.buttonNeverUpgreed);
            Button buttonUpgreedSkipNow = dialogUpgred.findViewById(R.id.buttonUpgreedSkipNow);
            Button buttonUpgreedOk = dialogUpgred.findViewById(R.id.buttonUpgreedOk);
            buttonNeverUpgreed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogUpgred.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            neverUpgradeCatalogDialog();
                        }
                    });
                }
            });
            buttonUpgreedSkipNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogUpgred.dismiss();
                    callUpdateCatalogService();
                    askForHelpCatalog();
                }
            });
            buttonUpgreedOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogUpgred.dismiss();
                    myV1ToV2ErrorAlbums.append("");
                    // The dialog stays up across the chain; upgradeV1ToV2SingleCatalog dismisses
                    // it after the last album.
                    progressDlgUpgrade.show();
                    upgradeV1ToV2SingleCatalog();
                    askForHelpCatalog();
                }
            });
            dialogUpgred.show();
        } else {
            callUpdateCatalogService();
            askForHelpCatalog();
        }
    }

    /**
     * Second confirmation before deleting old albums. No leaves them in place, and on this path
     * the update check is not started.
     */
    private void neverUpgradeCatalogDialog() {
        final Dialog dialogNeverUpgrade = new Dialog(this);
        dialogNeverUpgrade.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogNeverUpgrade.setContentView(R.layout.dialog_never_upgrade);
        dialogNeverUpgrade.setCancelable(false);
        Button ButtonNeverUpgradeYes = dialogNeverUpgrade.findViewById(R.id.buttonNeverUpgradeYes);
        Button ButtonNeverUpgradeNo = dialogNeverUpgrade.findViewById(R.id.buttonNeverUpgradeNo);
        ButtonNeverUpgradeYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogNeverUpgrade.dismiss();
                neverUpgradeCatalog();
            }
        });
        ButtonNeverUpgradeNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogNeverUpgrade.dismiss();
            }
        });
        dialogNeverUpgrade.show();

    }

    /**
     * Deletes each old album's folder, found by its access code under the album base path, then
     * empties the list. The grid is not reloaded here; the folders drop out on the next showAlbums
     * call.
     */
    private void neverUpgradeCatalog() {
        for (AlbumData albumData : myArrayListOldAlbum) {
            String accessCode = albumData.accessCode;
            File catForDelete = new File(CommonUtils.SDCardBasePath + "/Album" + "/" + accessCode);
            if (catForDelete.exists()) {
                CommonUtils.DeleteRecursiveFolder(catForDelete, true, true);
            }
        }
        myArrayListOldAlbum.clear();
    }

    /**
     * Starts the update check only when online. The flag is set to true up front and corrected by
     * LongRunningUpdateCatalogServiceComplete once the service answers; offline it stays false,
     * which AlbumDetailsActivity receives as update_successful.
     */
    private void callUpdateCatalogService() {
        if (CommonUtils.isConnected(this)) {
            myIsUpdateServiceSuccess = true;
            new LongRunningUpdateAlbumService(this, myArrayListAlbum, myProfileName, myProfileEmail, myProfileMobile, myProfileCity, myProfileCountry).execute();
        } else {
            myIsUpdateServiceSuccess = false;
        }
    }

    /**
     * Estimates the first and last visible album by probing two points inside the grid and asking
     * which cell lies under each. AlbumAdapter.getItem returns the position itself, so the cast
     * Integer is the grid index, and pointToPosition gives AdapterView.INVALID_POSITION (-1) when
     * no cell is there.
     */
    private void findCurrentVisibleCell() {
        int limitForProperValue = 50;
        // Finds the index of the first visible cell
        int previousLastVisibleItem = myLastVisibleItem;
        int height = 100;
        // The probe sits 50 px in from the left and 100 px below the grid's top edge, away from
        // the cell borders.
        int x = (int) myGridViewContentCatalogMain.getX() + limitForProperValue;
        int y = (int) myGridViewContentCatalogMain.getY() + height;
        Point point = new Point(x, y);
        myFirstVisibleItem = (Integer) myAlbumAdapter.getItem(myGridViewContentCatalogMain.pointToPosition(point.x, point.y));
        // Finds the index of the last visible cell
        point = new Point(myGridViewContentCatalogMain.getMeasuredWidth() - limitForProperValue, myGridViewContentCatalogMain.getMeasuredHeight() - height);
        myLastVisibleItem = (Integer) myAlbumAdapter.getItem(myGridViewContentCatalogMain.pointToPosition(point.x, point.y));
        // Indexes past the real albums land on padding cells, so both the not-found case and the
        // padding case clamp to the last album.
        if (myLastVisibleItem == AdapterView.INVALID_POSITION) {
            myLastVisibleItem = myArrayListAlbum.size() - 1;
        } else if (myLastVisibleItem >= myArrayListAlbum.size()) {
            myLastVisibleItem = myArrayListAlbum.size() - 1;
        }
        if (myFirstVisibleItem >= myArrayListAlbum.size()) {
            myFirstVisibleItem = myArrayListAlbum.size() - 1;
        }
        // The per-screen count is only refreshed while the top of the list shows (first index 0 or
        // -1) and the last index has moved. Example: first 0 and last 7 give 8 cells per screen;
        // scrolled down, first becomes 4 and the old count is kept.
        if (myFirstVisibleItem > 0 || myLastVisibleItem == previousLastVisibleItem) {
            return;
        }
        // Calculates the number of items visible on one page
        myNormalVisibleItemsCount = myLastVisibleItem - myFirstVisibleItem + 1;
    }

    /**
     * Re-fetches an album from a full key of the form first-second, as in "ABC-12" split into
     * "ABC" and "12". An existing folder for that key is handed to DeleteRecursiveFolder first and
     * the grid reloaded; null input does nothing.
     */
    private void downloadFromCatalogUrl(String accessCodeFull) {
        if (accessCodeFull != null) {
            String albumPath;
            albumPath = CommonUtils.SDCardBasePath + "/Album" + "/" + accessCodeFull;
            File f = new File(albumPath);
            if (f.exists()) {
                CommonUtils.DeleteRecursiveFolder(f, true, false);
                showAlbums(false, "");
            }
            // split("-") needs at least one hyphen, and only the first two parts are used.
            String[] array = accessCodeFull.split("-");
            String accessCode = array[0];
            String phoneCode = array[1];
            if (!accessCode.isEmpty() && !phoneCode.isEmpty()) {
                callDownloadCatalog(accessCode, phoneCode, "", false);
            } else {
                CommonUtils.showAlertDialogWithFinishActivity(this, mySpErrorPrefix + "001 - Error : Album key is required to fetch album.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
            }
        }
    }

    /*     Fragment Creation    */
    private void setFragment(Bundle savedInstanceState) {
        // Sizes the bottom container and adds the ButtonsFragment. cuBottomViewHeight is set by
        // onOrientationChange during initializeAllControls, so that must have run first.
        myFrameLayoutContainer = findViewById(R.id.frameLayoutContainer);
        ViewGroup.LayoutParams layoutParamsBottomLayout = myFrameLayoutContainer.getLayoutParams();
        layoutParamsBottomLayout.height = CommonUtils.cuBottomViewHeight;
        myFrameLayoutContainer.setLayoutParams(layoutParamsBottomLayout);
        ButtonsFragment myButtonsFragment;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int widthDp = CommonUtils.pixalToDps(this, width);
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on a first start; otherwise two would stack in the container.
        if (savedInstanceState == null) {

            // The button layout JSON comes from assets, and its FragmentWidth entry is replaced
            // with the screen width in dp before being handed to the fragment as an argument.
            myGetFragmentString = CommonUtils.readFileFromAssets("CatalogMainActivityFragmentJson.json", this);

            myGetFragmentString = CommonUtils.updateView(myGetFragmentString, "Id", "", "FragmentWidth", "", "" + widthDp);

            myButtonsFragment = new ButtonsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("fragmentString", myGetFragmentString);
            myButtonsFragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.frameLayoutContainer, myButtonsFragment).commit();
        }
    }

    //Initialize all the control
    private void initializeAllControls() {
        // Looks up the views used throughout the activity and applies the first grid sizing.
        Window window = getWindow();
        // Window.setStatusBarColor exists from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.activity_theme_color));
        }

        // Prevents the soft keyboard from appearing till the user clicks an EditText
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        myDownloadQueueArrayList = new ArrayList<>();
        myGridViewContentCatalogMain = findViewById(R.id.gridViewContentCatalogMain);
        myGridViewContentExploreMain = findViewById(R.id.gridViewContentExploreMain);
        myRelativeLayoutCatalogProgressBar = findViewById(R.id.relativeLayoutCatalogProgressBar);
        myProgressBarCatalogLineDownload = findViewById(R.id.progressBarCatalogLineDownload);
        myTextViewCatalogDownloadPercent = findViewById(R.id.textViewCatalogDownloadPercent);
        myTextViewCatalogDownloadNoFiles = findViewById(R.id.textViewCatalogDownloadNoFiles);
        myEditTextCatalogPercent = findViewById(R.id.editTextCatalogPercent);
        myTextViewSelectedCategory = findViewById(R.id.textViewSelectedCategory);
        myRelativeLayoutExploreFilter = findViewById(R.id.relativeLayoutExploreFilter);
        myProgressBarCatalogLineDownload.setIndeterminate(false);
        myProgressBarCatalogLineDownload.setMax(100);
        // The column width set on the grid in its layout is read before onOrientationChange, which
        // divides the screen width and height by it.
        myRequestedColumnWidth = myGridViewContentCatalogMain.getRequestedColumnWidth();
        onOrientationChange();
    }

    /*     On Orientation Change    */
    private void onOrientationChange() {
        // Derives the bottom bar height from the shorter screen side. Example, taking 125 dp, 526
        // dp and 100 dp as 250, 1052 and 200 px on a 1080 by 1920 screen: gridWidth 1080, minus 20
        // is 1060, capped to 1052, plus 6 minus 24 is 1034; a quarter is 258, capped to 250; the
        // bar height is min(200, 250 * 200 / 250) = 200 px.
        int minColumnWidth = CommonUtils.dpsToPixal(this, 125);
        int maxColumnWidth = CommonUtils.dpsToPixal(this, 526);
        int viewPadding = 10;
        int marginsSpacing = 24;
        int GRID_PADDING = 6;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int gridWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        gridWidth = gridWidth - (2 * viewPadding);
        gridWidth = Math.min(maxColumnWidth, gridWidth);
        gridWidth = gridWidth + GRID_PADDING - marginsSpacing;
        int columnWidth = gridWidth / 4;
        columnWidth = Math.min(minColumnWidth, columnWidth);
        CommonUtils.cuBottomViewHeight = Math.min(CommonUtils.dpsToPixal(this, 100), columnWidth * CommonUtils.dpsToPixal(this, 100) / minColumnWidth);
        Point outSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(outSize);
        int width = outSize.x;
        int height = outSize.y;
        // Rows count one extra partly shown row. With a requested width of 300 px on that screen:
        // rows 1920 / 300 + 1 = 7, columns 1080 / 300 = 3, column width 360, padding (int)(360 *
        // 0.058441557) = 21, cover width 339.
        myGridRows = (height / myRequestedColumnWidth) + 1;
        myGridColumns = width / myRequestedColumnWidth;
        // At least two columns are kept even when the requested width exceeds half the screen.
        if (myGridColumns < 2) {
            myGridColumns = 2;
        }
        myColumnWidth = width / myGridColumns;
        myViewPadding = (int) (myColumnWidth * 0.058441557F);
        myAlbumCoverImageViewWidth = myColumnWidth - myViewPadding;
        myGridViewContentCatalogMain.setNumColumns(myGridColumns);
    }

    /**
     * Wires the settings and support icons, the explore grid and the album grid. Clicks and long
     * clicks on padding cells past the last album are ignored, and an album whose files are queued
     * cannot be opened or edited.
     */
    private void setListenerToAllControls() {
        findViewById(R.id.imageViewCatalogMainSettings).setOnClickListener(this);
        findViewById(R.id.imageViewCatalogMainSupport).setOnClickListener(this);
        myGridViewContentExploreMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ExploreData exploreData = myArrayListExploreData.get(position);
                Intent exploreDetailAct = new Intent(AlbumNewMainActivity.this, ExploreDetailActivity.class);
                exploreDetailAct.putExtra("explore_data", exploreData);
                startActivityForResult(exploreDetailAct, CommonUtils.EXPLORE_ACTIVITY_REQUEST_CODE);
            }
        });
        myGridViewContentCatalogMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The adapter pads the grid with empty cells, whose positions are at or past the
                // list size.
                if (position - myArrayListAlbum.size() >= 0) {
                    return;
                }
                if (!isAlbumNotInQueue(position)) {
                    CommonUtils.showAlertDialogWithFinishActivity(AlbumNewMainActivity.this, mySpErrorPrefix + "005 : Please wait.. Album is currently downloading.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
                    return;
                }
                AlbumData albumData = myArrayListAlbum.get(position);
                String completeFileContent;
                // Encrypted .xcomplete files go through CommonUtils.getDecryptData; plain
                // .complete files are read as text.
                if (albumData.completeFilePath.endsWith(".xcomplete")) {
                    completeFileContent = CommonUtils.getDecryptData(albumData.completeFilePath);
                } else {
                    completeFileContent = CommonUtils.readFile(albumData.completeFilePath);
                }
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(completeFileContent);
                    String albumId = CommonUtils.getStringFromJson(jsonObject, "AlbumId", "");
                    // An album file without AlbumId is treated as a broken download: an alert is
                    // shown, the path is handed to DeleteRecursiveFolder and the grid is rebuilt.
                    if (albumId.isEmpty()) {
                        CommonUtils.showAlertDialogWithFinishActivity(AlbumNewMainActivity.this, mySpErrorPrefix + "002 - Error : Album is not properly downloaded, please try downloading again.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
                        CommonUtils.DeleteRecursiveFolder(new File(albumData.completeFilePath), true, true);
                        showAlbums(false, "");
                        return;
                    }
                    String photographerId = CommonUtils.getStringFromJson(jsonObject, "PhotographerId", "");
                    String httpBasePath = CommonUtils.getStringFromJson(jsonObject, "BasePath", "");
                    String contentType = CommonUtils.getStringFromJson(jsonObject, "ContentType", "");
                    String updateDate = CommonUtils.getStringFromJson(jsonObject, "UpdatedOn", "");
                    String catalogUrl = CommonUtils.getStringFromJson(jsonObject, "Catalogurl", "");
                    String status = CommonUtils.getStringFromJson(jsonObject, "Status", "");
                    String category = CommonUtils.getStringFromJson(jsonObject, "Category", "");
                    String keyWords = CommonUtils.getStringFromJson(jsonObject, "Keywords", "");
                    String strCompany = CommonUtils.getStringFromJson(jsonObject, "Company", "");
                    String strPublisher = CommonUtils.getStringFromJson(jsonObject, "Publisher", "");
                    // An empty BasePath means the album's server metadata was never stored, so it
                    // has to be fetched again through registration or the QR screen; this is
                    // refused while another album is downloading.
                    if (httpBasePath.isEmpty()) {
                        if (myDownloadQueueArrayList.size() > 0) {
                            CommonUtils.showAlertDialogWithFinishActivity(AlbumNewMainActivity.this, mySpErrorPrefix + "003 - Error : Album is not properly downloaded, please try downloading later.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
                        } else {
                            checkRegistrationAndCallDownload(albumId);
                        }
                    } else {
                        String completeDownload = CommonUtils.getStringFromJson(jsonObject, "CompleteDownload", "");
                        String completeAllowedDownload = CommonUtils.getStringFromJson(jsonObject, "CompleteAllowedDownload", "");
                        // Either flag set to "1" opens the album. writeCompleteFileToSdCard sets
                        // CompleteAllowedDownload to "1" while at most three files are still
                        // pending, so an album with two missing files still opens.
                        boolean isDownloadComplete = completeDownload.equals("1") || completeAllowedDownload.equals("1");
                        if (!isDownloadComplete) {
                            if (myDownloadQueueArrayList.size() > 0) {
                                CommonUtils.showAlertDialogWithFinishActivity(AlbumNewMainActivity.this, mySpErrorPrefix + "004 - Error : Album is not present currently, Please try downloading again.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
                            } else {
                                // When registration is required and not yet done, the registration
                                // screen opens with add_album true; its result continues the fetch
                                // in onActivityResult.
                                if (CommonUtils.IsShowRegistration) {
                                    if (!myRegistration.equals("true")) {
                                        setVisibility(true);
                                        callRegistration(true, true, "");
                                    } else {
                                        setVisibility(false);
                                        // DownloadTypeAsked is set to "Yes" by addAlbumsInQueue,
                                        // or copied from an older file during upgrade, so a
                                        // non-empty value rebuilds the queue without asking again;
                                        // files already marked Downloaded "1" are skipped by
                                        // callQueueDownload.
                                        String retVal = CommonUtils.getStringFromJson(jsonObject, "DownloadTypeAsked", "");
                                        if (retVal.isEmpty()) {
                                            selectDownloadTypeDialog(AlbumNewMainActivity.this, albumData.completeFilePath, photographerId, httpBasePath, updateDate, status, category, keyWords, strCompany, strPublisher, false, catalogUrl);
                                        } else {
                                            addAlbumsInQueue(albumData.completeFilePath, photographerId, httpBasePath, updateDate, status);
                                        }
                                    }
                                } else {
                                    setVisibility(false);
                                    String retVal = CommonUtils.getStringFromJson(jsonObject, "DownloadTypeAsked", "");
                                    if (retVal.isEmpty()) {
                                        selectDownloadTypeDialog(AlbumNewMainActivity.this, albumData.completeFilePath, photographerId, httpBasePath, updateDate, status, category, keyWords, strCompany, strPublisher, false, catalogUrl);
                                    } else {
                                        addAlbumsInQueue(albumData.completeFilePath, photographerId, httpBasePath, updateDate, status);
                                    }
                                }
                            }
                        } else {
                            // A fully downloaded album opens its details; update_successful tells
                            // that screen whether the update check returned data.
                            Intent albumDetailsIntent = new Intent(AlbumNewMainActivity.this, AlbumDetailsActivity.class);
                            albumDetailsIntent.putExtra("album_data", albumData);
                            albumDetailsIntent.putExtra("content_type", contentType);
                            albumDetailsIntent.putExtra("update_successful", myIsUpdateServiceSuccess);
                            startActivityForResult(albumDetailsIntent, CommonUtils.ALBUM_DETAILS_ACTIVITY_REQUEST_CODE);
                        }
                    }
                } catch (JSONException e) {
                    // A file that is not valid JSON leaves the click without any effect beyond the
                    // stack trace.
                    e.printStackTrace();
                }
            }
        });

        // Returning true consumes the long press, so the normal click handler does not also run. A
        // real album with nothing queued gets the delete and category dialog.
        myGridViewContentCatalogMain.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position - myArrayListAlbum.size() >= 0) {
                    return true;
                }
                if (!isAlbumNotInQueue(position)) {
                    CommonUtils.showAlertDialogWithFinishActivity(AlbumNewMainActivity.this, mySpErrorPrefix + "006 : Please wait.. Album is currently downloading.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
                    return true;
                }
                deleteDialogCall(AlbumNewMainActivity.this, position);
                return true;
            }
        });

        // Both scroll callbacks recompute the visible range, keeping myNormalVisibleItemsCount
        // current for the page jump dialog.
        myGridViewContentCatalogMain.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                findCurrentVisibleCell();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                findCurrentVisibleCell();
            }
        });
    }

    /**
     * myCurrentOrientation starts at -1, so the first call always reaches onOrientationChange;
     * later ones only when the orientation switches. Only the column count is pushed to the grid
     * here; rows and cell sizes are read by the adapter on its next layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != myCurrentOrientation) {
            myCurrentOrientation = newConfig.orientation;
            onOrientationChange();
        }
    }

    /**
     * The support icon acts as a home button only after the explore button enabled it, and only
     * once per enable.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imageViewCatalogMainSettings) {
            onPopupButtonClick(v);
        } else if (v.getId() == R.id.imageViewCatalogMainSupport) {
            if (myIsHomeButtonEnabled) {
                myIsHomeButtonEnabled = false;
                CommonUtils.goToHome(this);
            }
        }
    }

    /**
     * Routes child screen results. Details: re-download an update or fetch an album by its full
     * key, and pass AutoCloseApp up. Registration: after sign-up, open the QR screen for the
     * pending album. QR and explore: fetch by the two coupon parts.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CommonUtils.ALBUM_DETAILS_ACTIVITY_REQUEST_CODE) {
            if (data != null) {
                boolean isDownloadUpdateAlbum = data.getBooleanExtra("download_update_album", false);
                String accessCodeFull = data.getStringExtra("AlbumIdFull");
                // For a sample album the key comes from the AccessCode field of the returned JSON
                // instead of AlbumIdFull.
                if (data.getBooleanExtra("downloadSampleAlbum", false)) {
                    try {
                        accessCodeFull = new JSONObject(data.getStringExtra("sampleAlbumJsonString")).getString("AccessCode");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (isDownloadUpdateAlbum) {
                    String updateAlbum = data.getStringExtra("update_album");
                    // An update cannot start while a file task is running.
                    if (myIsLongRunningDownloadProcess) {
                        CommonUtils.showAlertDialogWithFinishActivity(this, mySpErrorPrefix + "007 : Please wait.. Album is currently downloading.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
                    } else {
                        callDownloadCatalog("", "", updateAlbum, true);
                    }
                } else {
                    // Marks the fetch so selectDownloadTypeDialog queues a full download without
                    // showing the choice dialog.
                    myIsFromCatalogUrl = true;
                    downloadFromCatalogUrl(accessCodeFull);
                }
                // AutoCloseApp closes this screen too and passes the same flag to the screen that
                // started it.
                boolean autoClose = data.getBooleanExtra("AutoCloseApp", false);
                if (autoClose) {
                    Intent intentBack = new Intent();
                    intentBack.putExtra("AutoCloseApp", true);
                    setResult(Activity.RESULT_OK, intentBack);
                    this.finish();
                }
            }
        } else if (requestCode == CommonUtils.REGISTRATION_ACTIVITY_REQUEST_CODE) {
            if (data != null) {
                boolean isAddAlbum = data.getBooleanExtra("add_album", false);
                String accessCode = data.getStringExtra("access_code");
                if (isAddAlbum) {
                    if (myDownloadQueueArrayList.size() > 0) {
                        CommonUtils.showAlertDialogWithFinishActivity(this, mySpErrorPrefix + "008 : Please wait till downloading current album.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
                    } else {
                        // Registration is re-read from preferences because the registration screen
                        // may have just stored it.
                        SettingPreferenceInfo preferenceInfo = CommonUtils.getPropertiesSettingPreference(this);
                        myRegistration = preferenceInfo.getmRegistration();
                        if (myRegistration.equals("true")) {
                            Intent intent = new Intent(this, ReadQrCodeActivty.class).putExtra("AlbumId", accessCode);
                            startActivityForResult(intent, CommonUtils.READ_QR_CODE_ACTIVTY_REQUEST_CODE);
                        }
                    }
                }
            }
        } else if (requestCode == CommonUtils.READ_QR_CODE_ACTIVTY_REQUEST_CODE) {
            if (data != null) {
                String couponCode1 = data.getStringExtra("firstCouponPart");
                String couponCode2 = data.getStringExtra("SecondCouponPart");
                // Either non-empty part is enough to start a fetch; callDownloadCatalog joins both
                // with "-".
                if (!couponCode1.isEmpty() || !couponCode2.isEmpty()) {
                    callDownloadCatalog(couponCode1, couponCode2, "", false);
                }
            }
        }

        // Checked in a separate chain; this request code only forwards AutoCloseApp to the caller
        // and finishes.
        if (requestCode == 105) {
            if (data != null) {
                boolean autoClose = data.getBooleanExtra("AutoCloseApp", false);
                if (autoClose) {
                    Intent intentBack = new Intent();
                    intentBack.putExtra("AutoCloseApp", true);
                    setResult(Activity.RESULT_OK, intentBack);
                    this.finish();
                }
            }
        } else if (requestCode == CommonUtils.EXPLORE_ACTIVITY_REQUEST_CODE) {
            if (data != null) {
                String couponCode1 = data.getStringExtra("firstCouponPart");
                String couponCode2 = data.getStringExtra("SecondCouponPart");
                if (!couponCode1.isEmpty() || !couponCode2.isEmpty()) {
                    callDownloadCatalog(couponCode1, couponCode2, "", false);
                }
            }
        }
    }

    /*     Popup Menu    */
    private void onPopupButtonClick(View button) {
        // Menu items are matched by their shown title against string resources, not by id, so the
        // menu titles and these strings must stay equal for a branch to run.
        final PopupMenu popup = new PopupMenu(this, button);
        popup.getMenuInflater().inflate(R.menu.popup, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getTitle().equals(getResources().getString(R.string.menu_support))) {
                    Intent IntentSupport = new Intent(AlbumNewMainActivity.this, SampleWebViewActivity.class);
                    AlbumNewMainActivity.this.startActivity(IntentSupport);
                } else if (item.getTitle().equals(getResources().getString(R.string.menu_profile))) {
                    Intent IntentProfileActivity = new Intent(AlbumNewMainActivity.this, ProfileActivity.class);
                    startActivityForResult(IntentProfileActivity, CommonUtils.PROFILE_ACTIVITY_REQUEST_CODE);
                } else if (item.getTitle().equals(getResources().getString(R.string.menu_notifications))) {
                    ArrayList<NotificationData> notificationDataArrayList = getValueFromPreference();
                    Intent IntentNotificationActivity = new Intent(AlbumNewMainActivity.this, NotificationActivity.class).putExtra("notification_data_list", notificationDataArrayList);
                    startActivityForResult(IntentNotificationActivity, CommonUtils.NOTIFICATION_ACTIVITY_REQUEST_CODE);
                } else if (item.getTitle().equals(getResources().getString(R.string.menu_share_app))) {
                    String title = getResources().getString(R.string.text_share_app_message);
                    // The share image is copied out of assets once into the Category folder, then
                    // shared through a content Uri built by CommonUtils.getUriFromFile.
                    String pathFile = CommonUtils.SDCardBasePath + "/Category/AlbumXpressApp.jpg";
                    File file = new File(pathFile);
                    if (!file.exists()) {
                        CommonUtils.copyFilefromAsset(getApplicationContext().getAssets(), "AlbumXpressApp.jpg", pathFile, "Data");
                    }
                    file = new File(pathFile);
                    Uri uri = CommonUtils.getUriFromFile(AlbumNewMainActivity.this, file);
                    CommonUtils.shareDefaultAndroid(AlbumNewMainActivity.this, uri, title);
                } else if (item.getTitle().equals(getResources().getString(R.string.menu_help))) {
                    // Help copies the bundled asset album into the album folder and reloads the
                    // grid so it appears as a normal album.
                    getHelpCatalog("ALBM-0000");
                    showAlbums(false, "");
                }
                return true;
            }
        });

        popup.show();//showing popup menu
    }

    /**
     * Copies the asset folder named by accessCode into the album base path, where showAlbums then
     * lists it like any other album.
     */
    private void getHelpCatalog(String accessCode) {
        CommonUtils.copyFolderFromAsset(this, accessCode, CommonUtils.SDCardBasePath + "/Album");
    }

    /**
     * Turns the stored notification JSON into NotificationData items for the notification screen.
     * A missing or empty string gives an empty list, and a parse error keeps only the items read
     * so far.
     */
    private ArrayList<NotificationData> getValueFromPreference() {
        ArrayList<NotificationData> notificationDataArrayList = new ArrayList<NotificationData>();
        SettingPreferenceInfo preferenceInfo = CommonUtils.getPropertiesSettingPreference(this);
        String notificationJsonString = preferenceInfo.getmNotificationJsonString();
        String catalogPreview = "";
        ArrayList<String> albumFolderNames = CommonUtils.listFoldersFromSDCard(CommonUtils.SDCardBasePath + "/Album");
        if (notificationJsonString != null && !notificationJsonString.isEmpty()) {
            try {
                JSONObject notificationsJson = new JSONObject(notificationJsonString);
                JSONArray jArrayNotification = notificationsJson.getJSONArray("Notification");
                for (int i = 0; i < jArrayNotification.length(); i++) {
                    JSONObject notificationJsonObject = jArrayNotification.getJSONObject(i);
                    String strAlbumKey = CommonUtils.getStringFromJson(notificationJsonObject, "AlbumKey", "");
                    String strTitle = CommonUtils.getStringFromJson(notificationJsonObject, "Title", "");
                    String strMessage = CommonUtils.getStringFromJson(notificationJsonObject, "Message", "");
                    String strDate = CommonUtils.getStringFromJson(notificationJsonObject, "Date", "");
                    String strAlertTime = CommonUtils.getStringFromJson(notificationJsonObject, "AlertTime", "");
                    // The preview points at the album's 400 by 400 shelf image only when a local
                    // folder name equals AlbumKey ignoring case; otherwise it is reset to empty so
                    // no earlier item's preview carries over.
                    if (albumFolderNames != null && albumFolderNames.size() > 0) {
                        boolean isFoundCat = false;
                        for (String albumFolderName : albumFolderNames) {
                            if (strAlbumKey.equalsIgnoreCase(albumFolderName)) {
                                catalogPreview = CommonUtils.SDCardBasePath + "/Album/" + strAlbumKey + "/" + "Shelf_400X400.dgpng";
                                isFoundCat = true;
                                break;
                            }
                        }
                        if (!isFoundCat) {
                            catalogPreview = "";
                        }
                    } else {
                        catalogPreview = "";
                    }
                    NotificationData notificationData = new NotificationData(strAlbumKey, strTitle, strMessage, strDate, strAlertTime, catalogPreview);
                    notificationDataArrayList.add(notificationData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return notificationDataArrayList;
    }

    /**
     * Sends a fetch for albumId to the QR screen directly when registration is not required or
     * already done; otherwise to the registration screen, whose result handler opens the QR screen
     * afterwards.
     */
    private void checkRegistrationAndCallDownload(String albumId) {
        SettingPreferenceInfo preferenceInfo = CommonUtils.getPropertiesSettingPreference(this);
        myRegistration = preferenceInfo.getmRegistration();
        if (CommonUtils.IsShowRegistration) {
            if (myRegistration.equals("true")) {
                Intent intent = new Intent(this, ReadQrCodeActivty.class).putExtra("AlbumId", albumId);
                startActivityForResult(intent, CommonUtils.READ_QR_CODE_ACTIVTY_REQUEST_CODE);
            } else {
                callRegistration(true, true, albumId);
            }
        } else {
            Intent intent = new Intent(this, ReadQrCodeActivty.class).putExtra("AlbumId", albumId);
            startActivityForResult(intent, CommonUtils.READ_QR_CODE_ACTIVTY_REQUEST_CODE);
        }
    }

    /**
     * Returns true when no queued file belongs to the album at position i, compared by album file
     * path. The queue holds one album's files at a time, since addAlbumsInQueue clears it before
     * filling it.
     */
    private boolean isAlbumNotInQueue(int i) {
        AlbumData albumData = myArrayListAlbum.get(i);
        boolean isProcessing = false;
        for (int j = 0; j < myDownloadQueueArrayList.size(); j++) {
            DownloadQueue downloadQueue = myDownloadQueueArrayList.get(j);
            if (downloadQueue.completeFileSdCardPath.equals(albumData.completeFilePath)) {
                isProcessing = true;
                break;
            }
        }
        if (isProcessing) {
            return false;
        }
        return true;
    }

    /******************* Select Download Type *******************/
    private void selectDownloadTypeDialog(Context ctx, final String completeFileSdCardPath, final String photographerId, final String httpBasePath, final String updateDate, final String status, String category, String keyWords, String strCompany, final String strPublisher, final boolean isUpgreadFromOldV1, final String catalogUrl) {
        // Prepares an album after its metadata arrives: sums file sizes, files the album under its
        // category, writes the server fields into the album file, and reads the terms text. Then
        // it continues an upgrade, queues a full download for a catalog link, or asks the user to
        // choose web, full or minimal.
        String completeFileContent, albumContentType = "", albumId = "", albumName = "", fileName = "";
        long totalSize = 0, totalMP4Size = 0, totalAppSampleFileSize = 0;
        if (completeFileSdCardPath.endsWith(".xcomplete")) {
            completeFileContent = CommonUtils.getDecryptData(completeFileSdCardPath);
        } else {
            completeFileContent = CommonUtils.readFile(completeFileSdCardPath);
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(completeFileContent);
            albumId = CommonUtils.getStringFromJson(jsonObject, "AlbumId", "");
            albumName = CommonUtils.getStringFromJson(jsonObject, "AlbumName", "");
            albumContentType = CommonUtils.getStringFromJson(jsonObject, "ContentType", "");
            // Three totals come from one pass: every file, .mp4 files (any case) that minimal
            // download skips, and files whose names start with "Shelf", which with Data.json is
            // all a web download keeps.
            JSONArray jsonArrayJson = jsonObject.getJSONArray("Files");
            for (int j = 0; j < jsonArrayJson.length(); j++) {
                try {
                    JSONObject jsonObjectFile = jsonArrayJson.getJSONObject(j);
                    fileName = CommonUtils.getStringFromJson(jsonObjectFile, "FileName", "");
                    // A missing FileSizeBytes counts as "0". A non-numeric value throws
                    // NumberFormatException, which the inner catch does not take, so the outer
                    // catch ends the summing at that file.
                    totalSize = totalSize + Long.parseLong(CommonUtils.getStringFromJson(jsonObjectFile, "FileSizeBytes", "0"));
                    if (fileName.toLowerCase().endsWith(".mp4")) {
                        totalMP4Size = totalMP4Size + Long.parseLong(CommonUtils.getStringFromJson(jsonObjectFile, "FileSizeBytes", "0"));
                    }
                    if (fileName.startsWith("Shelf")) {
                        totalAppSampleFileSize = totalAppSampleFileSize + Long.parseLong(CommonUtils.getStringFromJson(jsonObjectFile, "FileSizeBytes", "0"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        // With isUpdateCategory false this only adds the album to the category; an empty category
        // opens the category picker instead once myIsFromOnCreate is false.
        addOrUpdateCategory(category, albumId, false);
        jsonObject = null;
        try {
            // The file is parsed again so the server values below go into a fresh object, and
            // DownloadOption is blanked until addAlbumsInQueue writes the chosen type.
            jsonObject = new JSONObject(completeFileContent);
            CommonUtils.putStringToJson(jsonObject, "PhotographerId", photographerId);
            CommonUtils.putStringToJson(jsonObject, "BasePath", httpBasePath);
            CommonUtils.putStringToJson(jsonObject, "UpdatedDate", updateDate);
            CommonUtils.putStringToJson(jsonObject, "UpdatedOn", updateDate);
            CommonUtils.putStringToJson(jsonObject, "DownloadOption", "");
            CommonUtils.putStringToJson(jsonObject, "Status", status);
            CommonUtils.putStringToJson(jsonObject, "Category", category);
            CommonUtils.putStringToJson(jsonObject, "Keywords", keyWords);
            CommonUtils.putStringToJson(jsonObject, "Catalogurl", catalogUrl);
            // Company and Publisher arrive as JSON text and are stored as nested objects; "{}"
            // stores an empty object.
            if (strCompany != null && !strCompany.isEmpty()) {
                jsonObject.put("Company", new JSONObject(strCompany));
            }
            if (strPublisher != null && !strPublisher.isEmpty()) {
                jsonObject.put("Publisher", new JSONObject(strPublisher));
            }
            completeFileContent = jsonObject.toString();
            // An encrypted album file is encrypted again before writing, so its content keeps
            // matching its .xcomplete name.
            if (completeFileSdCardPath.endsWith(".xcomplete")) {
                completeFileContent = CommonUtils.getEncryptedKeyAndData(jsonObject.toString());
            }

            CommonUtils.writeFileToSDCard(completeFileContent, completeFileSdCardPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String applicableTerms = "";
        try {
            JSONObject jsonObjectCompany = null;
            // getJSONObject throws when Company is absent, which leaves the terms text empty.
            if (jsonObject != null) {
                jsonObjectCompany = jsonObject.getJSONObject("Company");
            }

            applicableTerms = CommonUtils.getStringFromJson(jsonObjectCompany, "ProfileNote", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Upgrade path: the older file, named albumId.complete beside the new one, supplies its
        // Downloaded flags and file list to the new file, is renamed to .completeOldV1, and the
        // chain moves on to the next old album without any dialog.
        if (isUpgreadFromOldV1) {
            File file = new File(completeFileSdCardPath);
            String newCompleteFileV2FullPath = file.getParent() + "/" + albumId + ".complete";

            replaceV1DataToV2(newCompleteFileV2FullPath, completeFileSdCardPath);
            File fileV2ComplteOldV1 = new File(newCompleteFileV2FullPath);
            fileV2ComplteOldV1.renameTo(new File(new File(completeFileSdCardPath).getParent() + "/" + albumId + ".completeOldV1"));
            upgradeV1ToV2SingleCatalog();
        } else {
            // A catalog link downloads the full album at once; the flag is cleared so later
            // fetches show the dialog again.
            if (myIsFromCatalogUrl) {
                myIsFromCatalogUrl = false;
                mySelectedDownloadType = 2;

                myIsMinimalDownload = false;
                myIsNoDownload = false;
                myDownloadType = "";

                addAlbumsInQueue(completeFileSdCardPath, photographerId, httpBasePath, updateDate, status);

            } else {

                final Dialog dialog = new Dialog(ctx);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_select_download);
                dialog.setCancelable(false);
                ImageButton imageButtonDownloadHeader = dialog.findViewById(R.id.imageButtonDownloadHeader);
                RelativeLayout relativeLayoutWebDownload = dialog.findViewById(R.id.relativeLayoutWebDownload);
                RelativeLayout relativeLayoutFullDownload = dialog.findViewById(R.id.relativeLayoutFullDownload);
                RelativeLayout relativeLayoutMinimalDownload = dialog.findViewById(R.id.relativeLayoutMinimalDownload);
                TextView textViewWebDownload = dialog.findViewById(R.id.textViewWebDownload);
                TextView textViewFullDownload = dialog.findViewById(R.id.textViewFullDownload);
                TextView textViewMinimalDownload = dialog.findViewById(R.id.textViewMinimalDownload);
                TextView textViewMinimalDownloadDetail = dialog.findViewById(R.id.textViewMinimalDownloadDetail);
                Button buttonDownload = dialog.findViewById(R.id.buttonDownload);
                final ImageView imageViewWebDownload = dialog.findViewById(R.id.imageViewWebDownload);
                final ImageView imageViewFullDownload = dialog.findViewById(R.id.imageViewFullDownload);
                final ImageView imageViewMinimalDownload = dialog.findViewById(R.id.imageViewMinimalDownload);
                ImageView imageViewDownloadDetail = dialog.findViewById(R.id.imageViewDownloadDetail);
                TextView textViewDownloadDetailTitle = dialog.findViewById(R.id.textViewDownloadDetailTitle);
                TextView textViewDownloadDetailInfo = dialog.findViewById(R.id.textViewDownloadDetailInfo);
                TextView textViewDownloadDetailAlbumId = dialog.findViewById(R.id.textViewDownloadDetailAlbumId);

                String catalogPreview = new File(completeFileSdCardPath).getParent();
                CommonUtils.loadImageWithGlide(this, imageViewDownloadDetail, CommonUtils.getImageUrl(catalogPreview));

                textViewDownloadDetailAlbumId.setText(albumId);
                textViewDownloadDetailTitle.setText(albumName);
                textViewDownloadDetailInfo.setText(applicableTerms);

                float totalSizeMB, minimalSizeMB, appSampleFileSizeMB;
                boolean isDisableMinimal = false;
                // Sizes are shown in MB with one decimal. Example: 15,728,640 bytes in all with
                // 10,485,760 in .mp4 files give Full 15.0 MB and Minimum 5.0 MB. When both round
                // to the same value, minimal is greyed and marked disabled. With a total of 0 the
                // labels keep their layout text.
                if (totalSize != 0) {
                    totalSizeMB = totalSize / (1024f * 1024);
                    totalSizeMB = (float) Math.round(totalSizeMB * 10) / 10;

                    minimalSizeMB = (totalSize - totalMP4Size) / (1024f * 1024);
                    minimalSizeMB = (float) Math.round(minimalSizeMB * 10) / 10;

                    appSampleFileSizeMB = totalAppSampleFileSize / (1024f * 1024);
                    appSampleFileSizeMB = (float) Math.round(appSampleFileSizeMB * 10) / 10;

                    textViewFullDownload.setText("Full (" + totalSizeMB + " MB)");
                    textViewMinimalDownload.setText("Minimum (" + minimalSizeMB + " MB)");
                    textViewWebDownload.setText("Web (" + appSampleFileSizeMB + " MB)");

                    if (minimalSizeMB == totalSizeMB) {
                        textViewMinimalDownload.setTextColor(getResources().getColor(R.color.disabled_color));
                        textViewMinimalDownloadDetail.setTextColor(getResources().getColor(R.color.disabled_color));
                        isDisableMinimal = true;
                    }
                }

                // Web is preselected; PDF and ecom albums hide the web option and preselect full
                // instead.
                imageViewWebDownload.setImageResource(R.mipmap.ic_icon_selected);
                mySelectedDownloadType = 1;

                View viewVerticalView = dialog.findViewById(R.id.view1);
                if (albumContentType.equalsIgnoreCase("PDF") || albumContentType.equalsIgnoreCase("ecom")) {
                    viewVerticalView.setVisibility(View.GONE);
                    relativeLayoutWebDownload.setVisibility(View.GONE);
                    imageViewWebDownload.setImageResource(R.mipmap.ic_icon_not_selected);
                    imageViewFullDownload.setImageResource(R.mipmap.ic_icon_selected);
                    mySelectedDownloadType = 2;
                }

                final boolean finalIsDisableMinimal = isDisableMinimal;
                relativeLayoutWebDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mySelectedDownloadType = 1;
                        imageViewWebDownload.setImageResource(R.mipmap.ic_icon_selected);
                        imageViewFullDownload.setImageResource(R.mipmap.ic_icon_not_selected);
                        imageViewMinimalDownload.setImageResource(R.mipmap.ic_icon_not_selected);
                    }
                });
                relativeLayoutFullDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mySelectedDownloadType = 2;
                        imageViewWebDownload.setImageResource(R.mipmap.ic_icon_not_selected);
                        imageViewFullDownload.setImageResource(R.mipmap.ic_icon_selected);
                        imageViewMinimalDownload.setImageResource(R.mipmap.ic_icon_not_selected);
                    }
                });

                relativeLayoutMinimalDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On a disabled minimal option the type becomes 0 and the icons stay as
                        // they were; 0 matches no branch in the download button, so the flags and
                        // myDownloadType keep their current values.
                        if (finalIsDisableMinimal) {
                            mySelectedDownloadType = 0;
                        } else {
                            mySelectedDownloadType = 3;
                            imageViewWebDownload.setImageResource(R.mipmap.ic_icon_not_selected);
                            imageViewFullDownload.setImageResource(R.mipmap.ic_icon_not_selected);
                            imageViewMinimalDownload.setImageResource(R.mipmap.ic_icon_selected);
                        }
                    }
                });

                // The header button only closes the dialog; nothing is queued and
                // DownloadTypeAsked stays as it was, so the next tap on the album asks again when
                // it was empty.
                imageButtonDownloadHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Maps the choice to flags read by addAlbumsInQueue: minimal marks .mp4 files as
                // done, web marks everything but Shelf files and Data.json as done and stores "01"
                // as DownloadOption, full downloads all.
                buttonDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mySelectedDownloadType == 3) {
                            myIsMinimalDownload = true;
                            myIsNoDownload = false;
                            myDownloadType = "";
                        } else if (mySelectedDownloadType == 1) {
                            myIsNoDownload = true;
                            myIsMinimalDownload = false;
                            myDownloadType = "01";
                        } else if (mySelectedDownloadType == 2) {
                            myIsMinimalDownload = false;
                            myIsNoDownload = false;
                            myDownloadType = "";
                        }
                        addAlbumsInQueue(completeFileSdCardPath, photographerId, httpBasePath, updateDate, status);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }

    }

    /**
     * Copies CompleteDownload, DownloadTypeAsked and the Files array from the older file into the
     * newly fetched one and saves it as plain JSON; if either file does not parse, neither is
     * changed.
     */
    private void replaceV1DataToV2(String newCompleteFileV2FullPath, String completeFileSdCardPath) {
        String completeFileV1Content = CommonUtils.readFile(newCompleteFileV2FullPath);
        String completeFileV2Content = CommonUtils.readFile(completeFileSdCardPath);
        try {
            JSONObject jsonObjectV1 = new JSONObject(completeFileV1Content);
            String completeDownload = CommonUtils.getStringFromJson(jsonObjectV1, "CompleteDownload", "");
            String downloadTypeAsked = CommonUtils.getStringFromJson(jsonObjectV1, "DownloadTypeAsked", "");
            JSONObject jsonObjectV2 = new JSONObject(completeFileV2Content);
            JSONArray jsonArrayFile = jsonObjectV1.getJSONArray("Files");
            jsonObjectV2.put("CompleteDownload", completeDownload);
            jsonObjectV2.put("DownloadTypeAsked", downloadTypeAsked);
            jsonObjectV2.put("Files", jsonArrayFile);
            CommonUtils.writeFileToSDCard(jsonObjectV2.toString(), completeFileSdCardPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the download queue for one album. It stores the server fields, DownloadOption and
     * DownloadTypeAsked "Yes" in the album file, resets the totals and the queue, adds one entry
     * per listed file, pre-marks files the chosen type skips, and hands over to callQueueDownload.
     */
    private void addAlbumsInQueue(String completeFileSdCardPath, String photographerId, String httpBasePath, String updateDate, String status) {
        String completeFileContent;
        if (completeFileSdCardPath.endsWith(".xcomplete")) {
            completeFileContent = CommonUtils.getDecryptData(completeFileSdCardPath);
        } else {
            completeFileContent = CommonUtils.readFile(completeFileSdCardPath);
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(completeFileContent);
            // A null photographer id is stored as empty; the other values are stored as given.
            CommonUtils.putStringToJson(jsonObject, "PhotographerId", photographerId == null ? "" : photographerId);
            CommonUtils.putStringToJson(jsonObject, "BasePath", httpBasePath);
            CommonUtils.putStringToJson(jsonObject, "UpdatedDate", updateDate);
            CommonUtils.putStringToJson(jsonObject, "UpdatedOn", updateDate);
            CommonUtils.putStringToJson(jsonObject, "DownloadOption", myDownloadType);
            CommonUtils.putStringToJson(jsonObject, "Status", status);
            String albumName = CommonUtils.getStringFromJson(jsonObject, "AlbumName", "");
            String albumIdFromCompleteFile = CommonUtils.getStringFromJson(jsonObject, "AlbumId", "");
            CommonUtils.putStringToJson(jsonObject, "DownloadTypeAsked", "Yes");
            completeFileContent = jsonObject.toString();
            if (completeFileSdCardPath.endsWith(".xcomplete")) {
                completeFileContent = CommonUtils.getEncryptedKeyAndData(jsonObject.toString());
            }
            CommonUtils.writeFileToSDCard(completeFileContent, completeFileSdCardPath);
            // Skipped files still count toward the total, and callQueueDownload adds their sizes
            // to the completed bytes as it passes them. Example: a 10 MB video and 2 MB of images
            // on minimal download make the bar start from about 83 percent.
            myTotalBytesToDownload = 0;
            myCompleteFileDownloadedBytes = 0;
            myDownloadQueueArrayList.clear();
            String fileName;
            long fileSize;
            JSONArray jsonArrayFile = jsonObject.getJSONArray("Files");
            for (int i = 0; i < jsonArrayFile.length(); i++) {
                JSONObject jsonObjectFile = jsonArrayFile.getJSONObject(i);
                DownloadQueue downloadQueue = new DownloadQueue();
                downloadQueue.albumName = albumName;
                downloadQueue.downloaded = CommonUtils.getStringFromJson(jsonObjectFile, "Downloaded", "0");
                downloadQueue.uploaded = CommonUtils.getStringFromJson(jsonObjectFile, "Uploaded", "0");
                downloadQueue.fileName = CommonUtils.getStringFromJson(jsonObjectFile, "FileName", "");
                fileSize = 0;
                downloadQueue.fileSizeBytes = CommonUtils.getStringFromJson(jsonObjectFile, "FileSizeBytes", "0");
                // A size that does not parse leaves that file out of the byte total.
                try {
                    fileSize = Long.parseLong(downloadQueue.fileSizeBytes);
                    myTotalBytesToDownload = myTotalBytesToDownload + fileSize;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                downloadQueue.basePath = httpBasePath;
                downloadQueue.completeFileSdCardPath = completeFileSdCardPath;
                File file = new File(downloadQueue.completeFileSdCardPath);
                downloadQueue.localFileBasePath = file.getParent();

                // Each skipped file is also written as Downloaded "1" in the album file, which
                // recomputes CompleteDownload and CompleteAllowedDownload every time.
                if (myIsMinimalDownload) {
                    fileName = downloadQueue.fileName;
                    fileName = fileName.toLowerCase();
                    if (fileName.endsWith(".mp4")) {
                        downloadQueue.downloaded = "1";
                        writeCompleteFileToSdCard(downloadQueue.fileName, downloadQueue.downloaded, downloadQueue.completeFileSdCardPath);
                    }
                }
                if (myIsNoDownload) {
                    fileName = downloadQueue.fileName;
                    // Web download keeps only the shelf images, whose names start with "Shelf",
                    // and Data.json.
                    if (!fileName.startsWith("Shelf") && !fileName.equals("Data.json")) {
                        downloadQueue.downloaded = "1";
                        writeCompleteFileToSdCard(downloadQueue.fileName, downloadQueue.downloaded, downloadQueue.completeFileSdCardPath);
                    }
                }
                myDownloadQueueArrayList.add(downloadQueue);
            }
            // The count includes skipped files, and numbering restarts at 1 for the "n/total"
            // label. The type flags are cleared so a later queue built another way, such as a
            // retry, skips only files whose stored Downloaded flag is "1".
            myTotalFilesToDownload = myDownloadQueueArrayList.size();
            myDownloadingFileNo = 1;
            myIsMinimalDownload = false;
            myIsNoDownload = false;
            callQueueDownload(albumIdFromCompleteFile);
        } catch (JSONException e) {
            // Any JSON error stops before a download starts and shows error 009.
            e.printStackTrace();
            CommonUtils.showAlertDialogWithFinishActivity(this, mySpErrorPrefix + "009 - Error : Due to unexpected reason unable to download files, Please try again.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
        }
    }

    /**
     * Starts the next file of the queue unless a file task is already running. Entries already
     * marked Downloaded "1" are popped off the front, each adding its size to the completed bytes
     * and bumping the file number; if that empties the queue the bar is hidden and the grid
     * reloaded. The first pending entry stays at the head while its LongRunningDownload runs.
     */
    private void callQueueDownload(String albumIdFromCompleteFile) {
        if (myDownloadQueueArrayList != null && myDownloadQueueArrayList.size() > 0 && !myIsDownloadOn) {
            myRelativeLayoutCatalogProgressBar.setVisibility(View.VISIBLE);
            DownloadQueue downloadQueue = null;
            while (myDownloadQueueArrayList.size() > 0) {
                downloadQueue = myDownloadQueueArrayList.get(0);
                if (downloadQueue.downloaded.equals("1")) {
                    myDownloadingFileNo++;
                    try {
                        myCompleteFileDownloadedBytes = myCompleteFileDownloadedBytes + Long.parseLong(downloadQueue.fileSizeBytes);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    myDownloadQueueArrayList.remove(0);
                    if (myDownloadQueueArrayList == null || myDownloadQueueArrayList.size() <= 0) {
                        myRelativeLayoutCatalogProgressBar.setVisibility(View.GONE);
                        showAlbums(false, "");
                        downloadQueue = null;
                        break;
                    }
                    continue;
                } else {
                    break;
                }
            }
            // downloadQueue is null only when the skipping loop emptied the queue.
            if (downloadQueue != null) {
                myLongRunningDownloadAsyncTask = new LongRunningDownload(downloadQueue.ctx, "Please wait..", downloadQueue.fileName, downloadQueue.fileSizeBytes, downloadQueue.uploaded, downloadQueue.downloaded, downloadQueue.basePath, downloadQueue.localFileBasePath, downloadQueue.completeFileSdCardPath, downloadQueue.albumName, albumIdFromCompleteFile).execute();
            }
        } else {
            // With no queue, or while another task runs, the progress bar is hidden and the grid
            // rebuilt.
            myRelativeLayoutCatalogProgressBar.setVisibility(View.GONE);
            showAlbums(false, "");
        }
    }

    /**
     * Sets one file's Downloaded value and recomputes the album-level flags from all entries.
     * CompleteDownload is "1" only when no entry is "0"; CompleteAllowedDownload is "1" while at
     * most three entries are "0". Example: two pending files give "0" and "1", five give "0" and
     * "0". An entry without Downloaded reads as empty and is not counted as pending.
     */
    private void writeCompleteFileToSdCard(String fileName, String value, String completeFileSdCardPath) {
        String completeFileContent = "";
        if (completeFileSdCardPath.endsWith(".xcomplete")) {
            completeFileContent = CommonUtils.getDecryptData(completeFileSdCardPath);
        } else {
            completeFileContent = CommonUtils.readFile(completeFileSdCardPath);
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(completeFileContent);
            JSONArray jsonArrayFile = jsonObject.getJSONArray("Files");
            String strComplteDownload = "1";
            String strCompleteAllowedDownload = "1";
            int pendingDownloadFiles = 0;
            for (int i = 0; i < jsonArrayFile.length(); i++) {
                JSONObject jsonObjectFile = jsonArrayFile.getJSONObject(i);
                String strFileName = CommonUtils.getStringFromJson(jsonObjectFile, "FileName", "");
                // Every entry with that exact name is updated, not only the first.
                if (strFileName.equals(fileName)) {
                    CommonUtils.putStringToJson(jsonObjectFile, "Downloaded", value);
                }
                String strValue = CommonUtils.getStringFromJson(jsonObjectFile, "Downloaded", "");
                if (strValue.equals("0")) {
                    pendingDownloadFiles++;
                    strComplteDownload = "0";
                }
            }
            Log.d("SSTODO", "allowedDownloadFiles = " + pendingDownloadFiles);
            if (pendingDownloadFiles > 3) {
                strCompleteAllowedDownload = "0";
            }
            CommonUtils.putStringToJson(jsonObject, "CompleteAllowedDownload", strCompleteAllowedDownload);
            CommonUtils.putStringToJson(jsonObject, "CompleteDownload", strComplteDownload);
            completeFileContent = jsonObject.toString();
            if (completeFileSdCardPath.endsWith(".xcomplete")) {
                completeFileContent = CommonUtils.getEncryptedKeyAndData(jsonObject.toString());
            }
            CommonUtils.writeFileToSDCard(completeFileContent, completeFileSdCardPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    Read All the Preferences
     */
    private void readFilePreference() {
        // Loads registration state, profile fields and the stored default download type into the
        // fields used by the services and the queue; when not registered the progress layout is
        // hidden.
        SettingPreferenceInfo preferenceInfo = CommonUtils.getPropertiesSettingPreference(this);
        myRegistration = preferenceInfo.getmRegistration();
        myProfileName = preferenceInfo.getmProfileName();
        myProfileEmail = preferenceInfo.getmProfileEMail();
        myProfileMobile = preferenceInfo.getmProfileMobile();
        myProfileCity = preferenceInfo.getmProfileCity();
        myProfileCountry = preferenceInfo.getmProfileCountry();
        myDownloadType = preferenceInfo.getmDownloadType();
        if (myRegistration.equals("true")) {
            setVisibility(false);
        } else {
            setVisibility(true);
        }
    }

    /**
     * Only hiding is implemented: true hides the download progress layout and false leaves it as
     * it is.
     */
    private void setVisibility(boolean isHide) {
        if (isHide) {
            myRelativeLayoutCatalogProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Handles a launch with a shared album file or a link. A file path is normalized and, once
     * registration allows, unzipped as a new album. A link yields the text after its last "key=";
     * an album already on the device opens its details, otherwise the QR screen opens with that
     * key.
     */
    private void showCatalogFromZip() {
        if (mySendAlbumPathUriString != null && !mySendAlbumPathUriString.isEmpty()) {
            isIntentFromZipFile = true;
            if (mySendAlbumPathUriString.endsWith(CommonUtils.SendAlbumFileExtension)) {
                if (mySendAlbumPathUriString.startsWith("file:///")) {
                    mySendAlbumPathUriString = mySendAlbumPathUriString.substring(7);
                }
                mySendAlbumPathUriString = mySendAlbumPathUriString.replaceAll("%20", " ");
                if (CommonUtils.IsShowRegistration) {
                    // A registration value of "false" or empty sends the user to registration with
                    // no message and add_album false, and the shared file is not unpacked in that
                    // case.
                    if (myRegistration.equals("false") || myRegistration.equals("")) {
                        callRegistration(false, false, "");
                    } else {
                        addAlbumsFromZip(mySendAlbumPathUriString);
                    }
                } else {
                    addAlbumsFromZip(mySendAlbumPathUriString);
                }
            } else {
                String accessCode = mySendAlbumPathUriString;
                // Example: a link ending in "?key=ABC12" yields "ABC12".
                accessCode = accessCode.substring(accessCode.lastIndexOf("key=") + 4);
                myDownloadAlbumMessage = "Would you like to download this album?";
                if (!accessCode.isEmpty()) {
                    String completeFileSdCardPath = CommonUtils.SDCardBasePath + "/Album" + "/" + accessCode + "/" + accessCode + ".complete";
                    String completeFileContent = CommonUtils.readFile(completeFileSdCardPath);
                    JSONObject jsonObject = null;
                    try {
                        // The album's own AlbumId from the file replaces the key when building the
                        // paths below; a missing field makes it empty.
                        jsonObject = new JSONObject(completeFileContent);
                        accessCode = CommonUtils.getStringFromJson(jsonObject, "AlbumId", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // jsonObject stays null when the file is missing or not JSON, which sends the
                    // key to the QR screen for a fresh fetch.
                    if (jsonObject != null) {
                        AlbumData albumData = new AlbumData();
                        albumData.basePath = CommonUtils.SDCardBasePath + "/Album";
                        albumData.bookShelfUrl = albumData.basePath + "/" + accessCode + "/" + "Shelf_400X400.dgpng";
                        File fShelf700;

                        albumData.albumPreview = albumData.basePath + "/" + accessCode + "/" + "Shelf_700X700";
                        fShelf700 = new File(albumData.albumPreview + ".dgpng");
                        if (!fShelf700.exists()) {
                            fShelf700 = new File(albumData.albumPreview + ".dgjpg");
                        }

                        if (!fShelf700.exists()) {
                            albumData.albumPreview = "";
                        } else {
                            albumData.albumPreview = fShelf700.getAbsolutePath();
                        }
                        albumData.completeFilePath = CommonUtils.SDCardBasePath + "/Album" + "/" + accessCode + "/" + accessCode + ".complete";

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.US);
                        albumData.modifiedDate = sdf.format(new File(completeFileSdCardPath).lastModified());

                        Intent albumDetailsIntent = new Intent(this, AlbumDetailsActivity.class);
                        albumDetailsIntent.putExtra("album_data", albumData);
                        startActivityForResult(albumDetailsIntent, CommonUtils.ALBUM_DETAILS_ACTIVITY_REQUEST_CODE);
                    } else {
                        Intent intent = new Intent(this, ReadQrCodeActivty.class).putExtra("AlbumId", accessCode);
                        startActivityForResult(intent, CommonUtils.READ_QR_CODE_ACTIVTY_REQUEST_CODE);
                    }
                } else {
                    CommonUtils.showAlertDialogWithFinishActivity(this, mySpErrorPrefix + "010 - Error : Problem to get access key, please try again.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
                }
            }
        }
    }

    /******************* Application Registration *******************/
    private void callRegistration(boolean isShowMessage, boolean isAddAlbum, String accessCode) {
        // onActivityResult reads add_album and access_code back from the registration result to
        // decide whether to open the QR screen.
        Intent intent = new Intent(this, RegistrationActivity.class);
        intent.putExtra("show_reg_msg", isShowMessage);
        intent.putExtra("add_album", isAddAlbum);
        intent.putExtra("access_code", accessCode);
        startActivityForResult(intent, CommonUtils.REGISTRATION_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Unpacks a shared album file into its own folder under the album base path. The folder name
     * comes from the file name, so "ABCD12345-copy" gives "ABCD12345"; if that folder exists the
     * user must confirm an overwrite, which hands the folder to DeleteRecursiveFolder before
     * unzipping.
     */
    private void addAlbumsFromZip(final String theSendAlbumPathUriString) {
        final String albumFilePath;
        final String sendAlbumFileNameWithoutExt;

        String filenameWithoutExt = CommonUtils.getFilenameWithoutExt(theSendAlbumPathUriString.substring(theSendAlbumPathUriString.lastIndexOf("/") + 1));
        // The album id is at most the first 9 characters of the file name
        sendAlbumFileNameWithoutExt = filenameWithoutExt.length() > 9 ? filenameWithoutExt.substring(0, 9) : filenameWithoutExt;
        final String sendAlbumPath = CommonUtils.SDCardBasePath + "/Album" + "/" + sendAlbumFileNameWithoutExt;
        final File sendAlbumFile = new File(sendAlbumPath);
        albumFilePath = CommonUtils.SDCardBasePath + "/Album";
        if (sendAlbumFile.exists()) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            if (!theSendAlbumPathUriString.isEmpty()) {
                                CommonUtils.DeleteRecursiveFolder(sendAlbumFile, false, true);
                                new LongRunningUnzip(AlbumNewMainActivity.this, theSendAlbumPathUriString, albumFilePath, sendAlbumFileNameWithoutExt).execute();
                            } else {
                                CommonUtils.showAlertDialogWithFinishActivity(AlbumNewMainActivity.this, mySpErrorPrefix + "011 - Error : Unable to load album, Please try to share again.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
                            }
                            dialog.cancel();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.cancel();
                            break;
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("This album already exists in your collection. Do you want to overwrite ?").setCancelable(false).setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
        } else {
            new LongRunningUnzip(this, theSendAlbumPathUriString, albumFilePath, sendAlbumFileNameWithoutExt).execute();
        }
    }

    /********************* Fragment Result *********************/
    @Override
    public void FragmentButtonClickOneComplete(String buttonClickName, String buttonText, View clickedView) {
        // Each of the five fragment callbacks ignores its arguments and starts one feature; button
        // one opens the page jump list.
        callJumpClick();
    }

    @Override
    public void FragmentButtonClickTwoComplete(String buttonClickName, String buttonText, View clickedView) {
        callCategoryClick(true);
    }

    @Override
    public void FragmentButtonClickThreeComplete(String buttonClickName, String buttonText, View clickedView) {
        callSearchClick();
    }

    @Override
    public void FragmentButtonClickFourComplete(String buttonClickName, String buttonText, View clickedView) {
        // Opening explore enables the home behaviour of the support icon and the back key, which
        // both lead back to the album grid.
        myIsHomeButtonEnabled = true;
        callExploreClick();
    }

    @Override
    public void FragmentButtonClickFiveComplete(String buttonClickName, String buttonText, View clickedView) {
        callGetNewClick();
    }

    /**
     * Splits the albums into screen-sized ranges for the jump dialog. Example: 23 albums at 8 per
     * screen give ceil(23 / 8) = 3 pages, listed as "1 - 8", "9 - 16" and "17 - 23", the last
     * range ending at the final album. While the per-screen count is 0, myTotalPages keeps its
     * previous value, which starts at 0 and gives an empty list.
     */
    private void callJumpClick() {
        myPageNoArrayList = new ArrayList<>();
        if (myNormalVisibleItemsCount > 0) {
            myTotalPages = (int) Math.ceil((float) myArrayListAlbum.size() / myNormalVisibleItemsCount);
        }
        int start = 0;
        int last = 0;
        for (int i = 0; i < myTotalPages; i++) {
            last = start + myNormalVisibleItemsCount - 1;
            if (i == myTotalPages - 1) {
                last = start + (myArrayListAlbum.size() - start - 1);
            }
            myPageNoArrayList.add((start + 1) + " - " + (last + 1));
            start = last + 1;
        }
        String titleType = "Items " + myArrayListAlbum.size();
        callPageFilterDialog(myPageNoArrayList, titleType);
    }

    /**
     * Shows a string list in a dialog whose header also selects the behaviour: "Category" applies
     * a category, any other header treats items as page ranges. The adapter is kept in a field
     * because the click handler reads the chosen item from it.
     */
    private void callPageFilterDialog(ArrayList<String> itemList, final String titleType) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_list);
        ListView liatViewItem = dialog.findViewById(R.id.listViewItem);
        TextView textViewHeader = dialog.findViewById(R.id.textViewHeader);
        textViewHeader.setText(titleType);
        liatViewItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a category may first move the album chosen for reassignment, then
                // reloads the grid filtered by it; while myIsFromOnCreate is still set the first
                // pick only clears that flag.
                if (titleType.equalsIgnoreCase("Category")) {
                    mySelectedCategoryItem = myCustomPageNumberAdapter.getItem(position).toString();
                    if (myIsUpdateCategory) {
                        addOrUpdateCategory(mySelectedCategoryItem, mySelectedcategoryAccessCode, true);
                        myIsUpdateCategory = false;
                    }

                    if (myIsFromOnCreate) {
                        myIsFromOnCreate = false;
                    } else {
                        showAlbums(true, "");
                    }
                } else {
                    // A range like "9 - 16" is split on "-" and the grid scrolled to index 8, its
                    // first album.
                    String selectedPage = myCustomPageNumberAdapter.getItem(position).toString();
                    String[] pageArray = selectedPage.split("-");
                    int pageNo = Integer.parseInt(pageArray[0].trim());
                    myGridViewContentCatalogMain.setSelection(pageNo - 1);
                    findCurrentVisibleCell();

                }
                dialog.dismiss();
            }
        });
        dialog.show();
        myCustomPageNumberAdapter = new CustomPageNumberAdapter(this, itemList);
        liatViewItem.setAdapter(myCustomPageNumberAdapter);
    }

    /**
     * Reloads category.json into myCategoryDataArrayList, which showAlbums uses to filter, and
     * appends "All" in every case. Entries with an empty Category are skipped; a missing or
     * unreadable file leaves only "All". Names are deduplicated in first-seen order for the
     * picker, which opens only when isShowDialog is true.
     */
    private void callCategoryClick(boolean isShowDialog) {
        String categoryFilePath = CommonUtils.SDCardBasePath + "/Category" + "/category.json";
        File categoryFile = new File(categoryFilePath);
        myCategoryDataArrayList = new ArrayList<>();
        if (categoryFile.exists()) {
            String fileContent = CommonUtils.readFile(categoryFile.getAbsolutePath());
            boolean isJson = false;
            JSONArray jsonArrayCataegory = null;
            try {
                JSONObject jsonObject = new JSONObject(fileContent);
                jsonArrayCataegory = jsonObject.getJSONArray("Files");
                isJson = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (isJson) {
                if (jsonArrayCataegory != null && jsonArrayCataegory.length() > 0) {
                    for (int j = 0; j < jsonArrayCataegory.length(); j++) {
                        try {
                            JSONObject jsonObjectFile = jsonArrayCataegory.getJSONObject(j);
                            String category = CommonUtils.getStringFromJson(jsonObjectFile, "Category", "");
                            String strAlbum = CommonUtils.getStringFromJson(jsonObjectFile, "Album", "");
                            if (!category.isEmpty()) {
                                myCategoryDataArrayList.add(new CategoryData(category, strAlbum));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        myCategoryDataArrayList.add(new CategoryData("All", ""));

        ArrayList<String> categoryNames = new ArrayList<>();
        if (myCategoryDataArrayList.size() > 0) {
            categoryNames = new ArrayList<>();
            for (CategoryData categoryData : myCategoryDataArrayList) {
                if (!categoryNames.contains(categoryData.categoryName)) {
                    categoryNames.add(categoryData.categoryName);
                }
            }
            if (isShowDialog) {
                myIsFromOnCreate = false;
                callPageFilterDialog(categoryNames, "Category");
            }
        }
    }

    /**
     * Search dialog. Go filters the grid by the typed words, Clear shows all albums again, and
     * both pass true so the selected category still applies; Cancel changes nothing.
     */
    private void callSearchClick() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_search);
        final EditText editTextSearch = dialog.findViewById(R.id.editTextSearch);
        Button buttonDialogSearchGo = dialog.findViewById(R.id.buttonDialogSearchGo);
        Button buttonDialogSearchClear = dialog.findViewById(R.id.buttonDialogSearchClear);
        Button buttonDialogSearchCancel = dialog.findViewById(R.id.buttonDialogSearchCancel);
        editTextSearch.setHint("Keyword1,Keyword2,...");
        editTextSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextSearch.setHint("");
            }
        });

        buttonDialogSearchGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchByWord = editTextSearch.getText().toString();
                showAlbums(true, searchByWord);
                dialog.dismiss();
            }
        });
        buttonDialogSearchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlbums(true, "");
                dialog.dismiss();
            }
        });
        buttonDialogSearchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Switches to the explore view: the album grid and bottom buttons are hidden and the explore
     * grid is filled from the Explore array in the bundled Data/Explore.json. Items read before a
     * parse error are still shown.
     */
    private void callExploreClick() {
        myArrayListExploreData = new ArrayList<ExploreData>();
        myGridViewContentExploreMain.setVisibility(View.VISIBLE);
        myRelativeLayoutExploreFilter.setVisibility(View.VISIBLE);
        myGridViewContentCatalogMain.setVisibility(View.GONE);
        myFrameLayoutContainer.setVisibility(View.GONE);
        String exploreStringContent = CommonUtils.readFileFromAssets("Data/Explore.json", this);
        try {
            JSONObject jsonObjectExplore = new JSONObject(exploreStringContent);
            JSONArray jsonArrayExplore = jsonObjectExplore.getJSONArray("Explore");
            for (int i = 0; i < jsonArrayExplore.length(); i++) {
                JSONObject exploreJsonObject = jsonArrayExplore.getJSONObject(i);
                String accessCode = CommonUtils.getStringFromJson(exploreJsonObject, "AlbumId", "");
                String albumType = CommonUtils.getStringFromJson(exploreJsonObject, "AlbumType", "");
                String albumName = CommonUtils.getStringFromJson(exploreJsonObject, "AlbumName", "");
                String basePath = CommonUtils.getStringFromJson(exploreJsonObject, "BasePath", "");
                String fileName = CommonUtils.getStringFromJson(exploreJsonObject, "FileName", "");
                ExploreData exploreData = new ExploreData(accessCode, albumType, albumName, basePath, fileName);
                myArrayListExploreData.add(exploreData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        myExploreAdapter = new ExploreAdapter();
        myGridViewContentExploreMain.setAdapter(myExploreAdapter);
    }

    /**
     * Opens the QR screen for a new album, with an empty id, unless a download queue is active.
     */
    private void callGetNewClick() {
        if (myDownloadQueueArrayList.size() > 0) {
            CommonUtils.showAlertDialogWithFinishActivity(this, "012 : Please wait while downloading current album.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
        } else {
            Intent intent = new Intent(this, ReadQrCodeActivty.class).putExtra("AlbumId", "");
            startActivityForResult(intent, CommonUtils.READ_QR_CODE_ACTIVTY_REQUEST_CODE);
        }
    }

    /**
     * Extracts every entry of zipFile under location and returns 10 on success or 0 on failure. An
     * entry whose resolved path leaves location, such as one named with "../", ends the whole
     * extraction with 0, and files written before a failure stay on disk. A zip that cannot be
     * opened throws from the FileInputStream, which sits outside the try.
     */
    private int unzip(String zipFile, String location) throws IOException {
        File f = new File(zipFile);
        File destinationFolder = new File(location);

        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(f)));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                File file = new File(destinationFolder, ze.getName());
                // Reject entries that would be extracted outside the destination folder
                if (!isInsideFolder(file, location)) {
                    zin.close();
                    return 0;
                } else {
                    // Directories are created for directory entries and for each file's parent, so
                    // zips without explicit folder entries still extract; a failed mkdirs is
                    // thrown and turned into 0 by the outer catch.
                    File dir = ze.isDirectory() ? file : file.getParentFile();
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                    }
                    if (ze.isDirectory()) {
                        continue;
                    }
                    FileOutputStream fout = new FileOutputStream(file);
                    try {
                        int c;
                        // Entry data is streamed through the 8 KB buffer; the file stream is
                        // closed in finally even when a copy fails.
                        while ((c = zin.read(buffer)) != -1) {
                            fout.write(buffer, 0, c);
                        }
                    } catch (Exception e) {
                        zin.close();
                        e.printStackTrace();
                        return 0;
                    } finally {
                        fout.close();
                    }
                }
            }
        } catch (Exception e) {
            zin.close();
            e.printStackTrace();
            return 0;
        }
        zin.close();
        return 10;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The target must equal the
     * base or start with the base plus a separator, so "/a/bc" is not accepted for base "/a/b". A
     * canonicalization error counts as outside.
     */
    private boolean isInsideFolder(File file, String folderPath) {
        try {
            String base = new File(folderPath).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Restores albums from a backup zip into the base path before the list is built. The progress
     * dialog shows only when a message was given, and callNextActions runs afterwards whatever the
     * outcome, after an alert if unzip did not return 10.
     */
    public class LongRunningGetOldData extends AsyncTask<String, String, String> {
        private Context mCtx;
        private String mInfo = "", strResult = "false";
        private ProgressDialog progressDlg;

        LongRunningGetOldData(Context ctx, String info) {
            mCtx = ctx;
            mInfo = info;
            progressDlg = new ProgressDialog(ctx, ProgressDialog.THEME_HOLO_DARK);
            progressDlg.setMessage(mInfo);
            progressDlg.setIndeterminate(true);
            progressDlg.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDlg == null || mInfo.isEmpty()) {
                return;
            }
            progressDlg.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Errors thrown by unzip, such as a missing restore file, leave strResult as
                // "false".
                if (unzip(myAlbumRestoreFilePath, CommonUtils.SDCardBasePath) == 10) {
                    strResult = "true";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return strResult;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String strResult) {
            if (progressDlg != null && !mInfo.isEmpty()) {
                progressDlg.dismiss();
            }
            if (strResult.equals("false")) {
                CommonUtils.showAlertDialogWithFinishActivity(AlbumNewMainActivity.this, "Something went wrong while restoring albums!", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
            }
            callNextActions();
        }
    }

    /**
     * Unpacks a shared album into its folder off the main thread, then moves its photographer data
     * to the shared Photographer folder and raises the album's Share counter. Each failure sets
     * its own error text, codes 012 to 016, which onPostExecute shows instead of reloading the
     * grid.
     */
    private class LongRunningUnzip extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog dialog;
        private String myMessage = "";

        private String mySendAlbumPath, mySendAlbumDestPath, mySendAlbumId;

        public LongRunningUnzip(Context ctx, String sendAlbumPath, String sendAlbumDestPath, String sendAlbumId) {
            dialog = new ProgressDialog(ctx);
            dialog.setCancelable(false);
            mySendAlbumPath = sendAlbumPath;
            mySendAlbumDestPath = sendAlbumDestPath;
            mySendAlbumId = sendAlbumId;
        }

        @Override
        protected void onPreExecute() {
            if (dialog != null) {
                dialog.setMessage("Please wait ...");
                dialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Boolean isAddAlbum = true;
            CommonUtils.createExDirectory(mySendAlbumId, AlbumNewMainActivity.this, mySendAlbumDestPath);
            if (!mySendAlbumDestPath.isEmpty()) {
                try {
                    String albumPath = mySendAlbumDestPath + "/" + mySendAlbumId;
                    String completeFileFullPath = albumPath + "/" + mySendAlbumId + ".complete";
                    boolean isUnZipSuccess = unzip(mySendAlbumPath, albumPath) == 10;
                    if (isUnZipSuccess) {
                        String fileContent = CommonUtils.readFile(completeFileFullPath);
                        JSONObject jsonObject = new JSONObject(fileContent);
                        String photographerId = CommonUtils.getStringFromJson(jsonObject, "PhotographerId", "");
                        CommonUtils.putStringToJson(jsonObject, "PhotographerId", photographerId);
                        // When the album names a photographer, that subfolder is copied to
                        // Photographer/<id> under the base path if present, and then handed to
                        // DeleteRecursiveFolder so only the shared copy is kept.
                        if (!photographerId.isEmpty()) {
                            String srcPhotographerPath = albumPath + "/" + photographerId;
                            File srcPhotographerFile = new File(srcPhotographerPath);
                            String destPhotographerPath = CommonUtils.SDCardBasePath + "/Photographer" + "/" + photographerId;
                            File destPhotographerFile = new File(destPhotographerPath);
                            if (srcPhotographerFile.exists()) {
                                CommonUtils.copyDirectoryOrFile(srcPhotographerFile, destPhotographerFile);
                            }
                            CommonUtils.DeleteRecursiveFolder(srcPhotographerFile, true, true);
                        }
                        // Share is incremented on each import: a missing value reads as "0" and is
                        // stored as "1".
                        String strShare = CommonUtils.getStringFromJson(jsonObject, "Share", "0");
                        int share = Integer.parseInt(strShare);
                        share = share + 1;
                        CommonUtils.putStringToJson(jsonObject, "Share", "" + share);
                        int retVal = CommonUtils.writeFileToSDCard(jsonObject.toString(), completeFileFullPath);
                        // writeFileToSDCard results 1 and 2 are treated as write failures.
                        if (retVal == 1 || retVal == 2) {
                            myMessage = mySpErrorPrefix + "012 - Error : Unable to load album, Please try again.";
                            isAddAlbum = false;
                        }
                    } else {
                        myMessage = mySpErrorPrefix + "013 - Error : Unable to open album, Please try again.";
                        isAddAlbum = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    myMessage = mySpErrorPrefix + "014 - Error : Unable to load album, Please try again.";
                    isAddAlbum = false;
                } catch (IOException e) {
                    e.printStackTrace();
                    myMessage = mySpErrorPrefix + "015 - Error : Unable to load album, Please try again.";
                    isAddAlbum = false;
                }
            } else {
                myMessage = mySpErrorPrefix + "016 - Error : Unable to load album, Please try again.";
                isAddAlbum = false;
            }
            return isAddAlbum;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // Success reloads the grid so the new album appears; failure shows the stored error
            // text.
            if (aBoolean) {
                showAlbums(false, "");
            } else {
                CommonUtils.showAlertDialogWithFinishActivity(AlbumNewMainActivity.this, myMessage, CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
            }
        }
    }

    /******************* Show Album Layout *******************/
    private void showAlbums(boolean isAlbumsInGrid, String searchKeyWords) {
        // Rebuilds myArrayListAlbum from the folders under the album base path and puts a new
        // AlbumAdapter on the grid. A folder counts when it holds a file named after itself with
        // .complete, else with .xcomplete; other folders are ignored. The list is then filtered by
        // category (only when isAlbumsInGrid is true) and by keywords, and sorted newest first by
        // the album file's modification time.
        ArrayList<AlbumData> albumArrayList = new ArrayList<>();
        myArrayListOldAlbum = new ArrayList<>();
        String albumBasePath = CommonUtils.SDCardBasePath + "/Album";
        File directoryAlbum = new File(albumBasePath);
        // listFiles returns null when the folder is missing, which leaves an empty list and a grid
        // of padding cells.
        File[] albumFiles = directoryAlbum.listFiles();
        if (albumFiles != null && albumFiles.length > 0) {
            for (int i = 0; i < albumFiles.length; i++) {
                if (albumFiles[i].isDirectory()) {
                    String completeFileSdCardPath = albumBasePath + "/" + albumFiles[i].getName() + "/" + albumFiles[i].getName() + ".complete";
                    boolean isOldV1 = false;
                    boolean isComplete = false;
                    boolean isEcryptedComplete = false;
                    String completeFileSdCardPathOldV1 = albumBasePath + "/" + albumFiles[i].getName() + "/" + albumFiles[i].getName() + ".complete";
                    File completeFile = new File(completeFileSdCardPath);
                    File fEcryptedComplete = null;
                    if (completeFile.exists()) {
                        isComplete = true;
                    } else if (new File(completeFileSdCardPathOldV1).exists()) {
                        isOldV1 = true;
                    } else {
                        String encryptedCompleteFilePath = albumBasePath + "/" + albumFiles[i].getName() + "/" + albumFiles[i].getName() + ".xcomplete";
                        fEcryptedComplete = new File(encryptedCompleteFilePath);
                        if (fEcryptedComplete.exists()) {
                            isEcryptedComplete = true;
                        }
                    }
                    if (isComplete || isEcryptedComplete || isOldV1) {
                        AlbumData albumData = new AlbumData();
                        albumData.basePath = albumBasePath;
                        albumData.bookShelfUrl = albumBasePath + "/" + albumFiles[i].getName() + "/" + "Shelf_400X400.dgpng";
                        // The cover preview prefers Shelf_700X700.dgpng, then .dgjpg, and is empty
                        // when neither exists.
                        albumData.albumPreview = albumBasePath + "/" + albumFiles[i].getName() + "/" + "Shelf_700X700";

                        File fShelf700 = new File(albumData.albumPreview + ".dgpng");
                        if (!fShelf700.exists()) {
                            fShelf700 = new File(albumData.albumPreview + ".dgjpg");
                        }
                        if (!fShelf700.exists()) {
                            albumData.albumPreview = "";
                        } else {
                            albumData.albumPreview = fShelf700.getAbsolutePath();
                        }
                        if (isEcryptedComplete) {
                            albumData.completeFilePath = albumBasePath + "/" + albumFiles[i].getName() + "/" + albumFiles[i].getName() + ".xcomplete";
                            // modifiedDate uses the yyyy-MM-dd-HH:mm:ss pattern that
                            // AlbumDateComparator parses when sorting.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.US);
                            albumData.modifiedDate = sdf.format(fEcryptedComplete.lastModified());
                            albumData.accessCode = albumFiles[i].getName();
                        } else if (isOldV1) {
                            albumData.completeFilePath = albumBasePath + "/" + albumFiles[i].getName() + "/" + albumFiles[i].getName() + ".complete";
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.US);
                            try {
                                albumData.modifiedDate = sdf.format(completeFile.lastModified());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            albumData.accessCode = albumFiles[i].getName();
                        } else {
                            albumData.completeFilePath = albumBasePath + "/" + albumFiles[i].getName() + "/" + albumFiles[i].getName() + ".complete";
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.US);
                            try {
                                albumData.modifiedDate = sdf.format(completeFile.lastModified());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            albumData.accessCode = albumFiles[i].getName();
                        }
                        // Only AlbumName, UpdatedOn, Catalogurl and Keywords are read here; a file
                        // that does not parse still lists the album, with those fields unset.
                        String fileContent = isEcryptedComplete ? CommonUtils.getDecryptData(albumData.completeFilePath) : CommonUtils.readFile(completeFileSdCardPath);
                        try {
                            JSONObject jsonObject = new JSONObject(fileContent);
                            albumData.albumName = CommonUtils.getStringFromJson(jsonObject, "AlbumName", "");
                            albumData.updateDate = CommonUtils.getStringFromJson(jsonObject, "UpdatedOn", "");
                            albumData.catalogUrl = CommonUtils.getStringFromJson(jsonObject, "Catalogurl", "");
                            albumData.keyWords = CommonUtils.getStringFromJson(jsonObject, "Keywords", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (isOldV1) {
                            myArrayListOldAlbum.add(albumData);
                        } else {
                            albumArrayList.add(albumData);
                        }
                    }
                }
            }
            // The category filter keeps albums whose folder name matches a category entry's album
            // value, ignoring case, under the selected category name. Example: an entry with
            // Category Family and Album ABC keeps folder "abc" while Family is selected.
            if (isAlbumsInGrid && !mySelectedCategoryItem.equals("All") && !mySelectedCategoryItem.isEmpty()) {
                myTextViewSelectedCategory.setVisibility(View.VISIBLE);
                myTextViewSelectedCategory.setText(mySelectedCategoryItem);
                ArrayList<AlbumData> albumArrayListWithCategoryFilter = new ArrayList<>();
                for (AlbumData albumData : albumArrayList) {
                    String strAlbumId = albumData.accessCode;
                    if (myCategoryDataArrayList != null) {
                        for (CategoryData categoryData : myCategoryDataArrayList) {
                            if (categoryData.albumName.equalsIgnoreCase(strAlbumId) && mySelectedCategoryItem.equals(categoryData.categoryName)) {
                                albumArrayListWithCategoryFilter.add(albumData);
                                break;
                            }
                        }
                    }
                }
                albumArrayList = albumArrayListWithCategoryFilter;
            } else {
                myTextViewSelectedCategory.setVisibility(View.GONE);
            }
            // Each search word is matched, ignoring case, as a substring of the album's Keywords
            // joined with its name; an album is added once even if several words match, so any one
            // matching word keeps it.
            if (!searchKeyWords.isEmpty()) {
                ArrayList<String> wordsArrayList = CommonUtils.getWordListFromSentance(searchKeyWords);
                ArrayList<AlbumData> albumArrayListWithKeywordFilter = new ArrayList<>();
                for (String searchWord : wordsArrayList) {
                    if (!searchWord.isEmpty()) {
                        for (AlbumData albumData : albumArrayList) {
                            String albumAccessCode = albumData.accessCode;
                            String strAlbumKeyWords = albumData.keyWords + ", " + albumData.albumName;
                            strAlbumKeyWords = strAlbumKeyWords.toLowerCase();
                            if (strAlbumKeyWords.contains(searchWord.toLowerCase())) {
                                boolean isAdd = true;
                                for (AlbumData albumDataWithKeywordFilter : albumArrayListWithKeywordFilter) {
                                    if (albumDataWithKeywordFilter.accessCode.equalsIgnoreCase(albumAccessCode)) {
                                        isAdd = false;
                                        break;
                                    }
                                }
                                if (isAdd) {
                                    albumArrayListWithKeywordFilter.add(albumData);
                                }
                            }
                        }
                    }
                }
                albumArrayList = albumArrayListWithKeywordFilter;
            }
            try {
                // The sort runs after both filters; a failing sort leaves the filtered order.
                if (albumArrayList.size() > 0) {
                    Collections.sort(albumArrayList, new AlbumDateComparator());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A new adapter is set on every call, so the padding cells follow the current column and
        // row counts.
        myArrayListAlbum = albumArrayList;
        myAlbumAdapter = new AlbumAdapter(this);
        myGridViewContentCatalogMain.setAdapter(myAlbumAdapter);
    }

    /**
     * Acts on notification extras. With a title the user is asked to update the album; without
     * one, an album already stored as plain .complete is opened by simulating a click on its grid
     * cell, so the usual checks run, and otherwise the key is split on "-" and fetched.
     */
    private void addCatalogFromNotification() {
        if (myAccessCodeFromNotification != null && !myAccessCodeFromNotification.isEmpty()) {
            if (myAlbumTitleFromNotification != null && !myAlbumTitleFromNotification.isEmpty()) {
                downloadFromNotification();
            } else {
                String checkComplteFile = CommonUtils.SDCardBasePath + "/Album" + "/" + myAccessCodeFromNotification + "/" + myAccessCodeFromNotification + ".complete";
                File fCheckCompleteFile = new File(checkComplteFile);
                if (fCheckCompleteFile.exists()) {
                    for (AlbumData albumData : myArrayListAlbum) {
                        String completeFileSdCardPath = albumData.completeFilePath;
                        if (completeFileSdCardPath.contains(checkComplteFile)) {
                            int id = myArrayListAlbum.indexOf(albumData);
                            // performItemClick reaches the grid's click listener, so
                            // setListenerToAllControls must already have run; callNextActions
                            // calls it first.
                            myGridViewContentCatalogMain.performItemClick(myGridViewContentCatalogMain, id, myGridViewContentCatalogMain.getItemIdAtPosition(id));
                            break;
                        }
                    }
                } else {
                    String[] arrayAlbumId = myAccessCodeFromNotification.split("-");
                    String strAlbumKey = arrayAlbumId[0];
                    String strPhone = arrayAlbumId[1];
                    if (!strAlbumKey.isEmpty() && !strPhone.isEmpty()) {
                        callDownloadCatalog(strAlbumKey, strPhone, "", false);
                    } else {
                        CommonUtils.showAlertDialogWithFinishActivity(this, mySpErrorPrefix + "017 - Error : Album key is required to fetch album.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
                    }
                }
            }
        }
    }

    /**
     * Asks whether to update the album named in the notification; Yes fetches it with the update
     * flag, passing the notification key unchanged as the whole album argument.
     */
    private void downloadFromNotification() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_update_catalog);
        TextView textViewUpdateDialog = dialog.findViewById(R.id.textViewUpdateDialog);
        textViewUpdateDialog.setText("Do you want to update " + myAlbumTitleFromNotification + " Album?");
        Button yes = dialog.findViewById(R.id.buttonDialogYes);
        Button no = dialog.findViewById(R.id.buttonDialogNo);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                callDownloadCatalog("", "", myAccessCodeFromNotification, true);
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Starts the registration service that fetches album metadata. The key is accessCode and
     * phoneCode joined with "-", so "ABC" and "12" give "ABC-12", or updateAlbum as is when
     * isUpdate. Coupon name, mobile and email come from preferences and the publisher id is
     * prefixed with "ZD". The result arrives in LongRunningRegistrationServiceComplete; offline,
     * error 1007 shows without the usual prefix.
     */
    private void callDownloadCatalog(String accessCode, String phoneCode, String updateAlbum, boolean isUpdate) {
        if (CommonUtils.isConnected(this)) {
            String accessCodeWithPhone = accessCode + "-" + phoneCode;
            if (isUpdate) {
                accessCodeWithPhone = updateAlbum;
            }
            SettingPreferenceInfo preferenceInfo = CommonUtils.getPropertiesSettingPreference(this);
            myRegistration = preferenceInfo.getmRegistration();
            String profileName = preferenceInfo.getmCouponCodeName();
            String profileMobile = preferenceInfo.getmCouponCodeMobile();
            String profileEmail = preferenceInfo.getmCouponCodeEmail();
            new LongRunningRegistrationService(this, "Please wait...", profileName, profileEmail, profileMobile, accessCodeWithPhone, "ZD" + CommonUtils.PublisherId, "Album", isUpdate).execute();
        } else {
            CommonUtils.showAlertDialogWithFinishActivity(this, "1007 - Error : Unable to Connect to the Server as there might be problem with the internet connection or the server may be down, Please try again later.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
        }
    }

    /*     Delete Album    */
    private void deleteDialogCall(Context context, final int thePos) {
        // Long-press dialog for one album: delete, move to an existing category, add to a new
        // category, or cancel. thePos indexes myArrayListAlbum as it is when a button is pressed.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_dialog);
        TextView textViewDialogDeleteMsg = dialog.findViewById(R.id.textViewDialogDeleteMsg);
        Button buttonDelete = dialog.findViewById(R.id.buttonDialogAlbumDelete);
        Button buttonLater = dialog.findViewById(R.id.buttonDialogAlbumCancel);
        Button buttonDialogAlbumChangeCategory = dialog.findViewById(R.id.buttonDialogAlbumChangeCategory);
        Button buttonDialogAlbumNewCategory = dialog.findViewById(R.id.buttonDialogAlbumNewCategory);
        textViewDialogDeleteMsg.setText("Would you like to delete this Album?");
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting removes the whole album folder, the parent of its album file, then
                // updates its category entry using the currently selected filter as the category,
                // and rebuilds the grid.
                AlbumData albumData = myArrayListAlbum.get(thePos);
                String completeFileSdCardPath = albumData.completeFilePath;
                File file = new File(completeFileSdCardPath);
                String parentPath = file.getParent();
                CommonUtils.DeleteRecursiveFolder(new File(parentPath), true, false);
                addOrUpdateCategory(mySelectedCategoryItem, albumData.accessCode, true);
                showAlbums(false, "");
                dialog.cancel();
            }
        });
        buttonLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        buttonDialogAlbumChangeCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // The album is remembered and myIsUpdateCategory set, so the picker's click
                // handler moves it to the chosen category.
                AlbumData albumData = myArrayListAlbum.get(thePos);
                mySelectedcategoryAccessCode = albumData.accessCode;
                myIsUpdateCategory = true;
                callCategoryClick(true);
            }
        });

        buttonDialogAlbumNewCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                callCreateNewCategory(thePos);
            }
        });

        dialog.show();
    }

    /**
     * Adds the album under a typed category name without removing its other entries, so an album
     * can sit in several categories; an identical pair is not added twice.
     */
    private void callCreateNewCategory(final int thePos) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_new_catagory);
        final EditText editTextCategory = dialog.findViewById(R.id.editTextCategory);
        Button buttonDialogCategoryAdd = dialog.findViewById(R.id.buttonDialogCategoryAdd);
        Button buttonDialogCategoryCancel = dialog.findViewById(R.id.buttonDialogCategoryCancel);

        buttonDialogCategoryAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String category = editTextCategory.getText().toString();
                AlbumData albumData = myArrayListAlbum.get(thePos);
                addOrUpdateCategory(category, albumData.accessCode, false);
                dialog.cancel();
            }
        });
        buttonDialogCategoryCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /*******************  Add Category *******************/
    private void addOrUpdateCategory(String category, String albumCode, boolean isUpdateCategory) {
        // Keeps category.json, shaped as {"Files": [{"Category": ..., "Album": ...}]}, creating it
        // empty when missing. With isUpdateCategory the first entry for the album, matched
        // ignoring case, is removed; then, unless the category is "All", the pair is appended when
        // absent. The file is written only when a pair is appended, and myCategoryDataArrayList is
        // reloaded at the end.
        String categoryFilePath = CommonUtils.SDCardBasePath + "/Category" + "/category.json";
        File categoryFile = new File(categoryFilePath);
        // An empty name opens the picker and changes nothing, except while myIsFromOnCreate is
        // still true, when it goes through the steps below.
        if (category.isEmpty() && !myIsFromOnCreate) {
            callCategoryClick(true);
            return;
        }
        JSONObject jsonObjectCategory = null;
        JSONObject jsonObject = null;
        JSONArray jsonArrayCategory = null;
        if (!categoryFile.exists()) {
            jsonObject = new JSONObject();
            jsonArrayCategory = new JSONArray();
            try {
                jsonObject.put("Files", jsonArrayCategory);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CommonUtils.writeFileToSDCard(jsonObject.toString(), categoryFile.getAbsolutePath());
        }
        try {
            String fileContent = CommonUtils.readFile(categoryFile.getAbsolutePath());
            jsonObject = new JSONObject(fileContent);
            jsonArrayCategory = jsonObject.getJSONArray("Files");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (isUpdateCategory && jsonArrayCategory != null) {
            for (int i = 0; i < jsonArrayCategory.length(); i++) {
                try {
                    jsonObjectCategory = jsonArrayCategory.getJSONObject(i);
                    String strAlbum = CommonUtils.getStringFromJson(jsonObjectCategory, "Album", "");
                    if (strAlbum.equalsIgnoreCase(albumCode)) {
                        // JSONArray.remove exists from API 19; below that the entry is left in
                        // place.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            jsonArrayCategory.remove(i);
                        }
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!category.equals("All")) {
            boolean isNotFound = true;
            try {
                for (int i = 0; i < jsonArrayCategory.length(); i++) {
                    jsonObjectCategory = jsonArrayCategory.getJSONObject(i);
                    String strAlbum = CommonUtils.getStringFromJson(jsonObjectCategory, "Album", "");
                    String strCategory = CommonUtils.getStringFromJson(jsonObjectCategory, "Category", "");
                    if (strAlbum.equalsIgnoreCase(albumCode) && strCategory.equalsIgnoreCase(category)) {
                        isNotFound = false;
                        break;
                    }
                }
                if (isNotFound) {
                    jsonObjectCategory = new JSONObject();
                    jsonObjectCategory.put("Category", category);
                    jsonObjectCategory.put("Album", albumCode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonArrayCategory != null && isNotFound) {
                jsonArrayCategory.put(jsonObjectCategory);
                if (jsonObject != null) {
                    try {
                        jsonObject.put("Files", jsonArrayCategory);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (jsonObject != null) {
                    CommonUtils.writeFileToSDCard(jsonObject.toString(), categoryFile.getAbsolutePath());
                }
            }
        }
        callCategoryClick(false);
    }

    /**
     * Offered after a network failure stopped a download. Retry waits 5 seconds behind a progress
     * dialog, then, if the activity is not finishing, rebuilds the queue from the album file with
     * addAlbumsInQueue; files already marked downloaded are skipped and a partial .myTmp file is
     * resumed through a Range request.
     */
    private void callRetryDownloadDialog(Context context, final String theCompleteFileSdCardPath) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.retry_dialog);
        Button buttonDialogAlbumRetry = dialog.findViewById(R.id.buttonDialogAlbumRetry);
        Button buttonDialogAlbumClose = dialog.findViewById(R.id.buttonDialogAlbumClose);
        buttonDialogAlbumRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                new Handler().postDelayed(
                        new Runnable() {
                            // The progress dialog is created when the Runnable is built, that is
                            // when Retry is pressed, and cancelled when it runs.
                            final ProgressDialog progressDialog = ProgressDialog.show(AlbumNewMainActivity.this, "Please Wait", " ", false, true);

                            @Override
                            public void run() {
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                if (!isFinishing()) {
                                    progressDialog.cancel();
                                    String completeFileContent = "";
                                    if (theCompleteFileSdCardPath.endsWith(".xcomplete")) {
                                        completeFileContent = CommonUtils.getDecryptData(theCompleteFileSdCardPath);
                                    } else {
                                        completeFileContent = CommonUtils.readFile(theCompleteFileSdCardPath);
                                    }
                                    String photographerId = "";
                                    String httpBasePath = "";
                                    String updateDate = "";
                                    String status = "";
                                    JSONObject jsonObject;
                                    try {
                                        jsonObject = new JSONObject(completeFileContent);
                                        photographerId = CommonUtils.getStringFromJson(jsonObject, "PhotographerId", "");
                                        httpBasePath = CommonUtils.getStringFromJson(jsonObject, "BasePath", "");
                                        updateDate = CommonUtils.getStringFromJson(jsonObject, "UpdatedOn", "");
                                        status = CommonUtils.getStringFromJson(jsonObject, "Status", "");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    addAlbumsInQueue(theCompleteFileSdCardPath, photographerId, httpBasePath, updateDate, status);
                                }
                            }
                        }, 5000);
            }
        });

        buttonDialogAlbumClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Plain list adapter over strings, used for both page ranges and category names; getItem
     * returns the string at that position.
     */
    private class CustomPageNumberAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private View mView = null;
        private ArrayList<String> mArrayList;

        public CustomPageNumberAdapter(Context context, ArrayList<String> arrayList) {
            mInflater = LayoutInflater.from(context);
            mArrayList = arrayList;
        }

        public int getCount() {
            return mArrayList.size();
        }

        public Object getItem(int position) {
            return mArrayList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            mView = convertView;
            if (mView == null) {
                mView = mInflater.inflate(R.layout.page_spinner_item_layout, null);
                ViewHolder holder = new ViewHolder();
                holder.mTextViewPageNoSpinner = (TextView) mView.findViewById(R.id.textViewPageNoSpinner);
                mView.setTag(holder);
            }

            if (mView != null) {
                ViewHolder holder = (ViewHolder) mView.getTag();
                String pageNumber = mArrayList.get(position);
                holder.mTextViewPageNoSpinner.setText(pageNumber);
            }
            return mView;
        }

        class ViewHolder {
            private TextView mTextViewPageNoSpinner;
        }
    }

    /**
     * One category.json entry; albumName holds the Album value, which is compared with album
     * folder names.
     */
    private class CategoryData {
        String categoryName, albumName;

        private CategoryData(String category, String album) {
            categoryName = category;
            albumName = album;
        }
    }

    /*   Adapter   */
    public class AlbumAdapter extends BaseAdapter {

        /**
         * Adapter for the album grid. getCount pads the list with empty cells, getItem returns the
         * position itself, which findCurrentVisibleCell relies on, and getView draws square cells
         * sized by onOrientationChange.
         */
        private View mView;
        private LayoutInflater mInflater;

        private AlbumAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Example with 5 albums, 3 columns and 4 rows: remainder 2 pads to 6, that is 2 rows,
            // and 2 more rows add 6 cells for 12 in all.
            int totalRecords = myArrayListAlbum.size();
            // Pad the last row and fill the screen with empty cells
            int remainder = totalRecords % myGridColumns;
            if (remainder > 0) {
                totalRecords = totalRecords + (myGridColumns - remainder);
            }
            int totalRows = totalRecords / myGridColumns;
            int extraRows = myGridRows - totalRows;
            if (extraRows > 0) {
                totalRecords = totalRecords + (extraRows * myGridColumns);
            }
            Log.d("ASTODO", "totalRecords + myArrayListAlbum.size() : " + totalRecords + " " + myArrayListAlbum.size());
            return totalRecords;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            mView = convertView;
            if (mView == null) {
                mView = mInflater.inflate(R.layout.album_item_layout, null);
                ViewHolder holder = new ViewHolder();
                holder.imageViewAlbumItemCover = mView.findViewById(R.id.imageViewAlbumItemCover);
                holder.textViewAlbumItemName = mView.findViewById(R.id.textViewAlbumItemName);
                holder.imageViewAlbumItemUpdateNotification = mView.findViewById(R.id.imageViewAlbumItemUpdateNotification);
                mView.setTag(holder);
            }

            if (mView != null) {
                ViewHolder holder = (ViewHolder) mView.getTag();

                // Every cell is myColumnWidth square, with padding on the top, right and bottom
                // only.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(myColumnWidth, myColumnWidth);

                mView.setPadding(0, myViewPadding, myViewPadding, myViewPadding);

                mView.setLayoutParams(params);

                // The position is stored under the R.string.position key on both the cell and its
                // cover.
                mView.setTag(R.string.position, position);
                holder.imageViewAlbumItemCover.setTag(R.string.position, position);
                Log.d("ASTODO", "Position: " + position);
                // Padding cells clear and hide the cover, since recycled views may still hold an
                // album image.
                if (position - myArrayListAlbum.size() >= 0) {
                    holder.textViewAlbumItemName.setVisibility(View.GONE);
                    holder.imageViewAlbumItemCover.setImageBitmap(null);
                    holder.imageViewAlbumItemCover.setVisibility(View.INVISIBLE);
                    Log.d("ASTODO", "ImageBitMapNull_Position: " + position);
                } else {
                    // The name text is set but kept hidden; the cover image comes from the album
                    // folder through CommonUtils.getImageUrl.
                    holder.textViewAlbumItemName.setVisibility(View.GONE);
                    holder.textViewAlbumItemName.setText(myArrayListAlbum.get(position).albumName);
                    holder.imageViewAlbumItemCover.setVisibility(View.VISIBLE);

                    String imageUrl = CommonUtils.getImageUrl(new File(myArrayListAlbum.get(position).completeFilePath).getParent());
                    CommonUtils.loadImageWithGlide(AlbumNewMainActivity.this, holder.imageViewAlbumItemCover, imageUrl);
                    Log.d("ASTODO", "imageUrl_Position: " + position + " " + imageUrl);

                    // The update badge follows the flag set by checkCatalogIsUpdatedOrNot.
                    if (myArrayListAlbum.get(position).isShowUpdateCatalog()) {
                        holder.imageViewAlbumItemUpdateNotification.setVisibility(View.VISIBLE);
                    } else {
                        holder.imageViewAlbumItemUpdateNotification.setVisibility(View.GONE);
                    }
                }
            }
            return mView;
        }

        class ViewHolder {
            private ImageView imageViewAlbumItemCover, imageViewAlbumItemUpdateNotification;
            private TextView textViewAlbumItemName;
        }
    }

    /*    Explore Adapter    */
    private class ExploreAdapter extends BaseAdapter {
        /**
         * Adapter for the explore grid, sized by myArrayListExploreData with no padding cells;
         * each cover is loaded from the item's base path joined with its file name.
         */
        private LayoutInflater mInflater;
        private View mView = null;

        @Override
        public int getCount() {
            return myArrayListExploreData.size();
        }

        @Override
        public Object getItem(int position) {
            return myArrayListExploreData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            mInflater = LayoutInflater.from(AlbumNewMainActivity.this);
            mView = convertView;
            if (mView == null) {
                mView = mInflater.inflate(R.layout.album_item_layout, null);
                ViewHolder holder = new ViewHolder();
                holder.imageViewAlbumItemCover = mView.findViewById(R.id.imageViewAlbumItemCover);
                holder.textViewAlbumItemName = mView.findViewById(R.id.textViewAlbumItemName);
                holder.imageViewAlbumItemUpdateNotification = mView.findViewById(R.id.imageViewAlbumItemUpdateNotification);
                mView.setTag(holder);
            }

            if (mView != null) {
                ViewHolder holder = (ViewHolder) mView.getTag();

                mView.setTag(R.string.position, position);
                holder.imageViewAlbumItemCover.setTag(R.string.position, position);
                if (position - myArrayListExploreData.size() >= 0) {
                    holder.textViewAlbumItemName.setVisibility(View.GONE);
                    holder.imageViewAlbumItemCover.setImageBitmap(null);
                } else {
                    holder.textViewAlbumItemName.setVisibility(View.GONE);
                    holder.textViewAlbumItemName.setText(myArrayListExploreData.get(position).mAlbumName);
                    CommonUtils.loadImageWithGlide(AlbumNewMainActivity.this, holder.imageViewAlbumItemCover, (myArrayListExploreData.get(position).mBasePath + "/" + myArrayListExploreData.get(position).mFileName));
                }
            }

            return mView;
        }

        class ViewHolder {
            private ImageView imageViewAlbumItemCover, imageViewAlbumItemUpdateNotification;
            private TextView textViewAlbumItemName;
        }
    }

    /*    AlbumDateComparator    */
    private class AlbumDateComparator implements Comparator<AlbumData> {

        /**
         * Orders albums newest first by parsing modifiedDate and comparing the second date to the
         * first. A date that fails to parse makes the pair compare as equal.
         */
        @Override
        public int compare(AlbumData o1, AlbumData o2) {
            Date d1, d2;
            int ret = 0;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.US);
            try {
                d1 = sdf.parse(o1.modifiedDate);
                d2 = sdf.parse(o2.modifiedDate);
                ret = d2.compareTo(d1);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }
    }

    /*     Bottom Progress Download    */
    public class LongRunningDownload extends AsyncTask<String, Long, Boolean> {
        /**
         * Downloads one queued file into a .myTmp file beside its final name, resuming from the
         * temp file's length, and renames it when done. An .mp4 in an encrypted album is stored as
         * .axv1 with its bytes XORed. onPostExecute records the file's Downloaded flag and calls
         * callQueueDownload for the next file.
         */
        private File myLocalFile, myTempFile;
        private String myErrorMessage = "";
        private String mySrcUrl, myEncFileType = "n";
        private long myFileLength = 0;
        private float myPercentValue = 0.0f;
        private String myFileCountString = "";
        private String myKey;
        private String myLocalFileBasePath;
        String myFileName, myDownloadStatus, myCompleteFileSdCardPath, myAlbumName, myAlbumId;
        long myFileSizeBytes = 0;

        public LongRunningDownload(Context ctx, String message, String fileName, String fileSizeBytes, String uploaded, String downloadedStatus, String basePath, String localFileBasePath, String completeFileSdCardPath, String albumName, String albumId) {

            // Set in the constructor, before execute, so the flag is already up while the task
            // waits to start.
            myIsLongRunningDownloadProcess = true;
            myFileName = fileName;
            try {
                myFileSizeBytes = Long.parseLong(fileSizeBytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
            myDownloadStatus = downloadedStatus;
            myCompleteFileSdCardPath = completeFileSdCardPath;
            myAlbumName = albumName;
            myAlbumId = albumId;

            mySrcUrl = basePath + "/" + myFileName;
            File localFile = new File(mySrcUrl);
            String fileNameWithoutExt = CommonUtils.getFilenameWithoutExt(myFileName);
            String extension = CommonUtils.getExtension(myFileName);
            // Only .mp4 files of .xcomplete albums are XORed; every other file keeps its extension
            // and bytes.
            if (localFile.getAbsolutePath().toLowerCase().endsWith(".mp4")) {
                if (myCompleteFileSdCardPath.endsWith(".xcomplete")) {
                    myEncFileType = "y";
                    extension = "axv1";
                }
            }
            myLocalFileBasePath = localFileBasePath;
            myLocalFile = new File(localFileBasePath + "/" + fileNameWithoutExt + "." + extension);
            String localPath = myLocalFile.getAbsolutePath();
            localPath = localPath + ".myTmp";
            myTempFile = new File(localPath);
            // The XOR key is the digest CommonUtils.computeMD5Hash returns for a string built from
            // CommonUtils.MId and the album id, so albums with different ids get different keys.
            String password = "Examplesoft-" + CommonUtils.MId + myAlbumId + "-axMP";
            myKey = CommonUtils.computeMD5Hash(password);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myIsDownloadOn = true;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            byte[] keyBytes = null;
            // Both paths are checked so a file name with ".." cannot write outside the album
            // folder; such a file returns false with no error message, so onPostExecute marks it
            // by size and moves on.
            if (!isInsideFolder(myLocalFile, myLocalFileBasePath) || !isInsideFolder(myTempFile, myLocalFileBasePath)) {
                return false;
            }
            try {
                keyBytes = myKey.getBytes("UTF-8");
                mySrcUrl = CommonUtils.dgEncodeUrlString(mySrcUrl);
                final URL url = new URL(mySrcUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                connection.setInstanceFollowRedirects(true);
                long downloaded = 0;
                // An existing temp file means an earlier attempt stopped; its length becomes the
                // Range start and the new bytes are appended.
                if (myTempFile.exists()) {
                    downloaded = myTempFile.length();
                    connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
                } else {
                    connection.setRequestProperty("Range", "bytes=0-");
                }
                InputStream input = connection.getInputStream();
                // myFileLength is the total length of the file being downloaded
                String length = connection.getHeaderField("content-length");
                try {
                    myFileLength = Long.parseLong(length);
                } catch (NumberFormatException exceptionIfCurrentDownloadFrameSizeIsNullFromServerSide) {
                    exceptionIfCurrentDownloadFrameSizeIsNullFromServerSide.printStackTrace();
                }

                OutputStream output;
                if (downloaded == 0) {
                    output = new FileOutputStream(myTempFile);
                } else {
                    output = new FileOutputStream(myTempFile, true);
                }
                // content-length is the size of the remaining range, so adding the resumed bytes
                // gives the whole file size.
                myFileLength = myFileLength + downloaded;
                byte[] data = new byte[1024];
                long total = downloaded;
                // xorIndex is the file offset minus 4096, so the first 4096 bytes stay plain. A
                // byte at offset p of 4096 or more is XORed with key byte (p − 4096) mod L for a
                // key of L bytes; with L = 32, offset 4100 uses key byte 4. Starting from the
                // resumed length keeps a resumed download on the same key position.
                long xorIndex = downloaded - 4096;
                int count;
                try {
                    while ((count = input.read(data, 0, data.length)) != -1) {
                        // Cancellation is checked once per 1 KB read; the partial temp file is
                        // kept for a later resume.
                        if (isCancelled()) {
                            output.close();
                            myIsLongRunningDownloadProcess = false;
                            return false;
                        }
                        // Encrypted albums store videos XORed with the album key
                        if (myEncFileType.equals("y") && count > 0 && (count + xorIndex) > 0) {
                            // When the chunk starts before offset 4096, xorIndex is negative, so
                            // keyIndex is 0 or is set to 0 here, the key byte for offset 4096, the
                            // first byte XORed.
                            int keyIndex = (int) (xorIndex % keyBytes.length);
                            if (keyIndex < 0) {
                                keyIndex = 0;
                            }
                            for (int j = 0; j < count; j++) {
                                if (j + xorIndex >= 0) {
                                    if (keyIndex == keyBytes.length) {
                                        keyIndex = 0;
                                    }
                                    data[j] = (byte) (data[j] ^ keyBytes[keyIndex]);
                                    keyIndex = keyIndex + 1;
                                }
                            }
                        }
                        xorIndex = xorIndex + count;
                        output.write(data, 0, count);
                        total = total + count;

                        //update the bar here
                        publishProgress(total);
                    }
                    output.close();
                    return true;
                } catch (Exception e) {
                    // Only socket errors set a message; other read errors return false without
                    // one, which onPostExecute handles like a finished file.
                    if (e instanceof SocketException || e instanceof SocketTimeoutException) {
                        myErrorMessage = mySpErrorPrefix + "019 - Error :  Unable to Connect to the Server as there might be problem with the internet connection or the server may be down.";
                    }
                    output.close();
                    e.printStackTrace();
                } finally {
                    connection.disconnect();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // An IOException while connecting or opening the response, such as an error status
                // from the server, also sets a network message.
                myErrorMessage = mySpErrorPrefix + "020 - Error :  Unable to Connect to the Server as there might be problem with the internet connection or the server may be down.";
            }
            return false;
        }

        /**
         * Percent = (completed bytes + bytes of this file) * 100 / total bytes, capped at 100,
         * while the text is capped at 99.99. Example: 12 MB total, 10 MB done and 1 MB of this
         * file give 91.67%.
         */
        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
            long downloaded = values[0];
            myPercentValue = (myCompleteFileDownloadedBytes + downloaded) * 100f / myTotalBytesToDownload;
            if (myPercentValue > 100) {
                myPercentValue = 100;
            }
            myFileCountString = myDownloadingFileNo + "/" + myTotalFilesToDownload;
            if (myAlbumName.isEmpty()) {
                myTextViewCatalogDownloadPercent.setText("Downloading file:" + myFileName);
            } else {
                myTextViewCatalogDownloadPercent.setText("Downloading album:" + myAlbumName);
            }
            myProgressBarCatalogLineDownload.setProgress((int) myPercentValue);
            myEditTextCatalogPercent.setText(String.format(Locale.US, "%.2f%%.", !(myPercentValue >= 99.99) ? myPercentValue : 99.99));
            myTextViewCatalogDownloadNoFiles.setText(myFileCountString);
        }

        /**
         * On success any old final file is deleted and the temp file renamed over it. A failure
         * with a message, for any file but an .mp3, stops the queue and offers a retry. All other
         * cases mark the file by size and go on: Downloaded is "1" when the final file is at least
         * the listed size, else "0".
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                if (myLocalFile.exists()) {
                    myLocalFile.delete();
                }
                myTempFile.renameTo(myLocalFile);
                myIsLongRunningDownloadProcess = false;
            } else {
                if (!myErrorMessage.isEmpty()) {
                    if (!myLocalFile.getName().endsWith(".mp3")) {
                        myDownloadQueueArrayList.clear();
                        myIsDownloadOn = false;
                        myRelativeLayoutCatalogProgressBar.setVisibility(View.GONE);
                        callRetryDownloadDialog(AlbumNewMainActivity.this, myCompleteFileSdCardPath);
                        myIsLongRunningDownloadProcess = false;
                        return;
                    }
                }
            }
            try {
                if (myLocalFile.length() >= myFileSizeBytes) {
                    myDownloadStatus = "1";
                } else {
                    myDownloadStatus = "0";
                }
                writeCompleteFileToSdCard(myFileName, myDownloadStatus, myCompleteFileSdCardPath);
                // The finished head is removed before callQueueDownload looks at the next one, and
                // myIsDownloadOn is cleared before that call so it may start a task.
                if (myDownloadQueueArrayList != null && myDownloadQueueArrayList.size() > 0) {
                    myDownloadQueueArrayList.remove(0);
                } else {
                    myRelativeLayoutCatalogProgressBar.setVisibility(View.GONE);
                }
                myIsDownloadOn = false;
                myDownloadingFileNo++;
                myCompleteFileDownloadedBytes = myCompleteFileDownloadedBytes + myFileSizeBytes;
                callQueueDownload(myAlbumId);
            } catch (Exception e) {
                // Any error here abandons the queue and shows error 021.
                myDownloadQueueArrayList.clear();
                myIsDownloadOn = false;
                myRelativeLayoutCatalogProgressBar.setVisibility(View.GONE);
                myIsLongRunningDownloadProcess = false;
                CommonUtils.showAlertDialogWithFinishActivity(AlbumNewMainActivity.this, mySpErrorPrefix + "021 - Error : Unable to download album files, Please try again.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
            }
        }

        /**
         * A cancelled task does not reach onPostExecute, so the queue is not advanced; the .myTmp
         * file stays for a later resume.
         */
        @Override
        protected void onCancelled(Boolean result) {
            myRelativeLayoutCatalogProgressBar.setVisibility(View.GONE);
            myDownloadStatus = "0";
            myIsLongRunningDownloadProcess = false;
            super.onCancelled(result);
        }
    }


    /**
     * Result of LongRunningFetchAlbumService, which the upgrade chain starts with
     * isUpgreadFromOldV1 true. On success registration data is saved and selectDownloadTypeDialog
     * continues; in the upgrade case that merges the old data and starts the next album. On
     * failure outside the upgrade an alert is shown; inside it the album is recorded as failed and
     * the chain continues after one second.
     */
    @Override
    public void LongRunningFetchCatalogServiceComplete(boolean isSuccess, String name, String email, String mobile, String accessCode, boolean serviceException, String registrationMessage, String registrationState, String endDate, String theCompleteFileSdCardPath, String thePhotographerId, String theHttpBasePath, String theUpdateDate, String theStatus, String category, String keywords, JSONObject jsonObjectCompany, JSONObject jsonObjectPublisher, boolean isUpgreadFromOldV1, String catalogUrl) {
        boolean isUpgradeFailed = false;
        // Server text that says Catalog is shown as Album.
        if (registrationMessage.contains("Catalog")) {
            registrationMessage = registrationMessage.replace("Catalog", "Album");
        }

        if (!isSuccess) {
            // State "2" also stores the entered email and mobile, and its alert passes true where
            // the other states pass the success flag.
            if (registrationState.equals("2")) {
                CommonUtils.setSettingPreference(this, "reg_email", email);
                CommonUtils.setSettingPreference(this, "reg_mobile", mobile);
                if (!isUpgreadFromOldV1) {
                    CommonUtils.showAlertDialogWithFinishActivity(this, registrationMessage, CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT, null);
                } else {
                    isUpgradeFailed = true;
                }
            } else if (registrationState.equals("11")) {
                if (!isUpgreadFromOldV1) {
                    CommonUtils.showAlertDialogWithFinishActivity(this, registrationMessage, CommonUtils.AlertTitle, isSuccess, CommonUtils.NO_RESULT, null);
                } else {
                    isUpgradeFailed = true;
                }
            } else {
                if (!isUpgreadFromOldV1) {
                    CommonUtils.showAlertDialogWithFinishActivity(this, registrationMessage, CommonUtils.AlertTitle, isSuccess, CommonUtils.NO_RESULT, null);
                } else {
                    isUpgradeFailed = true;
                }
            }
        } else {
            CommonUtils.setSettingPreference(this, "registration", "" + isSuccess);
            CommonUtils.setSettingPreference(this, "reg_name", name);
            CommonUtils.setSettingPreference(this, "reg_email", email);
            CommonUtils.setSettingPreference(this, "reg_mobile", mobile);
            CommonUtils.setSettingPreference(this, "reg_expiry_date", endDate);
            if (!isUpgreadFromOldV1) {
                showAlbums(false, "");
            }
            // jsonObjectCompany and jsonObjectPublisher are turned into text here and parsed back
            // into objects by selectDownloadTypeDialog.
            selectDownloadTypeDialog(AlbumNewMainActivity.this, theCompleteFileSdCardPath, thePhotographerId, theHttpBasePath, theUpdateDate, theStatus, category, keywords, jsonObjectCompany.toString(), jsonObjectPublisher.toString(), isUpgreadFromOldV1, catalogUrl);
        }
        if (isUpgradeFailed) {
            myV1ToV2Error = true;
            // A separator goes before every failed code except at position 0.
            if (myOldArrayPosition > 0) {
                myV1ToV2ErrorAlbums.append(", ");
            }

            myV1ToV2ErrorAlbums.append(accessCode);

            // A message of just "false" is replaced by the 022 text.
            if (registrationMessage.equalsIgnoreCase("false")) {
                progressDlgUpgrade.setMessage(mySpErrorPrefix + "022 - Missing Album Information..");
            } else {
                progressDlgUpgrade.setMessage(registrationMessage);
            }


            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    upgradeV1ToV2SingleCatalog();
                }
            }, 1000);
        }
    }

    /**
     * Advances to the next old album and asks the fetch service for it; the result comes back in
     * LongRunningFetchCatalogServiceComplete, which leads here again. The message uses the
     * zero-based index, so the first of three shows "0 of 3". After the last album the dialog
     * closes, a summary alert shows, the index returns to -1 so a later run starts at the first
     * album, and the grid is rebuilt.
     */
    final void upgradeV1ToV2SingleCatalog() {

        myOldArrayPosition = myOldArrayPosition + 1;
        if (myOldArrayPosition < myArrayListOldAlbum.size()) {
            progressDlgUpgrade.setMessage("Please wait upgrading album..  ( " + myOldArrayPosition + " of " + myArrayListOldAlbum.size() + " ) ");
            new LongRunningFetchAlbumService(this, "", myProfileName, myProfileEmail, myProfileMobile, myProfileCity, myProfileCountry, myArrayListOldAlbum.get(myOldArrayPosition).accessCode, "ZD" + CommonUtils.PublisherId, "Album", false, true).execute();
        } else {
            progressDlgUpgrade.dismiss();
            if (myV1ToV2Error) {
                CommonUtils.showAlertDialogWithFinishActivity(this, mySpErrorPrefix + "023 - There were errors upgrading albums.\n" + myV1ToV2ErrorAlbums + "\n\nPlease try upgrading later.", "Upgrade", false, CommonUtils.NO_RESULT, null);
            } else {
                CommonUtils.showAlertDialogWithFinishActivity(this, mySpErrorPrefix + "024 -Please restart the app.", "Upgrade", false, CommonUtils.NO_RESULT, null);
            }
            myOldArrayPosition = -1;
            showAlbums(false, "");
        }
    }

    /**
     * Result of the update check. A non-empty list is kept, compared with the local albums to set
     * update badges, and the grid redrawn; an empty or null list marks the check as failed.
     */
    @Override
    public void LongRunningUpdateCatalogServiceComplete(ArrayList<UpdatedAlbumData> updateCatalogDataArrayList) {
        myUpdateCatalogDataArrayList = new ArrayList<>();
        if (updateCatalogDataArrayList != null && updateCatalogDataArrayList.size() > 0) {
            myIsUpdateServiceSuccess = true;
            myUpdateCatalogDataArrayList = updateCatalogDataArrayList;
            checkCatalogIsUpdatedOrNot();
            myAlbumAdapter.notifyDataSetChanged();
        } else {
            myIsUpdateServiceSuccess = false;
        }
    }

    /**
     * For each server entry, writes its album URL as Catalogurl into the first local album with
     * the same access code (case-sensitive) whose catalogUrl is empty. The file is read and
     * written as plain JSON.
     */
    private void addCatalogUrlToCompleteFile() {
        for (UpdatedAlbumData updatedAlbumData : myUpdateCatalogDataArrayList) {
            String strAlbumId = updatedAlbumData.mAccessCode;
            String strCatalogUrl = updatedAlbumData.mAlbumUrl;
            for (AlbumData albumListData : myArrayListAlbum) {
                String strAlbumIdMain = albumListData.accessCode;
                String strCatalogUrlfromFileUrl = albumListData.catalogUrl;
                if (strAlbumIdMain.equals(strAlbumId) && strCatalogUrlfromFileUrl.isEmpty()) {
                    String completeFileContent = "";
                    JSONObject jsonObject = null;
                    String completeFileSdCardPath = albumListData.completeFilePath;
                    completeFileContent = CommonUtils.readFile(completeFileSdCardPath);
                    try {
                        jsonObject = new JSONObject(completeFileContent);
                        CommonUtils.putStringToJson(jsonObject, "Catalogurl", strCatalogUrl);
                        CommonUtils.writeFileToSDCard(jsonObject.toString(), completeFileSdCardPath);
                        break;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Flags each local album whose stored UpdatedOn is earlier than the server's date for it,
     * clears the flag otherwise, and copies the server status. Dates are tried as yyyy-MM-dd
     * HH:mm:ss, then as MM/dd/yyyy hh:mm:ss aa; if both fail the value stays at the current time,
     * set before parsing.
     */
    private void checkCatalogIsUpdatedOrNot() {
        if (myUpdateCatalogDataArrayList != null && myUpdateCatalogDataArrayList.size() > 0) {
            myIsUpdateServiceSuccess = true;
            Date serviceDate = null, rowUpdateDate = null;
            for (int indexUpdateCatalog = 0; indexUpdateCatalog < myUpdateCatalogDataArrayList.size(); indexUpdateCatalog++) {
                String strServiceAlbumUpdateDate = myUpdateCatalogDataArrayList.get(indexUpdateCatalog).mUpdateDate;
                String strServiceAlbumId = myUpdateCatalogDataArrayList.get(indexUpdateCatalog).mAccessCode;
                if (strServiceAlbumUpdateDate != null && !strServiceAlbumUpdateDate.isEmpty()) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    serviceDate = new Date();
                    try {
                        serviceDate = formatter.parse(strServiceAlbumUpdateDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", Locale.US);
                        try {
                            serviceDate = formatter.parse(strServiceAlbumUpdateDate);
                        } catch (ParseException e1) {
                            e.printStackTrace();
                        }
                    }
                }
                for (int indexAlbumList = 0; indexAlbumList < myArrayListAlbum.size(); indexAlbumList++) {
                    String strAlbumUpdateDateFromFile = myArrayListAlbum.get(indexAlbumList).updateDate;
                    String strAlbumIdFromFile = myArrayListAlbum.get(indexAlbumList).accessCode;
                    if (strAlbumUpdateDateFromFile != null && !strAlbumUpdateDateFromFile.isEmpty()) {
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        rowUpdateDate = new Date();
                        try {
                            rowUpdateDate = formatter.parse(strAlbumUpdateDateFromFile);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", Locale.US);
                            try {
                                rowUpdateDate = formatter.parse(strAlbumUpdateDateFromFile);
                            } catch (ParseException e1) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Access codes match ignoring case; only the first matching album is updated
                    // for each server entry.
                    if (strServiceAlbumId.equalsIgnoreCase(strAlbumIdFromFile)) {
                        if (rowUpdateDate != null && serviceDate != null) {
                            AlbumData ad = myArrayListAlbum.get(indexAlbumList);
                            if (rowUpdateDate.compareTo(serviceDate) < 0) {
                                ad.setShowUpdateCatalog(true);
                                ad.status = myUpdateCatalogDataArrayList.get(indexUpdateCatalog).mStatus;
                            } else {
                                ad.setShowUpdateCatalog(false);
                                ad.status = myUpdateCatalogDataArrayList.get(indexUpdateCatalog).mStatus;
                            }
                        }
                        break;
                    }
                }
            }

        } else {
            myIsUpdateServiceSuccess = false;
        }
    }

    /**
     * CommonUtils.closeOnCrashApp is applied again on every return to the activity, as in
     * onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.closeOnCrashApp(this);
    }

    /**
     * A running file task is cancelled and the queue cleared; the partial temp file remains for a
     * later retry.
     */
    @Override
    protected void onDestroy() {
        if (myIsLongRunningDownloadProcess) {
            myLongRunningDownloadAsyncTask.cancel(true);
            myDownloadQueueArrayList.clear();
            myIsDownloadOn = false;
            myRelativeLayoutCatalogProgressBar.setVisibility(View.GONE);
        }
        super.onDestroy();

    }

    /**
     * Back cancels a running download first while the explore grid is hidden; otherwise from the
     * album grid it moves the task to the background instead of finishing, and from explore it
     * returns to the grid when enabled. The update flag is then recomputed from the stored update
     * list.
     */
    @Override
    public void onBackPressed() {
        if (myIsLongRunningDownloadProcess && myGridViewContentExploreMain.getVisibility() == View.GONE) {
            myLongRunningDownloadAsyncTask.cancel(true);
            myDownloadQueueArrayList.clear();
            myRelativeLayoutCatalogProgressBar.setVisibility(View.GONE);
            myIsDownloadOn = false;
        } else if (myGridViewContentCatalogMain.getVisibility() == View.VISIBLE) {
            moveTaskToBack(true);
        } else if (myIsHomeButtonEnabled) {
            myIsHomeButtonEnabled = false;
            myGridViewContentExploreMain.setVisibility(View.GONE);
            myRelativeLayoutExploreFilter.setVisibility(View.GONE);
            myGridViewContentCatalogMain.setVisibility(View.VISIBLE);
            myFrameLayoutContainer.setVisibility(View.VISIBLE);
        }
        myIsUpdateServiceSuccess = myUpdateCatalogDataArrayList != null && myUpdateCatalogDataArrayList.size() > 0;
    }

    /**
     * Result of the registration service started by callDownloadCatalog. Success saves the
     * registration data, rebuilds the grid and continues to the download type dialog with empty
     * category and keywords and "{}" for company and publisher. Failure shows the server message;
     * state "2" also stores the entered email and mobile.
     */
    @Override
    public void LongRunningRegistrationServiceComplete(boolean isSuccess, String name, String email, String mobile, String accessCode, boolean serviceException, String registrationMessage, String registrationState, String endDate, String theCompleteFileSdCardPath, String thePhotographerId, String theHttpBasePath, String theUpdateDate, String theStatus) {
        if (registrationMessage.contains("Catalog")) {
            registrationMessage = registrationMessage.replace("Catalog", "Album");
        }
        if (isSuccess) {
            CommonUtils.setSettingPreference(this, "registration", "" + isSuccess);
            CommonUtils.setSettingPreference(this, "reg_name", name);
            CommonUtils.setSettingPreference(this, "reg_email", email);
            CommonUtils.setSettingPreference(this, "reg_mobile", mobile);
            CommonUtils.setSettingPreference(this, "reg_expiry_date", endDate);
            showAlbums(false, "");
            selectDownloadTypeDialog(AlbumNewMainActivity.this, theCompleteFileSdCardPath, thePhotographerId, theHttpBasePath, theUpdateDate, theStatus, "", "", "{}", "{}", false, "");
        } else {
            if (registrationState.equals("2")) {
                CommonUtils.setSettingPreference(this, "reg_email", email);
                CommonUtils.setSettingPreference(this, "reg_mobile", mobile);
                CommonUtils.showAlertDialogWithFinishActivity(this, registrationMessage, CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT, null);
            } else if (registrationState.equals("11")) {
                CommonUtils.showAlertDialogWithFinishActivity(this, registrationMessage, CommonUtils.AlertTitle, isSuccess, CommonUtils.NO_RESULT, null);
            } else {
                CommonUtils.showAlertDialogWithFinishActivity(this, registrationMessage, CommonUtils.AlertTitle, isSuccess, CommonUtils.NO_RESULT, null);
            }
        }
    }
}
