/*
 * Shows an album in a WebView from a bundled HTML page, passing the album's Data.json path as hex
 * in the query string. It reacts to special navigation URLs from the page: close, play a video,
 * open an external link, or place a phone call. When a requested video exists beside the album's
 * complete file, its path is returned to the caller through setResult and the activity finishes.
 * Otherwise slide-show mode jumps to that page, and normal mode offers to download the video. The
 * download reads the complete file's JSON, queues the matching Files entries and runs them one at
 * a time with LongRunningDownload, which resumes into a ".myTmp" file and renames it on success.
 * Shared fields such as myIsDownloadOn, myDownloadQueueArrayList and the byte counters tie the
 * task to the progress dialog and to callQueueDownload, which re-enters after each file.
 */
package com.cx.albumxpressprolib;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads its inputs from the launching intent: "album_data", "slide_show_on", "PageNo", "VideoNo"
 * and "orientation_type". Results go back through setResult with "CompleteDownload", "FilePath",
 * "AlbumId", "PageNo" and "VideoNo".
 */
public class DisplayActivity extends AppCompatActivity {
	/**
	 * Loads the album page; its JavaScript calls back through
	 * DisplayBrandMobileActivityWebAppInterface.
	 */
	private WebView myWebviewDisplay;
	/**
	 * myStrUrl holds the last page URL built for loading; myHdValue is set from the page by
	 * getValues; myWebInterfaceName is the name under which the JavaScript bridge is registered.
	 */
	private String myStrUrl = "", myHdValue, myWebInterfaceName = null;
	/**
	 * Filled lazily by addPrintImagesPath; holds raw path strings.
	 */
	private Vector printImage;
	/**
	 * bookShelfUrl gives the folder where Data.json is looked for; completeFilePath is the album
	 * JSON that is read, rewritten and used to locate video files.
	 */
	private AlbumData myAlbumData;
	//START - Download
	private ProgressBar myProgressBarImxMainLineDownload;
	private EditText myEditTextImxMainPercent;
	private TextView myTextViewImxMainDownloadPercent, myTextViewAlbumMainDownloadNoFiles;
	private Dialog myDialogDownloadProgress;
	/**
	 * Together these form the "n/total" text in the progress dialog; the current file number
	 * starts at 1 and goes up after each finished file.
	 */
	private int myTotalFilesToDownload = 0, myDownloadingFileNo = 1;
	/**
	 * myTotalBytesToDownload is the sum of the queued entries' FileSizeBytes.
	 * myCompleteFileDownloadedBytes adds each finished file's declared size, so the overall
	 * percentage counts earlier files plus the bytes of the current one.
	 */
	private long myTotalBytesToDownload = 0, myCompleteFileDownloadedBytes = 0;
	/**
	 * The head entry (index 0) is the file being downloaded; onPostExecute removes it before
	 * starting the next.
	 */
	private ArrayList<DownloadQueue> myDownloadQueueArrayList; //Assume files download in sequence using a Queue and FIFO concept
	/**
	 * True from onPreExecute until the task ends or is cancelled; while set, callQueueDownload
	 * starts no new task.
	 */
	private boolean myIsDownloadOn = false;
	private AsyncTask myLongRunningDownloadAsyncTask;
	/**
	 * Set true in the LongRunningDownload constructor. onDestroy, back and the dialog's Cancel
	 * button test it to decide whether there is a task to cancel.
	 */
	private Boolean myIsLongRunningDownloadProcess = false;
	/**
	 * myAlbumBasePath is the parent folder of bookShelfUrl; myDataJsonPath is "<that
	 * folder>/Data.json", sent to the page hex-encoded.
	 */
	private String myAlbumBasePath, myDataJsonPath = "";
	//END - Download
	private boolean myIsSlideShowOn = false;
	/**
	 * myBaseUrlWithoutPageNo ends with the timestamp parameter; "&PgId=" and "&number=" are
	 * appended each time a page is loaded.
	 */
	private String myBaseUrlWithoutPageNo = "", myPageNo = "1", myVideoNumber = "";
	/**
	 * "portrait" (any case) locks portrait, and any other non-null value locks landscape; the
	 * value is passed back in the result intent.
	 */
	private String myOrientationType = "";
	/**
	 * Prefixed to every numbered error code, e.g. "3" + "001" gives "3001".
	 */
	private String mySpErrorPrefix = "3";
	/**
	 * Acquired in onCreate and released in onDestroy.
	 */
	private PowerManager.WakeLock wakeLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display);
		// closeOnCrashApp is run again in onResume.
		CommonUtils.setCommonVariables(this);    //START - Common code to be added in all files.
		CommonUtils.closeOnCrashApp(this);
		Window window = this.getWindow();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.setStatusBarColor(getResources().getColor(R.color.activity_theme_color));
		}
		// Must exist before any queue operation, because onDestroy and the cancel paths clear it
		// unconditionally.
		myDownloadQueueArrayList = new ArrayList<>(); //Assume files download in sequence using a Queue and FIFO concept
		hideBar();
		//This is to support debugging in latest android 4.4 chrome *********** Starts ************
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled(false);  //STOP - Debugging, To enable - true.
		}
		//This is to support debugging in latest android 4.4 chrome *********** Ends ************

		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// A full wake lock keeps the screen and CPU on for as long as this activity lives;
		// onDestroy releases it.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
		wakeLock.acquire();

		// Every later path reads bookShelfUrl or completeFilePath from this object.
		myAlbumData = (AlbumData) getIntent().getSerializableExtra("album_data");
		myIsSlideShowOn = getIntent().getBooleanExtra("slide_show_on", false);
		String aStrPage = getIntent().getStringExtra("PageNo");
		// An empty page extra falls back to page "1".
		if (aStrPage.isEmpty()) {
			myPageNo = "1";
		} else {
			myPageNo = aStrPage;
		}
		String aStrVideoNo = getIntent().getStringExtra("VideoNo");
		// An empty video extra stays empty, so the URL ends in "&number=" with no value.
		if (aStrVideoNo.isEmpty()) {
			myVideoNumber = "";
		} else {
			myVideoNumber = aStrVideoNo;
		}
		//Identify the screen orientation type from Main Activity
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			myOrientationType = extras.getString("orientation_type");
		}
		//Set the screen orientation according to orientation type value
		if (myOrientationType != null) {
			// Only "portrait" (case-insensitive) gives portrait; "Landscape", "auto" or any other
			// string gives landscape.
			if (myOrientationType.equalsIgnoreCase("portrait")) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}

		//--------------------------------- Add close button panel Starts ----------------------------
		final View buttonBackDisplay = findViewById(R.id.buttonBackDisplay);
		// Finishes without setting a result, so the caller gets no video path.
		buttonBackDisplay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		//--------------------------------- Add close button panel Ends ------------------------------
		File file1 = new File(myAlbumData.bookShelfUrl);
		// Data.json is expected in the same folder as the bookshelf file.
		myAlbumBasePath = file1.getParent();

		myWebviewDisplay = (WebView) findViewById(R.id.webviewDisplay);
		myWebviewDisplay.clearCache(true);
		myWebviewDisplay.clearHistory();
		myWebviewDisplay.clearFormData();
		myWebviewDisplay.setBackgroundColor(getResources().getColor(R.color.activity_text_color));
		WebSettings ws = myWebviewDisplay.getSettings();
		ws.setJavaScriptEnabled(true);  //Start - For advanced card display
		ws.setAllowContentAccess(true);
		ws.setAllowFileAccess(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			ws.setMediaPlaybackRequiresUserGesture(false);
		}           //END - For advanced card display
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			allowUniversalAccessFromFileUrls(myWebviewDisplay);
		}
		myWebviewDisplay.setWebChromeClient(new WebChromeClient() {
		});
		//****************************Render Web content using external Browser */
		myWebviewDisplay.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.d("onPageStarted()", url);
				if (url.contains("abhigna.html")) {

				}
				super.onPageStarted(view, url, favicon);
			}

			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@SuppressWarnings("deprecation")
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					if (url.indexOf("file:///android_asset") == 0 && url.contains("?")) {//asset request with a query string, strip the query to get the asset path.
						url = url.substring("file:///android_asset/".length(), url.length());
						int index = url.indexOf("?");
						url = url.substring(0, index);
						try {
							AssetManager assets = getAssets();
							InputStream is = assets.open(url);
							// Every asset served here is labelled text/html in Cp1252, whatever
							// its real type.
							return new WebResourceResponse("text/html", "Cp1252", is);
						} catch (IOException e) {
							return null;
						}
					}
					return null;
				} else {
					// Newer API levels keep the default request handling.
					return super.shouldInterceptRequest(view, url);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The checks are substring matches on the whole URL, tried in order: close, video,
				// linkdata, contactdata. Any other URL, and every branch that does not return
				// true, reaches "return false", which lets the WebView load the URL itself.
				if (url.contains("abhigna.html?close=1")) {
					finish();
				} else if (url.contains("abhigna.html?video=")) {
					String fileName = "", pageNo = "", videoNo = "";

					try {
						int index = url.indexOf("?");
						url = url.replace(url.substring(0, index + 1), "");
						final String[] params = url.split("&");

						final String[] param1 = params[0].split("=");
						final String[] param2 = params[1].split("=");
						final String[] param3 = params[2].split("=");
						pageNo = param2[1];

						fileName = param1[1];
						try {
							// "number=" with no value splits to one element; the index error is
							// swallowed here and videoNo stays "".
							videoNo = param3[1];
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The page sends "undefined" when it has no file, and the activity then
						// just closes.
						if (fileName.equals("undefined")) {
							finish();
						} else {
							JSONObject jsonObject = null;
							String albumPath = myAlbumData.completeFilePath;
							if (!fileName.isEmpty()) {
								String jsonStr = "";
								// Encrypted albums (.xcomplete) are read through decryption. The
								// requested name's last ".mp4" is changed to ".axv1", the name the
								// stored video uses.
								if (albumPath.endsWith(".xcomplete")) {
									jsonStr = CommonUtils.getDecryptData(albumPath);
									fileName = CommonUtils.replaceLast(fileName, ".mp4", ".axv1");
								} else {
									jsonStr = CommonUtils.readFile(albumPath);
								}
								try {
									jsonObject = new JSONObject(jsonStr);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// jsonObject stays null when the file name is empty or parsing fails;
							// the alert then finishes the activity with error 001.
							if (jsonObject == null) {
								CommonUtils.showAlertDialogWithFinishActivity(DisplayActivity.this,
										mySpErrorPrefix + "001 - Error : Due to unexpected reason, unable to load app files, Please try again.",
										CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
							} else {
								File file = new File(albumPath);
								File file1 = new File(file.getParent() + "/" + fileName);
								if (!isInsideFolder(file.getAbsoluteFile().getParentFile(), file1)) {
									throw new IOException("Video is not available.");
								}
								// A local video returns its absolute path, album id, page and
								// video number to the caller, which plays it.
								if (file1.exists()) {
									String AlbumId = CommonUtils.getStringFromJson(jsonObject, "AlbumId", "");
									Intent intent = new Intent();
									intent.putExtra("CompleteDownload", true);
									intent.putExtra("FilePath", file1.getAbsolutePath());
									intent.putExtra("AlbumId", AlbumId);
									intent.putExtra("PageNo", pageNo);
									intent.putExtra("VideoNo", videoNo);
									intent.putExtra("orientation_type", myOrientationType);
									intent.putExtra("slide_show_on", myIsSlideShowOn);
									setResult(RESULT_OK, intent);
									finish();
								} else {
									// In slide-show mode a missing video is skipped by reloading
									// the page at the requested PgId and number rather than
									// offering a download.
									if (myIsSlideShowOn) {
										myPageNo = pageNo;
										myVideoNumber = videoNo;
										myStrUrl = myBaseUrlWithoutPageNo + "&PgId=" + myPageNo + "&number=" + myVideoNumber;
										myWebviewDisplay.loadUrl(myStrUrl);
									} else {
										downloadVideoDialog(DisplayActivity.this, fileName, pageNo);
									}
								}
							}
							// In slide-show mode control falls through to the final return false.
							if (!myIsSlideShowOn) return true;
						}
					} catch (Exception e) {
						e.printStackTrace();
						CommonUtils.showAlertDialogWithFinishActivity(DisplayActivity.this,
								mySpErrorPrefix + "002 - Error : Video is not available, Please try reloading project.",
								CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT, null);
					}
				} else if (url.contains("abhigna.html?linkdata=")) {
					String url1 = "";
					String[] linkparams = null;

					int index = url.indexOf("?");
					url = url.replace(url.substring(0, index + 1), "");
					linkparams = url.split("&");

					int value = linkparams[0].indexOf("=");
					url1 = linkparams[0].substring(value + 1, linkparams[0].length());
					if (!url1.startsWith("http")) {
						url1 = "https://" + url1;
					}

					Intent linkintent = new Intent(Intent.ACTION_VIEW, Uri.parse(url1));
					// Returns true so the WebView does not navigate to the marker URL.
					DisplayActivity.this.startActivity(Intent.createChooser(linkintent, "Chose browser"));
					return true;
				} else if (url.contains("abhigna.html?contactdata=")) {
					String linkparam;
					String PageNo;

					// Splits the whole URL on '='. For "...?contactdata=5551234&PgId=7", element
					// [1] is "5551234&PgId", so the phone is "5551234", and element [2] is the
					// page "7". Any '=' earlier in the URL would shift these indices.
					String[] linkparams = url.split("=");
					linkparam = linkparams[1];
					String[] linkparam1 = linkparam.split("&");
					PageNo = linkparams[2];
					String PhNo = linkparam1[0];
					if (!PhNo.isEmpty()) {
						callAskForPhoneDialog(PhNo, PageNo);
					}
					// Reloads at that page whether or not the dialog was shown; no "&number=" is
					// appended here.
					myStrUrl = myBaseUrlWithoutPageNo + "&PgId=" + PageNo;
					myWebviewDisplay.loadUrl(myStrUrl);
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			// Uses the older four-argument callback and shows the error description as a toast
			// with code 003.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(DisplayActivity.this, mySpErrorPrefix + "003 - Error! " + description, Toast.LENGTH_SHORT).show();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		// Builds the Path parameter: each byte of the Data.json path (default charset) becomes two
		// lowercase hex digits, e.g. "/a" becomes "2f61".
		int i;
		int j;
		String aHexDataJsonPath = "";
		myDataJsonPath = myAlbumBasePath + "/Data.json";
		File fv = new File(myDataJsonPath);
		// The existence check only logs; the page is loaded whether or not Data.json exists.
		if (fv.exists()) {
			System.out.println("Exist......");
		}

		byte[] bytes = myDataJsonPath.getBytes();
		for (i = 0, j = bytes.length; i < j; i++) {
			aHexDataJsonPath = aHexDataJsonPath + byteToHex(bytes[i]);
			// Logs each byte with its hex and character form, for debugging only.
			System.out.println(
					"bytes[" + i + "] " + (i <= 9 ? "  = " : " = ") + (bytes[i] < 9 ? "  " : "") + (bytes[i] > 9 && bytes[i] <= 99 ? " " : "")
							+ bytes[i] + " :  HEX=(0x" + byteToHex(bytes[i]) + ") :  charValue=(" + ((char) bytes[i]) + ")");
		}
		System.out.println("hexValue:" + aHexDataJsonPath);
		Date date = new Date();
		// The "t" parameter gives each load a distinct URL; "hh" is the 12-hour clock.
		SimpleDateFormat format1 = new SimpleDateFormat("yyMMddhhmmss", Locale.US);
		String theHtmlfileName = "view.html";
		// Slide show uses autoplay.html; otherwise view.html with the zoom controls turned off.
		if (myIsSlideShowOn) {
			theHtmlfileName = "autoplay.html";
		} else {
			ws.setBuiltInZoomControls(false);
			ws.setDisplayZoomControls(false);
		}
		// Base URL is bundle_path + "/Album/<page>?Path=<hex>&t=<stamp>"; the page and video
		// number are added per load.
		myBaseUrlWithoutPageNo = getResources().getString(R.string.bundle_path) + "/Album/" + theHtmlfileName + "?Path=" + aHexDataJsonPath + "&t=" + format1.format(date);
		myStrUrl = myBaseUrlWithoutPageNo + "&PgId=" + myPageNo + "&number=" + myVideoNumber;
		Log.v("MPOnCreatestrUrl1", myStrUrl);

		DisplayBrandMobileActivityWebAppInterface dbmawai = new DisplayBrandMobileActivityWebAppInterface(DisplayActivity.this);

		// The page script must use exactly this name, e.g. app_name "Foo" gives "DgFooWeb".
		myWebInterfaceName = String.format("Dg%sWeb", getResources().getString(R.string.app_name));
		myWebviewDisplay.addJavascriptInterface(dbmawai, myWebInterfaceName);
		// The interface is added before the first load, so the first page can already call it.
		myWebviewDisplay.loadUrl(myStrUrl);
	}

	/**
	 * Reuses the delete dialog layout: the delete button becomes "No", the cancel button becomes
	 * "Yes", and the other two buttons are hidden.
	 */
	private void callAskForPhoneDialog(final String thePhoneNo, final String thePageNo) {
		final Dialog dialog = new Dialog(DisplayActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.delete_dialog);
		String theDialogText = "Do you want to call this No " + thePhoneNo + "?";
		((TextView) dialog.findViewById(R.id.textViewDialogDeleteMsg)).setText(theDialogText);
		final Button dialogButtonCancel = (Button) dialog.findViewById(R.id.buttonDialogAlbumDelete);
		dialogButtonCancel.setText("No");
		final Button dialogButtonYes = (Button) dialog.findViewById(R.id.buttonDialogAlbumCancel);
		dialogButtonYes.setText("Yes");
		dialog.findViewById(R.id.buttonDialogAlbumChangeCategory).setVisibility(View.GONE);
		dialog.findViewById(R.id.buttonDialogAlbumNewCategory).setVisibility(View.GONE);
		dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialogButtonYes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Without CALL_PHONE already granted, "Yes" returns silently and the dialog stays
				// open; no permission request is made here.
				if (ActivityCompat.checkSelfPermission(DisplayActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					return;
				}
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" + thePhoneNo));
				callIntent.putExtra("PageNo", thePageNo);
				startActivity(callIntent);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs the crash hook again each time the activity comes back to the foreground.
		CommonUtils.closeOnCrashApp(this);
	}

	@Override
	protected void onDestroy() {
		// Cancels a running download and empties the queue so no later file starts, then releases
		// the wake lock.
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

	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so back does not finish the activity directly.
		// During a download it only cancels; otherwise it loads close.html in the WebView.
		if (myIsLongRunningDownloadProcess) {
			myLongRunningDownloadAsyncTask.cancel(true);
			myDownloadQueueArrayList.clear();
			myIsDownloadOn = false;
		} else {
			myWebviewDisplay.loadUrl(getResources().getString(R.string.bundle_path) + "/Album/close.html");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Records the new orientation in the shared CommonUtils field; the branches below take no
		// action.
		CommonUtils.Orientation = newConfig.orientation;
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

		}
	}

	/**
	 * Compares canonical paths, with a trailing separator added to the folder, so "/a/b" accepts
	 * "/a/b/x" but not "/a/bc/x". A null folder or an IOException returns false.
	 */
	private static boolean isInsideFolder(File theFolder, File theFile) {
		if (theFolder == null) {
			return false;
		}
		try {
			String base = theFolder.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return theFile.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Maps 0–9 to '0'–'9' and 10–15 to 'a'–'f'; callers pass only 4-bit values.
	 */
	public static char toHexChar(int i) {
		if ((0 <= i) && (i <= 9)) {
			return (char) ('0' + i);
		} else {
			return (char) ('a' + (i - 10));
		}
	}

	/**
	 * The byte is sign-extended to int before ">>>", so masking with 0xf is what yields the high
	 * nibble, e.g. -1 (0xff) gives 15 and 15, which is "ff".
	 */
	public static String byteToHex(byte b) {
		int i = (b >>> 4) & 0xf;
		int j = b & 0xf;
		StringBuffer buffer = new StringBuffer();
		buffer.append(toHexChar(i));
		buffer.append(toHexChar(j));
		return buffer.toString();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected void allowUniversalAccessFromFileUrls(WebView view) {
		try {
			// A NullPointerException here is ignored, so the page loads without universal file
			// access.
			view.getSettings().setAllowUniversalAccessFromFileURLs(true);
		} catch (NullPointerException e) {
		}
	}

	//*******************   Print  Starts ****************************************************************
	public class MyPrintDocumentAdapter extends PrintDocumentAdapter {

		/**
		 * Prints one image file as a document whose page size is the bitmap's pixel size.
		 */
		Context context;
		private int pageHeight = 0;
		private int pageWidth = 0;
		public PdfDocument myPdfDocument;
		/**
		 * Starts at 1; onLayout reports failure when it is 0 or less.
		 */
		public int totalpages = 1;
		String myfilePath = "";

		public MyPrintDocumentAdapter(Context context, String filePath) {
			this.context = context;
			this.myfilePath = filePath;
		}

		@Override
		public void onLayout(PrintAttributes oldAttributes,
		                     PrintAttributes newAttributes,
		                     CancellationSignal cancellationSignal,
		                     LayoutResultCallback callback,
		                     Bundle metadata) {

			// A new PDF is made for every layout pass. The image is decoded only to measure it;
			// decodeFile returns null for an unreadable file, and the resulting exception reports
			// "Image Missing.".
			myPdfDocument = new PrintedPdfDocument(context, newAttributes);
			Bitmap image = BitmapFactory.decodeFile(myfilePath);
			try {
				pageHeight = image.getHeight();
				pageWidth = image.getWidth();
			} catch (Exception e) {
				callback.onLayoutFailed("Image Missing.");
				return;
			}
			if (image != null) {
				// The bitmap is freed after measuring; drawPage decodes the file again.
				image.recycle();
			}
			if (cancellationSignal.isCanceled()) {
				callback.onLayoutCancelled();
				return;
			}
			if (totalpages > 0) {
				PrintDocumentInfo.Builder builder = new PrintDocumentInfo
						.Builder("print_output.pdf")
						.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
						.setPageCount(totalpages);

				PrintDocumentInfo info = builder.build();
				// Passing true tells the print framework the layout changed on every pass.
				callback.onLayoutFinished(info, true);
			} else {
				callback.onLayoutFailed("Page count is zero.");
			}
		}

		@Override
		public void onWrite(final PageRange[] pageRanges,
		                    final ParcelFileDescriptor destination,
		                    final CancellationSignal cancellationSignal,
		                    final WriteResultCallback callback) {
			// Page indexes are zero-based; each page in the requested ranges is sized to the image
			// and, after drawing, waits two seconds before the page is finished.
			for (int i = 0; i < totalpages; i++) {
				if (pageInRange(pageRanges, i)) {
					PdfDocument.PageInfo newPage = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();

					PdfDocument.Page page =
							myPdfDocument.startPage(newPage);
					if (cancellationSignal.isCanceled()) {
						callback.onWriteCancelled();
						// On cancel the document is closed and cleared, and writing stops.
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
			try {
				// Writes to the destination descriptor; the finally block closes and clears the
				// document on both the success and the failure path.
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
	 * Inclusive check against each range, e.g. range 0–0 contains page 0 only.
	 */
	private boolean pageInRange(PageRange[] pageRanges, int page) {
		for (int i = 0; i < pageRanges.length; i++) {
			if ((page >= pageRanges[i].getStart()) &&
					(page <= pageRanges[i].getEnd()))
				return true;
		}
		return false;
	}

	private void drawPage(PdfDocument.Page page,
	                      int pagenumber, String aImgPath) {
		Canvas canvas = page.getCanvas();
		//Drawing Image on Pdf***********************************************
		Paint paint = new Paint();
		// Draws the freshly decoded image at the top-left corner without scaling.
		Bitmap mCurrentBitmap = BitmapFactory.decodeFile(aImgPath);
		canvas.drawBitmap(mCurrentBitmap, 0.0f, 0.0f, paint);
	}

	/**
	 * Starts a print job named "<app_name> Document" using the adapter above.
	 */
	void callPrint(String aImgPath) {
		PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);
		String jobName = this.getString(R.string.app_name) + " Document";
		printManager.print(jobName, new MyPrintDocumentAdapter(this, aImgPath), null);
	}

	void addPrintImagesPath(String aImgPath) {
		// Empty paths are ignored; the list is created on first use and keeps duplicates.
		if (!aImgPath.isEmpty()) {
			if (printImage == null) {
				printImage = new Vector();
			}
			printImage.add(aImgPath);
		}
	}

	private class DisplayBrandMobileActivityWebAppInterface {
		private Activity myActivity;

		/**
		 * Instantiate the interface and set the activity
		 */
		DisplayBrandMobileActivityWebAppInterface(Activity a) {
			myActivity = a;
		}

		/**
		 * Show a toast from the web page
		 */
		@JavascriptInterface
		public void showToast(String toast) {
			// Shows text supplied by the page as a short toast.
			Toast.makeText(myActivity, toast, Toast.LENGTH_SHORT).show();
		}

		@JavascriptInterface
		public void getCompletionValues(String DispValue) {
			// Any value other than exactly "Success" shows error 004 and finishes the activity.
			if (!DispValue.equals("Success")) {
				String theMessage = mySpErrorPrefix + "004 - Error : Could not display card. Please try again.";
				CommonUtils.showAlertDialogWithFinishActivity(DisplayActivity.this, theMessage,
						CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT, null);
			}
		}

		/**
		 * Values passed from the web page; "back" closes the activity.
		 */
		@JavascriptInterface
		public void getValues(String hdValue, String menuName, String menuVal, String itemNo,
		                      String timerCheck, String width, String height, String playerId,
		                      String HdnPicasa, String RefNo) {
			// Only hdValue is examined: "back" finishes, any other non-empty value is stored
			// without further action, and an empty value shows error 005.
			myHdValue = hdValue;
			if (myHdValue.length() > 0) {
				if (myHdValue.equals("back")) {
					finish();
				}
			} else {
				Toast.makeText(DisplayActivity.this, mySpErrorPrefix + "005 - Error : While getting values for processing.", Toast.LENGTH_LONG).show();
			}
		}
	}

	//*******************   Print  Ends ****************************************************************
	private void hideBar() {
		// If IMMERSIVE_STICKY is already set, the three flags are ORed in and set bits stay set.
		// Otherwise each flag is XOR-toggled, so from visibility 0 all three become set.
		int newUiOptions = getWindow().getDecorView().getSystemUiVisibility();
		boolean isImmersiveModeEnabled = ((newUiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == newUiOptions);
		if (isImmersiveModeEnabled) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
				//FIXME - This condition to be fixed, to display status bar if the orientation is portrait.
				// Option View.SYSTEM_UI_FLAG_FULLSCREEN option make status bar disappear.
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			}
			getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			}
			getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CommonUtils.PLAYER_ACTIVITY_REQUEST_CODE) {
			// hideBar runs again 500 ms after returning from the player, so the system bars are
			// hidden again.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					hideBar();
				}
			}, 500);
			if (data != null) {
				if (myIsSlideShowOn) {
					String content = data.getStringExtra("content_custom_data");
					// The player returns "<page>|dg|<video>", e.g. "5|dg|2" reloads with PgId=5
					// and number=2. A missing second part leaves videoNo "" because the error is
					// caught.
					String[] arr = content.split("\\|dg\\|");
					String pageNo = "1", videoNo = "";
					try {
						pageNo = arr[0];
						videoNo = arr[1];
					} catch (Exception e) {
						e.printStackTrace();
					}

					String url = myBaseUrlWithoutPageNo + "&PgId=" + pageNo + "&number=" + videoNo;
					myWebviewDisplay.loadUrl(url);
				}
			}
		}
	}

	/**
	 * Reads PhotographerId and BasePath from the album JSON once. Choosing "Download" passes them
	 * on to addAlbumsInQueue, which writes them back and starts the queue.
	 */
	private void downloadVideoDialog(final Context c, final String theFileName, final String thePageNo) {
		final Dialog dialog = new Dialog(c);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_download_video_in_view_mode);

		Button dialogButtonDownload = (Button) dialog.findViewById(R.id.buttonDialogDownload);
		Button dialogButtonCancel = (Button) dialog.findViewById(R.id.buttonDialogDownloadCancel);
		//Fetch the 'Album complete file' path
		String completeFilePath = myAlbumData.completeFilePath;
		String jsonStr = "";
		if (completeFilePath.endsWith(".xcomplete")) {
			jsonStr = CommonUtils.getDecryptData(completeFilePath);
		} else {
			jsonStr = CommonUtils.readFile(completeFilePath);
		}
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String photographerId = CommonUtils.getStringFromJson(jsonObject, "PhotographerId", "");
		final String httpBasePath = CommonUtils.getStringFromJson(jsonObject, "BasePath", "");
		dialogButtonDownload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.cancel();
				addAlbumsInQueue(completeFilePath, photographerId, httpBasePath, theFileName, thePageNo);
			}
		});
		dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Rewrites the complete file with the two values, encrypted for .xcomplete, then queues the
	 * "Files" entries whose base name plus ".mp4" or ".axv1" equals the requested name, e.g.
	 * FileName "videos/clip.mp4" matches "clip.mp4" or "clip.axv1".
	 */
	private void addAlbumsInQueue(final String completeFileSdCardPath, String photographerId, String httpBasePath, final String theFileName, final String thePageNo) {
		String jsonStr = "";
		if (completeFileSdCardPath.endsWith(".xcomplete")) {
			jsonStr = CommonUtils.getDecryptData(completeFileSdCardPath);
		} else {
			jsonStr = CommonUtils.readFile(completeFileSdCardPath);
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			CommonUtils.putStringToJson(jsonObject, "PhotographerId", photographerId);
			CommonUtils.putStringToJson(jsonObject, "BasePath", httpBasePath);

			String albumName = CommonUtils.getStringFromJson(jsonObject, "AlbumName", "");
			String albumId = CommonUtils.getStringFromJson(jsonObject, "AlbumId", "");
			String completeFileContents = jsonObject.toString();
			if (completeFileSdCardPath.endsWith(".xcomplete")) {
				//Add encryption
				String encryptContents = CommonUtils.getEncryptedKeyAndData(jsonObject.toString());
				CommonUtils.writeFileToSDCard(encryptContents, completeFileSdCardPath);
			} else {
				CommonUtils.writeFileToSDCard(completeFileContents, completeFileSdCardPath);
			}
			myTotalBytesToDownload = 0;
			myCompleteFileDownloadedBytes = 0;
			JSONArray jsonFilesArray;

			// Cleared before filling; if no entry matches, the queue stays empty and
			// callQueueDownload goes straight to the local-file check, which shows error 007.
			myDownloadQueueArrayList.clear();
			jsonFilesArray = jsonObject.getJSONArray("Files");
			for (int fileNo = 0; fileNo < jsonFilesArray.length(); fileNo++) {
				JSONObject jsonObjectTemp = jsonFilesArray.getJSONObject(fileNo);
				DownloadQueue DownloadQueueObj = new DownloadQueue();
				DownloadQueueObj.fileName = CommonUtils.getStringFromJson(jsonObjectTemp, "FileName", "");
				File file = new File(DownloadQueueObj.fileName);
				String theFileNameNoExt = CommonUtils.getFilenameWithoutExt(file.getName());

				if (theFileName.equals(theFileNameNoExt + ".mp4") || theFileName.equals(theFileNameNoExt + ".axv1")) {
					DownloadQueueObj.albumName = albumName;
					DownloadQueueObj.downloaded = CommonUtils.getStringFromJson(jsonObjectTemp, "Downloaded", "0");
					DownloadQueueObj.uploaded = CommonUtils.getStringFromJson(jsonObjectTemp, "Uploaded", "0");
					DownloadQueueObj.fileSizeBytes = CommonUtils.getStringFromJson(jsonObjectTemp, "FileSizeBytes", "0");
					try {
						// An unparseable size is skipped and adds nothing to the total used for
						// the percentage.
						myTotalBytesToDownload += Long.parseLong(DownloadQueueObj.fileSizeBytes);
					} catch (Exception e) {
						e.printStackTrace();
					}
					DownloadQueueObj.basePath = httpBasePath;
					DownloadQueueObj.completeFileSdCardPath = completeFileSdCardPath;
					File albumCompletefFle = new File(completeFileSdCardPath);
					DownloadQueueObj.localFileBasePath = albumCompletefFle.getParent();
					myDownloadQueueArrayList.add(DownloadQueueObj);
				}
			}
			// Resets the "n/total" counters for this queue.
			myTotalFilesToDownload = myDownloadQueueArrayList.size();
			myDownloadingFileNo = 1;
			//Call the download in a Queue.
			callQueueDownload(theFileName, thePageNo, albumId);

		} catch (Exception e) {
			e.printStackTrace();
			CommonUtils.showAlertDialogWithFinishActivity(this,
					mySpErrorPrefix + "006 - Error : Due to unexpected reason unable to download album configuration files, Please contact support.",
					CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
		}
	}

	private void callQueueDownload(String theFileName, String thePageNo, String theAlbumId) {
		// Starts the head entry only when the queue is non-empty and no download is flagged. An
		// empty queue or a busy flag takes the else branch, which closes the dialog and checks
		// whether the video now exists locally.
		if ((myDownloadQueueArrayList != null) && (myDownloadQueueArrayList.size() > 0) && (!myIsDownloadOn)) {
			//Queue has files and no download is running
			DownloadQueue DownloadQueueObjTemp = null;
			if (myDownloadQueueArrayList.size() > 0) {
				DownloadQueueObjTemp = myDownloadQueueArrayList.get(0);
			}
			if (DownloadQueueObjTemp != null) {
				// The head entry stays in the list while its task runs; onPostExecute removes it.
				myLongRunningDownloadAsyncTask = new LongRunningDownload(DownloadQueueObjTemp.ctx, "Please wait..", DownloadQueueObjTemp.fileName, DownloadQueueObjTemp.fileSizeBytes, DownloadQueueObjTemp.uploaded, DownloadQueueObjTemp.downloaded, DownloadQueueObjTemp.basePath,
						DownloadQueueObjTemp.localFileBasePath, DownloadQueueObjTemp.completeFileSdCardPath, DownloadQueueObjTemp.albumName, thePageNo, theAlbumId).execute();
			}
		} else {
			//Queue empty or download on hold by system
			if (myDialogDownloadProgress != null) {
				myDialogDownloadProgress.cancel();
			}
			File file = new File(myAlbumData.completeFilePath);
			File file1 = new File(file.getParent() + "/" + theFileName);
			// For .xcomplete albums the .mp4 name is mapped to the .axv1 file before the existence
			// check.
			if (myAlbumData.completeFilePath.endsWith(".xcomplete")) {
				theFileName = CommonUtils.replaceLast(theFileName, ".mp4", ".axv1");
				file1 = new File(file.getParent() + "/" + theFileName);
			}
			// Returns the same extras as the video branch in shouldOverrideUrlLoading, but with an
			// empty VideoNo.
			if (file1.exists() && isInsideFolder(file.getAbsoluteFile().getParentFile(), file1)) {
				Intent intent = new Intent();
				intent.putExtra("CompleteDownload", true);
				intent.putExtra("FilePath", file1.getAbsolutePath());
				intent.putExtra("AlbumId", theAlbumId);
				intent.putExtra("PageNo", thePageNo);
				intent.putExtra("VideoNo", "");
				intent.putExtra("orientation_type", myOrientationType);
				intent.putExtra("slide_show_on", myIsSlideShowOn);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				CommonUtils.showAlertDialogWithFinishActivity(this,
						mySpErrorPrefix + "007 - Error : Video is not available, Please try reloading project.",
						CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
			}
		}
	}

	/**
	 * Downloads one file per task. Progress values are this file's byte count including any
	 * resumed part; the result is true only when the stream was read to the end.
	 */
	public class LongRunningDownload extends AsyncTask<String, Long, Boolean> {
		protected Context ctx;
		private String myInfo = "", myFileName = "", myUploadStatus = "", myDownloadStatus = "", myErrorMessage = "";
		private String myCompleteFileSdCardPath = "", myAlbumName = "", myAlbumPageNo = "";
		private long myFileLength = 0;
		private float myPercentValue = 0.0f;
		private long myFileSizeBytes = 0;
		private String myFileCountString = "", mySrcUrl, myBasePath, myAlbumId, myEncFileType = "n", myKey, myPassword;
		private File myLocalFile, myTempFile;

		/**
		 * Source URL is basePath + "/" + fileName; the local file keeps the name and extension.
		 * For an .mp4 source in an .xcomplete album the extension becomes "axv1" and the byte
		 * transform is enabled. The key is the MD5 hash of a string built from CommonUtils.MId and
		 * the album id. An unparseable size leaves myFileSizeBytes at 0.
		 */
		private LongRunningDownload(Context theCtx, String theInfo, String theFileName, String theFileSizeBytes, String theUploadStatus, String theDownloadStatus, String theBasePath, String theLocalFileBasePath, String theCompleteFileSdCardPath, String theAlbumName, String theAlbumPageNo, String theAlbumId) {
			myIsLongRunningDownloadProcess = true;
			ctx = theCtx;
			myInfo = theInfo;
			myAlbumPageNo = theAlbumPageNo;   //Used to display download status.
			myFileName = theFileName;
			try {
				myFileSizeBytes = Long.parseLong(theFileSizeBytes);
			} catch (Exception e) {
				e.printStackTrace();
			}
			myUploadStatus = theUploadStatus;
			myDownloadStatus = theDownloadStatus;
			myCompleteFileSdCardPath = theCompleteFileSdCardPath;
			myAlbumName = theAlbumName;
			myBasePath = theBasePath;
			myAlbumId = theAlbumId;
			mySrcUrl = myBasePath + "/" + myFileName;
			File file = new File(mySrcUrl);
			String thefileNameOnly = CommonUtils.getFilenameWithoutExt(myFileName);
			String fileNameExtension = CommonUtils.getExtension(myFileName);
			if (file.getAbsolutePath().toLowerCase().endsWith(".mp4")) {
				if (myCompleteFileSdCardPath.endsWith(".xcomplete")) {
					myEncFileType = "y";
					fileNameExtension = "axv1";
				}
			}
			myLocalFile = new File(theLocalFileBasePath + "/" + thefileNameOnly + "." + fileNameExtension);
			String theTempFileName = myLocalFile.getAbsolutePath() + ".myTmp";
			myTempFile = new File(theTempFileName);
			myPassword = "Examplesoft-" + CommonUtils.MId + theAlbumId + "-axMP";
			myKey = CommonUtils.computeMD5Hash(myPassword);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the dialog views used by
			// onProgressUpdate exist in time.
			myIsDownloadOn = true; //Download is started.
			dialogDownloadProgress();
		}

		@Override
		protected Boolean doInBackground(String... args) {
			try {
				long total = 0;
				// The key bytes are the UTF-8 bytes of the hash string.
				byte key[] = myKey.getBytes("UTF-8");
				mySrcUrl = CommonUtils.dgEncodeUrlString(mySrcUrl);      //URL space is not supported
				URL url = new URL(mySrcUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setInstanceFollowRedirects(true);
				// Resumes from the temp file's length, e.g. a 1,000,000-byte temp file sends
				// "Range: bytes=1000000-" and appends; with no temp file it asks from byte 0 and
				// truncates.
				if (myTempFile.exists()) {
					//Set header first.
					long fileLength = myTempFile.length();
					total = fileLength;
					String fileRange = "bytes=" + fileLength + "-";
					conn.setRequestProperty("Range", fileRange);
				} else {
					long fileLength = 0;
					total = fileLength;
					String fileRange = "bytes=" + fileLength + "-";
					conn.setRequestProperty("Range", fileRange);
				}
				//Connects to server
				InputStream inputStream = conn.getInputStream();
				String ContentSize = conn.getHeaderField("content-length");
				try {
					myFileLength = Long.parseLong(ContentSize);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				OutputStream outputStream;
				if (total == 0) {
					outputStream = new FileOutputStream(myTempFile);
				} else {
					outputStream = new FileOutputStream(myTempFile, true);
				}
				myFileLength = myFileLength + total;
				// xorIndex is the file offset minus 4096, so the first 4096 bytes are written
				// unchanged and later bytes are XORed with the key in a cycle. On a fresh download
				// the first four 1024-byte chunks end at or below 0 and are skipped; the fifth
				// starts at offset 0 with key[0].
				long xorIndex = (total - 4096L);

				try {
					byte[] buffer = new byte[1024];
					int bufferLength = 0;
					while ((bufferLength = inputStream.read(buffer, 0, 1024)) != -1) {
						// Checked before each chunk; cancelling closes the output and keeps the
						// partial temp file, which the next attempt resumes from.
						if (isCancelled()) {
							outputStream.close();
							myIsLongRunningDownloadProcess = false;
							return false;
						}
						if ((myEncFileType.equals("y")) && (bufferLength > 0) && ((xorIndex + bufferLength) > 0)) {
							int keylen = key.length;
							int keyIndex = (int) (xorIndex % keylen);
							// Java's % keeps the sign, so a negative start is clamped to 0. Bytes
							// before offset 0 are skipped without moving the key, e.g. xorIndex
							// -100 leaves bytes 0–99 alone and XORs byte 100 with key[0].
							if (keyIndex < 0) {
								keyIndex = 0;
							}
							for (int j = 0; j < bufferLength; j++) {
								if ((xorIndex + j) >= 0) {
									if (keyIndex == keylen) {
										keyIndex = 0;
									}
									buffer[j] = (byte) (buffer[j] ^ key[keyIndex]);
									keyIndex++;
								}
							}
						}
						xorIndex = xorIndex + bufferLength;
						outputStream.write(buffer, 0, bufferLength);
						total = (total + bufferLength);
						// Reports bytes of this file written so far, including the resumed part.
						publishProgress(total);
					}

					outputStream.close();
					return true;
				} catch (Exception e) {
					// Only socket errors set message 008. Other read errors leave it empty, so
					// onPostExecute skips the rename but still moves on to the next queue entry.
					if (e instanceof SocketException) {
						myErrorMessage = mySpErrorPrefix + "008 - Error : Unable to Connect to the Server as there might be problem with the internet connection or the server may be down.";
					}
					outputStream.close();
					e.printStackTrace();
				} finally {
					inputStream.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// Errors while opening the connection set message 009, which stops the queue in
				// onPostExecute.
				myErrorMessage = mySpErrorPrefix + "009 - Error :  Unable to Connect to the Server as there might be problem with the internet connection or the server may be down.";
			}
			return false;
		}

		@Override
		protected void onProgressUpdate(Long... theBytesDowloaded) {
			super.onProgressUpdate(theBytesDowloaded);
			// Percent = (this file's bytes + finished files' sizes) × 100 / total queued bytes,
			// capped at 100. E.g. 30 MB of a 60 MB single file gives 50; the text is capped at
			// 99.99.
			myPercentValue = ((float) (theBytesDowloaded[0] + myCompleteFileDownloadedBytes) * 100 / myTotalBytesToDownload);
			if (myPercentValue > 100) {
				myPercentValue = 100f;
			}
			myFileCountString = myDownloadingFileNo + "/" + myTotalFilesToDownload;
			myTextViewImxMainDownloadPercent.setText("Downloading Album file from page no." + myAlbumPageNo);
			myProgressBarImxMainLineDownload.setProgress((int) myPercentValue);

			myEditTextImxMainPercent.setText(String.format("%.2f%%.", ((myPercentValue >= 99.99) ? 99.99 : myPercentValue)));
			myTextViewAlbumMainDownloadNoFiles.setText(myFileCountString);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On success the temp file replaces any existing local file by rename.
			if (result == true) {
				//Download completed successful
				if (myLocalFile.exists()) {
					myLocalFile.delete();
				}
				myTempFile.renameTo(myLocalFile);
				myIsLongRunningDownloadProcess = false; //Download completed.
			} else {
				//Download issues
				if (!myErrorMessage.isEmpty()) //Show dialog
				{
					// A failure with a message stops the whole queue, frees the busy flag, closes
					// the dialog and finishes via the alert, before the queue advances.
					myDownloadQueueArrayList.clear();
					myIsDownloadOn = false; //Download is free from previous one.
					myDialogDownloadProgress.cancel();
					CommonUtils.showAlertDialogWithFinishActivity(DisplayActivity.this, myErrorMessage,
							CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
					return;
				}
			}
			try {
				// Compares the local file's length with the declared FileSizeBytes.
				if (myLocalFile.length() >= myFileSizeBytes) {
					myDownloadStatus = "1";
				} else {
					myDownloadStatus = "0";
				}
				//File download completed
				if ((myDownloadQueueArrayList != null) && (myDownloadQueueArrayList.size() > 0)) {
					// Drops the finished head entry. The counters advance by the declared size,
					// not the bytes received, and callQueueDownload then starts the next file or,
					// when the queue is empty, returns the video to the caller.
					myDownloadQueueArrayList.remove(0);
				} else {
					myDialogDownloadProgress.cancel();
				}
				myIsDownloadOn = false; //Download is free.
				myDownloadingFileNo = myDownloadingFileNo + 1;
				myCompleteFileDownloadedBytes = myCompleteFileDownloadedBytes + myFileSizeBytes; //Update Overall files completed
				callQueueDownload(myFileName, myAlbumPageNo, myAlbumId);
			} catch (Exception e) {
				if (myDownloadQueueArrayList != null) {
					myDownloadQueueArrayList.clear();
				}
				myIsDownloadOn = false; //Download is free from previous one.
				myDialogDownloadProgress.cancel();
				CommonUtils.showAlertDialogWithFinishActivity(DisplayActivity.this,
						mySpErrorPrefix + "010 - Error : Unable to download album files, Please try again."
						, CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
			}
		}

		@Override
		protected void onCancelled(Boolean aBoolean) {
			// After cancel(true) this runs on the UI thread instead of onPostExecute; the caller
			// has already cleared the queue and the busy flag.
			myDialogDownloadProgress.cancel();
			myDownloadStatus = "0";
			super.onCancelled(aBoolean);
		}
	}

	private void dialogDownloadProgress() {
		// A new dialog is built for each task. It cannot be dismissed by back or by touching
		// outside, so the Cancel button is the only way to close it during a download.
		myDialogDownloadProgress = new Dialog(this);
		myDialogDownloadProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myDialogDownloadProgress.setContentView(R.layout.dialog_download_video_file_progressbar);
		myDialogDownloadProgress.setCancelable(false);

		Button dialogButtonCancel = (Button) myDialogDownloadProgress.findViewById(R.id.buttonDialogDownloadProgressCancel);
		myProgressBarImxMainLineDownload = (ProgressBar) myDialogDownloadProgress.findViewById(R.id.progressBarAlbumMainLineDownload);
		myEditTextImxMainPercent = (EditText) myDialogDownloadProgress.findViewById(R.id.editTextAlbumMainPercent);
		myProgressBarImxMainLineDownload.setIndeterminate(false);
		myProgressBarImxMainLineDownload.setMax(100);
		myTextViewImxMainDownloadPercent = (TextView) myDialogDownloadProgress.findViewById(R.id.textViewAlbumMainDownloadPercent);
		myTextViewAlbumMainDownloadNoFiles = (TextView) myDialogDownloadProgress.findViewById(R.id.textViewAlbumMainDownloadNoFiles);

		dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (myIsLongRunningDownloadProcess) {
					// Same cancel sequence as onBackPressed: stop the task, empty the queue and
					// free the busy flag so nothing restarts.
					myLongRunningDownloadAsyncTask.cancel(true);
					myDownloadQueueArrayList.clear();
					myIsDownloadOn = false;
				}
				myDialogDownloadProgress.cancel();
			}
		});
		myDialogDownloadProgress.show();
	}

}
