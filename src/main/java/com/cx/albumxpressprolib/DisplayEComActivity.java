/*
 * Shows an e-commerce album page in a WebView loaded from a bundled HTML engine, passing the
 * album's Data.json path and the user's profile fields as hex strings in the query. The
 * WebViewClient inspects each navigation: some URLs close the activity, open a browser or a call
 * dialog, or turn the rendered page into a PDF that is shown in a PDFView and can be shared. A
 * video URL either returns the local video file to the caller through setResult, or queues the
 * matching entry from the album's complete file for download. LongRunningDownload fetches that
 * entry into a temp file, resumes partial downloads and XOR-masks bytes for encrypted albums, then
 * renames the temp file into place. The queue, the byte counters and the two busy flags are shared
 * between UI callbacks and the task, and onPostExecute calls callQueueDownload again until the
 * queue is empty.
 */
package com.cx.albumxpressprolib;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.shockwave.pdfium.PdfDocument;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the PDFView page-change and load-complete listeners so displayPdf can pass this
 * activity straight to the viewer builder.
 */
public class DisplayEComActivity extends AppCompatActivity implements OnPageChangeListener,
	OnLoadCompleteListener {

  /**
   * myWebInterfaceName is the name page scripts use to reach the JavaScript bridge; onCreate
   * builds it as "Dg" + app_name + "Web".
   */
  private String myStrUrl = "",myWebInterfaceName = null;
  /**
   * myEMailStirng comes from the buynow.html query value and becomes the share recipient in
   * callShare; it is emptied before each PDF build that has no recipient.
   */
  private String myHdValue = null,myEMailStirng = "";
  private WebView myWebviewDisplay;
  /**
   * Created lazily by addPrintImagesPath on the first non-empty path.
   */
  private Vector printImage = null;
  /**
   * Acquired in onCreate and released in onDestroy, so the screen stays on for as long as this
   * activity exists.
   */
  private PowerManager.WakeLock wakeLock;
  private AlbumData myAlbumData;
  /**
   * Parent folder of the album's bookShelfUrl; onCreate looks for Data.json in this folder.
   */
  private String myAlbumBasePath;
  private ImageView myImageViewPageShareSend;

  /**
   * Folder of the bundled engine pages, bundle_path + "/Engine_EComm/"; both the start page and a
   * returnPath page are resolved against it.
   */
  private String myBaseUrlFolder;
  /**
   * Counters for the "n/total" progress text: myDownloadingFileNo starts at 1 and goes up by one
   * after each finished task.
   */
  private int myTotalFilesToDownload = 0,myDownloadingFileNo = 1;
  /**
   * myTotalBytesToDownload is the sum of FileSizeBytes over the queued entries, and
   * myCompleteFileDownloadedBytes grows by each finished file's size, so the percentage covers the
   * whole queue and not only the current file.
   */
  private long myTotalBytesToDownload = 0L, myCompleteFileDownloadedBytes = 0L;
  /**
   * The head of this list is the file being downloaded; onPostExecute removes it before the next
   * one starts.
   */
  private ArrayList<DownloadQueue> myDownloadQueueArrayList;
  /**
   * True from onPreExecute until onPostExecute; callQueueDownload starts a new task only while it
   * is false.
   */
  private boolean myIsDownloadOn = false;
  private ProgressBar myProgressBarImxMainLineDownload;
  private EditText myEditTextImxMainPercent;
  private TextView myTextViewImxMainDownloadPercent, myTextViewAlbumMainDownloadNoFiles;
  private Dialog myDialogDownloadProgress;
  /**
   * Set in the LongRunningDownload constructor and cleared on success or cancellation; it guards
   * the cancel calls in onDestroy, onBackPressed and the progress dialog's cancel button.
   */
  private Boolean myIsLongRunningDownloadProcess = false;
  private Boolean myIsPdfView = false;
  private AsyncTask myLongRunningDownloadAsyncTask;
  /**
   * myPdfFilePath is set by a successful PDF build and read by callShare; myReturnUrlString is the
   * "returnPath" extra; myReturnPath is decoded from a video URL and handed back to the caller.
   */
  private String myPdfFilePath = "",myReturnUrlString = "",myReturnPath = "",myDataJsonPath = "";
  private boolean myIsSlideShowOn = false;
  /**
   * myBaseUrlWithoutPageNo holds the engine URL with every parameter except PgId and number, which
   * each navigation appends again.
   */
  private String myBaseUrlWithoutPageNo = "",myPageNo = "1",myVideoNumber = "",myOrientationType = "";
  private PDFView myPdfViewFile;
  /**
   * Placed in front of the numeric codes in this activity's error messages, so code "001" is shown
   * as "3001".
   */
  private String mySpErrorPrefix = "3";
  /**
   * Records the last URL that reached the abhigna.html checks in shouldOverrideUrlLoading.
   */
  private String myParentPageUrl = "";

  /**
   * Reads the album and the intent extras, sets up the WebView and its client, builds the engine
   * URL from hex-encoded values and loads either the returnPath page or the page/video URL. The
   * "PageNo" and "VideoNo" extras must be present, because isEmpty is called on them directly.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {

	super.onCreate(savedInstanceState);

	setContentView(R.layout.activity_display);

	CommonUtils.setCommonVariables(this);
	CommonUtils.closeOnCrashApp(this);

	Window window = getWindow();
	// setStatusBarColor exists only from API 21 on, so older devices keep their default status
	// bar.
	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
	  window.setStatusBarColor(getResources().getColor(
		  R.color.activity_theme_color));
	}

	myDownloadQueueArrayList = new ArrayList<DownloadQueue>();

	hideBar();
	PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
	// FULL_WAKE_LOCK keeps the screen at full brightness until onDestroy releases it.
	wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
	wakeLock.acquire();

	// The AlbumData supplies bookShelfUrl, used for the base folder, and completeFilePath, used
	// for the album JSON and for video files.
	myAlbumData = (AlbumData) getIntent().getSerializableExtra("album_data");
	myIsSlideShowOn = getIntent().getBooleanExtra("slide_show_on", false);
	String thePageNo = getIntent().getStringExtra("PageNo");
	// An empty page number falls back to page "1"; an empty video number stays empty, so the URL
	// ends in "&number=".
	if (thePageNo.isEmpty()) {
	  myPageNo = "1";
	} else {
	  myPageNo = thePageNo;
	}

	String theVideoNumber = getIntent().getStringExtra("VideoNo");
	if (theVideoNumber.isEmpty()) {
	  myVideoNumber = "";
	} else {
	  myVideoNumber = theVideoNumber;
	}

	// Portrait is the default; orientation_type switches to landscape only when it equals
	// "landscape" in any letter case.
	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	Bundle extras = getIntent().getExtras();
	if (extras != null) {
	  myOrientationType = extras.getString("orientation_type");
	  myReturnUrlString = extras.getString("returnPath");
	}

	if (myOrientationType != null) {
	  if (myOrientationType.equalsIgnoreCase("landscape")) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	  } else {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	  }
	}

	findViewById(R.id.buttonBackDisplay).setOnClickListener(new View.OnClickListener() {
	  @Override
	  public void onClick(View v) {
		finish();
	  }
	});

	// For example a bookShelfUrl of "/x/album/shelf.json" gives the base path "/x/album".
	File cf = new File(myAlbumData.bookShelfUrl);
	myAlbumBasePath = cf.getParent();

	myImageViewPageShareSend = (ImageView) findViewById(R.id.imageViewPageShareEcomSend);
	myImageViewPageShareSend.setOnClickListener(new View.OnClickListener() {
	  @Override
	  public void onClick(View v) {
		callShare();
	  }
	});

	myPdfViewFile = (PDFView) findViewById(R.id.pdfViewEcomFile);
	myWebviewDisplay = (WebView) findViewById(R.id.webviewDisplay);

	// Together with LOAD_NO_CACHE below, this makes every visit load the engine pages fresh
	// instead of reusing cached copies, history or form data.
	myWebviewDisplay.clearCache(true);
	myWebviewDisplay.clearHistory();
	myWebviewDisplay.clearFormData();

	myWebviewDisplay.setBackgroundColor(getResources().getColor(
		R.color.activity_edit_text_background));
	WebSettings myWebSettings = myWebviewDisplay.getSettings();
	// The engine pages run JavaScript, read local files and use DOM storage, and they talk back to
	// the activity through the bridge added near the end of onCreate.
	myWebSettings.setJavaScriptEnabled(true);
	myWebSettings.setAllowContentAccess(true);
	myWebSettings.setAllowFileAccess(true);
	myWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	myWebSettings.setDomStorageEnabled(true);
	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
	  // Lets the pages start media without a tap, which autoplay.html in slideshow mode relies on.
	  myWebSettings.setMediaPlaybackRequiresUserGesture(false);
	}
	myWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
	  // Lets pages loaded from file URLs read other file URLs, such as the album data referenced
	  // by the Path parameter; the setting exists from API 16 on.
	  allowUniversalAccessFromFileUrls(myWebviewDisplay);
	}
	myWebviewDisplay.setWebChromeClient(new WebChromeClient() {
	});
	myWebviewDisplay.setWebViewClient(new WebViewClient() {
	  @Override
	  public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Log.d("onPageStarted()", url);
		if (url.contains("abhigna.html")) {
		}
		super.onPageStarted(view, url, favicon);
	  }

	  @Override
	  public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

		// On API 15 and below, an asset URL with a query string is served by opening the asset
		// under its query-free path; any other URL on those versions returns null, which lets the
		// WebView load it itself.
		if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
		  if (url.indexOf("file:///android_asset") == 0 && url.contains("?")) {
			// asset path after the "file:///android_asset/" prefix, without the query
			String fileName = url.substring(22, url.length());
			fileName = fileName.substring(0, fileName.indexOf("?"));

			try {
			  InputStream in = getAssets().open(fileName);
			  // The asset is served as text/html in Cp1252 whatever its extension; a missing asset
			  // returns null.
			  return new WebResourceResponse("text/html", "Cp1252", in);
			} catch (IOException e) {
			  return null;
			}
		  }
		  return null;
		}

		return super.shouldInterceptRequest(view, url);
	  }

	  // Returning true consumes the URL and returning false lets the WebView load it. The first
	  // chain matches case-insensitive substrings of the whole URL; its knowmore and
	  // leafletloadfinished branches return true, while share, leaflet and buynow return false.
	  // URLs that get past that chain are checked against the abhigna.html actions.
	  @Override
	  public boolean shouldOverrideUrlLoading(WebView view, String url) {

		Log.d("ASTODO", url);
		// After finish() the method still runs the abhigna.html checks and then returns false.
		if (url.toLowerCase().contains("close.html")) {
		  finish();
		} else if (url.toLowerCase().contains("share.html?category=")) {
		  return false;
		} else if (url.toLowerCase().contains("leaflet.html")) {
		  return false;
		} else if (url.toLowerCase().contains("leafletloadfinished.html")) {
		  myEMailStirng = "";
		  createWebPrintJob(view);
		  return true;
		} else if (url.toLowerCase().contains("buynow.html")) {
		  return false;
		} else if (url.toLowerCase().contains("knowmore.html")) {
		  if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			// urlPrefix is everything up to and including "?", so removing it leaves the query;
			// split("=")[1] takes the text between the first and second "=".
			String urlPrefix = url.substring(0, url.indexOf("?") + 1);
			String encodedParam = url.replace(urlPrefix, "");
			String encodedVal = encodedParam.split("=")[1];

			byte[] decodedVal = Base64.decode(encodedVal, Base64.NO_WRAP);
			String kmurl = new String(decodedVal, StandardCharsets.UTF_8);
			if (!kmurl.startsWith("http")) {
			  kmurl = "https://" + kmurl;
			}
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(kmurl));
			startActivity(browserIntent);
		  }
		  return true;
		}

		// Recorded for every URL that got past the first chain, including close.html.
		myParentPageUrl = url;
		if (url.toLowerCase().contains("abhigna.html?close=1")) {
		  finish();
		} else if (url.toLowerCase().contains("abhigna.html?video=")) {
		  try {
			String urlPrefix = url.substring(0, url.indexOf("?") + 1);
			String queryString = url.replace(urlPrefix, "");
			String[] arrayValue = queryString.split("&");

			String encodedFileName = arrayValue[0].split("=")[1];
			byte[] decodedVal = Base64.decode(encodedFileName, Base64.NO_WRAP);
			String decodedValFileName = new String(decodedVal, StandardCharsets.UTF_8);

			String encodedReturnPath = arrayValue[1].split("=")[1];
			byte[] decodedReturnPath = Base64.decode(encodedReturnPath, Base64.NO_WRAP);
			String decodedValReturnPath = new String(decodedReturnPath, StandardCharsets.UTF_8);
			myReturnPath = decodedValReturnPath;

			// An empty file name skips all video handling, and the URL then falls through to
			// return false.
			if (!decodedValFileName.isEmpty()) {
			  JSONObject completeJson = null;
			  String completeFilePath = myAlbumData.completeFilePath;
			  if (!decodedValFileName.isEmpty()) {
				String jsonContent;
				// Encrypted .xcomplete albums are decrypted first, and the last ".mp4" in the name
				// becomes ".axv1", the extension LongRunningDownload gives masked videos. For
				// example "v/clip1.mp4" becomes "v/clip1.axv1".
				if (completeFilePath.endsWith(".xcomplete")) {
				  jsonContent = CommonUtils.getDecryptData(completeFilePath);
				  decodedValFileName = CommonUtils.replaceLast(decodedValFileName, ".mp4",
					  ".axv1");
				} else {
				  jsonContent = CommonUtils.readFile(completeFilePath);
				}

				try {
				  completeJson = new JSONObject(jsonContent);
				} catch (JSONException e) {
				  e.printStackTrace();
				}
			  }

			  // JSON that does not parse leaves completeJson null and shows error 001.
			  if (completeJson == null) {
				CommonUtils.showAlertDialogWithFinishActivity(DisplayEComActivity.this, mySpErrorPrefix
					+ "001 - Error : Due to unexpected reason, unable to load app files, Please try again.", CommonUtils.AlertTitle, false,
					CommonUtils.NO_RESULT, null);
			  } else {

				File fc = new File(completeFilePath);

				// Videos are expected relative to the folder of the complete file.
				File checkFile = new File(fc.getParent() + "/" + decodedValFileName);

				// The video is already on disk, so its path, the album id, the return path and the
				// display settings go back to the caller as RESULT_OK and the activity closes.
				if (checkFile.exists()) {
				  String albumId = CommonUtils.getStringFromJson(completeJson, "AlbumId", "");

				  Intent intent = new Intent();
				  intent.putExtra("CompleteDownload", true);
				  intent.putExtra("FilePath", checkFile.getAbsolutePath());
				  intent.putExtra("AlbumId", albumId);
				  intent.putExtra("returnPath", myReturnPath);
				  intent.putExtra("content_type", "ECOM");
				  intent.putExtra("orientation_type", myOrientationType);
				  intent.putExtra("slide_show_on", myIsSlideShowOn);
				  setResult(Activity.RESULT_OK, intent);
				  myReturnPath = "";
				  finish();

				} else {
				  // In slideshow mode a missing video does not offer a download; the page and
				  // video numbers from the intent are reloaded instead.
				  if (myIsSlideShowOn) {
					myPageNo = thePageNo;
					myVideoNumber = theVideoNumber;
					myStrUrl = myBaseUrlWithoutPageNo + "&PgId=" + myPageNo + "&number=" + myVideoNumber;
					myWebviewDisplay.loadUrl(myStrUrl);
				  } else {
					downloadVideoDialog(DisplayEComActivity.this, decodedValFileName, thePageNo);
				  }
				}
			  }
			  // Outside slideshow mode the URL is consumed; in slideshow mode it falls through to
			  // return false, so the WebView also loads it.
			  if (!myIsSlideShowOn) {
				return true;
			  }
			}
		  } catch (Exception ex) {
			ex.printStackTrace();
			CommonUtils.showAlertDialogWithFinishActivity(DisplayEComActivity.this, mySpErrorPrefix
				+ "002 - Error : Video is not available, Please try reloading project.", CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT,
				null);
		  }
		} else if (url.toLowerCase().contains("abhigna.html?linkdata=")) {
		  String linkurl = "";
		  String urlPrefix = url.substring(0, url.indexOf("?") + 1);
		  String queryString = url.replace(urlPrefix, "");

		  String[] arrayValue = queryString.split("&");
		  linkurl = arrayValue[0].split("=")[1];
		  if (!linkurl.startsWith("http")) {
			linkurl = "http://" + linkurl;//this is for url that doenst have http:// preceeding in url
		  }
		  Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkurl));
		  DisplayEComActivity.this.startActivity(Intent.createChooser(browserIntent, "Chose browser"));
		  return true;
		} else if (url.toLowerCase().contains("abhigna.html?contactdata=")) {
		  String phoneNo = "";
		  String[] arrayValue = url.split("=");
		  String[] values = arrayValue[1].split("&");
		  String PageNo = arrayValue[2];
		  phoneNo = values[0];

		  if (!phoneNo.isEmpty()) {
			callAskForPhoneDialog(phoneNo, PageNo);
		  }
		  myStrUrl = myBaseUrlWithoutPageNo + "&PgId=" + PageNo;
		  myWebviewDisplay.loadUrl(myStrUrl);
		}

		// Any other URL is loaded by the WebView.
		return false;
	  }

	  // When buynow.html finishes, the Base64 query value becomes the share recipient, and the
	  // page is turned into a PDF on every API level. Split with limit -1 keeps a trailing empty
	  // part, so a bare "email=" gives an empty recipient instead of an index error.
	  @Override
	  public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (url.toLowerCase().contains("leaflet.html")) {
		} else if (url.toLowerCase().contains("buynow.html")) {
		  myEMailStirng = "";
		  if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			String urlPrefix = url.substring(0, url.indexOf("?") + 1);
			String encodedParam = url.replace(urlPrefix, "");
			String encodedVal = encodedParam.split("=", -1)[1];

			byte[] decodedVal = Base64.decode(encodedVal, Base64.NO_WRAP);
			myEMailStirng = new String(decodedVal, StandardCharsets.UTF_8);
		  }
		  createWebPrintJob(view);
		}
	  }


	  // Load errors show a short toast with code 003 and the WebView's description.
	  @Override
	  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Handle the error
		Toast.makeText(DisplayEComActivity.this, mySpErrorPrefix + "003 - Error! " + description, Toast.LENGTH_SHORT).show();
		super.onReceivedError(view, errorCode, description, failingUrl);
	  }
	});

	// The engine receives this path in hex form through the Path parameter.
	myDataJsonPath = myAlbumBasePath + "/Data.json";
	File t = new File(myDataJsonPath);
	if (t.exists()) {
	  System.out.println("Exist......");
	}

	// Each byte of the path, in the platform default charset, becomes two lowercase hex digits, so
	// "/a" (bytes 47, 97) gives "2f61"; each byte is also logged.
	byte[] bytes = myDataJsonPath.getBytes();
	String DgHexValue = "";
	for (int i = 0; i < bytes.length; i++) {
	  byte b = bytes[i];
	  DgHexValue += byteToHex(bytes[i]);
	  System.out
		  .println("bytes[" + i + "] " + (i <= 9 ? "  = " : " = ")
			  + (b < 9 ? "  " : "") + (b > 9 && b <= 99 ? " " : "") + bytes[i] + " :  HEX=(0x" + byteToHex(b) + ") :  charValue=("
			  + (char) b + ")");
	}
	System.out.println("hexValue:" + DgHexValue);

	Date now = new Date();
	// The timestamp goes into the t parameter; "hh" is the 12-hour clock.
	SimpleDateFormat ft = new SimpleDateFormat("yyMMddhhmmss", Locale.US);

	// autoplay.html is used in slideshow mode and keeps the default zoom settings; Default.html
	// turns the zoom controls off.
	String HtmlFileName = "Default.html";
	if (myIsSlideShowOn) {
	  HtmlFileName = "autoplay.html";
	} else {
	  myWebSettings.setBuiltInZoomControls(false);
	  myWebSettings.setDisplayZoomControls(false);
	}

	SettingPreferenceInfo mySettingPreferenceInfo = CommonUtils.getPropertiesSettingPreference(this);
	// The profile fields are hex-encoded like the path, so only characters 0-9 and a-f reach the
	// URL and none need escaping. encodeString calls getBytes on each value, so none of them may
	// be null.
	String name = encodeString(mySettingPreferenceInfo.getmProfileName());
	String eMail = encodeString(mySettingPreferenceInfo.getmProfileEMail());
	String myMobile = encodeString(mySettingPreferenceInfo.getmProfileMobile());
	String myCity = encodeString(mySettingPreferenceInfo.getmProfileCity());
	String myCountry = encodeString(mySettingPreferenceInfo.getmProfileCountry());

	myBaseUrlFolder = (getResources().getString(R.string.bundle_path) + "/"
		+ "Engine_EComm" + "/");

	// The result has the form
	// <bundle>/Engine_EComm/Default.html?Path=..&t=..&Name=..&Email=..&Mobile=..&City=..&Country=..
	myBaseUrlWithoutPageNo = myBaseUrlFolder + HtmlFileName
		+ "?Path=" + DgHexValue
		+ "&t=" + ft.format(now)
		+ "&Name=" + name
		+ "&Email=" + eMail
		+ "&Mobile=" + myMobile
		+ "&City=" + myCity
		+ "&Country=" + myCountry;


	myStrUrl = myBaseUrlWithoutPageNo + "&PgId=" + myPageNo + "&number=" + myVideoNumber;
	Log.v("MPOnCreatestrUrl1", myStrUrl);
	// Page scripts can call showToast, getCompletionValues and getValues under this name; with an
	// app_name of "Album" the name would be "DgAlbumWeb".
	DisplayBrandMobileActivityWebAppInterface interface1 = new DisplayBrandMobileActivityWebAppInterface(this);
	myWebInterfaceName = "Dg" + getResources().getString(R.string.app_name) + "Web";
	myWebviewDisplay.addJavascriptInterface(interface1, myWebInterfaceName);

	// A returnPath is loaded from the engine folder only if no path segment is ".."; otherwise the
	// page/video URL is loaded.
	if (myReturnUrlString != null && staysInsideBaseFolder(myReturnUrlString)) {
	  myStrUrl = myBaseUrlFolder + myReturnUrlString;
	  myWebviewDisplay.loadUrl(myStrUrl);
	} else {
	  myWebviewDisplay.loadUrl(myStrUrl);
	}

  }

  /**
   * Cuts the text at the earlier of "?" and "#", URL-decodes what is left, turns backslashes into
   * slashes and rejects any segment that trims to "..". For example "p/%2E%2E/x.html?a=b" becomes
   * "p/../x.html" and returns false, while "p/a.html#top" returns true; an empty string returns
   * true.
   */
  private boolean staysInsideBaseFolder(String relativeUrl) {
	int end = relativeUrl.length();
	int query = relativeUrl.indexOf('?');
	if (query >= 0) {
	  end = query;
	}
	int fragment = relativeUrl.indexOf('#');
	if (fragment >= 0 && fragment < end) {
	  end = fragment;
	}
	String path = Uri.decode(relativeUrl.substring(0, end)).replace('\\', '/');
	for (String segment : path.split("/")) {
	  if (segment.trim().equals("..")) {
		return false;
	  }
	}
	return true;
  }

  /**
   * Sends the current PDF with ACTION_SEND as application/pdf and adds the recipient when one is
   * known. If no Uri can be made for the file, error 004 is shown and the activity finishes.
   */
  private void callShare() {
	Uri localUri = CommonUtils.getUriFromFile(DisplayEComActivity.this, new File(myPdfFilePath));
	if (localUri != null) {
	  Intent localIntent = new Intent();
	  localIntent.setAction(Intent.ACTION_SEND);
	  localIntent.setType("application/pdf");
	  localIntent.putExtra(Intent.EXTRA_STREAM, localUri);
	  if (!myEMailStirng.isEmpty()) {
		localIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{myEMailStirng});
		DisplayEComActivity.this.startActivity(localIntent);
	  } else {
		DisplayEComActivity.this.startActivity(localIntent);
	  }
	} else {
	  CommonUtils.showAlertDialogWithFinishActivity(DisplayEComActivity.this, mySpErrorPrefix
		  + "004 - Error : PDF File is not found.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
	}
  }

  /**
   * Empties Temp/PDFImage, names the output with CreateFileName and has CreatePdfView render the
   * WebView into it. A progress dialog stays up until either callback runs: success shows the PDF,
   * and failure shows error 011 and finishes.
   */
  private void createWebPrintJob(WebView webView) {

	// Cleared before each run; only the success callback sets it again.
	myPdfFilePath = "";
	File pdfImageFolder = new File(CommonUtils.SDCardBasePath
		+ "/Temp/PDFImage");
	CommonUtils.DeleteRecursiveFolder(pdfImageFolder, false, true);
	String fileName = "AlbumXpress_" + CommonUtils.CreateFileName(this) + ".pdf";

	final ProgressDialog dialog = new ProgressDialog(this);
	dialog.setMessage("Please wait");
	dialog.show();

	CreatePdfView.createWebPrintJob(
		this,
		webView,
		pdfImageFolder, fileName,
		new CreatePdfView.Callback() {

		  @Override
		  public void success(String path) {
			dialog.dismiss();
			myPdfFilePath = path;
			displayPdf(myPdfFilePath);
		  }

		  @Override
		  public void failure() {
			dialog.dismiss();
			CommonUtils.showAlertDialogWithFinishActivity(DisplayEComActivity.this, mySpErrorPrefix
				+ "011 - Error : PDF File creation error.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
		  }
		});

  }

  /**
   * Hides the WebView, shows the PDF viewer and share icon, and opens the file at its first page
   * with vertical swiping and this activity as the page and load listener.
   */
  private void displayPdf(String fileName) {
	myPdfViewFile.setVisibility(View.VISIBLE);
	myWebviewDisplay.setVisibility(View.INVISIBLE);
	myImageViewPageShareSend.setVisibility(View.VISIBLE);

	myPdfViewFile.fromFile(new File(fileName))
		.defaultPage(0)
		.enableSwipe(true)
		.swipeHorizontal(false)
		.onPageChange(this)
		.enableAnnotationRendering(true)
		.onLoad(this)
		.scrollHandle(new DefaultScrollHandle(this))
		.load();
  }

  /**
   * Marks that a PDF is on screen and walks its table of contents.
   */
  @Override
  public void loadComplete(int nbPages) {

	PdfDocument.Meta meta = myPdfViewFile.getDocumentMeta();

	printBookmarksTree(myPdfViewFile.getTableOfContents(), "-");
	myIsPdfView = true;
  }

  @Override
  public void onPageChanged(int page, int pageCount) {
	// Pages are zero-based, so the third of ten pages gives the title " 3 / 10", with a leading
	// space from the empty first argument.
	setTitle(String.format("%s %s / %s", "", page + 1, pageCount));
  }

  /**
   * Visits bookmarks depth-first and recurses into children, adding one dash to sep for each
   * level.
   */
  public void printBookmarksTree(List<PdfDocument.Bookmark> tree, String sep) {
	for (PdfDocument.Bookmark b : tree) {

	  if (b.hasChildren()) {
		printBookmarksTree(b.getChildren(), sep + "-");
	  }
	}
  }

  /**
   * Reuses the delete_dialog layout: the button with the delete id is labelled "No", the one with
   * the cancel id is labelled "Yes", and two other buttons are hidden. "Yes" places the call only
   * when CALL_PHONE is granted; otherwise it returns and the dialog stays open.
   */
  private void callAskForPhoneDialog(final String thePhoneNo, final String thePageNo) {
	final Dialog dialog = new Dialog(DisplayEComActivity.this);

	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.setContentView(R.layout.delete_dialog);

	TextView textViewDialog = (TextView) dialog.findViewById(R.id.textViewDialogDeleteMsg);
	textViewDialog.setText("Do you want to call this No " + thePhoneNo + "?");

	Button buttonNo = (Button) dialog.findViewById(R.id.buttonDialogAlbumDelete);
	buttonNo.setText("No");
	Button buttonYes = (Button) dialog.findViewById(R.id.buttonDialogAlbumCancel);
	buttonYes.setText("Yes");

	(dialog.findViewById(R.id.buttonDialogAlbumChangeCategory)).setVisibility(View.GONE);
	(dialog.findViewById(R.id.buttonDialogAlbumNewCategory)).setVisibility(View.GONE);

	buttonNo.setOnClickListener(new View.OnClickListener() {
	  @Override
	  public void onClick(View view) {
		dialog.dismiss();
	  }
	});

	buttonYes.setOnClickListener(new View.OnClickListener() {
	  @Override
	  public void onClick(View view) {
		if (ActivityCompat.checkSelfPermission(DisplayEComActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
		  return;
		}
		Intent callPhone = new Intent(Intent.ACTION_CALL);
		callPhone.setData(Uri.parse("tel:" + thePhoneNo));
		callPhone.putExtra("PageNo", thePageNo);
		DisplayEComActivity.this.startActivity(callPhone);
		dialog.dismiss();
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
   * Print adapter that prints one image file per page, each page the size of the image in pixels.
   */
  public class MyPrintDocumentAdapter extends PrintDocumentAdapter {
	public android.graphics.pdf.PdfDocument myPdfDocument;
	public int totalpages = 1;
	private int pageHeight = 0;
	private int pageWidth = 0;
	String myfilePath = "";
	Context context;

	public MyPrintDocumentAdapter(Context mContext, String filePath) {
	  this.context = mContext;
	  myfilePath = filePath;
	}

	@Override
	public void onLayout(PrintAttributes oldAttributes,
						 PrintAttributes newAttributes,
						 CancellationSignal cancellationSignal,
						 LayoutResultCallback callback,
						 Bundle metadata) {
	  // A new PrintedPdfDocument is made on every layout pass with the latest attributes; onWrite
	  // fills and closes it.
	  myPdfDocument = new PrintedPdfDocument(context, newAttributes);


	  // decodeFile gives null for a missing or unreadable image, so getHeight throws, and the
	  // exception is reported as a failed layout, "Image Missing.".
	  Bitmap bitmap = BitmapFactory.decodeFile(myfilePath);
	  try {
		pageHeight = bitmap.getHeight();
		pageWidth = bitmap.getWidth();
	  } catch (Exception e) {
		callback.onLayoutFailed("Image Missing.");
		return;
	  }
	  if (bitmap != null) {
		bitmap.recycle();
	  }
	  if (cancellationSignal.isCanceled()) {
		callback.onLayoutCancelled();
		return;
	  }

	  // totalpages starts at 1; layout finishes with the content marked as changed, and a count of
	  // 0 fails the layout.
	  if (totalpages > 0) {
		PrintDocumentInfo.Builder builder = new PrintDocumentInfo
			.Builder("print_output.pdf")
			.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
			.setPageCount(totalpages);

		PrintDocumentInfo info = builder.build();
		callback.onLayoutFinished(info, true);
	  } else {
		callback.onLayoutFailed("Page count is zero.");
	  }
	}

	/**
	 * Each page in the requested ranges is started at the image size, drawn, held for two seconds
	 * and finished; then the whole document is written to the destination. Cancellation is checked
	 * once per page after it starts, and it closes the document and stops.
	 */
	@Override
	public void onWrite(final PageRange[] pageRanges,
						final ParcelFileDescriptor destination,
						final CancellationSignal cancellationSignal,
						final WriteResultCallback callback) {
	  for (int i = 0; i < totalpages; i++) {
		if (pageInRange(pageRanges, i)) {
		  android.graphics.pdf.PdfDocument.PageInfo newPage = new android.graphics.pdf.PdfDocument.PageInfo.Builder(pageWidth,
			  pageHeight, i).create();

		  android.graphics.pdf.PdfDocument.Page page =
			  myPdfDocument.startPage(newPage);

		  if (cancellationSignal.isCanceled()) {
			callback.onWriteCancelled();
			myPdfDocument.close();
			myPdfDocument = null;
			return;
		  }
		  drawPage(page, i, myfilePath);
		  try {
			Thread.sleep(2000);
		  } catch (InterruptedException e) {
			e.printStackTrace();
		  }
		  myPdfDocument.finishPage(page);
		}
	  }

	  // The finally block closes and drops the document whether or not the write succeeded; the
	  // next onLayout creates a fresh one.
	  try {
		myPdfDocument.writeTo(new FileOutputStream(
			destination.getFileDescriptor()));
	  } catch (IOException e) {
		callback.onWriteFailed(e.toString());
		return;
	  } finally {
		myPdfDocument.close();
		myPdfDocument = null;
	  }
	  callback.onWriteFinished(pageRanges);
	}

  }

  /**
   * Keeps the current orientation in CommonUtils.Orientation for other screens to read.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);

	CommonUtils.Orientation = newConfig.orientation;
  }

  /**
   * Cancels a running download and empties its queue before the wake lock is released.
   */
  @Override
  protected void onDestroy() {
	if (myIsLongRunningDownloadProcess) {
	  myLongRunningDownloadAsyncTask.cancel(true);
	  myDownloadQueueArrayList.clear();
	  myIsDownloadOn = false;
	}
	if (wakeLock != null) {
	  wakeLock.release();
	}
	super.onDestroy();
  }

  /**
   * Leaves the PDF view for the WebView. While a download runs, back cancels it; otherwise it
   * steps back in WebView history. super is not called, so back does not close the activity here.
   */
  @Override
  public void onBackPressed() {
	myPdfViewFile.setVisibility(View.INVISIBLE);
	myWebviewDisplay.setVisibility(View.VISIBLE);
	myImageViewPageShareSend.setVisibility(View.INVISIBLE);
	if (myIsPdfView) {
	  myIsPdfView = false;
	}
	if (myIsLongRunningDownloadProcess) {
	  myLongRunningDownloadAsyncTask.cancel(true);
	  myDownloadQueueArrayList.clear();
	  myIsDownloadOn = false;
	} else {
	  myWebviewDisplay.goBack();
	}
  }

  /**
   * The high nibble comes first; masking with 0x0f keeps negative bytes in range, so -1 gives "ff"
   * and 0x2f gives "2f".
   */
  public static String byteToHex(byte b) {
	// Returns hex String representation of byte b
	char hexDigit[] = {
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c',
		'd', 'e', 'f'
	};
	char[] array = {hexDigit[(b >> 4) & 0x0f], hexDigit[b & 0x0f]};
	return new StringBuffer().append(array[0]).append(array[1]).toString();
  }

  /**
   * Wraps the setting call and drops a NullPointerException from it.
   */
  protected void allowUniversalAccessFromFileUrls(WebView webview) {
	try {
	  webview.getSettings().setAllowUniversalAccessFromFileURLs(true);
	} catch (NullPointerException ignored) {
	}
  }

  /**
   * Expects a data URL such as "data:image/png;base64,AAAA": the text before the first comma picks
   * a png or jpg path from getImagePath, and the text after it is decoded and written in 1 KB
   * chunks. It returns the written path, or "" when opening or writing the file fails.
   */
  String writeImageBytesOnSdCard(String basefilePath, String imageUrl) {
	String imagePath = "";

	String[] arr = imageUrl.split("\\,");
	String dataUrlHeader = arr[0];
	if (dataUrlHeader.contains("data:image/png")) {
	  imagePath = CommonUtils.getImagePath(basefilePath, "png");
	} else {
	  imagePath = CommonUtils.getImagePath(basefilePath, "jpg");
	}
	File imageFile = new File(imagePath);
	CommonUtils.DeleteRecursiveFolder(imageFile, true, false);

	try {
	  byte[] bytes = Base64.decode(arr[1], Base64.DEFAULT);

	  FileOutputStream fos = new FileOutputStream(new File(imagePath), false);
	  InputStream myInputs = new ByteArrayInputStream(bytes);
	  BufferedOutputStream bos = new BufferedOutputStream(fos);
	  byte[] buf = new byte[1024];
	  int bytesRead;
	  while ((bytesRead = myInputs.read(buf)) != -1) {
		bos.write(buf, 0, bytesRead);
	  }
	  bos.close();
	  try {
		fos.close();
	  } catch (IOException e) {
		e.printStackTrace();
	  }
	  return imagePath;
	} catch (FileNotFoundException e) {
	  e.printStackTrace();
	} catch (IOException e) {
	  e.printStackTrace();
	}
	return "";
  }

  /**
   * Ranges are inclusive at both ends, so the range 0..2 contains page 2.
   */
  private boolean pageInRange(PageRange[] pageRanges, int page) {
	for (int i = 0; i < pageRanges.length; i++) {
	  if ((page >= pageRanges[i].getStart()) &&
		  (page <= pageRanges[i].getEnd()))
		return true;
	}
	return false;
  }

  /**
   * Draws the image at the top-left corner at its own pixel size; onWrite sizes each page to match
   * the image.
   */
  private void drawPage(android.graphics.pdf.PdfDocument.Page page,
						int pagenumber, String imagePath) {
	Canvas canvas = page.getCanvas();
	Paint newpaint = new Paint();
	Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
	canvas.drawBitmap(bitmap, 0f, 0f, newpaint);
  }


  /**
   * Starts a system print job named after the app that prints the single image through
   * MyPrintDocumentAdapter.
   */
  void callPrint(String imagePath) {

	PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);

	String jobName = this.getString(R.string.app_name) + " Document";

	printManager.print(jobName, new MyPrintDocumentAdapter(this, imagePath), null);
  }

  /**
   * Empty paths are skipped.
   */
  void addPrintImagesPath(String filePath) {
	if (!filePath.isEmpty()) {
	  if (printImage == null) printImage = new Vector();
	  printImage.add(filePath);
	}
  }

  /**
   * After the player returns, the bars are hidden again after 500 ms. In slideshow mode,
   * "content_custom_data" holds "page|dg|video", so "4|dg|2" reloads with PgId=4&number=2; if the
   * video part is missing, "4" gives PgId=4 and an empty number.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);

	switch (requestCode) {
	  case CommonUtils.PLAYER_ACTIVITY_REQUEST_CODE:
		new Handler().postDelayed(new Runnable() {
		  @Override
		  public void run() {
			hideBar();
		  }
		}, 500);

		if (data != null) {
		  if (myIsSlideShowOn) {
			String theExtraDataFromActivity = data.getStringExtra("content_custom_data");
			String[] arrayExtraData = theExtraDataFromActivity.split("\\|dg\\|");
			String thePageNo = "1";
			String theVideoNo = "";
			try {
			  thePageNo = arrayExtraData[0];
			  theVideoNo = arrayExtraData[1];
			} catch (Exception e) {
			  e.printStackTrace();
			}

			String slideUrl = myBaseUrlWithoutPageNo + "&PgId=" + thePageNo + "&number=" + theVideoNo;
			myWebviewDisplay.loadUrl(slideUrl);
		  }
		}
		break;
	  default:
	}
  }

  /**
   * If IMMERSIVE_STICKY is already set, the hide-navigation, fullscreen and sticky flags are ORed
   * in. Otherwise each flag is XOR-toggled: flags with none of them set gain all three, while a
   * flag such as FULLSCREEN that was already set is cleared.
   */
  private void hideBar() {
	int flags = getWindow().getDecorView().getSystemUiVisibility();
	if ((flags | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == flags) {

	  if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
	  }
	  if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
		flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
	  }

	  if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
		flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	  }

	  getWindow().getDecorView().setSystemUiVisibility(flags);
	} else {
	  if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		flags ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
	  }

	  if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
		flags ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
	  }

	  if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
		flags ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	  }

	  getWindow().getDecorView().setSystemUiVisibility(flags);

	}
  }

  /**
   * Bridge whose methods page scripts call through myWebInterfaceName; it works on the activity's
   * fields and methods.
   */
  private class DisplayBrandMobileActivityWebAppInterface {
	private Activity myActivity;

	DisplayBrandMobileActivityWebAppInterface(Activity activity) {
	  myActivity = activity;
	}

	@JavascriptInterface
	public void showToast(String toast) {
	  Toast.makeText(myActivity, toast, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Any message other than exactly "Success" shows a card error and finishes the activity.
	 */
	@JavascriptInterface
	public void getCompletionValues(String message) {

	  if (!message.equals("Success")) {
		String errorMsg = mySpErrorPrefix + "004 - Error : Could not display card. Please try again.";
		CommonUtils.showAlertDialogWithFinishActivity(DisplayEComActivity.this, errorMsg, CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT,
			null);
	  }

	}

	/**
	 * Stores the message in myHdValue and saves the image data URL, using Temp/tempShareFile.jpg
	 * as the base that getImagePath works from.
	 */
	@JavascriptInterface
	public void getValues(String message, String imgUrl) {
	  myHdValue = message;

	  File imageFile = new File(CommonUtils.SDCardBasePath + "/Temp" +
		  "/" + "tempShareFile.jpg");

	  writeImageBytesOnSdCard(imageFile.getAbsolutePath(),
		  imgUrl);
	}
  }

  /**
   * Reads the album JSON, decrypting it for .xcomplete files, and takes PhotographerId and
   * BasePath from it; "Download" closes the dialog and queues the video with them, and "Cancel"
   * only closes it.
   */
  private void downloadVideoDialog(Context context, final String theFileName, final String thePageNo) {
	final Dialog dialog = new Dialog(context);
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.setContentView(R.layout.dialog_download_video_in_view_mode);
	Button buttonDownload = (Button) dialog.findViewById(R.id.buttonDialogDownload);
	Button buttonCancel = (Button) dialog.findViewById(R.id.buttonDialogDownloadCancel);
	JSONObject completeJson = null;
	final String completeFilePath = myAlbumData.completeFilePath;
	String jsonContent;
	if (completeFilePath.endsWith(".xcomplete")) {
	  jsonContent = CommonUtils.getDecryptData(completeFilePath);
	} else {
	  jsonContent = CommonUtils.readFile(completeFilePath);
	}

	try {
	  completeJson = new JSONObject(jsonContent);
	} catch (JSONException e) {
	  e.printStackTrace();
	}
	final String photographerId = CommonUtils.getStringFromJson(completeJson, "PhotographerId", "");
	final String httpBasePath = CommonUtils.getStringFromJson(completeJson, "BasePath", "");

	buttonDownload.setOnClickListener(new View.OnClickListener() {
	  @Override
	  public void onClick(View v) {
		dialog.cancel();
		addAlbumsInQueue(completeFilePath, photographerId, httpBasePath, theFileName, thePageNo);
	  }
	});

	buttonCancel.setOnClickListener(new View.OnClickListener() {
	  @Override
	  public void onClick(View v) {
		dialog.cancel();
	  }
	});
	dialog.show();
  }

  /**
   * Writes PhotographerId and BasePath back into the complete file, encrypting again for
   * .xcomplete files. It then resets the byte totals and the queue and queues every Files entry
   * whose name without extension matches the end of the video name followed by .mp4 or .axv1.
   */
  private void addAlbumsInQueue(String completeFileSdCardPath, String photographerId, String basePath, String videoFileName,String pageNo) {
	String jsonContent;
	if (completeFileSdCardPath.endsWith(".xcomplete")) {
	  jsonContent = CommonUtils.getDecryptData(completeFileSdCardPath);
	} else {
	  jsonContent = CommonUtils.readFile(completeFileSdCardPath);
	}
	JSONObject completeJson;

	try {

	  completeJson = new JSONObject(jsonContent);

	  CommonUtils.putStringToJson(completeJson, "PhotographerId", photographerId);
	  CommonUtils.putStringToJson(completeJson, "BasePath", basePath);

	  String albumName = CommonUtils.getStringFromJson(completeJson, "AlbumName", "");
	  String albumId = CommonUtils.getStringFromJson(completeJson, "AlbumId", "");
	  jsonContent = completeJson.toString();
	  if (completeFileSdCardPath.endsWith(".xcomplete")) {
		jsonContent = CommonUtils.getEncryptedKeyAndData(completeJson.toString());
	  }
	  CommonUtils.writeFileToSDCard(jsonContent, completeFileSdCardPath);

	  myTotalBytesToDownload = 0L;
	  myCompleteFileDownloadedBytes = 0L;

	  myDownloadQueueArrayList.clear();

	  JSONArray files = completeJson.getJSONArray("Files");
	  for (int i = 0; i < files.length(); i++) {
		JSONObject curFile = files.getJSONObject(i);
		DownloadQueue downloadQueue = new DownloadQueue();
		downloadQueue.fileName = CommonUtils.getStringFromJson(curFile, "FileName", "");

		// For example FileName "videos/clip1.mp4" gives fName "clip1", which matches "clip1.axv1";
		// because the test is endsWith, "myclip1.mp4" matches as well.
		String fName = CommonUtils.getFilenameWithoutExt(new File(downloadQueue.fileName).getName());
		if ((videoFileName.endsWith(fName + ".mp4")) || (videoFileName.endsWith(fName + ".axv1"))) {
		  downloadQueue.albumName = albumName;
		  downloadQueue.downloaded = CommonUtils.getStringFromJson(curFile, "Downloaded", "0");
		  downloadQueue.uploaded = CommonUtils.getStringFromJson(curFile, "Uploaded", "0");
		  downloadQueue.fileSizeBytes = CommonUtils.getStringFromJson(curFile, "FileSizeBytes", "0");
		  try {
			// A size that does not parse adds nothing to the total.
			myTotalBytesToDownload += Long.parseLong(downloadQueue.fileSizeBytes);
		  } catch (Exception e) {
			e.printStackTrace();
		  }
		  downloadQueue.basePath = basePath;
		  downloadQueue.completeFileSdCardPath = completeFileSdCardPath;
		  File completeFile = new File(completeFileSdCardPath);
		  downloadQueue.localFileBasePath = completeFile.getParent();
		  myDownloadQueueArrayList.add(downloadQueue);
		}
	  }

	  myTotalFilesToDownload = myDownloadQueueArrayList.size();
	  myDownloadingFileNo = 1;

	  // A missing Files array or any other JSON or write error shows error 006.
	  callQueueDownload(videoFileName, pageNo, albumId);
	} catch (Exception e) {
	  e.printStackTrace();
	  CommonUtils.showAlertDialogWithFinishActivity(DisplayEComActivity.this, mySpErrorPrefix
		  + "006 - Error : Due to unexpected reason unable to download album configuration files, Please contact support.", CommonUtils.AlertTitle,
		  false, CommonUtils.NO_RESULT, null);
	}
  }

  /**
   * If entries are queued and no task is running, a LongRunningDownload is started for the head of
   * the queue. Otherwise the progress dialog is closed and the video file is checked: if it
   * exists, the result goes to the caller and the activity finishes, and if not, error 007 is
   * shown.
   */
  private void callQueueDownload(String videoFileName, String thePageNo, String theAlbumId) {
	if ((myDownloadQueueArrayList != null) && (myDownloadQueueArrayList.size() > 0) && (myIsDownloadOn == false)) {
	  DownloadQueue downloadRequestQueue = null;
	  if (myDownloadQueueArrayList.size() > 0) {
		downloadRequestQueue = myDownloadQueueArrayList.get(0);
	  }
	  if (downloadRequestQueue != null) {
		myLongRunningDownloadAsyncTask = new LongRunningDownload(
			downloadRequestQueue.ctx, "Please wait..",
			downloadRequestQueue.fileName, downloadRequestQueue.fileSizeBytes,
			downloadRequestQueue.uploaded, downloadRequestQueue.downloaded,
			downloadRequestQueue.basePath, downloadRequestQueue.localFileBasePath,
			downloadRequestQueue.completeFileSdCardPath, downloadRequestQueue.albumName,
			thePageNo, theAlbumId)
			.execute();
	  }
	} else {
	  if (myDialogDownloadProgress != null) {
		myDialogDownloadProgress.cancel();
	  }

	  // From onPostExecute the name is the entry's FileName, resolved against the complete file's
	  // folder; for .xcomplete albums its last ".mp4" becomes ".axv1", matching the name the
	  // download wrote.
	  File completeFile = new File(myAlbumData.completeFilePath);
	  File downloadedVideoFile = new File(completeFile.getParent() + "/" + videoFileName);
	  if (myAlbumData.completeFilePath.endsWith(".xcomplete")) {
		videoFileName = CommonUtils.replaceLast(videoFileName, ".mp4", ".axv1");
		downloadedVideoFile = new File(completeFile.getParent() + "/" + videoFileName);
	  }

	  if (downloadedVideoFile.exists()) {
		Intent intent = new Intent();
		intent.putExtra("CompleteDownload", true);
		intent.putExtra("FilePath", downloadedVideoFile.getAbsolutePath());
		intent.putExtra("AlbumId", theAlbumId);
		intent.putExtra("PageNo", thePageNo);
		intent.putExtra("returnPath", myReturnPath);
		intent.putExtra("content_type", "ECOM");
		intent.putExtra("VideoNo", "");
		intent.putExtra("orientation_type", myOrientationType);
		intent.putExtra("slide_show_on", myIsSlideShowOn);

		setResult(Activity.RESULT_OK, intent);
		myReturnPath = "";
		finish();
	  } else {
		CommonUtils.showAlertDialogWithFinishActivity(DisplayEComActivity.this, mySpErrorPrefix
			+ "007 - Error : Video is not available, Please try reloading project.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT,
			null);
	  }
	}

  }

  /**
   * Builds a progress dialog that cannot be dismissed by touch, with a 0..100 bar, and stores its
   * views in fields that onProgressUpdate writes to, so it has to be shown before any progress is
   * published. Its cancel button stops the task and empties the queue.
   */
  private void dialogDownloadProgress() {

	myDialogDownloadProgress = new Dialog(this);

	myDialogDownloadProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
	myDialogDownloadProgress.setContentView(R.layout.dialog_download_video_file_progressbar);
	myDialogDownloadProgress.setCancelable(false);

	Button buttonCancel = (Button) myDialogDownloadProgress.findViewById(R.id.buttonDialogDownloadProgressCancel);
	myProgressBarImxMainLineDownload = (ProgressBar) myDialogDownloadProgress.findViewById(R.id.progressBarAlbumMainLineDownload);
	myEditTextImxMainPercent = (EditText) myDialogDownloadProgress.findViewById(R.id.editTextAlbumMainPercent);
	myProgressBarImxMainLineDownload.setIndeterminate(false);
	myProgressBarImxMainLineDownload.setMax(100);
	myTextViewImxMainDownloadPercent = (TextView) myDialogDownloadProgress.findViewById(R.id.textViewAlbumMainDownloadPercent);
	myTextViewAlbumMainDownloadNoFiles = (TextView) myDialogDownloadProgress.findViewById(R.id.textViewAlbumMainDownloadNoFiles);
	buttonCancel.setOnClickListener(new View.OnClickListener() {
	  @Override
	  public void onClick(View v) {
		if (myIsLongRunningDownloadProcess) {
		  myLongRunningDownloadAsyncTask.cancel(true);
		  myDownloadQueueArrayList.clear();
		  myIsDownloadOn = false;
		}
		myDialogDownloadProgress.cancel();
	  }
	});
	myDialogDownloadProgress.show();
  }

  /**
   * Downloads one queued file from BasePath/FileName into a ".myTmp" file beside its local target,
   * resuming from the temp file's length, and renames it into place when finished.
   */
  public class LongRunningDownload extends AsyncTask<String, Long, Boolean> {
	protected Context ctx;
	private String myInfo, myFileName, myUploadStatus, myDownloadStatus, myBasePath, myAlbumName,
		myCompleteFileSdCardPath, myAlbumId, myKey;
	private String myEncFileType = "n";
	private long myFileLength = 0L;
	private float myPercentValue = 0;
	private String myFileCountString = "";
	private String mySrcUrl = "";
	private File myLocalFile, myTempFile;
	private String myErrorMessage = "";
	private String myAlbumPageNo = "";
	private long myFileSizeBytes = 0L;

	private LongRunningDownload(Context appContext, String info, String theFileName,
								String theFileSizeBytes, String uploadStatus, String downloadStatus, String basePath, String localFileBasePath,
								String completeFileSdCardPath, String theAlbumName, String theAlbumPageNo, String theAlbumId) {
	  // Set on the UI thread in the constructor, before execute runs.
	  myIsLongRunningDownloadProcess = true;
	  ctx = appContext;
	  myInfo = info;
	  myAlbumPageNo = theAlbumPageNo;
	  myFileName = theFileName;
	  try {
		myFileSizeBytes = Long.parseLong(theFileSizeBytes);
	  } catch (Exception ignored) {
		ignored.printStackTrace();
	  }

	  myUploadStatus = uploadStatus;
	  myDownloadStatus = downloadStatus;
	  myCompleteFileSdCardPath = completeFileSdCardPath;
	  myAlbumName = theAlbumName;
	  myBasePath = basePath;
	  myAlbumId = theAlbumId;
	  mySrcUrl = myBasePath + "/" + myFileName;

	  File file = new File(mySrcUrl);

	  String tempFilename = CommonUtils.getFilenameWithoutExt(myFileName);
	  String extension = CommonUtils.getExtension(myFileName);

	  // In an encrypted album an .mp4 is stored as .axv1 and masked; "clip1.mp4" becomes
	  // "clip1.axv1", downloaded first as "clip1.axv1.myTmp".
	  if (file.getAbsolutePath().toLowerCase().endsWith(".mp4") && (myCompleteFileSdCardPath.endsWith(".xcomplete"))) {
		myEncFileType = "y";
		extension = "axv1";
	  }

	  myLocalFile = new File(localFileBasePath + "/" + tempFilename + "." + extension);

	  String downTempFile = myLocalFile.getAbsolutePath() + ".myTmp";
	  myTempFile = new File(downTempFile);
	  // The XOR key is the UTF-8 bytes of the text that computeMD5Hash returns for a fixed prefix
	  // combined with CommonUtils.MId and the album id.
	  String password = "Examplesoft-" + CommonUtils.MId + myAlbumId + "-axMP";
	  myKey = CommonUtils.computeMD5Hash(password);
	}

	/**
	 * Marks a download as running and shows the progress dialog before the background work starts.
	 */
	@Override
	protected void onPreExecute() {
	  super.onPreExecute();
	  myIsDownloadOn = true;
	  dialogDownloadProgress();
	}

	/**
	 * Opens a ranged HTTP connection with 30-second timeouts and appends to or replaces the temp
	 * file. It copies the body in 1 KB reads, masks them if needed and publishes the running byte
	 * count. It returns true only when the stream ends without error.
	 */
	@Override
	protected Boolean doInBackground(String... params) {
	  byte[] key;
	  InputStream is;
	  OutputStream output;
	  long startLocation = 0;
	  try {
		key = myKey.getBytes("UTF-8");

		mySrcUrl = CommonUtils.dgEncodeUrlString(mySrcUrl);

		URL url = new URL(mySrcUrl);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setConnectTimeout(30000);
		con.setReadTimeout(30000);
		con.setInstanceFollowRedirects(true);
		// If 10,000 bytes are already in the temp file, the request asks for "bytes=10000-"; a
		// fresh download asks for "bytes=0-".
		if (myTempFile.exists()) {
		  startLocation = myTempFile.length();
		  con.setRequestProperty("Range", "bytes=" + startLocation + "-");
		} else {
		  con.setRequestProperty("Range", "bytes=" + startLocation + "-");
		}

		is = con.getInputStream();

		// For a ranged reply, content-length counts only the remaining bytes, so the start offset
		// is added to get the full length.
		String data = con.getHeaderField("content-length");
		try {
		  myFileLength = Long.parseLong(data);
		} catch (NumberFormatException e) {
		  e.printStackTrace();
		}
		// A fresh download replaces any old temp file, and a resumed one appends to it.
		if (startLocation == 0L) {
		  output = new FileOutputStream(myTempFile);
		} else {
		  output = new FileOutputStream(myTempFile, true);
		}
		myFileLength += startLocation;
	  } catch (MalformedURLException e) {
		e.printStackTrace();
		// A bad URL returns false with no message, so onPostExecute moves on as if the file were
		// done.
		return false;
	  } catch (IOException e) {
		e.printStackTrace();
		myErrorMessage = mySpErrorPrefix + "009 - Error :  Unable to Connect to the Server as there might be problem with the internet connection or the server may be down.";
		return false;
	  }

	  int keyLength = key.length;
	  long fileLength = startLocation;
	  byte[] buffer;
	  int count;
	  // the first 4096 bytes of the file are written unchanged
	  long xorIndex = startLocation - 4096;
	  buffer = new byte[1024];

	  try {
		try {
		  while (((count = is.read(buffer, 0, buffer.length)) != -1)) {
			// Cancellation is checked once per read; the temp file stays, so a later attempt
			// resumes from its length with the same masking offsets.
			if (isCancelled()) {
			  output.close();
			  myIsLongRunningDownloadProcess = false;
			  return false;
			}

			if (myEncFileType.equals("y")) {

			  if ((count > 0) && ((count + xorIndex) > 0)) {
				// A negative remainder is clamped to 0. Byte 4096+n of the file gets key[n %
				// keyLength]: with xorIndex -100 and count 1024, bytes 0..99 are skipped and byte
				// 100 gets key[0]. The clamp works because skipped bytes do not advance j.
				int j = (int) (xorIndex % keyLength);
				if (j < 0) j = 0;

				for (int i = 0; i < count; i++) {
				  if (((i + xorIndex) >= 0)) {

					if (j == keyLength) j = 0;

					buffer[i] = (byte) (key[j] ^ buffer[i]);
					++j;
				  }
				}
			  }
			}
			// The offset advances for every file, masked or not, so the mask lines up across
			// resumed downloads.
			xorIndex += count;

			output.write(buffer, 0, count);
			fileLength += count;
			// The published count includes the bytes already on disk from before a resume.
			publishProgress(fileLength);
			buffer = new byte[1024];
		  }
		  output.close();
		  return true;

		} catch (Exception e) {

		  // Only socket failures set a message, error 008; other exceptions leave it empty, so
		  // onPostExecute moves on to the next queue entry.
		  if (e instanceof SocketException) {
			myErrorMessage = mySpErrorPrefix + "008 - Error : Unable to Connect to the Server as there might be problem with the internet connection or the server may be down.";
		  }
		  output.close();
		  e.printStackTrace();
		} finally {
		  // The input stream is closed whether the copy finished or failed.
		  is.close();
		}
	  } catch (IOException e) {
		e.printStackTrace();
		myErrorMessage = mySpErrorPrefix + "009 - Error :  Unable to Connect to the Server as there might be problem with the internet connection or the server may be down.";
	  }
	  return false;
	}

	/**
	 * Percent is (bytes of finished files + bytes of the current file) × 100 / total: 500,000 of
	 * 2,000,000 gives 25. A zero total gives infinity, which is capped at 100, and the text never
	 * shows more than 99.99%.
	 */
	@Override
	protected void onProgressUpdate(Long... progress) {
	  super.onProgressUpdate(progress);
	  myPercentValue = (((float) (myCompleteFileDownloadedBytes + progress[0])) * 100) / myTotalBytesToDownload;
	  if (myPercentValue > 100) myPercentValue = 100;
	  myFileCountString = myDownloadingFileNo + "/" + myTotalFilesToDownload;
	  myTextViewImxMainDownloadPercent.setText("Downloading Album file from page no." + myAlbumPageNo);
	  myProgressBarImxMainLineDownload.setProgress((int) myPercentValue);
	  myEditTextImxMainPercent.setText((String.format("%.2f%%.", myPercentValue >= 99.99 ? 99.99 : myPercentValue)));
	  myTextViewAlbumMainDownloadNoFiles.setText(myFileCountString);

	}

	/**
	 * On success, any old local file is deleted and the temp file is renamed over it. A failure
	 * that carries a message empties the queue, closes the dialog and shows the error; a failure
	 * without a message goes on like a finished file.
	 */
	@Override
	protected void onPostExecute(final Boolean result) {

	  if (result) {
		if (myLocalFile.exists()) {
		  myLocalFile.delete();
		}
		myTempFile.renameTo(myLocalFile);
		myIsLongRunningDownloadProcess = false;
	  } else {
		if (myErrorMessage.isEmpty() == false) {
		  myDownloadQueueArrayList.clear();
		  myIsDownloadOn = false;
		  myDialogDownloadProgress.cancel();
		  CommonUtils.showAlertDialogWithFinishActivity(DisplayEComActivity.this, myErrorMessage, CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT,
			  null);
		  return;
		}
	  }

	  try {

		// Marks the file as downloaded ("1") when its local size reaches the expected
		// FileSizeBytes.
		if (myLocalFile.length() >= myFileSizeBytes) {
		  myDownloadStatus = "1";
		} else {
		  myDownloadStatus = "0";
		}

		// Drops the finished head of the queue; if the queue was already empty, the progress
		// dialog is closed.
		if ((myDownloadQueueArrayList != null) && (myDownloadQueueArrayList.size() > 0)) {
		  myDownloadQueueArrayList.remove(0);
		} else {
		  myDialogDownloadProgress.cancel();
		}

		// Clears the running flag and advances the counters before callQueueDownload starts the
		// next entry or, when none are left, returns the video to the caller.
		myIsDownloadOn = false;
		myDownloadingFileNo++;
		myCompleteFileDownloadedBytes += myFileSizeBytes;
		callQueueDownload(myFileName, myAlbumPageNo, myAlbumId);

	  } catch (Exception e) {
		if (myDownloadQueueArrayList != null) {
		  myDownloadQueueArrayList.clear();
		}
		myIsDownloadOn = false;
		myDialogDownloadProgress.cancel();
		CommonUtils.showAlertDialogWithFinishActivity(DisplayEComActivity.this, mySpErrorPrefix
			+ "010 - Error : Unable to download album files, Please try again.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT,
			null);
	  }
	}

	/**
	 * Runs after cancel(true) from back, onDestroy or the dialog's cancel button, in place of
	 * onPostExecute, and closes the progress dialog.
	 */
	@Override
	protected void onCancelled(final Boolean result) {
	  myDialogDownloadProgress.cancel();
	  myDownloadStatus = "0";
	  super.onCancelled(result);
	}

  }

  /**
   * Hex-encodes the text's default-charset bytes and logs each byte; for example "Al" (0x41, 0x6c)
   * gives "416c".
   */
  private String encodeString(String text) {
	byte[] bytes = text.getBytes();
	String hexValue = "";
	for (int i = 0; i < bytes.length; i++) {
	  byte b = bytes[i];
	  hexValue += byteToHex(bytes[i]);
	  System.out
		  .println("bytes[" + i + "] " + (i <= 9 ? "  = " : " = ")
			  + (b < 9 ? "  " : "") + (b > 9 && b <= 99 ? " " : "") + bytes[i] + " :  HEX=(0x" + byteToHex(b) + ") :  charValue=("
			  + (char) b + ")");
	}
	System.out.println("hexValue:" + hexValue);

	return hexValue;
  }

  /**
   * Maps 0-9 to '0'-'9' and 10-15 to 'a'-'f'; for example 11 gives 'a' + 1 = 'b'.
   */
  public static char toHexChar(int i) {
	i = (i >= 0 && i <= 9) ? '0' + i : 'a' + i - 10;
	return (char) i;
  }

}
