/*
 * Shows one downloaded album: its title, code, photographer or company profile, a preview image
 * and a bottom row of buttons, and routes each action to the screen or share flow that handles it.
 * onCreate must run in order: initializeAllControls reads the album passed in the intent,
 * getRequiredDataFromCompleteFile parses the album's JSON into fields, the photographer panel is
 * filled, an update check may start, and the button fragment is attached. The numeric Status value
 * drives most gating: an odd value dims the view and slideshow buttons and blocks them with a
 * toast, and an even value enables them. Results of the viewer, player, details and URL screens
 * come back through onActivityResult, which either chains into the next screen or passes
 * AutoCloseApp, update or album-id results up to the caller and finishes. Share work that is slow
 * (PDF page rendering, QR generation, zipping the album) runs off the main thread and reports back
 * through the two Handler fields or the LongRunningZip AsyncTask.
 */
package com.cx.albumxpressprolib;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives the bottom fragment's five button callbacks and the completion callback of the
 * album update service, besides plain view clicks.
 */
public class AlbumDetailsActivity extends AppCompatActivity implements ButtonsFragment.FragmentButtonClickHandler
, LongRunningUpdateAlbumService.LongRunningUpdateCatalogServiceHandler,View.OnClickListener {

	/**
	 * The album passed in under the "album_data" extra; later replaced by the first entry of
	 * myArrayListAlbum when the update check compares dates, which is the same object added in
	 * updateCatalog.
	 */
	private AlbumData myAlbumData;
	/**
	 * Holds only this screen's album, added once in updateCatalog; index 0 is read by the
	 * update-button and date-comparison code, so those methods rely on updateCatalog having run
	 * first.
	 */
	private ArrayList<AlbumData> myArrayListAlbum = null;
	private Animation myAnimation;
	/**
	 * Server response of the update check; reset to an empty list at the start of every completion
	 * callback before being replaced by a non-empty response.
	 */
	private ArrayList<UpdatedAlbumData> myUpdateCatalogDataArrayList = null;
	private ImageView myImageViewAlbumDetailsPhotographer;
	private ImageView myImageViewShareHeader,myImageViewdisplayQrCodePreview;
	private LinearLayout myLinearLayoutPhotographerAndOrder;
	private RelativeLayout myRelativeLayoutAlbumDetailsContent;
	private FrameLayout myFrameLayoutContainer;
	private TextView myTextViewAlbumDetailsUpdate;
	private TextView myTextViewAlbumDetailsTitle;
	private TextView myTextViewAlbumDetailsAlbumId;
	private TextView myTextViewAlbumDetailsPhotographyBy;
	private TextView myTextViewAlbumDetailsPleaseWait;
	private TextView myTextViewAlbumDetailsPhotographerName;
	private TextView myTextViewAlbumDetailsCompanyName;
	private TextView myTextViewCatalogName;
	private TextView myTextViewCatalogAboutUs;
	private TextView myTextViewCatalogCode;
	private Button myButtonAlbumDetailOrder;
	/**
	 * Page images for the page-share screen; written by the background thread in callPageShare and
	 * read by imageHandler after that thread posts its message.
	 */
	private ArrayList<ImageData> myImageDataArrayList = null;
	/**
	 * Parsed album JSON read from the complete file; stays null if the file could not be parsed,
	 * in which case an alert closes the screen.
	 */
	private JSONObject myCompleteFilesJsonObject;
	private String myPhotographerId = "";
	private String myPhotographerPhone = "";
	private String myAlbumName = "";
	private String myAlbumId = "";
	private String myPhotographerName = "";
	private String myCatalogUrl = "";
	private String myDownloadType = "";
	private String myContentType = "";
	private String myRegistration = "";
	private String myProfileName = "";
	private String myProfileCity = "";
	private String myProfileCountry = "";
	/**
	 * Last known non-empty album status as a decimal string; its parity decides whether view and
	 * slideshow are allowed (even) or blocked (odd).
	 */
	private String myStatus;
	private String myProfileEmail;
	private String myProfileMobile;
	private String myGetFragmentString;
	/**
	 * Staging folder where the album and photographer folders are copied before being zipped for
	 * sharing.
	 */
	private String mySendAlbumZipFolderPath = CommonUtils.SDCardBasePath + "/SendAlbumZip";
	/**
	 * Prefixed to every error number shown to the user, so for example "2" + "001" is shown as
	 * "2001".
	 */
	private String mySpErrorPrefix = "2";

	private File mySendAlbumZipFile = new File(mySendAlbumZipFolderPath);
	private int myCurrentOrientation = -1;

	/**
	 * Chosen share option: 1 web link, 2 app link, 3 packaged album, 4 PDF or page share, 5 QR
	 * code; the share dialog resets it to 5 each time it opens.
	 */
	private int mySelectedShareType = 1;
	private boolean myIsSlideShowOn = false;
	private boolean myIsUpdateServiceSucccess = false;
	private boolean myIsQrCodePreviewShown = false;
	/**
	 * Passed to every ImageData built from page images and to the page-share screen; set true only
	 * on the PDF share option and false on the slideshow button.
	 */
	private boolean myIsGenerateDirectPdf = false;
	/**
	 * True while the album status is odd; the fragment's view and slideshow callbacks then show a
	 * toast and do nothing.
	 */
	private boolean myIsWaitForExpired = false;
	/**
	 * Chooses the Company object over the Publisher object in displayCompanyOrPublisherData; it is
	 * not changed anywhere in this class.
	 */
	private boolean myShowCompany = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_details);
		// The two CommonUtils calls run before any view or file work; closeOnCrashApp is called
		// again in onResume on every return to this screen.
		CommonUtils.setCommonVariables(this);
		CommonUtils.closeOnCrashApp(this);

		// Both extras may be absent; myContentType then keeps its empty default and the update
		// check is skipped because myIsUpdateServiceSucccess stays false.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			myIsUpdateServiceSucccess = extras.getBoolean("update_successful");
			myContentType = extras.getString("content_type");
		}

		// Order matters: the views and myAlbumData must exist before the complete file is read,
		// the photographer id read from that file is needed by displayPhotographerData, and
		// setFragment reads the status that the file supplied.
		initializeAllControls();
		getRequiredDataFromCompleteFile();
		displayPhotographerData();
        setListenerToAllControls();
        updateCatalog();
		setFragment(savedInstanceState);
	}

	/**
	 * Fills the catalog name, code and about text from the album JSON and either its Company or
	 * Publisher object, then picks the profile photo. If the cached photo file is missing it
	 * starts a download into the album folder and meanwhile loads the remote URL directly; an
	 * empty URL falls back to the photographer panel. A JSONException leaves the strings empty and
	 * the profile object possibly null, so the photo URL stays empty too.
	 */
	private void displayCompanyOrPublisherData(){
		String albumName = "",myAboutUs="",albumId="",myCompanyPhotourl="";
		JSONObject myCompletePublisherOrCompanyJsonObject = null;
		try {
			albumName = CommonUtils.getStringFromJson(myCompleteFilesJsonObject, "AlbumName", "");
			albumId = CommonUtils.getStringFromJson(myCompleteFilesJsonObject,"AlbumId","");
			if(myShowCompany){
				myCompletePublisherOrCompanyJsonObject = myCompleteFilesJsonObject.getJSONObject("Company");
			}else{
				myCompletePublisherOrCompanyJsonObject = myCompleteFilesJsonObject.getJSONObject("Publisher");
			}
			myAboutUs = CommonUtils.getStringFromJson(myCompletePublisherOrCompanyJsonObject, "ProfileNote", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		myTextViewCatalogName.setText(albumName);
		myTextViewCatalogCode.setText(albumId);
		myTextViewCatalogAboutUs.setText(myAboutUs);
		String mainFolderPathAlbum = CommonUtils.SDCardBasePath + "/Album/" + myAlbumId;
		// A missing Company or Publisher object throws before this point, leaving the object null;
		// the null check keeps the photo URL lookup from failing as well.
		if(myCompletePublisherOrCompanyJsonObject != null){
			myCompanyPhotourl = CommonUtils.getStringFromJson(myCompletePublisherOrCompanyJsonObject,"PhotoURL","");
		}
		String myLocalPhotoUrl = "";
		if(myShowCompany){
			myLocalPhotoUrl = mainFolderPathAlbum +"/CompanyPhoto.dgpng";
		}else{
			myLocalPhotoUrl = mainFolderPathAlbum +"/PublisherPhoto.dgpng";
		}
		File myFileLocalCompanyPhotoUrl = new File(myLocalPhotoUrl);
		// The cached file name depends on myShowCompany, while the download below is always
		// written to CompanyPhoto.dgpng.
		if(!myFileLocalCompanyPhotoUrl.exists()){
			CommonUtils.downloadFile(this, myCompanyPhotourl, mainFolderPathAlbum+"/CompanyPhoto.dgpng");
			if(!myCompanyPhotourl.isEmpty()){
				CommonUtils.loadImageWithGlide(this,myImageViewAlbumDetailsPhotographer,myCompanyPhotourl);
			}else{
				displayPhotographerData();
			}
		}else{
			CommonUtils.loadImageWithGlide(this,myImageViewAlbumDetailsPhotographer,myLocalPhotoUrl);
		}

	}

	/**
	 * Puts this album into the single-item list that the update service takes, keeps its catalog
	 * URL, and only when the launcher reported a successful update and the device is online starts
	 * LongRunningUpdateAlbumService with the user's profile details. In every other case the
	 * update button is set at once from the stored status; otherwise that happens in
	 * LongRunningUpdateCatalogServiceComplete.
	 */
	private void updateCatalog() {

		myArrayListAlbum.add(myAlbumData);
		myCatalogUrl = myArrayListAlbum.get(0).catalogUrl;
		if (myIsUpdateServiceSucccess) {

			// When the flag is set but there is no network, neither the service nor
			// setVisibilityOfUpdateButton runs, so the update label keeps its layout visibility.
			boolean myIsNetworkConnected = CommonUtils.isConnected(this);
			if (myIsNetworkConnected) {
				SettingPreferenceInfo myPref = CommonUtils.getPropertiesSettingPreference(this);
				myRegistration = myPref.getmRegistration();
				myProfileName = myPref.getmProfileName();
				myProfileEmail = myPref.getmProfileEMail();
				myProfileMobile = myPref.getmProfileMobile();
				myProfileCity = myPref.getmProfileCity();
				myProfileCountry = myPref.getmProfileCountry();
				new LongRunningUpdateAlbumService(this,myArrayListAlbum,myProfileName,myProfileEmail,myProfileMobile,myProfileCity,
						myProfileCountry).execute();
			}

		} else {
			setVisibilityOfUpdateButton();
		}

	}

	/**
	 * Reads the album's complete file, decrypting it when the path ends in ".xcomplete" and
	 * reading plain text otherwise, parses it, and copies the name, id, photographer id, download
	 * option, status and profile title into fields and header views. A parse failure shows error
	 * 001 through an alert that finishes the activity and skips the rest.
	 */
	private void getRequiredDataFromCompleteFile() {
		String mData = "";
		String completeFilePath = myAlbumData.completeFilePath;
		if (completeFilePath.endsWith(".xcomplete")) {
			mData = CommonUtils.getDecryptData(completeFilePath);
		} else {
			mData = CommonUtils.readFile(completeFilePath);
		}
		try {
			myCompleteFilesJsonObject = new JSONObject(mData);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if(myCompleteFilesJsonObject == null) {
			CommonUtils.showAlertDialogWithFinishActivity(this,mySpErrorPrefix + "001 - Error : Due to unexpected reason, unable to load app files, Please try again.",
					CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT, null);
			return;
		}

		String albumName =  myAlbumName = CommonUtils.getStringFromJson(myCompleteFilesJsonObject,"AlbumName","");
		myTextViewAlbumDetailsTitle.setText(albumName);
		myPhotographerId = CommonUtils.getStringFromJson(myCompleteFilesJsonObject,"PhotographerId","");
		String albumId = myAlbumId =  CommonUtils.getStringFromJson(myCompleteFilesJsonObject,"AlbumId","");
		myTextViewAlbumDetailsAlbumId.setText(albumId);
		String profileTitle = CommonUtils.getStringFromJson(myCompleteFilesJsonObject,"ProfileTitle","");
		myDownloadType = CommonUtils.getStringFromJson(myCompleteFilesJsonObject,"DownloadOption","");
		String status = CommonUtils.getStringFromJson(myCompleteFilesJsonObject,"Status","");
		// Status is kept only when it has real content; an empty value or the literal text "null"
		// leaves myStatus as it was, which is null on first creation.
		if (status != null && !status.equals("null") && !status.equals("")) {
			myStatus = status;
		}
		// An empty ProfileTitle falls back to the text_photography_by string resource.
		if(profileTitle == null || profileTitle.isEmpty()){
			myTextViewAlbumDetailsPhotographyBy.setText(getResources().getString(R.string.text_photography_by));
		}else {
			myTextViewAlbumDetailsPhotographyBy.setText(profileTitle);
		}
	}

	/**
	 * Sizes the fragment container to CommonUtils.cuBottomViewHeight and, on first creation only,
	 * adds a ButtonsFragment built from the AlbumDetailsFragmentJson.json asset. The asset text is
	 * kept in myGetFragmentString so the fragment can be rebuilt when the update check finishes.
	 */
	private void setFragment(Bundle savedInstanceState){
		FrameLayout frame = (FrameLayout) findViewById(R.id.frameLayoutContainer);
		ViewGroup.LayoutParams params = frame.getLayoutParams();
		params.height = CommonUtils.cuBottomViewHeight;
		frame.setLayoutParams(params);
		// After recreation the fragment manager restores the existing fragment, so adding another
		// here would stack a second one; the wait flag is also only derived on first creation.
		if (savedInstanceState == null) {
			myGetFragmentString = CommonUtils.readFileFromAssets("AlbumDetailsFragmentJson.json", this);
			ButtonsFragment firstFragment = new ButtonsFragment();
			Bundle bundle = new Bundle();
			bundle.putString("fragmentString",myGetFragmentString);
			firstFragment.setArguments(bundle);
			getFragmentManager().beginTransaction().add(R.id.frameLayoutContainer, firstFragment).commit();
			if (myStatus != null && !myStatus.equals("null") && !myStatus.equals("")) {
				// Parity check: a status of "3" gives 3 % 2 = 1 and blocks viewing, while "4"
				// gives 0 and allows it. A non-numeric status makes parseInt throw.
				int myStatusOfAlbum = Integer.parseInt(myStatus);
				if (myStatusOfAlbum % 2 == 0) {
					myIsWaitForExpired = false;
				} else {
					myIsWaitForExpired = true;
				}
			} else {
				myIsWaitForExpired = false;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// While the QR preview fills the screen, Back restores the normal panels and clears the
		// preview bitmap instead of leaving the activity.
		if (myIsQrCodePreviewShown) {
			myLinearLayoutPhotographerAndOrder.setVisibility(View.VISIBLE);
			myRelativeLayoutAlbumDetailsContent.setVisibility(View.VISIBLE);
			myFrameLayoutContainer.setVisibility(View.VISIBLE);
			myImageViewShareHeader.setVisibility(View.INVISIBLE);
			myImageViewdisplayQrCodePreview.setVisibility(View.GONE);
			myImageViewdisplayQrCodePreview.setImageBitmap(null);
			myIsQrCodePreviewShown = false;
		}else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View theView) {

		if (theView.getId() == R.id.buttonAlbumDetailsBack) {
			onBackPressed();
		} else if (theView.getId() == R.id.imageViewAlbumDetailsKnowMore || theView.getId() == R.id.relativeLayoutAlbumDetailsPhotographer
				|| theView.getId() == R.id.textViewAlbumDetailsPhotographerName || theView.getId() == R.id.imageViewAlbumDetailsPhotographer) {
			callPhotographerDetails();
		}else if (theView.getId() == R.id.buttonAlbumDetailsView) {
			// With DownloadOption "01" the album is opened through the catalog URL screen; any
			// other value opens the downloaded content locally.
			if (myDownloadType.equals("01")) {
				openCatalogUrl();
			} else {
				viewClick(false);
			}
		}else if (theView.getId() == R.id.imageButtonAlbumDetailsShare) {
		} else if (theView.getId() == R.id.imageButtonAlbumDetailsCall) {
			// callPhotographer returns false when either phone permission is missing, and only
			// then is the permission request flow started.
			if (!callPhotographer()) {
				askMarshmallowPermissions();
			}
		} else if (theView.getId() == R.id.imageButtonAlbumDetailsWhatsApp) {
			Intent intent = new Intent();
			// Targets the WhatsApp package directly; startActivity throws
			// ActivityNotFoundException if that app is not installed.
			intent.setPackage("com.whatsapp");
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.");
			intent.setType("text/plain");
			startActivity(intent);

		} else if (theView.getId() == R.id.imageViewAlbumDetailsPreview) {
			if (myDownloadType.equals("01")) {
				openCatalogUrl();
			} else {
				viewClick(true);
			}
		} else if (theView.getId() == R.id.buttonAlbumDetailOrder) {
			Intent orderIntent = new Intent(this, OrderActivity.class);
			orderIntent.putExtra("album_name", myAlbumName);
			orderIntent.putExtra("album_data",myAlbumData);
			orderIntent.putExtra("AlbumId", myAlbumId);
			orderIntent.putExtra("photographerId", myPhotographerId);
			startActivity(orderIntent);
		} else if (theView.getId() == R.id.textViewAlbumDetailsUpdate) {
			callUpdateCatalogDialog(this);
		} else if (theView.getId() == R.id.imageViewShareHeader) {
			shareQrCode();

		}
	}

	/**
	 * Collects each missing phone permission into permissionsList; a permission that is missing
	 * and for which shouldShowRequestPermissionRationale is false also gets a readable label. If
	 * any label exists, a dialog listing them must be confirmed before the system request;
	 * otherwise the request is made directly. For example a CALL_PHONE that was never asked gives
	 * the message "You need to grant access to Manage phone calls". Nothing happens when both
	 * permissions are already granted.
	 */
	private void askMarshmallowPermissions() {
		String permission = "";
		List<String> permissionsNeeded = new ArrayList<String>();
		final List<String> permissionsList = new ArrayList<String>();

		permission = android.Manifest.permission.READ_PHONE_STATE;
		if (!addPermission(permissionsList, permission)) {
			permissionsNeeded.add("Get Phone Status");
		}

		permission = android.Manifest.permission.CALL_PHONE;
		if (!addPermission(permissionsList, permission)) {
			permissionsNeeded.add("Manage phone calls");
		}

		if (permissionsList.size() > 0) {
			if (permissionsNeeded.size() > 0) {
				// Need Rationale
				String message = "You need to grant access to " + permissionsNeeded.get(0);
				for (int i = 1; i < permissionsNeeded.size(); i++)
					message = message + ", " + permissionsNeeded.get(i);
				showMessageOKCancel(message, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The request code routes the answer to onRequestPermissionsResult, which
						// retries the call.
						ActivityCompat.requestPermissions(AlbumDetailsActivity.this, permissionsList.toArray(new String[permissionsList.size()]),
								CommonUtils.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
					}
				});
				return;
			}
			ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]),CommonUtils.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
		}
	}

	/**
	 * Starts an ACTION_CALL to the photographer's mobile only when both CALL_PHONE and
	 * READ_PHONE_STATE are granted; the phone number comes from displayPhotographerData and is
	 * empty if the photographer file could not be read.
	 */
	private Boolean callPhotographer() {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			Intent dialIntent = new Intent(Intent.ACTION_CALL);
			dialIntent.setData(Uri.parse("tel:" + myPhotographerPhone));
			startActivity(dialIntent);
			return true;
		}
		return false;
	}

	/**
	 * Adds the permission to the list when it is not granted; returns false only when it is not
	 * granted and no rationale should be shown, and true in all other cases, including when it is
	 * already granted.
	 */
	private boolean addPermission(List<String> permissionsList, String permission) {
		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
			// Check for Rationale Option
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
				return false;
		}
		return true;
	}

	/**
	 * Shows a non-cancelable OK/Cancel dialog; Cancel shows an alert through
	 * showAlertDialogWithFinishActivity that asks the user to restart and allow permissions.
	 */
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", okListener).setCancelable(false)
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CommonUtils.showAlertDialogWithFinishActivity(AlbumDetailsActivity.this, "Please grant all required permissions to continue running the app. Please restart the app and allow permissions.",
								CommonUtils.AlertTitle, true , CommonUtils.NO_RESULT, null);
					}
				}).create().show();

	}

	/**
	 * Registers this activity as click listener for every control that onClick handles; the order
	 * button, update label and share header use the fields set in initializeAllControls, so this
	 * must run after it.
	 */
	private void setListenerToAllControls() {
			findViewById(R.id.buttonAlbumDetailsBack).setOnClickListener(this);
			findViewById(R.id.imageViewAlbumDetailsKnowMore).setOnClickListener(this);
			findViewById(R.id.imageViewAlbumDetailsPhotographer).setOnClickListener(this);
			findViewById(R.id.textViewAlbumDetailsPhotographerName).setOnClickListener(this);
			findViewById(R.id.buttonAlbumDetailsView).setOnClickListener(this);
			findViewById(R.id.imageButtonAlbumDetailsShare).setOnClickListener(this);
			findViewById(R.id.imageButtonAlbumDetailsCall).setOnClickListener(this);
			findViewById(R.id.imageButtonAlbumDetailsWhatsApp).setOnClickListener(this);
			findViewById(R.id.imageViewAlbumDetailsPreview).setOnClickListener(this);
			findViewById(R.id.relativeLayoutAlbumDetailsPhotographer).setOnClickListener(this);
			myButtonAlbumDetailOrder.setOnClickListener(this);
			myTextViewAlbumDetailsUpdate.setOnClickListener(this);
			myImageViewShareHeader.setOnClickListener(this);
	}

	/**
	 * Reads the album from the intent, looks up all views, builds the blinking animation for the
	 * update label and loads the preview image. Every later step uses myAlbumData, so a missing
	 * "album_data" extra fails here at the completeFilePath access.
	 */
	private void initializeAllControls() {
		myAlbumData = (AlbumData) getIntent().getSerializableExtra("album_data");
		myArrayListAlbum = new ArrayList<>();
		Window window = getWindow();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.setStatusBarColor(getResources().getColor(R.color.activity_theme_color));
		}
		myTextViewAlbumDetailsTitle = (TextView) findViewById(R.id.textViewAlbumDetailsTitle);
		myTextViewAlbumDetailsAlbumId = (TextView) findViewById(R.id.textViewAlbumDetailsId);
		myImageViewAlbumDetailsPhotographer = (ImageView) findViewById(R.id.imageViewAlbumDetailsPhotographer);
		myTextViewAlbumDetailsPhotographerName = (TextView) findViewById(R.id.textViewAlbumDetailsPhotographerName);
		myTextViewAlbumDetailsCompanyName = (TextView) findViewById(R.id.textViewAlbumDetailsCompanyName);
		myTextViewAlbumDetailsPleaseWait = (TextView) findViewById(R.id.textViewAlbumDetailsPleaseWait);
		myTextViewAlbumDetailsPhotographyBy = (TextView) findViewById(R.id.textViewAlbumDetailsPhotographyBy);
		myButtonAlbumDetailOrder = (Button) findViewById(R.id.buttonAlbumDetailOrder);
		myTextViewAlbumDetailsUpdate = (TextView) findViewById(R.id.textViewAlbumDetailsUpdate);
		ImageView imageViewAlbumDetailsPreview = (ImageView) findViewById(R.id.imageViewAlbumDetailsPreview);
		myImageViewShareHeader = (ImageView)findViewById(R.id.imageViewShareHeader);
		myImageViewdisplayQrCodePreview = (ImageView)findViewById(R.id.imageViewdisplayQrCodePreview);
		myLinearLayoutPhotographerAndOrder = (LinearLayout) findViewById(R.id.linearLayoutPhotographerAndOrder);
		myRelativeLayoutAlbumDetailsContent = (RelativeLayout) findViewById(R.id.relativeLayoutAlbumDetailsContent);
		myFrameLayoutContainer = (FrameLayout) findViewById(R.id.frameLayoutContainer);
		myTextViewCatalogName = (TextView) findViewById(R.id.textViewCatalogName);
		myTextViewCatalogCode= (TextView) findViewById(R.id.textViewCatalogCode);
		myTextViewCatalogAboutUs = (TextView) findViewById(R.id.textViewCatalogAboutUs);
		// Fades from opaque to transparent in 300 ms, then reverses and repeats forever, so the
		// update label blinks with a 600 ms full cycle.
		myAnimation = new AlphaAnimation(1.0f, 0.0f);
		myAnimation.setDuration(300);
		myAnimation.setInterpolator(new LinearInterpolator());
		myAnimation.setRepeatCount(Animation.INFINITE);
		myAnimation.setRepeatMode(Animation.REVERSE);
		// The preview image path is derived from the folder that holds the complete file, not from
		// the file itself.
		File f = new File(myAlbumData.completeFilePath);
		String mainFolderPath = f.getParent();
		String lastPageImagePath = CommonUtils.getImageUrl(mainFolderPath);
		CommonUtils.loadImageWithGlide(this,imageViewAlbumDetailsPreview,lastPageImagePath);

	}

	/**
	 * Confirms an album update. Yes returns RESULT_OK with "update_album" set to the album id and
	 * "download_update_album" true, then closes this screen so the caller can download the new
	 * version; No only closes the dialog.
	 */
	private void callUpdateCatalogDialog(Context context) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_update_catalog);
		final Button buttonDialogYes = (Button) dialog.findViewById(R.id.buttonDialogYes);
		final Button buttonDialogNo = (Button) dialog.findViewById(R.id.buttonDialogNo);

		buttonDialogYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				Intent mIntent = new Intent();
				mIntent.putExtra("update_album",myAlbumId);
				mIntent.putExtra("download_update_album",true);
				setResult(RESULT_OK, mIntent);
				finish();
			}
		});

		buttonDialogNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.show();

	}

	@Override
	protected void onResume() {
		super.onResume();
		CommonUtils.closeOnCrashApp(this);
	}

	/**
	 * Sends the whole album JSON as a string so the details screen can read the profiles itself;
	 * the result comes back with PHOTOGRAPHER_DETAILS_ACTIVITY_REQUEST_CODE.
	 */
	private void callPhotographerDetails() {
		// myCompleteFilesJsonObject must be non-null here; a parsed object always serialises to at
		// least "{}", so the isEmpty check only stops an empty string.
		String fullPublisherProfiles = myCompleteFilesJsonObject.toString();
		if(!fullPublisherProfiles.isEmpty()) {
			Intent intent = new Intent(this, PhotographerDetailsActivity.class);
			intent.putExtra("photographerId", myPhotographerId);
			intent.putExtra("completeV2JsonString", fullPublisherProfiles);
			intent.putExtra("AlbumId", myAlbumId);
			startActivityForResult(intent, CommonUtils.PHOTOGRAPHER_DETAILS_ACTIVITY_REQUEST_CODE);
		}
	}

	/**
	 * Copies the album preview to Temp/share.png and shares that copy with the message; if the
	 * copy throws IOException the original preview path is shared instead.
	 */
	private void shareClick(String orgMessage) {
		String sharedImagePath = myAlbumData.albumPreview;

		try {
			String sharePngPath = CommonUtils.SDCardBasePath + "/Temp/share.png";
			CommonUtils.copyDirectoryOrFile(new File(myAlbumData.albumPreview),new File(sharePngPath));
			sharedImagePath = sharePngPath;
		} catch (IOException e) {
			e.printStackTrace();
		}
		CommonUtils.shareDefaultAndroid(this, CommonUtils.getUriFromFile(this,new File(sharedImagePath))
				, orgMessage);
	}

	/**
	 * Opens the album content by its content type. PDF albums open the first ".pdf" file in the
	 * album folder and do nothing if there is none. "ecom" albums and all other types need
	 * Data.json in that folder, rewrite videos.json, then start DisplayEComActivity with the
	 * orientation read from Data.json or DisplayActivity fixed to landscape. A missing Data.json
	 * gives error 003 and a failed videos.json write gives error 002, both through finishing
	 * alerts.
	 */
	private void viewClick(boolean isSlideShowOn) {
		File f = new File(myAlbumData.completeFilePath);
		String mainFolderPath = f.getParent();
		// myContentType must be non-null here; it is "" when the intent had no extras.
		if (myContentType.equalsIgnoreCase("PDF")) {
			ArrayList<String> fileListListPDF = CommonUtils.listFilesFromSDCardWithFileFilter(mainFolderPath,".pdf",false);
			if (fileListListPDF != null && fileListListPDF.size() > 0) {
				Intent intent = new Intent(AlbumDetailsActivity.this, DisplayContentWithPdf.class);
				intent.putExtra("PdfFilePath", mainFolderPath + "/" + fileListListPDF.get(0));
				startActivity(intent);
			}
		}else if(myContentType.equalsIgnoreCase("ecom")){
			File myFile = new File(mainFolderPath+"/Data.json");
			if(myFile.exists()){
				String orientationType = this.readOrientationType(myFile);
				boolean status = writeExistingVideoJsonFile(mainFolderPath);
				if(status){
					Intent intent = new Intent(AlbumDetailsActivity.this, DisplayEComActivity.class);
					intent.putExtra("album_data",myAlbumData);
					intent.putExtra("slide_show_on", isSlideShowOn);
					// Empty PageNo and VideoNo start the viewer without a resume position;
					// onActivityResult fills them when coming back from the player.
					intent.putExtra("PageNo","");
					intent.putExtra("orientation_type", orientationType);
					intent.putExtra("VideoNo","");
					startActivityForResult(intent,CommonUtils.DISPLAY_ECOM_ACTIVITY_REQUEST_CODE);
				}else{
					CommonUtils.showAlertDialogWithFinishActivity(this,mySpErrorPrefix+"002 - Error : Unable to write album file, Please try again.",
							CommonUtils.AlertTitle,true,CommonUtils.NO_RESULT,null);
				}
			}else{
				CommonUtils.showAlertDialogWithFinishActivity(this,mySpErrorPrefix+"003 - Error : Some files of this album are corrupted, Please download again.",CommonUtils.AlertTitle,true,CommonUtils.NO_RESULT,null);
			}
		}else {
			File myFile = new File(mainFolderPath+"/Data.json");
			if(myFile.exists()){
			 	boolean status = writeExistingVideoJsonFile(mainFolderPath);
				if(status){
					Intent intent = new Intent(AlbumDetailsActivity.this, DisplayActivity.class);
					intent.putExtra("album_data",myAlbumData);
					intent.putExtra("slide_show_on", isSlideShowOn);
					intent.putExtra("PageNo","");
					intent.putExtra("orientation_type", "landscape");
					intent.putExtra("VideoNo","");
					startActivityForResult(intent,CommonUtils.DISPLAY_ACTIVITY_REQUEST_CODE);
				}else{
					CommonUtils.showAlertDialogWithFinishActivity(this,mySpErrorPrefix+"002 - Error : Unable to write album file, Please try again.",
							CommonUtils.AlertTitle,true,CommonUtils.NO_RESULT,null);
				}
			}else{
				CommonUtils.showAlertDialogWithFinishActivity(this,mySpErrorPrefix+"003 - Error : Some files of this album are corrupted, Please download again.",CommonUtils.AlertTitle,true,CommonUtils.NO_RESULT,null);
			}
		}
	}

	/**
	 * Returns Event.Orientation from the given Data.json, or "" when the file does not parse, has
	 * no Event object, or has no Orientation value.
	 */
	private String readOrientationType(File aDataJsonPath) {
		String returnVal = "";
		String mData = CommonUtils.readFile(aDataJsonPath.getAbsolutePath());
		JSONObject myDataJsonObject = null;
		try {
			myDataJsonObject = new JSONObject(mData);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if(myDataJsonObject != null){
			try {
				JSONObject myEventJsonObject = myDataJsonObject.getJSONObject("Event");
				if(myEventJsonObject != null){
						returnVal = CommonUtils.getStringFromJson(myEventJsonObject,"Orientation","");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return returnVal;
	}

	/**
	 * Lists every ".mp4" and ".axv1" file in the album folder and writes their names as
	 * {"Videos":[{"FileName":...}]} to videos.json in the same folder. ".axv1" names are listed
	 * under their ".mp4" name, so "clip.axv1" becomes "clip.mp4". An empty or unreadable folder
	 * still writes an empty Videos array. Returns true only when writeFileToSDCard returns 0.
	 */
	private boolean writeExistingVideoJsonFile(String mainFolderPath){
		boolean aVal = false;
		JSONObject videoListJsonObj = new JSONObject();
		JSONArray videoArray = new JSONArray();
		File[] listFiles = new File(mainFolderPath).listFiles();
		if(listFiles != null) {
			for(File f :listFiles){
				String fileNameDgMp4 = f.toString();
				if(fileNameDgMp4.endsWith(".mp4") || fileNameDgMp4.endsWith(".axv1")){
					File mFileDgMp4VideoPath = new File(fileNameDgMp4);
					if (mFileDgMp4VideoPath.exists()) {
						String mVideoName = mFileDgMp4VideoPath.getName();
						if(mVideoName.endsWith(".axv1")){
							// replaceLast changes only the final occurrence, so a name such as
							// "a.axv1.axv1" keeps its first ".axv1".
							mVideoName = CommonUtils.replaceLast(mVideoName,".axv1",".mp4");
						}
						JSONObject videoJsonObj = new JSONObject();
						CommonUtils.putStringToJson(videoJsonObj, "FileName", mVideoName);
						videoArray.put(videoJsonObj);
					}
				}
			}
		}
		try {
			videoListJsonObj.put("Videos", videoArray);
			int status = CommonUtils.writeFileToSDCard(videoListJsonObj.toString(), mainFolderPath+"/videos.json");
			if(status == 0){
				aVal = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return aVal;
	}

	/**
	 * Reads Photographer/<id>/<id>.json and fills the photographer name, company, about text,
	 * phone number and photo. The photo file name is taken from the PhotoPreview path but loaded
	 * from the local photographer folder. An unreadable or invalid file leaves these views and
	 * fields as they were, since the JSONException is only logged.
	 */
	private void displayPhotographerData() {
		myTextViewCatalogName.setText(myAlbumName);
		myTextViewCatalogCode.setText(myAlbumId);
		String photographerJsonPath = CommonUtils.SDCardBasePath + "/Photographer" + "/" + myPhotographerId + "/"
				+ myPhotographerId + ".json";
		JSONObject photographerdetails = null;
		String data = CommonUtils.readFile(photographerJsonPath);
		try {
			photographerdetails = new JSONObject(data);
			myPhotographerName = CommonUtils.getStringFromJson(photographerdetails,"Name","");
			String photographerCompanyName = CommonUtils.getStringFromJson(photographerdetails,"CompanyName","");
			String photographerPhotoPreview = CommonUtils.getStringFromJson(photographerdetails,"PhotoPreview","");
			myPhotographerPhone = CommonUtils.getStringFromJson(photographerdetails,"Mobile","");
			File mFilePreviewPhoto = new File(photographerPhotoPreview);
			String photographerPhotoPath = CommonUtils.SDCardBasePath + "/Photographer" + "/" + myPhotographerId + "/"
					+ mFilePreviewPhoto.getName();
			myTextViewAlbumDetailsPhotographerName.setText(myPhotographerName);
			myTextViewAlbumDetailsCompanyName.setText(photographerCompanyName);
			myTextViewCatalogAboutUs.setText(CommonUtils.getStringFromJson(photographerdetails,"ProfileNote",""));
			CommonUtils.loadImageWithGlide(this, myImageViewAlbumDetailsPhotographer,photographerPhotoPath);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CommonUtils.PHOTOGRAPHER_DETAILS_ACTIVITY_REQUEST_CODE) {
			if (data != null) {
				boolean autoClose = data.getBooleanExtra("AutoCloseApp",false);
				if(autoClose) {
					Intent intent = new Intent();
					intent.putExtra("AutoCloseApp", true);
					setResult(RESULT_OK, intent);
					finish();
				}else{
					boolean photoUpdated = data.getBooleanExtra("photographerUpdated",false);
					if(photoUpdated){
						// A changed profile is shown from the album JSON's Company or Publisher
						// object rather than the photographer file.
						displayCompanyOrPublisherData();
					}
					boolean downloadSampleAlbum = data.getBooleanExtra("downloadSampleAlbum",false);
					// The sample album request is passed up with the photographerUpdated flag so
					// the caller can do both.
					if(downloadSampleAlbum){
						String sampleAlbumJsonString = data
								.getStringExtra("sampleAlbumJsonString");
						Intent intent = new Intent();
						intent.putExtra("sampleAlbumJsonString", sampleAlbumJsonString);
						intent.putExtra("downloadSampleAlbum",true);
						intent.putExtra("photographerUpdated",photoUpdated);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}
		}else if (requestCode == CommonUtils.DISPLAY_ECOM_ACTIVITY_REQUEST_CODE) {
			// The wait label is hidden on every return and shown again only while the player is
			// about to open.
			myTextViewAlbumDetailsPleaseWait.setVisibility(View.GONE);
			if (data != null) {
				boolean isFileCompleteDownloaded = data.getBooleanExtra("CompleteDownload",
						false);
				if (isFileCompleteDownloaded) {
					myTextViewAlbumDetailsPleaseWait.setVisibility(View.VISIBLE);
					String contentType = data.getStringExtra("content_type");
					String filePath = data.getStringExtra("FilePath");
					String outIntentReturnPath = data.getStringExtra("returnPath");
					String albumId = data.getStringExtra("AlbumId");
					String orientationType = data.getStringExtra("orientation_type");
					myIsSlideShowOn = data.getBooleanExtra("slide_show_on",false);
					Uri videoUri = Uri.parse(filePath);
					Intent intentPlayVideo = new Intent(this, PlayerActivity.class)
							.setData(videoUri).putExtra("content_id", "").putExtra("AlbumId",albumId)
							.putExtra("orientation_type",orientationType)
							.putExtra("content_type_ecom", contentType)
							.putExtra("content_custom_data", outIntentReturnPath)
							.putExtra("content_is_slide_show_on", myIsSlideShowOn)
							.putExtra("content_type", 3);
					startActivityForResult(intentPlayVideo, CommonUtils.PLAYER_ACTIVITY_REQUEST_CODE);
				}
			}
		}else if (requestCode == CommonUtils.DISPLAY_ACTIVITY_REQUEST_CODE) {
			myTextViewAlbumDetailsPleaseWait.setVisibility(View.GONE);
			if (data != null) {
				boolean isCloseApp = data.getBooleanExtra("AutoCloseApp", false);
				if(isCloseApp){
					Intent intent = new Intent();
					intent.putExtra("AutoCloseApp", true);
					setResult(RESULT_OK, intent);
					finish();
					return;
				}
				boolean isFileCompleteDownloaded = data.getBooleanExtra("CompleteDownload",
						false);
				if (isFileCompleteDownloaded) {
					myTextViewAlbumDetailsPleaseWait.setVisibility(View.VISIBLE);
					String pageNo = "";
					String videoNo = "";
					String filePath = data.getStringExtra("FilePath");
					pageNo = data.getStringExtra("PageNo");
					videoNo = data.getStringExtra("VideoNo");
					String albumId = data.getStringExtra("AlbumId");
					String orientationType = data.getStringExtra("orientation_type");
					myIsSlideShowOn = data.getBooleanExtra("slide_show_on",false);
					Uri videoUri = Uri.parse(filePath);
					Intent intentPlayVideo = new Intent(this, PlayerActivity.class).setData(videoUri)
							.putExtra("content_id", "").putExtra("AlbumId",albumId).putExtra("orientation_type",orientationType)
							.putExtra("content_custom_data", pageNo+"|dg|"+videoNo).putExtra("content_is_slide_show_on", myIsSlideShowOn)
							.putExtra("content_type", 3);
					startActivityForResult(intentPlayVideo, CommonUtils.PLAYER_ACTIVITY_REQUEST_CODE);
				}
			}
		}else if (requestCode == CommonUtils.PLAYER_ACTIVITY_REQUEST_CODE) {
			if (data != null) {
				boolean isVideoCloseApp = data.getBooleanExtra("AutoCloseApp",
						false);
				if(isVideoCloseApp){
					Intent intent = new Intent();
					intent.putExtra("AutoCloseApp", true);
					setResult(RESULT_OK, intent);
					finish();
					return;
				}
				String ecomContentType = data.getStringExtra("content_type");
				String outIntentReturnPath = data.getStringExtra("content_custom_data");
				String orientationType = data.getStringExtra("orientation_type");
				boolean slideShowOn = data.getBooleanExtra("slide_show_on", false);
				// split takes a regex, so the pipes are escaped. For "12|dg|3" this gives "12" and
				// "3". With no separator only index 0 exists: pageNo becomes the whole string,
				// reading index 1 throws, and videoNo stays "". A null content_custom_data would
				// throw here, outside the try.
				String[] myDataArray = outIntentReturnPath.split("\\|dg\\|");
				String pageNo = "1";
				String videoNo = "";
				try {
					pageNo = myDataArray[0];
					videoNo = myDataArray[1];
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A returned content_type means the player was started from the e-commerce viewer,
				// so that viewer is reopened with the returnPath; otherwise the normal viewer
				// resumes at the parsed page and video.
				if(ecomContentType != null){
					File f = new File(myAlbumData.completeFilePath);
					String mainFolderPath = f.getParent();
					boolean status = writeExistingVideoJsonFile(mainFolderPath);
					if(status){
						Intent intent = new Intent(AlbumDetailsActivity.this, DisplayEComActivity.class);
						intent.putExtra("album_data",myAlbumData);
						intent.putExtra("slide_show_on", slideShowOn);
						intent.putExtra("PageNo","");
						intent.putExtra("returnPath", outIntentReturnPath);
						intent.putExtra("orientation_type", orientationType);
						intent.putExtra("VideoNo","");
						startActivityForResult(intent,CommonUtils.DISPLAY_ECOM_ACTIVITY_REQUEST_CODE);
					}else{
						CommonUtils.showAlertDialogWithFinishActivity(this,mySpErrorPrefix+"002 - Error : Unable to write album file, Please try again.",
								CommonUtils.AlertTitle,true,CommonUtils.NO_RESULT,null);
					}
				}else{
					File f = new File(myAlbumData.completeFilePath);
					String mainFolderPath = f.getParent();
					boolean status = writeExistingVideoJsonFile(mainFolderPath);
					if(status){
						Intent intent = new Intent(AlbumDetailsActivity.this, DisplayActivity.class);
						intent.putExtra("album_data",myAlbumData);
						// The normal viewer is resumed with the slide-show flag saved when the
						// player was launched, not with the flag the player returned.
						intent.putExtra("slide_show_on", myIsSlideShowOn);
						intent.putExtra("PageNo",pageNo);
						intent.putExtra("orientation_type", orientationType);
						intent.putExtra("VideoNo",videoNo);
						startActivityForResult(intent,CommonUtils.DISPLAY_ACTIVITY_REQUEST_CODE);
					}else{
						CommonUtils.showAlertDialogWithFinishActivity(this,mySpErrorPrefix+"004 - Error : Unable to write album file, Please try again.",
								CommonUtils.AlertTitle,true,CommonUtils.NO_RESULT,null);
					}
				}
			}
		}else if (requestCode == CommonUtils.SHARE_FILE_REQUEST_CODE) {
			ActivityManager mngr = (ActivityManager) getSystemService( ACTIVITY_SERVICE );
			if (mngr != null) {
				List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(1);
				ComponentName componentInfo = taskList.get(0).topActivity;
			}
		} else if (requestCode == CommonUtils.CATALOG_URL_ACTIVITY_REQUEST_CODE) {
			if (data != null) {
				String newAlbumId = data.getStringExtra("AlbumIdFull");
				Intent intent = new Intent();
				intent.putExtra("AlbumIdFull", newAlbumId);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only records the new orientation; the activity handles the change itself, so no views
		// are rebuilt.
		if (newConfig.orientation != myCurrentOrientation) {
			myCurrentOrientation = newConfig.orientation;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case CommonUtils.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
				Map<String, Integer> perms = new HashMap<String, Integer>();
				perms.put(Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);
				perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
				// Fill with results
				for (int i = 0; i < permissions.length; i++)
					perms.put(permissions[i], grantResults[i]);
				if (!callPhotographer()) {
                    CommonUtils.showAlertDialogWithFinishActivity(this,
                            "Please grant all required permissions to call photographer from app.",
                            CommonUtils.AlertTitle,true,CommonUtils.NO_RESULT,null);
				}
			}

			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

	}



	/**
	 * Always uses the share_web_link string resource as the URL, overwriting the catalog URL taken
	 * from the album data, and reads the orientation from Data.json, which yields "" when that
	 * file is absent. An empty resource string shows error 014 instead.
	 */
	private void openCatalogUrl() {
		myCatalogUrl = getResources().getString(R.string.share_web_link);
		if(!myCatalogUrl.isEmpty()) {
			File f = new File(myAlbumData.completeFilePath);
			String mainFolderPath = f.getParent();
			File myFile = new File(mainFolderPath + "/Data.json");
			String orientationType = this.readOrientationType(myFile);
			Intent intent = new Intent(AlbumDetailsActivity.this, AlbumNewUrlActivity.class);
			intent.putExtra("album_url_value", myCatalogUrl);
			intent.putExtra("album_name", myAlbumName);
			intent.putExtra("AlbumId", myAlbumId);
			intent.putExtra("orientation_type", orientationType);
			startActivityForResult(intent, CommonUtils.CATALOG_URL_ACTIVITY_REQUEST_CODE);
		}else{
			CommonUtils.showAlertDialogWithFinishActivity(this,mySpErrorPrefix+"014 - Error : Unable to open this album, Please try again.",
					CommonUtils.AlertTitle,true,CommonUtils.NO_RESULT,null);
		}
	}

	@Override
	public void FragmentButtonClickOneComplete(String theFragmentString, String theButtonId, View theView) {

	}

	@Override
	public void FragmentButtonClickTwoComplete(String theFragmentString, String theButtonId, View theView) {
		if(myIsWaitForExpired){
			Toast.makeText(this, "Please wait, getting details ...", Toast.LENGTH_SHORT).show();
			return;
		}
		if (myDownloadType.equals("01")) {
			openCatalogUrl();
		} else {
			viewClick(false);
		}
	}

	@Override
	public void FragmentButtonClickThreeComplete(String theFragmentString, String theButtonId, View theView) {
		if(myIsWaitForExpired){
			Toast.makeText(this, "Please wait, getting details ...", Toast.LENGTH_SHORT).show();
			return;
		}
		if(myContentType.equalsIgnoreCase("ecom")){
			CommonUtils.showAlertDialogWithFinishActivity(this,mySpErrorPrefix+"017 - E-Commerce type of album can share product Pages through 'View' option.",
					CommonUtils.AlertTitle,false,CommonUtils.NO_RESULT,null);
		}else if (myDownloadType.equals("01")) {
			openCatalogUrl();
		} else {
			myIsGenerateDirectPdf = false;
			viewClick(true);
		}
	}

	@Override
	public void FragmentButtonClickFourComplete(String theFragmentString, String theButtonId, View theView) {
		Intent orderIntent = new Intent(this, OrderActivity.class);
		orderIntent.putExtra("album_name", myAlbumName);
		orderIntent.putExtra("album_data", myAlbumData);
		orderIntent.putExtra("AlbumId", myAlbumId);
		orderIntent.putExtra("photographerId", myPhotographerId);
		startActivity(orderIntent);
	}

	@Override
	public void FragmentButtonClickFiveComplete(String theFragmentString, String theButtonId, View theView) {
		callShareOptionDialog(this);
	}

	/**
	 * Shows a modal progress dialog and builds the page list on a worker thread: PDF albums first
	 * try rendering the PDF's pages, and any other type, or a PDF that produced no pages, uses the
	 * album's page images. The worker then posts to imageHandler, which dismisses the dialog on
	 * the main thread and opens the page-share screen.
	 */
	private void callPageShare() {
		dialog = ProgressDialog.show(AlbumDetailsActivity.this, "", "Please wait...", true, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The previous list is cleared and dropped so that a failed PDF render cannot
				// leave old pages in place.
				if(myImageDataArrayList != null){
					myImageDataArrayList.clear();
					myImageDataArrayList = null;
				}
				if(myContentType.equalsIgnoreCase("PDF")){
					try {
						myImageDataArrayList = generateImageFromPDF();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(myImageDataArrayList == null || myImageDataArrayList.size() <= 0) {
					myImageDataArrayList = generateImageDataArrayList();
				}
				imageHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * Copies the album's PDF into the app cache as ImagePdf.pdf in 1 KB chunks, renders each page
	 * with PdfRenderer into a bitmap sized by CommonUtils.imageOutSize against a 500 by 500 box,
	 * saves the bitmaps as numbered images under Temp/PDFImage, then returns that folder's
	 * ".dgjpg" files sorted by name. A missing source PDF rethrows FileNotFoundException to the
	 * caller, which then falls back to page images.
	 */
	private ArrayList<ImageData> generateImageFromPDF() throws IOException {
		ArrayList<ImageData> fileList = new ArrayList<ImageData>();
		String imageFilePath = "";
		ArrayList<Bitmap> bitmapList = new ArrayList<>();
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		File file = null;
		try {
			file = new File(this.getCacheDir(), "ImagePdf.pdf");
			inputStream = new FileInputStream(CommonUtils.findPdfFilePath(myAlbumId, myCompleteFilesJsonObject));
			outputStream = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		}
		byte[] buffer = new byte[1024];
		int length = 0;
		try {
			// read returns -1 at end of stream; errors during the copy are only logged, so a
			// partial copy can still reach PdfRenderer.
			while ((length = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, length);
			}
			inputStream.close();
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

		if (fileDescriptor != null) {

			// PdfRenderer exists only from API 21; on older devices no bitmaps are produced.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

				PdfRenderer pdf = new PdfRenderer(fileDescriptor);

				for (int i = 0; i < pdf.getPageCount(); i++) {
					PdfRenderer.Page page = pdf.openPage(i);
					Rect r;
					int pageHeight = page.getHeight();
					int pageWidth = page.getWidth();
					Rect rect = new Rect(0, 0, pageWidth, pageHeight);
					Rect mScreenSize = new Rect(0, 0, 500, 500);
					r = CommonUtils.imageOutSize(rect, mScreenSize);
					Bitmap pageBitmap = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
					// Page bitmaps are transparent after createBitmap, so they are filled with the
					// PDF background color first so blank areas are not rendered as transparent.
					pageBitmap.eraseColor(getResources().getColor(R.color.activity_pdf_background));
					page.render(pageBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
					bitmapList.add(pageBitmap);
					page.close();
				}
				pdf.close();

			}
		}

		// The output folder is cleared before saving so pages from an earlier PDF do not mix into
		// the list.
		CommonUtils.DeleteRecursiveFolder(new File(CommonUtils.SDCardBasePath + "/Temp/PDFImage"),
				false, true);
		int i = 0;
		for (Bitmap bitmap : bitmapList) {
			// Each bitmap is saved with its zero-based index, and the sort below relies on the
			// names those indexes give to keep page order.
			CommonUtils.SaveBitmapImage(bitmap, i);
			i++;
		}

		ArrayList<String> imageListUnSort = CommonUtils.listFilesFromSDCardWithFileFilter(CommonUtils.SDCardBasePath + "/Temp/PDFImage",".dgjpg",true);
		Collections.sort(imageListUnSort);
		if (imageListUnSort.size() > 0) {
			for (String imagePath : imageListUnSort) {
				imageFilePath = imagePath;
				if (imageFilePath != null && !imageFilePath.isEmpty()) {
					fileList.add(new ImageData(imageFilePath, false));
				}
			}
		}
		return fileList;
	}

	/**
	 * Builds the page list from the album folder. When the complete file has LastPageDgJpg, pages
	 * 1 to that number are looked up by name and only existing files are kept; otherwise, or if
	 * none exist, every ".dgjpg" in the folder is used. Each entry carries the current direct-PDF
	 * flag.
	 */
	private ArrayList<ImageData> generateImageDataArrayList() {
		ArrayList<ImageData> fileList = new ArrayList<ImageData>();
		String imageFilePath = "";
		File imageFileFromDir = null;
		ArrayList<String> imageListUnSort = new ArrayList<String>();
		// The complete file is read as plain text here, so for an ".xcomplete" file the parse is
		// expected to fail and the folder listing is used.
		String completeFileText = CommonUtils.readFile(myAlbumData.completeFilePath);
		String imagePathFull = new File(myAlbumData.completeFilePath).getParent();
		JSONObject myDataJsonObject = null;
		try {
			myDataJsonObject = new JSONObject(completeFileText);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String mLastPageNumber = "";
		if(myDataJsonObject != null){
			mLastPageNumber = CommonUtils.getStringFromJson(myDataJsonObject,"LastPageDgJpg","");
		}
		if (!mLastPageNumber.isEmpty()) {
			// A LastPageDgJpg value that is not a number makes parseInt throw.
			int mLastPageNumberInt = Integer.parseInt(mLastPageNumber);
			for (int i = 1; i <= mLastPageNumberInt; i++) {
				// Zero-padded to three digits on both sides of the separator, so page 7 is
				// "007_Page_007.dgjpg"; the padding makes the name sort below match page order up
				// to page 999.
				String pageNumberText = String.format(Locale.US, "%03d", i);
				String pageSeparator = "_Page_";
				String jpgExtension = ".dgjpg";
				String imageFileNamePath = pageNumberText + pageSeparator
						+ String.format(Locale.US, "%03d", i) + jpgExtension;
				imageFileFromDir = new File(imagePathFull + "/" + imageFileNamePath);
				if (imageFileFromDir.exists()) {
					imageListUnSort.add(imagePathFull + "/" + imageFileNamePath);
				}
			}
		}
		if (mLastPageNumber.isEmpty() || (imageListUnSort.size() == 0)) {
			imageListUnSort = CommonUtils.listFilesFromSDCardWithFileFilter(imagePathFull,".dgjpg",true);
		}

		// Sorting the found files is needed because the folder listing returns them in no defined
		// order.
		Collections.sort(imageListUnSort);
		if (imageListUnSort.size() > 0) {
			for (String imagePath : imageListUnSort) {
				imageFilePath = imagePath;
				if (imageFilePath != null && !imageFilePath.isEmpty()) {
					fileList.add(new ImageData(imageFilePath, myIsGenerateDirectPdf));
				}
			}
		}

		return fileList;
	}

	/**
	 * Shows the share-option dialog with QR code preselected; tapping a row moves the selected
	 * mark to that row and sets mySelectedShareType, and the share button dismisses the dialog and
	 * runs the matching action. The PDF row is hidden whichever DownloadOption branch runs; the
	 * app-to-app row is shown only when DownloadOption is not "01", and the browser row is hidden
	 * for "ecom" and "pdf" content.
	 */
	private void callShareOptionDialog(final Context aContext) {
		final Dialog dialog = new Dialog(aContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_select_share_option);
		dialog.setCancelable(false);

		ImageView imageViewShareClose = (ImageView) dialog.findViewById(R.id.imageViewShareClose);
		final ImageView imageViewShareWithBrowserSelect = (ImageView) dialog
				.findViewById(R.id.imageViewShareWithBrowserSelect);
		final ImageView imageViewShareInAppSelect = (ImageView) dialog
				.findViewById(R.id.imageViewShareInAppSelect);
		final ImageView imageViewSharePdfSelect = (ImageView) dialog.findViewById(R.id.imageViewSharePdfSelect);
		final ImageView imageViewShareAppToAppSelect = (ImageView) dialog
				.findViewById(R.id.imageViewShareAppToAppSelect);
		final ImageView imageViewShareQRCodeSelect = (ImageView)dialog.findViewById(R.id.imageViewShareQRCodeSelect);
		final RelativeLayout relativeLayoutShareWithBrowser = (RelativeLayout) dialog
				.findViewById(R.id.relativeLayoutShareWithBrowser);
		final RelativeLayout relativeLayoutShareInApp = (RelativeLayout) dialog.findViewById(R.id.relativeLayoutShareInApp);
		final RelativeLayout relativeLayoutSharePdf = (RelativeLayout) dialog.findViewById(R.id.relativeLayoutSharePdf);
		final RelativeLayout relativeLayoutShareToQrCode = (RelativeLayout)dialog.findViewById(R.id.relativeLayoutShareQRCode);
		final RelativeLayout relativeLayoutShareAppToApp = (RelativeLayout) dialog
				.findViewById(R.id.relativeLayoutShareAppToApp);

		Button buttonShareCatalog = (Button) dialog.findViewById(R.id.buttonShareCatalog);
		// The QR mark and type 5 are set together so the preselected row matches what the share
		// button will run.
		imageViewShareQRCodeSelect.setImageResource(R.mipmap.ic_icon_selected);
		mySelectedShareType = 5;

		if(myDownloadType.equals("01")) {
			relativeLayoutSharePdf.setVisibility(View.GONE);
			relativeLayoutShareAppToApp.setVisibility(View.GONE);
		}else {
			relativeLayoutSharePdf.setVisibility(View.GONE);
			relativeLayoutShareAppToApp.setVisibility(View.VISIBLE);
		}
		// Hide browser sharing for e-commerce and PDF albums
		if (myContentType.equalsIgnoreCase("ecom") || myContentType.equalsIgnoreCase("pdf")) {
			relativeLayoutShareWithBrowser.setVisibility(View.GONE);
		}
		imageViewShareClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		relativeLayoutShareWithBrowser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageViewShareWithBrowserSelect.setImageResource(R.mipmap.ic_icon_selected);
				imageViewShareInAppSelect.setImageResource(R.mipmap.ic_icon_not_selected);
				imageViewShareAppToAppSelect.setImageResource(R.mipmap.ic_icon_not_selected);
				imageViewSharePdfSelect.setImageResource(R.mipmap.ic_icon_not_selected);
				imageViewShareQRCodeSelect.setImageResource(R.mipmap.ic_icon_not_selected);
				mySelectedShareType = 1;
			}
		});

		relativeLayoutShareInApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageViewShareWithBrowserSelect.setImageResource(R.mipmap.ic_icon_not_selected);
				imageViewShareInAppSelect.setImageResource(R.mipmap.ic_icon_selected);
				imageViewShareAppToAppSelect.setImageResource(R.mipmap.ic_icon_not_selected);
				imageViewSharePdfSelect.setImageResource(R.mipmap.ic_icon_not_selected);
				imageViewShareQRCodeSelect.setImageResource(R.mipmap.ic_icon_not_selected);
				mySelectedShareType = 2;
			}
		});

		relativeLayoutShareAppToApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageViewShareWithBrowserSelect.setImageResource(R.mipmap.ic_icon_not_selected);
				imageViewShareInAppSelect.setImageResource(R.mipmap.ic_icon_not_selected);
				imageViewShareAppToAppSelect.setImageResource(R.mipmap.ic_icon_selected);
				imageViewSharePdfSelect.setImageResource(R.mipmap.ic_icon_not_selected);
				imageViewShareQRCodeSelect.setImageResource(R.mipmap.ic_icon_not_selected);
				mySelectedShareType = 3;
			}
		});

		relativeLayoutSharePdf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageViewShareWithBrowserSelect.setImageResource(R.mipmap.ic_icon_not_selected);
				imageViewShareInAppSelect.setImageResource(R.mipmap.ic_icon_not_selected);
				imageViewShareAppToAppSelect.setImageResource(R.mipmap.ic_icon_not_selected);
				imageViewSharePdfSelect.setImageResource(R.mipmap.ic_icon_selected);
				imageViewShareQRCodeSelect.setImageResource(R.mipmap.ic_icon_not_selected);
				mySelectedShareType = 4;
			}
		});

		relativeLayoutShareToQrCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageViewShareWithBrowserSelect.setImageResource(R.mipmap.ic_icon_not_selected);
				imageViewShareInAppSelect.setImageResource(R.mipmap.ic_icon_not_selected);
				imageViewShareAppToAppSelect.setImageResource(R.mipmap.ic_icon_not_selected);
				imageViewSharePdfSelect.setImageResource(R.mipmap.ic_icon_not_selected);
				imageViewShareQRCodeSelect.setImageResource(R.mipmap.ic_icon_selected);
				mySelectedShareType = 5;
			}
		});

		buttonShareCatalog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (mySelectedShareType == 1) {
					shareWebLink();
				} else if (mySelectedShareType == 2) {
					shareAppLink();
				} else if (mySelectedShareType == 3) {
					shareToCX();
				} else if (mySelectedShareType == 4) {
					// Option 4 shares the stored PDF for PDF albums, refuses "ecom" albums with
					// message 018, and for other albums builds the page list with the direct-PDF
					// flag set before opening the page-share screen.
					if (myContentType.equalsIgnoreCase("PDF")) {
						shareDefaultPdf();
					} else if(myContentType.equalsIgnoreCase("ecom")){
						CommonUtils.showAlertDialogWithFinishActivity(aContext,mySpErrorPrefix+"018 - E-Commerce type of album can share product pdf through 'View' option.",
								CommonUtils.AlertTitle,false,CommonUtils.NO_RESULT,null);
					} else {
						myIsGenerateDirectPdf = true;
						callPageShare();
					}
				}else if (mySelectedShareType == 5){
					generateQrCodeAndShare();
				}
			}
		});

		dialog.show();
	}

	/**
	 * Generates a QR code for the text "ALBUM:" followed by the album id, so album "A1" encodes
	 * "ALBUM:A1". The work runs on a new thread, and handler saves and shows the bitmap on the
	 * main thread. The dialog and bitmap fields are shared with that handler, so the progress
	 * dialog must be assigned before the thread starts.
	 */
	private void generateQrCodeAndShare() {
		dialog = ProgressDialog.show(this, "", mySpErrorPrefix+"015 - Please wait Generating QR Code...",true, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				bitmap = CommonUtils.generateQrCode(AlbumDetailsActivity.this,"ALBUM:"+myAlbumId);
				handler.sendEmptyMessage(0);
			}
		}).start();

	}

	private void shareQrCode() {
		File file = new File(CommonUtils.SDCardBasePath + "/Temp/QrCode.jpg");
		if (file.exists()) {
			Uri mUri = CommonUtils.getUriFromFile(this, file);
			if (mUri != null) {
				Intent share = new Intent();
				share.setAction(Intent.ACTION_SEND);
				share.setType("image/*");
				share.putExtra(Intent.EXTRA_STREAM, mUri);
				startActivityForResult(share,CommonUtils.SHARE_FILE_REQUEST_CODE);
			}
		} else {
			CommonUtils.showAlertDialogWithFinishActivity(this,mySpErrorPrefix+"012 - Error : File not Found.",
					CommonUtils.AlertTitle,true,CommonUtils.NO_RESULT,null);
		}
	}

	/**
	 * Shares the first ".pdf" file in the album folder; an empty listing makes get(0) throw, and a
	 * null content URI shows error 006.
	 */
	private void shareDefaultPdf() {
		File f = new File(myAlbumData.completeFilePath);
		String mainFolderPath = f.getParent();
		ArrayList<String> fileListListPDF = CommonUtils.listFilesFromSDCardWithFileFilter(mainFolderPath,".pdf",false);
		Uri mOriginalPDFFileURI = CommonUtils.getUriFromFile(this, new File(mainFolderPath + "/" + fileListListPDF.get(0)));
		if (mOriginalPDFFileURI != null) {
			Intent share = new Intent();
			share.setAction(Intent.ACTION_SEND);
			share.setType("application/pdf");
			share.putExtra(Intent.EXTRA_STREAM, mOriginalPDFFileURI);
			startActivity(share);
		} else {
			CommonUtils.showAlertDialogWithFinishActivity(this,mySpErrorPrefix+"006 - Error : No file Found for Share.",
					CommonUtils.AlertTitle,true,CommonUtils.NO_RESULT,null);
		}
	}

	/**
	 * The link is the share_web_link resource with the album id appended.
	 */
	private void shareWebLink() {
		myCatalogUrl  = getResources().getString(R.string.share_web_link) + myAlbumId;
		CommonUtils.shareDefaultAndroidTutorial(this,"","To view my Album '" + myAlbumName + "' click on the link below\n" + myCatalogUrl) ;
	}

	/**
	 * Builds the app-link message: OEM builds say "Album" and others "Album Key", and the message
	 * names the app store from a resource together with the album id. For ".xcomplete" albums the
	 * message is replaced by one that tells the receiver to call the photographer for the key,
	 * using the name and phone read from the photographer file. The orgMessage variable is built
	 * but only message is shared.
	 */
	private void shareAppLink() {
		String message = "";
		String myAlbumKeyOrAlbum = "";
		if(CommonUtils.IsOEM){
			myAlbumKeyOrAlbum = " Album ";
		}else{
			myAlbumKeyOrAlbum = " Album Key ";
		}
		String orgMessage = "To view my Album '" + myAlbumName + "' "
				+ getResources().getString(R.string.share_normal_album_message) + "\n" + "Use" + myAlbumKeyOrAlbum + "'" + myAlbumId + "'.";
		String appStore = getResources().getString(R.string.appstore_service_base_path);
		message = "To view my Album '" + myAlbumName + "' , download 'AlbumXpressPro' app from " + appStore + " .\n" + "Use" + myAlbumKeyOrAlbum + "'" + myAlbumId + "'.";
		if (myAlbumData.completeFilePath.endsWith(".xcomplete")) {
			message = "To view the Album '" + myAlbumName + "' " + getResources().getString(R.string.share_private_album_message) + "\n"
					+ "You can get" + myAlbumKeyOrAlbum + "by calling " + myPhotographerName + " on mobile: " + myPhotographerPhone + ".";
		}
		shareClick(message);
	}

	/**
	 * ".xcomplete" albums are not packaged; the user instead sees message 007 telling them how to
	 * get the key from the photographer. Other albums go to the packaging confirmation.
	 */
	private void shareToCX() {
		if (myAlbumData.completeFilePath.endsWith(".xcomplete")) {
			String message = "";
			String myAlbumKeyOrAlbum = "";
			if(CommonUtils.IsOEM){
				myAlbumKeyOrAlbum = " Album ";
			}else{
				myAlbumKeyOrAlbum = " Album Key ";
			}
			message = mySpErrorPrefix + "007 : To view the album '" + myAlbumName + "' " + getResources().getString(R.string.share_private_album_message) + "\n"
					+ "You can get" + myAlbumKeyOrAlbum + "by calling " + myPhotographerName + " on mobile: " + myPhotographerPhone + ".";
			CommonUtils.showAlertDialogWithFinishActivity(this,message,CommonUtils.AlertTitle,false,CommonUtils.NO_RESULT,null);
		}else {
			callShareToAxDialog(this);
		}
	}

	/**
	 * Asks before packaging the album. Continue deletes any earlier archive for this album id
	 * under SendAlbum, so an old file cannot be shared by mistake, and then starts LongRunningZip.
	 */
	private void callShareToAxDialog(Context aContext) {
		final Dialog dialog = new Dialog(aContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_share_to_ax);
		TextView textViewDialogShareMessage = (TextView) dialog.findViewById(R.id.textViewDialogShareMessage);
		Button buttonDialogShareAlbumCancel = (Button) dialog.findViewById(R.id.buttonDialogShareAlbumCancel);
		Button buttonDialogShareAlbumContinue = (Button) dialog.findViewById(R.id.buttonDialogShareAlbumContinue);

		String dialogMessage = "This will package the album '" + myAlbumName + "' to share for "
				+ getResources().getString(R.string.app_name) + " on another device. This can take longer time depending on total file size of Album. Do you want to continue?";
		textViewDialogShareMessage.setText(dialogMessage);
		buttonDialogShareAlbumCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		buttonDialogShareAlbumContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sendAlbumFilePath = CommonUtils.SDCardBasePath + "/SendAlbum"
						+ "/" + myAlbumId + CommonUtils.SendAlbumFileExtension;
				File mFileAlbumFile = new File(sendAlbumFilePath);
				if (mFileAlbumFile.exists()) {
					CommonUtils.DeleteRecursiveFolder(mFileAlbumFile,
							false, true);
				}
				new LongRunningZip(AlbumDetailsActivity.this).execute();
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Yes deletes the whole SendAlbum folder before packaging; No packages without deleting. Both
	 * start LongRunningZip and close the dialog.
	 */
	private void callDeleteShareItem(Context aContext) {
		final Dialog dialog = new Dialog(aContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_continue_delete_share);
		Button buttonDialogDeleteShareAlbumYes = (Button) dialog.findViewById(R.id.buttonDialogDeleteShareAlbumYes);
		Button buttonDialogDeleteShareAlbumNo = (Button) dialog.findViewById(R.id.buttonDialogDeleteShareAlbumNo);

		buttonDialogDeleteShareAlbumYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File f = new File(CommonUtils.SDCardBasePath + "/SendAlbum");
				CommonUtils.DeleteRecursiveFolder(f, false, true);
				new LongRunningZip(AlbumDetailsActivity.this).execute();
				dialog.cancel();
			}
		});

		buttonDialogDeleteShareAlbumNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new LongRunningZip(AlbumDetailsActivity.this).execute();
				dialog.cancel();
			}
		});

		dialog.show();

	}

	private void shareAlbumWithExternalSharing(String aFilePath) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		File f = new File(aFilePath);
		Uri zipFileUri = CommonUtils.getUriFromFile(this,new File(aFilePath));
		if (f.exists()) {
			sendIntent.setType("application/*");
			sendIntent.putExtra(Intent.EXTRA_STREAM,zipFileUri);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...");
			sendIntent.putExtra(Intent.EXTRA_TEXT, "Sharing File...");
			startActivity(Intent.createChooser(sendIntent, "Share File"));
		}
	}

	/**
	 * Runs on the main thread because it is created while the activity is built, so the page-share
	 * screen can be started from the worker's message. An empty or null page list shows error 005
	 * through a finishing alert.
	 */
	private Handler imageHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if ((myImageDataArrayList != null) && (myImageDataArrayList.size() > 0)) {
				Intent myIntent = new Intent(AlbumDetailsActivity.this, PageShareActivity.class);
				myIntent.putExtra("image_path_list", myImageDataArrayList);
				myIntent.putExtra("generate_pdf", myIsGenerateDirectPdf);
				myIntent.putExtra("access_code", myAlbumId);
				startActivityForResult(myIntent, CommonUtils.PAGE_SHARE_ACTIVITY_REQUEST_CODE);
			} else {

				CommonUtils.showAlertDialogWithFinishActivity(AlbumDetailsActivity.this,mySpErrorPrefix+"005 - Error : Loading page share view",
						CommonUtils.AlertTitle,true,CommonUtils.NO_RESULT,null);
			}
		}
	};

	/**
	 * Progress dialog shared by callPageShare, generateQrCodeAndShare and the two handlers; each
	 * flow replaces it before starting its worker.
	 */
	ProgressDialog dialog = null;
	/**
	 * QR bitmap written by the worker thread in generateQrCodeAndShare and read by handler.
	 */
	Bitmap bitmap = null;
	/**
	 * Receives the QR worker's message on the main thread. A bitmap that saves under Temp switches
	 * the screen into preview mode, hiding the panels and showing the share header; onBackPressed
	 * undoes this. A failed save shows error 013 and a null bitmap shows error 011.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (bitmap != null) {
				dialog.dismiss();
				boolean isQRSave = CommonUtils.SaveBitmapImageToSdCard(bitmap,
						new File(CommonUtils.SDCardBasePath + "/Temp"), myAlbumId);
				if (isQRSave) {
					myIsQrCodePreviewShown = true;
					myLinearLayoutPhotographerAndOrder.setVisibility(View.GONE);
					myRelativeLayoutAlbumDetailsContent.setVisibility(View.GONE);
					myFrameLayoutContainer.setVisibility(View.GONE);
					myImageViewShareHeader.setVisibility(View.VISIBLE);
					myImageViewdisplayQrCodePreview.setVisibility(View.VISIBLE);
					myImageViewdisplayQrCodePreview.setImageBitmap(bitmap);
				}else{
					CommonUtils.showAlertDialogWithFinishActivity(AlbumDetailsActivity.this,mySpErrorPrefix+"013 - Error : There Are Some Problem To Generating Qr Code, Please Try Again.",
							CommonUtils.AlertTitle,true,CommonUtils.NO_RESULT,null);
				}

			} else {
				dialog.dismiss();
				CommonUtils.showAlertDialogWithFinishActivity(AlbumDetailsActivity.this,mySpErrorPrefix+"011 - Error : There Are Some Problem To Generating Qr Code, Please Try Again.",
						CommonUtils.AlertTitle,true,CommonUtils.NO_RESULT,null);
			}
		}
	};

	/**
	 * Packages the album for another device: copies the album folder and, when a photographer id
	 * exists, the photographer folder into SendAlbumZip/<albumId>, zips that folder into
	 * SendAlbum/<albumId> plus CommonUtils.SendAlbumFileExtension, then shares the archive and
	 * deletes the staging folder. onPreExecute and onPostExecute run on the main thread and
	 * doInBackground on a worker.
	 */
	private class LongRunningZip extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog dialog;
		/**
		 * Computed when the task is built, so it uses the album id current at that moment.
		 */
		final String sendAlbumFilePath = CommonUtils.SDCardBasePath + "/SendAlbum"
				+ "/" + myAlbumId + CommonUtils.SendAlbumFileExtension;

		private String myMessage = "";

		private LongRunningZip(Context activity) {
			dialog = new ProgressDialog(activity);
			dialog.setCancelable(false);

		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage(mySpErrorPrefix+"016 - Please wait while packaging Album \u2026");
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(final Void... params) {
			boolean isProcessSuccess = true;
			String mainFolderPathAlbum = CommonUtils.SDCardBasePath + "/Album" + "/" + myAlbumId;
			File mAlbumFolderFile = new File(mainFolderPathAlbum);
			String mainFolderPathProfile = CommonUtils.SDCardBasePath + "/Photographer" + "/"
					+ myPhotographerId;
			File mPhotographerFolderFile = new File(mainFolderPathProfile);
			String mSendAlbumFolderPathAlbum = mySendAlbumZipFile + "/" + myAlbumId;
			File mSendAlbumFolderFileAlbum = new File(mSendAlbumFolderPathAlbum);
			String mSendAlbumFolderPathProfile = mySendAlbumZipFile + "/" + myAlbumId
					+ "/" + myPhotographerId;
			File mSendAlbumFolderFileProfile = new File(mSendAlbumFolderPathProfile);
			try {
				// Copies are made only if the staging folder already exists; otherwise the task is
				// marked failed with error 008.
				if (mySendAlbumZipFile.exists()) {
					CommonUtils.copyDirectoryOrFile(mAlbumFolderFile, mSendAlbumFolderFileAlbum);
					if(!myPhotographerId.isEmpty()) {
						try {
							// A failed photographer copy is only logged, so the archive is still
							// produced without the profile folder.
							CommonUtils.copyDirectoryOrFile(mPhotographerFolderFile,
									mSendAlbumFolderFileProfile);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					myMessage = mySpErrorPrefix+"008 - Error : Unable to copy album, Please try again.";
					isProcessSuccess = false;
				}
				zipDir(sendAlbumFilePath, mySendAlbumZipFolderPath + "/" + myAlbumId);
			} catch (IOException e) {
				e.printStackTrace();
				myMessage = mySpErrorPrefix+"009 - Error : Unable to copy album, Please try again.";
				isProcessSuccess = false;
			} catch (Exception e) {
				myMessage = mySpErrorPrefix+"010 - Error : Unable to package album, Please try again.";
				isProcessSuccess = false;
				e.printStackTrace();
			}
			return isProcessSuccess;
		}

		@Override
		protected void onPostExecute(final Boolean isProcessSuccess) {
			dialog.dismiss();
			// The staging copy is deleted only after a successful run, once the archive path has
			// been handed to the share chooser.
			if (isProcessSuccess) {
				shareAlbumWithExternalSharing(sendAlbumFilePath);
				CommonUtils.DeleteRecursiveFolder(mySendAlbumZipFile,false, true);
			} else {
				CommonUtils.showAlertDialogWithFinishActivity(AlbumDetailsActivity.this,myMessage,
						CommonUtils.AlertTitle,false,CommonUtils.NO_RESULT,null);
			}
		}
	}

	/**
	 * Zips every file under dir into zipFileName, keeping paths relative to dir; the stream is
	 * closed even if adding files fails.
	 */
	private static void zipDir(String zipFileName, String dir) throws Exception {
		File dirObj = new File(dir);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFileName));
		System.out.println("Creating : " + zipFileName);
		try {
			addDir(dirObj, out, dirObj.getAbsolutePath());
		} finally {
			out.close();
		}
	}

	/**
	 * Walks the folder depth-first. Each entry name is the file's absolute path with the root path
	 * removed, so with root R the file R/P/f.json becomes the entry "/P/f.json". Subfolders add no
	 * entries of their own, so empty folders are not kept. listFiles returns null for a path that
	 * is not a readable folder, which would throw here.
	 */
	static private void addDir(File dirObj, ZipOutputStream out, String aDirFullPath) throws IOException {
		File[] files = dirObj.listFiles();
		byte[] tmpBuf = new byte[1024];

		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				addDir(files[i], out, aDirFullPath);
				continue;
			}
			FileInputStream in = new FileInputStream(files[i].getAbsolutePath());
			try {
			System.out.println(" Adding: " + files[i].getAbsolutePath());
			String mFileAbsolutePath = files[i].getAbsolutePath().replace(aDirFullPath, "");
			out.putNextEntry(new ZipEntry(mFileAbsolutePath));
			int len;
			// read returns -1 at end of file, so copying stops there; each entry is closed before
			// the next is started.
			while ((len = in.read(tmpBuf)) > 0) {
				out.write(tmpBuf, 0, len);
			}
			out.closeEntry();
			} finally {
			in.close();
			}
		}
	}

	@Override
	public void LongRunningUpdateCatalogServiceComplete(ArrayList<UpdatedAlbumData> updateCatalogResponseArrayListResponse) {
		myUpdateCatalogDataArrayList = new ArrayList<>();
		if(updateCatalogResponseArrayListResponse != null && updateCatalogResponseArrayListResponse.size() > 0) {
			myUpdateCatalogDataArrayList = updateCatalogResponseArrayListResponse;
			checkCatalogIsUpdatedOrNot();
			updateStatusInCompleteFile();
		}
		setVisibilityOfUpdateButton();
		ButtonsFragment fragment = (ButtonsFragment) getFragmentManager().findFragmentById(R.id.frameLayoutContainer);
		if (fragment != null) {
			fragment.initializeFragment(myGetFragmentString);
			if (myStatus != null && !myStatus.equals("null") && !myStatus.equals("")) {
				int myStatusOfAlbum = Integer.parseInt(myStatus);
				if (myStatusOfAlbum % 2 == 0) {
					// The even branch uses setClickable while the odd branch uses setEnabled, so a
					// view disabled earlier is not re-enabled here.
					fragment.myRelativeLayoutFragmentView2.setAlpha(1.0f);
					fragment.myRelativeLayoutFragmentView2.setClickable(true);
					fragment.myRelativeLayoutFragmentView3.setAlpha(1.0f);
					fragment.myRelativeLayoutFragmentView3.setClickable(true);
				} else {
					fragment.myRelativeLayoutFragmentView2.setAlpha(0.25f);
					fragment.myRelativeLayoutFragmentView2.setEnabled(false);
					fragment.myRelativeLayoutFragmentView3.setAlpha(0.25f);
					fragment.myRelativeLayoutFragmentView3.setEnabled(false);
				}
			}
		}
	}

	/**
	 * For each response item whose status parity differs from the current myStatus, rewrites the
	 * Status value in the complete file of the album with the same access code. For example local
	 * "2" and server "5" differ in parity, so "5" is written; local "2" and server "4" match, so
	 * nothing is written. The break leaves only the inner album loop.
	 */
	private void updateStatusInCompleteFile() {
		for(UpdatedAlbumData updatedAlbumData : myUpdateCatalogDataArrayList) {
			String albumId = updatedAlbumData.mAccessCode;
			String status = updatedAlbumData.mStatus;
			//  Update status in complete file //
			if (myStatus != null && !myStatus.equals("null") && !myStatus.equals("")) {
				int myStatusOfAlbum = Integer.parseInt(myStatus);
				if (status != null && !status.equals("null") && !status.equals("")) {
					int myGetUpdateStatus = Integer.parseInt(status);
					if (myStatusOfAlbum % 2 != myGetUpdateStatus % 2) {
						for (AlbumData albumData : myArrayListAlbum) {
							String accessCode = albumData.accessCode;
							if (accessCode.equals(albumId)) {
								String path = albumData.completeFilePath;
								// The file is read and written as plain text, so it is rewritten
								// unencrypted.
								String data = CommonUtils.readFile(path);
								JSONObject myDataJsonObject = null;
								try {
									myDataJsonObject = new JSONObject(data);
									CommonUtils.putStringToJson(myDataJsonObject, "Status", "" + myGetUpdateStatus);
									CommonUtils.writeFileToSDCard(myDataJsonObject.toString(), path);
									break;
								} catch (JSONException e) {
									e.printStackTrace();
									break;
								}

							}
						}
					}
				}
			}
		}
	}

	/**
	 * Takes the status from the first album in the list when it has a value, then for an even
	 * status clears the wait flag and shows the blinking update label if that album is flagged for
	 * update, or hides it otherwise. An odd status sets the wait flag and hides the label. With no
	 * status at all nothing changes.
	 */
	private void setVisibilityOfUpdateButton() {
		boolean isShowUpdateCatalog = myArrayListAlbum.get(0).isShowUpdateCatalog();
		String status = myArrayListAlbum.get(0).status;
		if (status != null && !status.equals("null") && !status.equals("")) {
			myStatus = status;
		}
		if (myStatus != null && !myStatus.equals("null") && !myStatus.equals("")) {
			int myStatusOfAlbum = Integer.parseInt(myStatus);
			if (myStatusOfAlbum % 2 == 0) {
				myIsWaitForExpired = false;
				if (isShowUpdateCatalog) {
					myTextViewAlbumDetailsUpdate.setVisibility(View.VISIBLE);
					myTextViewAlbumDetailsUpdate.startAnimation(myAnimation);
				} else {
					myTextViewAlbumDetailsUpdate.setVisibility(View.INVISIBLE);
				}
			} else {
				myIsWaitForExpired = true;
				myTextViewAlbumDetailsUpdate.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Compares the server's update date of the first response item with the album's stored update
	 * date and flags the album for update when the stored one is earlier; in both outcomes the
	 * album's status is taken from the server. Each date is parsed as "yyyy-MM-dd HH:mm:ss" first
	 * and then as "MM/dd/yyyy hh:mm:ss aa".
	 */
	private void checkCatalogIsUpdatedOrNot() {
		if(myUpdateCatalogDataArrayList != null && myUpdateCatalogDataArrayList.size() > 0) {
			String serverUpdateDateText = myUpdateCatalogDataArrayList.get(0).mUpdateDate;
			Date serverUpdateDate = null;
			if (serverUpdateDateText != null && !serverUpdateDateText.isEmpty()) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				// Preset to the current time, so if both formats fail the server date counts as
				// now, and any parsable older local date then shows the update label.
				serverUpdateDate = new Date();
				try {
					serverUpdateDate = sdf.parse(serverUpdateDateText);
				} catch (ParseException e) {
					e.printStackTrace();
					sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", Locale.US);
					try {
						serverUpdateDate = sdf.parse(serverUpdateDateText);
					} catch (ParseException e2) {
						e.printStackTrace();
					}
				}
			}

			String localUpdateDateText = myArrayListAlbum.get(0).updateDate;
			Date localUpdateDate = null;
			if (localUpdateDateText != null && !localUpdateDateText.isEmpty()) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				// Same fallback as the server date: an unparsable non-empty local date counts as
				// now.
				localUpdateDate = new Date();
				try {
					localUpdateDate = sdf.parse(localUpdateDateText);
				} catch (ParseException e) {
					e.printStackTrace();
					sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", Locale.US);
					try {
						localUpdateDate = sdf.parse(localUpdateDateText);
					} catch (ParseException e2) {
						e.printStackTrace();
					}
				}
			}

			// An empty date on either side leaves it null, and then neither the flag nor the
			// status is changed.
			if ((localUpdateDate != null) && (serverUpdateDate != null)) {
				myAlbumData = myArrayListAlbum.get(0);
				if (localUpdateDate.compareTo(serverUpdateDate) < 0) {
					myAlbumData.setShowUpdateCatalog(true);
					myAlbumData.status = myUpdateCatalogDataArrayList.get(0).mStatus;
				} else {
					myAlbumData.setShowUpdateCatalog(false);
					myAlbumData.status = myUpdateCatalogDataArrayList.get(0).mStatus;
				}
			}
		}
	}
}
