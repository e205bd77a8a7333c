package com.cx.albumxpressprolib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.tozny.crypto.android.AesCbcWithIntegrity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils implements Serializable {
	
	/**Padding for bottom toolbars, as these constants are not modifiable, we can use a global variable
	 * 
	 */
	public static int cuBottomViewHeight = 100;
	
	/** This contains the application unique key, this key is used as prefix in almost all local value informations
	 */
	public static String AppFolderName = "";
	
	/**This contains the Adobe client key, this will be useful to access Adobe properties*/
	public static String AdobeClientId = "";
	/**This contains the Adobe secret key, this will be useful to access Adobe properties*/
	public static String AdobeSecretKey = "";
	/**This contains the Youtube key for accessing the videos, this will be useful to access Video properties*/
	public static String You_Tube_Api_Key = "";
	
	/**this is a constant string used for alert dialog title*/
	public static String AlertTitle="";
	/**This contains the publisher id, this is used to indicate the uniquness of the customer*/
	public static String PublisherId = "";
	/**This contains the hashed device id*/
	public static String MId = "";
	/**This variable holds the app orientation, portrait (1) by default.
	 */
	public static int Orientation = Configuration.ORIENTATION_PORTRAIT;
	/**This variable indicates whether to show company or photographer details information
	 * In default it's false to show photographer details.*/
	public static boolean IsOEM = false;
	/**This variable indicates whether to show the order button*/
	public static boolean IsShowOrder = false;
	/**This variable indicates whether to show the registration*/
	public static boolean IsShowRegistration = false;
	/**This constant indicates json parameter for the catalog url.*/
	public static final String E_CATALOG_URL = "Catalogurl";
	/**
	 * This is the theme used for the alert dialogs
	 * */
	public static int ALERT_DAILOG_THEME;
	/**
	 * This constant will indicate tag for the debugging options.
	 * */
	public static final String TAG = "AlbumXpressPro";
	
	public static final int cuTOOLBAR_MAX_HEIGHT = 100;
	
	/**This function will convert a pixel value to dp
	 * 
	 * @param thePixels
	 * @return
	 */
	public static int pixalToDps(Context theContext, int thePixels){
		int dp = 0;
		
		float density = theContext.getResources().getDisplayMetrics().densityDpi;
        // densityDpi / 160 is the scale factor, and adding 0.5 rounds to nearest. Example:
        // densityDpi 480 gives 3, so 300 px becomes 100 dp.
        float scale = density / DisplayMetrics.DENSITY_DEFAULT;
        dp = (int) (thePixels / scale + 0.5f);

        return dp;
    }
	
	/**This method converts dp unit to equivalent pixels, depending on device density.
	 * 
	 * @param theContext -> Context of the current activity, to get pixels from the current activity
	 * @param theDpValue -> User Interfaces Dp values to be need to be converted
	 * @return -> returns the pixels value from the dps
	 */
	public static int dpsToPixal(Context theContext, int theDpValue){
		float scale = theContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds instead of truncating. At density 1.75, 3 dp is 5.25 and becomes 5 px.
		// At density 2.0, 10 dp becomes 20 px.
		return (int)(theDpValue * scale + 0.5f);
	}
	
	/**This method creates the directory under the base path when the external storage is mounted.
	 * 
	 * @param theDirectoryPath
	 * @param theContext
	 * @param theBasePath
	 */
	public static void createExDirectory(String theDirectoryPath, Context theContext, String theBasePath) {
		// Runs only while external storage is mounted read-write. mkdirs also creates missing
		// parents. theContext is not used.
		boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		
		if (isSDPresent) {
			File folder = new File(theBasePath + "/" + theDirectoryPath);
			boolean success = true;
			
			if (!folder.exists()) {
				success = success && folder.mkdirs();
			}
			if (success) {
				Log.v("returnPath", folder.getAbsolutePath());
			}
		}
	}
	
	/** This method is used to create the required folders at first time run of application
	 * 
	 * @param theContext
	 * @param theSdCardBasePath
	 */
	public static void createRequiredFolders(Context theContext,
			String theSdCardBasePath) {
		// AppFolderName must be set before this call, since it is part of every path. PageShare
		// and PDFImage sit inside Temp.
		CommonUtils.createExDirectory(ALBUM_FOLDER_NAME, theContext, theSdCardBasePath
				+ "/" + CommonUtils.AppFolderName);
		CommonUtils.createExDirectory(SAMPLE_ALBUM_FOLDER_NAME, theContext,
				theSdCardBasePath + "/" + CommonUtils.AppFolderName);
		CommonUtils.createExDirectory(PHOTOGRAPHER_FOLDER_NAME, theContext,
				theSdCardBasePath + "/" + CommonUtils.AppFolderName);
		CommonUtils.createExDirectory(TEMP_FOLDER_NAME, theContext,
				theSdCardBasePath + "/" + CommonUtils.AppFolderName);
		CommonUtils.createExDirectory(SEND_ALBUMS_FOLDER_NAME, theContext,
				theSdCardBasePath + "/" + CommonUtils.AppFolderName);
		CommonUtils.createExDirectory(SEND_ALBUM_ZIP_FOLDER_NAME, theContext,
				theSdCardBasePath + "/" + CommonUtils.AppFolderName);
		CommonUtils.createExDirectory(TEMP_COMPLETE_FOLDER_NAME, theContext,
				theSdCardBasePath + "/" + CommonUtils.AppFolderName);
		CommonUtils.createExDirectory(TUTORIAL_FOLDER_NAME, theContext,
				theSdCardBasePath + "/" + CommonUtils.AppFolderName);
		CommonUtils.createExDirectory(CATEGORY_FOLDER_NAME, theContext,
				theSdCardBasePath + "/" + CommonUtils.AppFolderName);
		CommonUtils.createExDirectory(PAGE_SHARE_FOLDER_NAME, theContext,
				theSdCardBasePath + "/" + CommonUtils.AppFolderName + "/" + TEMP_FOLDER_NAME);
		CommonUtils.createExDirectory(PDF_IMAGE_FOLDER_NAME, theContext,
				theSdCardBasePath + "/" + CommonUtils.AppFolderName + "/" + TEMP_FOLDER_NAME);
	}

	/**
	 * This method is used to clear all application specific data, to clear cached data
	 */
	public static void clearApplicationData() {
		try {
			// Exceptions are logged and ignored.
			ApplicationInterface.myapp.clearApplicationData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**this method will return file names with certain extensions
	 * 
	 * @param theFolderPath
	 * @param theExtension
	 * @param theIsFullPath
	 * @return
	 */
	public static ArrayList<String> listFilesFromSDCardWithFileFilter(
			String theFolderPath, String theExtension, boolean theIsFullPath) {
		ArrayList<String> returnList = new ArrayList<String>();

		try {
			// listFiles returns null for a missing or unreadable folder, which gives an empty
			// list.
			File listFile[] = new File(theFolderPath).listFiles();
			if (listFile != null && listFile.length > 0) {
				for (int i = 0; i < listFile.length; i++) {
					if (!listFile[i].isDirectory()) {
						// An empty extension matches nothing, so the result is empty. The match is
						// a case-sensitive suffix test on the full path.
						if (!theExtension.isEmpty()) {
							if (listFile[i].toString().endsWith(theExtension)) {
								if (theIsFullPath) {
									returnList.add(new File(listFile[i]
											.toString()).getAbsolutePath());
								} else {
									returnList
											.add(new File(listFile[i].toString())
													.getName());
								}
							}
						}

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return returnList;
	}
	
	/** This method is used to change the extension of the file in list 
	 * 
	 * @param theFileList
	 * @param theOldExtension
	 * @param theNewExtension
	 * @return the new list
	 */
	public static ArrayList<String> changeExtension(ArrayList<String> theFileList, String theOldExtension, String theNewExtension){
		ArrayList<String> returnList = new ArrayList<String>();
		for (String string : theFileList) {
			// Every occurrence of the second argument anywhere in the name is swapped for the
			// third, not only a trailing one. Swapping ".a" for ".b" in "x.a.a" gives "x.b.b".
			returnList.add(string.replace(theOldExtension, theNewExtension));
		}
		return returnList;
	}
	/**Contains the base directory paths for the local sdcard directory of the application.*/
	public static String SDCardBasePath = "";
	

	/**This method will set the common variables, like base path etc.
	 * @param theContext
	 */
	public static void setCommonVariables(Context theContext){
		File extFile = theContext.getExternalFilesDir(null);
		// AppFolderName must be set first, because its value at this moment is fixed into
		// SDCardBasePath.
		SDCardBasePath = extFile.getAbsolutePath() + "/" + AppFolderName;
	}
	
	/**This method will create the machine id from the device id, the mac address or the android id.
	 * 
	 * @param theContext
	 */
	public static void createMId(Context theContext) {
		// MId stays "" when no identifier is found or hashing fails.
		String uniqueId = "";
		String deviceId = null;
		String androidId;
		String macAddr = null;
		
		TelephonyManager telephonyManager = (TelephonyManager) theContext
				.getSystemService(Context.TELEPHONY_SERVICE);

		try {
			// getDeviceId throws SecurityException without the phone state permission. The catch
			// leaves deviceId as far as it got, possibly null.
			deviceId = telephonyManager.getDeviceId();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// On API 23 and up, the id for slot 0 replaces the first value unless it is null
				// or the 15-zero placeholder.
				String slotDeviceId = telephonyManager.getDeviceId(0);
				if(slotDeviceId != null && !slotDeviceId.equals("000000000000000"))
					deviceId = slotDeviceId;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		androidId = Settings.Secure.getString(theContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		
		WifiManager wifiManager = (WifiManager) theContext.getSystemService(Context.WIFI_SERVICE);
		
		WifiInfo wInfo = wifiManager.getConnectionInfo();
		macAddr  = wInfo.getMacAddress();
		// "02:00:00:00:00:00" is the fixed value Android reports when the real MAC is hidden.
		// getMacAddr then tries reading the wlan0 interface directly.
		if (macAddr == null || macAddr.equals("02:00:00:00:00:00")) {
		    macAddr = getMacAddr();
		}
		
		// Fallback order when no usable device id exists: the MAC in parentheses, else the
		// Android id, else "". A usable device id is never replaced.
		if(macAddr!= null && !macAddr.equals("02:00:00:00:00:00"))
		{
			if((deviceId == null || deviceId.equals("000000000000000")))
				deviceId = "(" + macAddr + ")";
		}
		else if((deviceId == null || deviceId.equals("000000000000000"))){
			if (androidId != null) {
				deviceId = androidId;
			} else
				deviceId = "";
		}

		// Only a non-empty id is hashed with SimpleSHA1.SHA1.
		if(deviceId != null && !deviceId.isEmpty()) {
			try {
				uniqueId = SimpleSHA1.SHA1(deviceId);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		MId = uniqueId;
	}

	/**
	 * Reads the hardware address of the interface named wlan0 (case ignored) as upper-case hex
	 * pairs joined by colons, 17 characters for six bytes. Returns "" when that interface has no
	 * address. Returns "02:00:00:00:00:00" when no wlan0 exists or listing fails.
	 */
	public static String getMacAddr() {
		try {
			List<NetworkInterface> all = Collections
					.list(NetworkInterface.getNetworkInterfaces());

			for (NetworkInterface nif : all) {
				if (!nif.getName().equalsIgnoreCase("wlan0"))
					continue;

				byte[] macBytes = nif.getHardwareAddress();
				if (macBytes == null)
					return "";

				StringBuilder macAddress = new StringBuilder();
				for (byte b : macBytes) {
					// %02X on a byte prints its unsigned value, so a byte of -1 gives "FF".
					macAddress.append(String.format("%02X:", b));
				}

				if (macAddress.length() > 0) {
					// Drops the colon left after the last pair.
					macAddress.deleteCharAt(macAddress.length() - 1);
				}
				return macAddress.toString();
			}
		} catch (Exception e) {
		}
		return "02:00:00:00:00:00";
	}

	/**this method shows an alert dialog and optionally finishes the activity with the given result.
	 * @param theContext
	 * @param theMessage
	 * @param theTitle
	 */
	public static void showAlertDialogWithFinishActivity(final Context theContext,
			String theMessage, String theTitle, final boolean thefinish, final int theSetResult, final Intent data) {
		// Not cancelable, so only OK closes the dialog. When thefinish is true, theContext must be
		// an Activity.
		new AlertDialog.Builder(theContext, CommonUtils.ALERT_DAILOG_THEME)
				.setTitle(theTitle)
				.setMessage(theMessage)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if(thefinish) {
									// NO_RESULT (-5) is none of Activity's codes (RESULT_OK -1,
									// RESULT_CANCELED 0, RESULT_FIRST_USER 1 and up), so skipping
									// setResult leaves whatever result the activity already had.
									if(theSetResult != CommonUtils.NO_RESULT) {
										if(data == null) {
											((Activity)theContext).setResult(theSetResult);
										} else {
											((Activity)theContext).setResult(theSetResult, data);
										}
									}
									((Activity) theContext).finish();
								}
							}
						}).setCancelable(false).create().show();
	}
	
	/**There may be times where you don't want a result to delivered to your onActivityResult() method when 
	 * your activity finishes, in which case you can use the setResult(int) form, passing only the result code, 
	 * without any Intent.
	 * */
	public static final int NO_RESULT = -5;

	/**
	 * Builds a javascript: URL that reads the CommandType and imagedata fields and passes both to
	 * the JavaScript interface named "Dg" + app_name + "Web". The interface must be registered
	 * under exactly that name, e.g. app_name "X" gives "DgXWeb".
	 */
	public static String indexHtmlJavacript(Context theContext){
		return String.format(
				"%s%s%s%s%s",
				"javascript:(function(){",
				// get the value of the form field type
				"var hdValue = document.getElementById('"
						+ "CommandType" + "').value;",
				"var imageData = document.getElementById('imagedata').value;",
				String.format("Dg%sWeb", theContext.getResources()
						.getString(R.string.app_name))
						+ ".getValues( hdValue, imageData);", "})()");
	}
	
	/**
	 * Function to validate mail address
	 * @param email
	 * @return
	 */
	public static boolean ValidEmail(final String email) {
		Pattern pattern;
		Matcher matcher;
		String EMAIL_PATTERN = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
		pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher(email);
		return matcher.matches();
	}
	
	/**
	 * Each call reads the whole XML properties file, sets one key and writes everything back. With
	 * an empty PreferenceFileName, nothing is stored.
	 */
	public static void setSettingPreference(Context theContext, String theName, String theValue){
		if (PreferenceFileName.isEmpty())
		return;
		
		File myFile = theContext.getFileStreamPath(PreferenceFileName);
		Properties properties = new Properties();
		if (myFile.exists()) {
			FileInputStream data;
			try {
				data = new FileInputStream(myFile);
				try {
					properties.loadFromXML(data);
				} finally {
					data.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		properties.put(theName, theValue);
		FileOutputStream fos;
		try {
			fos = theContext.openFileOutput(PreferenceFileName, Context.MODE_PRIVATE);
			properties.storeToXML(fos, "Preferences", "UTF-8");
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}

	/**
	 * This method reads all the setting values from the settings preference file.
	 * @param theContext
	 * @return
	 */
	public static SettingPreferenceInfo getPropertiesSettingPreference(Context theContext){
		
		// Every value keeps its default when the file is missing or fails to load. Registration
		// and copied-old-data default to "false".
		String profileName = "";
		String profileEMail = "";
		String profileMobile = "";
		String profileCity = "";
		String profileCountry = "";
		String registration = CommonUtils.STRING_FALSE;
		String couponCodeName = "";
		String couponCodeEmail = "";
		String couponCodeMobile = "";
		String downloadType = "";
		String versionCode = "";
		String notificationJsonString = "";
		String isCopiedOldData = CommonUtils.STRING_FALSE;
		
		File file = theContext.getFileStreamPath(PreferenceFileName);
		if (file.exists()) {
			Properties prop = new Properties();
			FileInputStream in;
			try {
				in = new FileInputStream(file);
			
				try {
					prop.loadFromXML(in);
				} finally {
					in.close();
				}
				
				profileName = prop.getProperty(CommonUtils.PROFILE_NAME_PREFERENCE_KEY, "");
				profileEMail = prop.getProperty(CommonUtils.PROFILE_EMAIL_PREFERENCE_KEY, "");
				profileMobile = prop.getProperty(CommonUtils.PROFILE_MOBILE_PREFERENCE_KEY, "");
				profileCity = prop.getProperty(CommonUtils.PROFILE_CITY_PREFERENCE_KEY, "");
				profileCountry = prop.getProperty(CommonUtils.PROFILE_COUNTRY_PREFERENCE_KEY, "");
				registration = prop.getProperty(CommonUtils.REGISTRATION_PREFERENCE_KEY, "false");
				couponCodeName = prop.getProperty(CommonUtils.REGISTRATION_NAME_PREFERENCE_KEY, "");
				couponCodeEmail = prop.getProperty(CommonUtils.REGISTRATION_EMAIL_PREFERENCE_KEY, "");
				couponCodeMobile = prop.getProperty(CommonUtils.REGISTRATION_MOBILE_PREFERENCE_KEY, "");
				downloadType = prop.getProperty(CommonUtils.DOWNLOAD_TYPE_PREFERENCE_KEY, "");
				versionCode = prop.getProperty(CommonUtils.VERSION_PREFERENCE_CODE, "");
				notificationJsonString = prop.getProperty(CommonUtils.NOTIFICATION_DATA_PREFERENCE_KEY, "");
				isCopiedOldData = prop.getProperty(CommonUtils.OLD_DATA_PREFERENCE_KEY, CommonUtils.STRING_FALSE);
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		
		SettingPreferenceInfo returnSPInfo = new SettingPreferenceInfo();
		
		returnSPInfo.setmProfileName(profileName);
		returnSPInfo.setmProfileEMail(profileEMail);
		returnSPInfo.setmProfileMobile(profileMobile);
		returnSPInfo.setmProfileCity(profileCity);
		returnSPInfo.setmProfileCountry(profileCountry);
		
		returnSPInfo.setmRegistration(registration);
		returnSPInfo.setmCouponCodeName(couponCodeName);
		returnSPInfo.setmCouponCodeEmail(couponCodeEmail);
		returnSPInfo.setmCouponCodeMobile(couponCodeMobile);
		
		returnSPInfo.setmDownloadType(downloadType);
		returnSPInfo.setmVersionCode(versionCode);
		returnSPInfo.setmNotificationJsonString(notificationJsonString);
		returnSPInfo.setMyIsCopiedOldData(isCopiedOldData);
		return returnSPInfo;	
	}
	
	/**
	 * This method will check whether the active network connection is connected or not
	 */
	public static boolean isConnected(Context theContext) {
		
		// Returns false when the service is missing or no network is active. The active network
		// must also report itself connected.
		ConnectivityManager connMgr = (ConnectivityManager) theContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo networkInfo = null;
    	
    	if (connMgr != null) {
    		networkInfo = connMgr.getActiveNetworkInfo();
		}
    	
    	if (networkInfo != null && networkInfo.isConnected()) {
    		return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Display contact us Dialog Alert box
	 * @param ctx
	 * @param theMessage
	 */
	public static void dialogContactUs(final Context ctx, String theMessage) {
		
		/* Create Our Dialog */
		final Dialog dialog = new Dialog(ctx);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // Get rid of title bar
				
		dialog.setContentView(R.layout.dialog_contact_us);
		
		TextView txtMsg = (TextView) dialog.findViewById(R.id.textViewContactMsg);
		Button btnContactUs = (Button) dialog.findViewById(R.id.buttonContactUs);
		Button btnContactResellers = (Button) dialog.findViewById(R.id.buttonContactOurResellers);
		
		txtMsg.setText(theMessage);
		
		// Both buttons open ContactActivity and then close the dialog.
		btnContactUs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx,	ContactActivity.class);
				
				ctx.startActivity(intent);
				dialog.cancel();
			}
		});
		
		btnContactResellers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx,	ContactActivity.class);
				
				ctx.startActivity(intent);
					
				dialog.cancel();
			}
		});
		
		dialog.show();
	} 
	
	/**
	 * Returns theDefaultValue when the key is missing, maps to JSON null, or the parent is null.
	 * getString turns numbers and booleans into their text, e.g. 5 gives "5".
	 */
	public static String getStringFromJson(JSONObject theParentJSONObject, String theKey, String theDefaultValue){
		try {
			String returnString = theDefaultValue;
		
			if(!theParentJSONObject.isNull(theKey)){
				returnString = theParentJSONObject.getString(theKey);
			}
		
			return returnString;
		} catch (JSONException e) {
			e.printStackTrace();
			
			return theDefaultValue;
		} catch (Exception ex){
			ex.printStackTrace();
		}
		return theDefaultValue;
	}
	
	public static void putStringToJson(JSONObject theParentJSONObject, String theKey, String theValue){
		try {
			theParentJSONObject.put(theKey, theValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Copy files from Assets
	 * @param assetManager
	 * @param fileName
	 * @param destFilePath
	 */
	public static void copyFilefromAsset(AssetManager assetManager, String fileName, String destFilePath, String theFolderFromAsset) {
		// The asset path is theFolderFromAsset + "/" + fileName. destFilePath is the full target
		// file path, not a folder. Failures are logged and not reported to the caller.
		InputStream in = null;
		OutputStream out = null;
		
		try {
		    in = assetManager.open(theFolderFromAsset + "/" + fileName);
		    out = new FileOutputStream(destFilePath);
		    byte[] buffer = new byte[1024];
		    int read;
		    while((read = in.read(buffer)) != -1){
		      out.write(buffer, 0, read);
		    }
		    in.close();
	
		    out.flush();
		    out.close();
		  } catch(Exception e) {
		    if(in != null){
		    	try {
					in.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		    }
		    if(out != null){
		    	try {
					out.flush();
					out.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
		    }
		  }
	}
	
	/**
	 * Read data from Assets
	 * @param fileName
	 * @return
	 */
	public static String readFileFromAssets(String fileName, Activity theActivity)
	 {
		// Lines are joined with no separator, so line breaks are lost. Failure gives "".
		String response = "";
		try 
		{
		     InputStream in = theActivity.getAssets().open(fileName);
		     BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF8"));
		     String str;
		     try {
		    	 while ((str=reader.readLine()) != null)
		    		 response += str;
		     } finally {
		    	 reader.close();
		     }
		 }
		 catch (IOException e1)
		 {
			 e1.printStackTrace();
		 }
		 return response;
	 }
	
	/**
	 * read data from file in SD card
	 * @param filePath
	 * @return
	 */
	public static String readFile(String filePath) {
	    // Every line, the last included, is followed by the system line separator. A missing or
	    // unreadable file gives "".
	    String retValue = "";
	    try {
	        BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "UTF8"));
	        StringBuilder sb = new StringBuilder();
	        String line = null;
	        String ls = System.getProperty("line.separator");
	        while ((line = br.readLine()) != null) {
	            sb.append(line);
	            sb.append(ls);
	        }
	        br.close();
	        retValue = sb.toString();
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return retValue;
	}
	
	public static Boolean downloadFile(Context theContext, String theUrlString, String theDestPath){
		
		OutputStream output = null;
		InputStream input = null;
		
		try {			
			// The URL is rebuilt by dgEncodeUrlString, so a query string or port is dropped before
			// the request. Returns true only after the whole body is copied.
			theUrlString = dgEncodeUrlString(theUrlString);
			
			URL url = new URL(theUrlString);
			URLConnection connection = url.openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(60000);
			
			connection.connect();
			
			// download the file
			input = new BufferedInputStream(url.openStream());
			output = new FileOutputStream(theDestPath);
			
			byte[] data = new byte[1024];
			int count = 0;
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}
			
			output.flush();
			output.close();
			input.close();
			
			return true;
		} catch (Exception ex){
			ex.printStackTrace();
			try{
				if(output != null){
					output.flush();
					output.close();
				}
				if(input != null){
					input.close();
				}
			} catch(IOException ex2){
				ex2.printStackTrace();
			}
			return false;
		}
	}
	
	/**
	 * This method will get the folder names from SDCard path
	 * @param theFolderPath
	 * @return
	 */
	public static ArrayList<String> listFoldersFromSDCard(String theFolderPath){
		ArrayList<String> returnList = new ArrayList<String>();
		
		try {
			File listFile[] = new File(theFolderPath).listFiles();
			if ( listFile !=null && listFile.length > 0 ){
				for (int i=0; i < listFile.length; i++){
					if (listFile[i].isDirectory()){
						returnList.add(new File(listFile[i].toString()).getName());
					}
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		
		return returnList;
	}
		
	/**
	 * Write string data in local file
	 * @param fileData
	 * @param filePath
	 * @return 0 on success, 1 on an IO error, 2 on any other error
	 */
	public static int writeFileToSDCard(String fileData, String filePath){
		// Any existing file is deleted first, so the file ends up holding only fileData, written
		// as UTF-8.
		int returnValue = -1;
		File file = new File(filePath);
		file.delete();
		Writer fw = null;
		try {
			file.createNewFile();
	
			fw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF8"));
			
			fw.append(fileData);
		    
			returnValue = 0;
		} catch (IOException e) {
			e.printStackTrace();
			returnValue = 1;
		} catch (Exception ex){
			ex.printStackTrace();
			returnValue = 2;
		} finally{
				try {
					fw.flush();
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		
		return returnValue;
	}
	
	public static String computeMD5Hash(String data){
		String str = "";
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.update(data.getBytes());
			byte messageDigest[] = digest.digest();
			
			StringBuffer hexString = new StringBuffer();
			String h = "";
			for (int i=0;i<messageDigest.length;i++){
				// Each byte is masked to 0..255 and padded to two hex digits, e.g. 10 becomes
				// "0a". The result is always 32 lower-case characters. getBytes uses the platform
				// default charset.
				h = Integer.toHexString(0xFF & messageDigest[i]);
				while(h.length()<2)
					h="0"+h;
				hexString.append(h);
			}
			
			str = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		return str;
	}
	
	public static void shareDefaultAndroidTutorial(Context theContext, String theImagePath, String theMessage){
		
		File imageFileToShare = new File(theImagePath);
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// An image is attached only if the file exists. With no image and an empty message, no
		// MIME type is set.
		if (imageFileToShare.exists()) {
			shareIntent.setType("image/jpeg");
			Uri uri = getUriFromFile(theContext, imageFileToShare);
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		} else {
			if (!theMessage.isEmpty()) {
				shareIntent.setType("text/*");
			}
		}
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
		shareIntent.putExtra(Intent.EXTRA_TEXT, theMessage);
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		theContext.startActivity(Intent.createChooser(shareIntent, "Share via"));
	}
	
	public static String getImagePath(String theFilePath, String theNewFileNameAppendString){
		String fileName = "";
		String fileFolderPath = "";
		
		File file = new File(theFilePath);
		
		fileName = file.getName();
		fileFolderPath = file.getParent();
		
		// Only the last extension is removed before the append string is added: "/a/b.c.jpg" with
		// "_x" gives "/a/b.c_x".
		int pos = fileName.lastIndexOf(".");
		if (pos != -1)
			fileName = fileName.substring(0, pos);
		
		return fileFolderPath + "/" + fileName + theNewFileNameAppendString;
	}
	
	public static Uri getUriFromFile(Context theContext, File theFile){
		Uri returnUri = null;
		
		try {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
				
				String packageName = theContext.getApplicationContext().getPackageName();
				
				returnUri = FileProvider.getUriForFile(theContext,
	                    packageName + ".provider", theFile);
			}
			else{
				returnUri = Uri.fromFile(theFile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return returnUri;
	}
	
	/**
	 * Share Android Device Native Share Option
	 * @param theContext
	 * @param theUri
	 * @param theMessage
	 */
	@SuppressWarnings("deprecation")
	public static void shareDefaultAndroid(Context theContext, Uri theUri, String theMessage){
		if (theUri != null) {
			// The message also goes to the clipboard. A null theUri does nothing.
			ClipboardManager clipboard = (ClipboardManager) theContext.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(theMessage);
			
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/jpeg");
			shareIntent.putExtra(Intent.EXTRA_STREAM, theUri);
			
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
			shareIntent.putExtra(Intent.EXTRA_TEXT, theMessage);
			theContext.startActivity(Intent.createChooser(shareIntent, "Share via"));
	    }
	}
	
	/**
	 * Send Email
	 * @param theContext
	 * @param theEmail
	 */
	public static void sendEmail(Context theContext, String theEmail) {
	    Log.i("Send email", "");
	    String[] TO = {theEmail};
	    String[] CC = {""};
		String subject = "AlbumXpressPro";
		String body = "Get AlbumXpressPro";
	    Intent emailIntent = new Intent(Intent.ACTION_SEND);

	    // setData and setType each clear the other. After these three calls the intent has type
	    // text/plain and no mailto data.
	    emailIntent.setType("message/rfc822");
	    emailIntent.setData(Uri.parse("mailto:"));
	    emailIntent.setType("text/plain");
	    emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
	    emailIntent.putExtra(Intent.EXTRA_CC, CC);
	    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
	    emailIntent.putExtra(Intent.EXTRA_TEXT, body);

	    try {
	        theContext.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	        Log.i("Finished sending email.", "");
	    } catch (ActivityNotFoundException ex) {
	        Toast.makeText(theContext, 
	                "There is no email client installed.", Toast.LENGTH_SHORT).show();
	    }
	}
	
	/**
	 * Delete all files from folder
	 * @param fileOrDirectory
	 * @param isRemoveFolder -> whether the given file or directory itself is deleted
	 * @param isRemoveSubFolder -> whether the sub folders are deleted
	 */
	public static void DeleteRecursiveFolder(File fileOrDirectory, boolean isRemoveFolder, boolean isRemoveSubFolder) {
		// Plain files are always deleted at every level. A direct subfolder of the given folder
		// keeps its emptied shell unless isRemoveSubFolder is true. Folders two or more levels
		// down are always removed, since the recursion passes true for them. Example: for
		// root/a/b/f with (root, false, false), f and b are deleted, while a and root remain,
		// empty.
		try {
			if(fileOrDirectory != null ){
				if (fileOrDirectory.isDirectory()) {
					// listFiles returns null for an unreadable folder. The resulting exception is
					// caught and deletion stops there.
					for (File child : fileOrDirectory.listFiles()) {
						if(child.isDirectory()){
							DeleteRecursiveFolder(child, isRemoveSubFolder, true);
						}
						else{
							//delete file
							DeleteRecursiveFolder(child, true, true);
						}
					}
		        }
		    		    	    
				if(isRemoveFolder){
					fileOrDirectory.delete();
		    	}
		   	}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Remove special character in URL for images
	 * @param theUrlString
	 * @return
	 */
	public static String dgEncodeUrlString(String theUrlString){
		String returnUrlString = theUrlString;
		
		try {
			
			URL u = new URL(returnUrlString);
			// Leading and trailing slashes are stripped before encoding. URLEncoder turns spaces
			// into "+" and slashes into "%2F", which are turned back into "%20" and "/".
			returnUrlString = u.getProtocol() + "://" + u.getHost() + "/" + URLEncoder.encode(u.getPath().replaceAll("(^/|/$)", ""), "UTF-8").replace("+", "%20").replace("%2F", "/");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return returnUrlString;
	}
	/**
	 * Copies a folder tree or a single file, creating missing target folders and overwriting
	 * existing target files. Throws IOException when a folder cannot be created or a copy fails.
	 */
	public static void copyDirectoryOrFile(File sourceLocation, File targetLocation)
	            throws IOException {
	 
	        if (sourceLocation.isDirectory()) {
	            if (!targetLocation.exists()) {
	                if(!targetLocation.mkdirs()){
	                	throw new IOException("Cannot create directory " + targetLocation.getAbsolutePath());
	                }
	            }
	 
	            String[] children = sourceLocation.list();
	            for (int i=0; i<children.length; i++) {
	                copyDirectoryOrFile(new File(sourceLocation, children[i]),
	                        new File(targetLocation, children[i]));
	            }
	        } else {
	 
	            // make sure the target directory exists
	            File directory = targetLocation.getParentFile();
	            if (directory != null && !directory.exists() && !directory.mkdirs()) {
	                throw new IOException("Cannot create directory " + directory.getAbsolutePath());
	            }
	 
	            InputStream in = new FileInputStream(sourceLocation);
	            OutputStream out = new FileOutputStream(targetLocation);
	 
	            // Copy the bits from input stream to output stream
	            byte[] buf = new byte[1024];
	            int len;
	            try {
	            while ((len = in.read(buf)) > 0) {
	                out.write(buf, 0, len);
	            }
	            } finally {
	            in.close();
	            try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	            }
	        }
	    }
	  
	 /**
	  * Copy files from assets
	  * @param theContext
	  * @param thefolderName
	  * @param theSdcardPath
	  */
	  public static void copyFolderFromAsset(Activity theContext, String thefolderName, String theSdcardPath){
		  // Copies the entries directly inside the asset folder into theSdcardPath/thefolderName.
		  // Does nothing unless external storage is mounted read-write.
		  InputStream in = null;
		  OutputStream out = null;
		  AssetManager am = theContext.getAssets();
		  String status = android.os.Environment.getExternalStorageState();

		  if (Environment.MEDIA_MOUNTED.equals(status)) {
		    // We can read and write the media
			  String[] filenames = null;

			  try {
			     filenames = am.list(thefolderName);
			  } catch (IOException e) {
			       Log.e("ERROR", "Failed to get asset file list.", e);
			  }

			  for(String filename : filenames) {
					File folder = new File(theSdcardPath + "/" + thefolderName);
					boolean success = true;
					if (!folder.exists()) {
					    // mkdir creates only the last level, so theSdcardPath must already exist
					    // or every file is skipped.
					    success = folder.mkdir();
					}
					if (success) {
						try {
							in = am.open(thefolderName + "/" + filename);
							out = new FileOutputStream(theSdcardPath + "/" + thefolderName + "/" + filename);
							
							// Transfer bytes from in to out
		
							Log.i("WEBVIEW", theSdcardPath + "/" + thefolderName + "/" + filename);
							// copyFile leaves both streams open. They are closed here and in the
							// finally block.
							copyFile(in, out);
							in.close();
							in = null;
							
						} catch(IOException e) {
							Log.e("ERROR", "Failed to copy asset file: " + filename, e); 
						}  
			            finally {     
			                if (in != null) {
			                    try {
			    					in.close();
			    				} catch (IOException e) {
			    					e.printStackTrace();
			    				}
			                }
			                if (out != null) {   
			                	try {
			    					out.flush();
			    					out.close();
			    				} catch (IOException e) {
			    					e.printStackTrace();
			    				}
			                }
			            }
					}
			  }
		  } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(status)) {
		    // We can only read the media
		  } else {
		    // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
		  }
	}
		
	/**
	 * Flushes and closes neither stream; the caller owns both.
	 */
	public static void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while((read = in.read(buffer)) != -1){
		  out.write(buffer, 0, read);
		}
	}
	
	/**This method asks the user to restart the app if appfoldername, alerttitle or preference file name is empty,
	 * and finishes the activity when the user confirms.
	 * 
	 * @param theActivity
	 */
	public static void closeOnCrashApp(final Activity theActivity){
		// The dialog appears only when one of these static values is empty. Confirming returns
		// RESULT_OK with INTENT_AUTO_CLOSE_APP set to true, for the activity that started this one
		// to act on.
		if (AppFolderName.isEmpty() || AlertTitle.isEmpty() || PreferenceFileName.isEmpty()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(theActivity);
			alert.setMessage("0000 - Error : Due to unexpected reasons unable to load files, Please restart application.");
			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					Intent i = new Intent();
					i.putExtra(CommonUtils.INTENT_AUTO_CLOSE_APP, true);
					theActivity.setResult(Activity.RESULT_OK, i);
					theActivity.finish();
				}
			});
			AlertDialog dialog = alert.create();
			dialog.show();
		}
	}
	
	public static String getRegistrationId(Context context, String thePreferencesName) {
        final SharedPreferences gcmPreferences = getGcmPreferences(context, thePreferencesName);
        // Check if registration ID is stored
        String registrationId = gcmPreferences.getString(PROPERTY_REG_ID, "");
        // If it does not exist, return empty string so registration is not carried out
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if the application has been updated
        int storedVersion = gcmPreferences.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (storedVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }
	
	/**
     * This application stores the credentials in a private shared preference.
     * Get the preference registered for the application.
     */
    public static SharedPreferences getGcmPreferences(Context context, String thePreferencesName) {
        return context.getSharedPreferences(thePreferencesName, Context.MODE_PRIVATE);
    }
    
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Only reached if this package cannot find its own package info.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    
    /**
     * Data Encryption using AES Library
     */
    public static String getEncryptedKeyAndData(String theDataString) {
		String returnString = "";
		try {
			// A fresh key is generated on every call and travels with the data. Each output can
			// therefore be decrypted on its own, without any stored key.
			AesCbcWithIntegrity.SecretKeys keys = AesCbcWithIntegrity.generateKey();
			
    		String keyString = AesCbcWithIntegrity.keyString(keys);
    		
			AesCbcWithIntegrity.CipherTextIvMac cipherEncoded = null;
    		try {
    			cipherEncoded = AesCbcWithIntegrity.encrypt(theDataString, keys);
    		} catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    		} catch (GeneralSecurityException e) {
    			e.printStackTrace();
    		}
    		
    		String cipherText = null;
    		if (cipherEncoded != null) {
    			cipherText = cipherEncoded.toString();
    		}
    		
    		// No separator sits between key string and cipher text. getDecryptData finds the
    		// boundary from the "=" characters in the key string, so both methods must change
    		// together.
    		returnString = keyString + cipherText;

		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
		return returnString;
	}
    
    /**
     * Reads a file holding a key string directly followed by cipher text, as produced by
     * getEncryptedKeyAndData. Returns the plain text, or "" if any step fails.
     */
    public static String getDecryptData(final String theSDPath) {
		String returnString = "";
		String fileContents = readFile(theSDPath);
		
		// The split relies on the shape of the key string: it contains "==:", and its remainder
		// ends at the next "=". indx is first placed just past "==:".
		int indx = fileContents.indexOf("==:") + 3;
		String sub = fileContents.substring(indx, fileContents.length());
		// Advances past the first "=" after that point. Everything before it is the key string and
		// everything after is the cipher text.
		indx = indx + sub.indexOf("=") + 1;
		
		String keyString = fileContents.substring(0, indx);
		
		AesCbcWithIntegrity.SecretKeys keySpec = null;
		try {
			
			keySpec = AesCbcWithIntegrity.keys(keyString);
			
			String base64 = fileContents.substring(indx, fileContents.length());
			AesCbcWithIntegrity.CipherTextIvMac cipherText = new AesCbcWithIntegrity.CipherTextIvMac(base64);
	        
	        try {
	        	returnString = AesCbcWithIntegrity.decryptString(cipherText, keySpec);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (GeneralSecurityException e) {
				e.printStackTrace();
			} 
	        
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return returnString;
	}
    
	public static String getFilenameWithoutExt(String theFileName) {
		String returnVal = theFileName;

		// "a.tar.gz" gives "a.tar". A name without a dot is returned unchanged, and ".x" gives "".
		int pos = theFileName.lastIndexOf(".");
		if (pos != -1)
			returnVal = theFileName.substring(0, pos);

		return returnVal;
	}
	
	@SuppressLint("DefaultLocale")
	public static String getExtension(String uri) {
        String extension = null;
        
        try {
			// Encoding the whole string turns spaces and other characters MimeTypeMap rejects into
			// percent escapes, so "my photo.JPG" still yields "jpg". Slashes become "%2F" as well,
			// so the extension is whatever follows the last dot.
			uri = URLEncoder.encode(uri, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
		}
        
        extension = MimeTypeMap.getFileExtensionFromUrl(uri);
        // The result is always lower case.
        extension = extension.toLowerCase();
        
        return extension;
	}
	
	/** This method replaces Last index of the regex with the provided replacement
	 * 
	 * @param theString
	 * @param theRegex
	 * @param theReplacement
	 * @return
	 */
	public static String replaceLast(String theString, String theRegex, String theReplacement) {
		// The position is found by a literal search, but replaceFirst treats theRegex as a regular
		// expression and theReplacement as a template. Both must be free of regex metacharacters,
		// "$" and "\" for this to act as a plain text replace. Example: replaceLast("a.b.b", "b",
		// "x") gives "a.b.x".
		int index = theString.lastIndexOf(theRegex);
	    if (index < 0)
	    {
	        return theString;
	    }
	    else 
	    {
	        String tail = theString.substring(index).replaceFirst(theRegex, theReplacement);
	        return theString.substring(0, index) + tail;
	    }
	}
	
	/**This method updates the views json string based on the values supplied
	 * 
	 * @param theJsonString
	 * @param theSearchKey
	 * @param theSearchValue
	 * @param theKey
	 * @param theDefaultBgImage
	 * @param theValue
	 * @return
	 */
	public static String updateView(String theJsonString, String theSearchKey, String theSearchValue, String theKey, String theDefaultBgImage, String theValue){
		// Returns null when the text is not JSON or has no FRAGMENT_ARRAY array.
		try {
			JSONObject mainJSONObject = new JSONObject(theJsonString);
			
			// With an empty search value, the key is also set on the top-level object. In the
			// loop, every fragment whose search key is missing or empty then matches too, since
			// getStringFromJson returns "" for those.
			if(theSearchValue.isEmpty()){
				putStringToJson(mainJSONObject, theKey, theValue);
			}
			
			JSONArray buttonJSONArray = mainJSONObject.getJSONArray(CommonUtils.FRAGMENT_ARRAY);
			for (int j= 0; j < buttonJSONArray.length(); j++) {
				JSONObject fragmentViewObject = buttonJSONArray.getJSONObject(j);
				
				String searchKeyValue = CommonUtils.getStringFromJson(fragmentViewObject, theSearchKey, "");
				
				if (searchKeyValue.equals(theSearchValue)) {
					putStringToJson(fragmentViewObject, theKey, theValue);
				} else if (theKey.equals(CommonUtils.BACKGROUND_IMAGE)) {
					putStringToJson(fragmentViewObject, theKey, theDefaultBgImage);
				}
			}
			return mainJSONObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/** This method will load the image from the file in local folder into imageView using Glide
	 * 
	 * @param theContext
	 * @param theImageView
	 * @param theFilePath
	 */
	public static void loadImageWithGlide(Context theContext, ImageView theImageView, String theFilePath) {
		loadImageWithGlide(theContext, theImageView, theFilePath, true);
	}
	
	/** This method will load the image from the file in local folder into imageView using Glide
	 * 
	 * @param theContext
	 * @param theImageView
	 * @param theFilePath
	 */
	public static void loadImageWithGlide(Context theContext, ImageView theImageView, String theFilePath, Boolean theIsCacheable) {
		int thumb = R.drawable.default_thumb;
		
		// Memory caching is always skipped. theIsCacheable only switches the disk cache between
		// ALL and NONE. Images are requested at 400x400 and scaled with fitCenter.
		DiskCacheStrategy ds = DiskCacheStrategy.NONE;
		if (theIsCacheable) {
			ds = DiskCacheStrategy.ALL;
		}
		
		Glide.with(theContext)
				.load(theFilePath)
				.apply(new RequestOptions()
						.diskCacheStrategy(ds)
						.skipMemoryCache(true)
						.override(400,400)
						.placeholder(thumb)
						.fitCenter())
				.into(theImageView);
	}
	
	/**This method will generate qr code for the given value
	 * 
	 * @param theActivity
	 * @param theCouponCode
	 * @return
	 */
	public static Bitmap generateQrCode(Context theActivity, String theCouponCode) {
		Bitmap bitmap = null;
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) theActivity).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // The side is the shorter of the two screen dimensions, e.g. a 1080x1920 screen gives a
        // 1080x1080 code. theActivity must be an Activity.
        if (height > width) {
            height = width;
        }

        BitMatrix result;
        try {
            result = new MultiFormatWriter().encode(theCouponCode, BarcodeFormat.QR_CODE,
            		height, height, null);
        } catch(IllegalArgumentException iae) {
            // Unsupported format
        	iae.printStackTrace();
            return null;
        }catch(WriterException e) {
        	e.printStackTrace();
        	return null;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                // Set modules become black and the rest white, row by row.
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, height, 0, 0, w, h);
        
        return bitmap;
	}
	
	public static final String QR_CODE_IMAGE_FILE_NAME = "QrCode.jpg";
	/**This draws the coupon code on the image and saves it as a jpg image in the given folder,
	 * returns whether it succeeded
	 * 
	 * @param theImageToSave
	 * @param theFolder
	 * @param theCouponCode
	 * @return
	 */
	public static boolean SaveBitmapImageToSdCard(Bitmap theImageToSave, File theFolder, String theCouponCode) {
		// The code text is drawn into theImageToSave itself, so the caller's bitmap changes. It
		// must be mutable, or the Canvas constructor throws and the method returns false. The text
		// is 50 px, centred horizontally, with its baseline at y=100.
		int bitmapWidth=0, textBaselineY=0;
		boolean success;
		
		File file = new File(theFolder, QR_CODE_IMAGE_FILE_NAME);
		if (file.exists())
			file.delete();
		
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
			
			Bitmap qrBitmap = theImageToSave;
			
			Canvas canvas = new Canvas(qrBitmap);
			
			Paint p = new Paint();
			
			p.setColor(Color.BLACK);
			p.setTextSize(50);
			p.setTextAlign(Paint.Align.CENTER);
			
			bitmapWidth = qrBitmap.getScaledWidth(canvas);
			textBaselineY = 100;

			canvas.drawBitmap(qrBitmap, 0, 0, p);
			canvas.drawText(theCouponCode, (bitmapWidth / 2), textBaselineY, p);
			
			// Saved as JPEG at quality 90 under the fixed name QrCode.jpg, replacing any earlier
			// one.
			qrBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			
			out.flush();
			} finally {
			out.close();
			}
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}
	
	/**
	 * Returns the decoded text, or "" when no code is found or the checksum or format check fails.
	 * Pixels are read as ARGB_8888 because RGBLuminanceSource takes packed ARGB ints.
	 */
	public static String ReadQrCodeFromGallery(String selectedImagePath) {
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePath,options);
	    // A file that can't be decoded, or a pick with no file path, gives no bitmap and no code.
	    if (bitmap == null) {
	    	return "";
	    }
	    
	    int[] intArray = new int[bitmap.getWidth()*bitmap.getHeight()];
	    //copy pixel data from the Bitmap into the 'intArray' array
	    bitmap.getPixels(intArray, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

	    RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(),bitmap.getHeight(),intArray);
	    BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

	    Reader reader = new MultiFormatReader();
	    Result result = null;
		try {
			result = reader.decode(binaryBitmap);
		} catch (NotFoundException e) {
			e.printStackTrace();
		} catch (ChecksumException e) {
			e.printStackTrace();
		} catch (FormatException e) {
			e.printStackTrace();
		}
		
		return result != null ? result.getText() : "";
	}

	/**
	 * Returns true only if theFile's canonical path lies under theFolder. Appending the separator
	 * keeps a sibling with a longer name from matching, e.g. "/data/Temp2/x" is not inside
	 * "/data/Temp".
	 */
	private static boolean isInsideFolder(File theFolder, File theFile) throws IOException {
		String folderPath = theFolder.getCanonicalPath();
		if (!folderPath.endsWith(File.separator)) {
			folderPath = folderPath + File.separator;
		}
		return theFile.getCanonicalPath().startsWith(folderPath);
	}

	/**
	 * Reads the DATA column of the first row. With no cursor, the Uri's own path is returned. The
	 * context must be an Activity, because managedQuery belongs to Activity.
	 */
	private static String getPathOld(Context context, Uri uri) {
		String result = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = ((Activity) context).managedQuery(uri, proj, null,null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			result = cursor.getString(column_index);
		} else
			result = uri.getPath();

		return result;
	}
	
	/**
	 * Resolves a content Uri to a file path in three steps: the external media store, then the
	 * internal media store, then a copy of the stream into the Temp folder under SDCardBasePath.
	 * Returns null when nothing resolves or any step throws, because the outer handler swallows
	 * every exception.
	 */
	@SuppressLint("NewApi")
	public static String getPath(Context context, Uri uri) {
		byte[] bytes = new byte[8192];
		
		boolean found = false;
		Cursor cursor = null;
		String result = null;
		Cursor innerCursor = null;
		int len = 0;
		
		ParcelFileDescriptor parcelFD = null;
		InputStream is = null;
		FileOutputStream fos = null;
		String destPath = "";
		
		try {
			ContentResolver contentResolver = context.getContentResolver();
			cursor = contentResolver.query(uri, null, null, null, null);

			if(cursor == null){
				result = getPathOld(context, uri);
			} else {
				found = cursor.moveToFirst();
			
				if (found) {
					String document_id;
					
					// Column 0 is taken as the document id and only the part after the last colon
					// is kept, e.g. "image:42" gives "42". That value is matched against the media
					// store _ID.
					document_id = cursor.getString(0);
					document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
				
					cursor.close();
					// The outer cursor is closed before this query, so it must not be read after
					// this point.
					innerCursor = contentResolver.query(	MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
																null, 
																MediaStore.Images.Media._ID + " = ? ", 
																new String[] { document_id },
																null);
					if (innerCursor != null) {
						found = innerCursor.moveToFirst();
					}
				
					if (found) {
						result = innerCursor.getString(innerCursor.getColumnIndex(MediaStore.Images.Media.DATA));
					}
					
					// Second try, this time in the internal media store with the same id.
					if(found == false){
						innerCursor.close();
						
						innerCursor = contentResolver.query(MediaStore.Images.Media.INTERNAL_CONTENT_URI,
												null, 
												MediaStore.Images.Media._ID + " = ? ", 
												new String[] { document_id },
												null);
						if (innerCursor != null) {
							found = innerCursor.moveToFirst();
						}
						
						if (found) {
							result = innerCursor.getString(innerCursor.getColumnIndex(MediaStore.Images.Media.DATA));
						}
						
						innerCursor.close();
					}
				
					if (innerCursor != null) {
						innerCursor.close();
					}
					
					// Not found in the media store, copy the content into the temp folder
					if (!found) {
						// From here result is set only after the copy finishes, so a failed copy
						// returns null rather than a partly found path.
						result = null;
						try {
							parcelFD = context.getContentResolver().openFileDescriptor(uri, "r");
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					
						FileDescriptor fd = null;
						if (parcelFD != null) {
							fd = parcelFD.getFileDescriptor();
						}
						
						if (fd != null) {
							// The copy's file name is the part of the id after the last slash, or
							// the whole id when that part is empty.
							String fileName = document_id.substring(document_id.lastIndexOf('/') + 1);
					
							if (fileName.isEmpty()) {
								fileName = document_id;
							}
					
							destPath = SDCardBasePath + "/" + TEMP_FOLDER_NAME + "/" + fileName;
							File myOrgFile = new File(destPath);
							// Canonical paths keep the copy inside the Temp folder. A name such as
							// "../x" resolves outside it, and the method returns null without
							// writing.
							if (!isInsideFolder(new File(SDCardBasePath + "/" + TEMP_FOLDER_NAME), myOrgFile)) {
								parcelFD.close();
								return null;
							}
							// An existing file of the same name is removed first, so each call
							// writes a fresh copy.
							myOrgFile.delete();
							try {
							fos = new FileOutputStream(myOrgFile);
						
							is = new FileInputStream(fd);
					
							while ((len = is.read(bytes)) != -1) {
								fos.write(bytes, 0, len);
							}
							result = destPath;
							} catch (IOException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								parcelFD.close();
								is.close();
								fos.close();
							}
						}
					}
				}
			}
		} catch (Exception ex){
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}
	
	public static String CreateFileName(Context theContext){
		Date now = new Date();
		// Locale.US keeps the digits ASCII on every device. The name has 14 digits with one-second
		// resolution, so two calls within the same second give the same name.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		return sdf1.format(now);
	}
	
	/**Function is used to launch main page, clearing the activities on top of it.
	 * @param activity
	 */
	public static void goToHome(Activity activity){
		Intent intent = new Intent(activity, AlbumNewMainActivity.class);
		// CLEAR_TOP finishes every activity above an existing AlbumNewMainActivity in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);		
	}
	
	/**This method will find out the corresponding image url from the base path.
	 * 
	 * @param theBasePath
	 * @return
	 */
	public static String getImageUrl(String theBasePath){
		// Candidates are tried in this order, and the first existing one wins:
		// Shelf_Preview.dgjpg, Shelf_700X700.dgpng, Shelf_700x700.dgpng, Shelf_Thumb.dgjpg,
		// Shelf_400X400.dgpng, Shelf_400x400.dgpng, Shelf_100X100.dgpng, Shelf_100x100.dgpng.
		// Upper and lower case "X" are separate names on a case-sensitive file system. Returns ""
		// if none exists.
		String returnUrl = "";
		String img700_700 = theBasePath + "/" + ALBUM_PREVIEW_IMAGE_NAME + DG_PNG_EXTENSION;
		String img400_400 = theBasePath + "/" + BOOK_SHELF_IMAGE_NAME;
		String img100_100 = theBasePath + "/" + "Shelf_100X100" + DG_PNG_EXTENSION;
		
		String img700_700_Small = theBasePath + "/" + "Shelf_700x700" + DG_PNG_EXTENSION;
		String img400_400_Small = theBasePath + "/" + "Shelf_400x400" + DG_PNG_EXTENSION;
		String img100_100_Small = theBasePath + "/" + "Shelf_100x100" + DG_PNG_EXTENSION;
		
		String preview_700 = theBasePath + "/" + "Shelf_Preview" + DG_JPG_EXTENSION;
		String thumbnail_400 = theBasePath + "/" + "Shelf_Thumb" + DG_JPG_EXTENSION;
		
		File file = new File(preview_700);
		if(file.exists()){
			returnUrl = preview_700;
			return returnUrl;
		}
		
		file = new File(img700_700);
		if (file.exists()) {
			returnUrl = img700_700;
			return returnUrl;
		}
		
		file = new File(img700_700_Small);
		if (file.exists()) {
			returnUrl = img700_700_Small;
			return returnUrl;
		}
		
		file = new File(thumbnail_400);
		if (file.exists()) {
			returnUrl = thumbnail_400;
			return returnUrl;
		}
		
		file = new File(img400_400);
		if (file.exists()) {
			returnUrl = img400_400;
			return returnUrl;
		}
		
		file = new File(img400_400_Small);
		if (file.exists()) {
			returnUrl = img400_400_Small;
			return returnUrl;
		}
		
		file = new File(img100_100);
		if (file.exists()) {
			returnUrl = img100_100;
			return returnUrl;
		}
		
		file = new File(img100_100_Small);
		if (file.exists()) {
			returnUrl = img100_100_Small;
			return returnUrl;
		}
		
		return returnUrl;
	}
	
	/**
     * Saves the bitmap as a numbered jpeg image into the temporary PDF image folder.
     *
     * @param theOuBitmap
     * @param theImageNO
     */
	public static void SaveBitmapImage(Bitmap theOuBitmap, int theImageNO) {
		// mkdirs creates Temp and PDFImage if missing. An existing image with the same number is
		// replaced.
		File myDirPath = new File(SDCardBasePath + "/" + TEMP_FOLDER_NAME + "/" + PDF_IMAGE_FOLDER_NAME);
		myDirPath.mkdirs();
		// "%3d" pads with spaces, not zeros: 7 gives "Image-  7.dgjpg" and 42 gives "Image-
		// 42.dgjpg". Names sort in numeric order up to 999. From 1000 on, the field widens to four
		// characters.
		String fileName = "Image-" + String.format("%3d", theImageNO) + DG_JPG_EXTENSION;
		File mainImageFile = new File(myDirPath, fileName);
		if (mainImageFile.exists())
			mainImageFile.delete();

		try {
				FileOutputStream out = new FileOutputStream(mainImageFile);
				theOuBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
				out.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**Function used to resize the image.
	 * 
	 * @param theOriginalRect  Original Bitmap rectangle.
	 * @param dimensions  Rectangle representing the CropRect view area, new rectangle will fit into this dimensions.
	 * @return
	 */
	public static Rect imageOutSize(Rect theOriginalRect, Rect dimensions) {
		// The longer side decides which dimension is kept, and squares take the second branch.
		// Landscape keeps the width: 4000x3000 into 1000x800 gives 1000x750. Otherwise the height
		// is kept: 3000x4000 into 1000x800 gives 600x800. Only one side is bounded, so 4000x3000
		// into 1000x500 still gives 1000x750. A 0x0 theOriginalRect throws ArithmeticException.
		Rect returnRect = null;
		// Find out how aspect ratio has changed as both width and height must
		// match for original image.
		// we have to use same aspect ratio but with in limits of our display.
		int ourw, ourh, originalHeight, originalWidth;
		if (theOriginalRect.width() > theOriginalRect.height()) {
			ourw = dimensions.width();
			originalHeight = theOriginalRect.height();
			// because we are calculating same for ourh from ourw and making it
			// same ratio.
			ourh = originalHeight * ourw / theOriginalRect.width();
			returnRect = new Rect(0, 0, ourw, ourh);
		} else {
			// Here we are making ourh image of same height as of our original
			// image and then using it for calculating ourw.
			ourh = dimensions.height();
			originalWidth = theOriginalRect.width();
			ourw = originalWidth * ourh / theOriginalRect.height();
			// Thus we maintain same aspect ration as in original image.
			returnRect = new Rect(0, 0, ourw, ourh);
		}

		return returnRect;
	}
	
	public static ArrayList<String> getWordListFromSentance(String theSentance){
		// Splits on every non-word character except apostrophe and period, so "don't stop." gives
		// ["don't", "stop."]. Adjacent separators leave empty strings, e.g. "a, b" gives ["a", "",
		// "b"]. Trailing empty strings are dropped by split.
		String splitString = "(?!\\')(?!\\.)\\W";
		String[] arrwords = theSentance.split(splitString);
		return new ArrayList<String>(Arrays.asList(arrwords));
	}
	
	/**This method finds the pdf file path for the album in the album path, it looks for the pdf file with name id.pdf if not it's 
	 * going to search for the album file list for pdf file it self.
	 * 
	 * @param theAlbumId
	 * @param theAlbumJsonObject
	 * @return
	 */
	public static String findPdfFilePath(String theAlbumId, JSONObject theAlbumJsonObject){
		String pdfFilePath = "";
		
		// Looks first for "<id>/<id>.pdf" under the album folder. Next comes the first listed file
		// whose name ends in ".pdf" in any case and exists on disk. Returns "" if neither is
		// found.
		File myFile = new File(SDCardBasePath + "/" + ALBUM_FOLDER_NAME + "/" + theAlbumId + "/" + theAlbumId + PDF_FILE_EXTENSION);
		if (myFile.exists()){
			pdfFilePath = myFile.getAbsolutePath();
		} else {
			try {
				JSONArray filesJsonArray = theAlbumJsonObject.getJSONArray(CommonUtils.E_FILES_JSON_ARRAY_NAME);
				for (int m = 0; m < filesJsonArray.length(); m++) {
					try {
						JSONObject genericFile = filesJsonArray.getJSONObject(m);
						
						String fileNameString = CommonUtils.getStringFromJson(genericFile, CommonUtils.E_FILE_NAME, "");
						if (fileNameString.toLowerCase().endsWith(PDF_FILE_EXTENSION)) {
							myFile = new File(SDCardBasePath + "/" + ALBUM_FOLDER_NAME + "/" + theAlbumId + "/" + fileNameString);
							if (myFile.exists()){
								pdfFilePath = myFile.getAbsolutePath();
								break;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return pdfFilePath;
	}
	
	/**This method finds file name from it's url.
	 * 
	 * @param theFullURL
	 * @return
	 */
	public static String getFileNameFromURL(String theFullURL) {
		if (theFullURL == null)
	        return "";
		
		try {
	        URL url = new URL(theFullURL);
	        String host = url.getHost();
	        if (host.length() > 0 && theFullURL.endsWith(host)) {
	            // no file, just host name
	        	return "";
	        }
		} catch (MalformedURLException e) {
			return "";
		}
		
        // the file name starts after the last slash
        int parmIndex = theFullURL.lastIndexOf('/') + 1;
        // now chop off any query string
        int parmEquals = theFullURL.lastIndexOf('?');

        if (parmEquals == -1)
            parmEquals = theFullURL.length();

        // and chop off any named anchor label
        int namedAnchor = theFullURL.lastIndexOf('#');
        if (namedAnchor == -1)
            namedAnchor = theFullURL.length();

        return theFullURL.substring(parmIndex, Math.min(parmEquals, namedAnchor));
    }
	
	/**This method adds the notification to the notification list saved in the settings preference.
	 * 
	 * @param theContext
	 * @param theMessage
	 * @param theTitle
	 * @param theId
	 * @param theAlertTime
	 */
	public static void saveNotificationValuesToJson(Context theContext, String theMessage, String theTitle, String theId, String theAlertTime){
		// Adds one entry to the notification list in the settings file. The new entry goes first
		// and older entries are kept by the rules below. Nothing happens when both theMessage and
		// theId are empty.
		Calendar c = Calendar.getInstance();		    
		Date date = c.getTime();
	    System.out.println("Current time => " + date);

	    // This format uses the device's default locale, so the "MMM" month abbreviation follows
	    // the language setting.
	    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
	    String formattedDate = df.format(date);
	    
		if (!theMessage.isEmpty() || !theId.isEmpty()) {
			SettingPreferenceInfo result = CommonUtils.getPropertiesSettingPreference(theContext.getApplicationContext());
			JSONObject notificationJson = null;
			if (result != null) {
				String notiStringFromPrevSetting = result.getmNotificationJsonString();
				if (notiStringFromPrevSetting == null || notiStringFromPrevSetting.isEmpty()) {
					//Display notification, if no exists create new
					notificationJson = new JSONObject();						
				} else {
					//Get existing json object and add with new message
					try {
						// If the stored text is not valid JSON, notificationJson stays null and
						// the method shows a toast instead of overwriting the stored list.
						notificationJson = new JSONObject(notiStringFromPrevSetting);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			if (notificationJson != null) {
				JSONObject notificationObj = new JSONObject();
				JSONArray notificationArray = null;
				try {
					// A stored object without the array leaves notificationArray null, and the
					// saved list then holds only the new entry.
					notificationArray = notificationJson.getJSONArray(CommonUtils.E_NOTIFICATION_ARRAY);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				JSONArray finalNotificationArray = new JSONArray();
				try {
					notificationObj.put(CommonUtils.E_NOTIFICATION_ALBUM_KEY, theId);
					notificationObj.put(CommonUtils.E_NOTIFICATION_TITLE, theTitle);
					notificationObj.put(CommonUtils.E_NOTIFICATION_MSG, theMessage);
					notificationObj.put(CommonUtils.E_NOTIFICATION_DATE, formattedDate);
					notificationObj.put(CommonUtils.E_NOTIFICATION_ALERT_TIME, theAlertTime);
					
					// The new entry is placed at index 0, ahead of every old entry copied below.
					finalNotificationArray.put(notificationObj);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				//Checking same Album from notification is already exist remove it from array
				//Just override present album notification with new data
				if(notificationArray != null){
					for (int h = 0; h < notificationArray.length(); h++) {
						try {
							JSONObject oldNotificationObj = notificationArray.getJSONObject(h);
							String oldAlbumIdString = CommonUtils.getStringFromJson(oldNotificationObj, CommonUtils.E_NOTIFICATION_ALBUM_KEY, "");
							String oldNotificationAlertTime = CommonUtils.getStringFromJson(oldNotificationObj, CommonUtils.E_NOTIFICATION_ALERT_TIME, "");
							
							// Old entries with an album id: one for a different album (compared
							// ignoring case) is kept. One for the same album is dropped unless
							// both it and the new entry carry non-empty alert times that differ.
							if (!oldAlbumIdString.isEmpty()) {
								if (!oldAlbumIdString.equalsIgnoreCase(theId)) {
									//If same new album data from data base exists in notification list don't have it
									finalNotificationArray.put(oldNotificationObj);
								} else {
									if(!oldNotificationAlertTime.isEmpty() && !theAlertTime.isEmpty() && !oldNotificationAlertTime.equalsIgnoreCase(theAlertTime)){
										//If a new alert time exists keep the old alert data in list
										finalNotificationArray.put(oldNotificationObj);
									}
								}
							} else {
								// In this branch the old album id is empty, so the middle test is
								// always false. The entry is kept when the new alert time is empty
								// or differs from the old one. An entry with the same alert time
								// as the new one is dropped.
								if(theAlertTime.isEmpty() || !oldAlbumIdString.isEmpty() || !oldNotificationAlertTime.equalsIgnoreCase(theAlertTime)){
									//Keep old entries without album id unless they have the same alert time as the new one
									finalNotificationArray.put(oldNotificationObj);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				try {
					//Using same notification JSON Object to save in shared preference
					notificationJson.put(CommonUtils.E_NOTIFICATION_ARRAY, finalNotificationArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The whole object is written back, so any other keys stored beside the array
				// survive.
				CommonUtils.setSettingPreference(theContext.getApplicationContext(), CommonUtils.NOTIFICATION_DATA_PREFERENCE_KEY, notificationJson.toString());
			} else {
				Toast.makeText(theContext.getApplicationContext(), "Failed to save notification Data!!", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Regex-escaped form of CUSTOM_ADD_SEPERATORE, because "|" means alternation in a regex. Use
	 * this one with split and the other when joining.
	 */
	public static final String CUSTOM_SEARCH_SEPERATORE = "\\|dg\\|";
	
	private static final String PROVIDER_FILE_EXTENSION = ".provider";
	
	public static final String CUSTOM_ADD_SEPERATORE = "|dg|";
	
	public static final String BUNDLE_FRAGMENT_STRING = "fragmentString";
	
	/**This is the name in the manifest that will used to get the notification id*/
	public static final String GCM_NOTIFICATION_NAME = "gcmNotificationName";
	/**This array will indicate json array name in notification xml tag*/
	public static final String E_NOTIFICATION_ARRAY = "Notification";
	/**This constant will indicate json parameter "AlbumKey" when we do SPLite Share Album from Notification*/
	public  static final String E_NOTIFICATION_ALBUM_KEY = "AlbumKey";
	/**This constant will indicate json parameter "Title" when we do SPLite Share Album from Notification*/
	public  static final String E_NOTIFICATION_TITLE = "Title";
	/**This constant will indicate json parameter "Message" when we do SPLite Share Album from Notification*/
	public  static final String E_NOTIFICATION_MSG = "Message";
	/**This constant will indicate json parameter "Date" when we do SPLite Share Album from Notification*/
	public  static final String E_NOTIFICATION_DATE = "Date";
	/**This constant will indicate json parameter "AlertTime" when we do SPLite Share Album from Notification*/
	public  static final String E_NOTIFICATION_ALERT_TIME = "AlertTime";
	
	/**This is the constant for storing profile name value*/
	public static final String PROFILE_NAME_PREFERENCE_KEY = "pro_name";
	/**This is the constant for storing profile email value*/
	public static final String PROFILE_EMAIL_PREFERENCE_KEY = "pro_email";
	/**This is the constant for storing profile mobile value*/
	public static final String PROFILE_MOBILE_PREFERENCE_KEY = "pro_mobile";
	/**This is the constant for storing profile city value*/
	public static final String PROFILE_CITY_PREFERENCE_KEY = "pro_city";
	/**This is the constant for storing profile country value*/
	public static final String PROFILE_COUNTRY_PREFERENCE_KEY = "pro_country";
	
	/**This is the constant for storing old data copied value*/
	public static final String OLD_DATA_PREFERENCE_KEY = "copied_old_data";
	/**This is the constant for storing registration status*/
	public static final String REGISTRATION_PREFERENCE_KEY = "registration";
	/**This is the constant for storing registration name*/
	public static final String REGISTRATION_NAME_PREFERENCE_KEY = "reg_name";
	/**This is the constant for storing registration email*/
	public static final String REGISTRATION_EMAIL_PREFERENCE_KEY = "reg_email";
	/**This is the constant for storing registration mobile*/
	public static final String REGISTRATION_MOBILE_PREFERENCE_KEY = "reg_mobile";
	/**This is the constant for storing the registration expiry date*/
	public static final String REGISTRATION_EXPIRY_DATE_PREFERENCE_KEY = "reg_expiry_date";
	/**This is the constant for storing download type preference*/
	public static final String DOWNLOAD_TYPE_PREFERENCE_KEY = "download_type";
	/**This is the constant for storing version code preference*/
	public static final String VERSION_PREFERENCE_CODE = "version_code";
	/**This is the constant for storing notification values preference*/
	public static final String NOTIFICATION_DATA_PREFERENCE_KEY = "notification_data";
	
	/**This is the constant for storing notification id count */
	public static final String NOTIFICATION_ID_COUNT_PREFERENCE_KEY = "notification_id_count";
	
	/**This is the constant for adding contact number*/
	public static String AddContact = "AddContact";
	/**This is the constant for calling phone number*/
	public static String PhoneCall = "PhoneCall";
	
	public final static String PLUGIN_ID = "ZD";
	/**Contains name of the preference file name*/
	public static String PreferenceFileName = "AlbumXpressPreference.xml";
	
	/**String variable to hold Value 'Barbutton Array name into Json File' 
	 * App given */
	public static final String FRAGMENT_ARRAY = "BarButtonInitJsonArray";
	
	/**Constant String variable to hold the image width text*/
	public static final String FRAGMENT_WIDTH = "FragmentWidth";
	/**Contains name of the category json file*/
	public static final String CATEGORY_JSON_FILE_NAME = "category.json";
	/**Contains name of the json file name, where explore lists are stored*/
	public static final String EXPLORE_FILE_NAME = "Explore.json";
	
	/** A String Constant which holds a value "ButtonTitle" 
	 * Identifies Button title from BarButton array List */
	public static final String BUTTON_TITLE = "ButtonTitle";
	/**A String Constant which holds a value "ButtonTitleFontSize" 
	 * Identifies Button Title FontSize from BarButton array List*/
	public static final String BUTTON_TITLE_FONT_SIZE = "ButtonTitleFontSize";
	/**A String Constant which holds a value "ButtonImage" 
	 * Identifies Button Title image from BarButton array List*/
	public static final String BUTTON_IMAGE = "ButtonImage";
	/**A String Constant which holds a value "ButtonSymbol" 
	 * Identifies Button Symbol from BarButton array List*/
	public static final String BUTTON_SYMBOL = "ButtonSymbol";	
	/**Constant String variable to hold the view visible state which is either true or false*/
	public static final String VISIBLE_STATE = "VisibleState";	
	/**Constant String variable to hold the background image*/
	public static final String BACKGROUND_IMAGE = "BackgroundImage";
	/**A string constant which holds a value "Tag"
	 * To Identify CallBacks or Navigation Sequence*/
	public static final String VIEW_CLICK_TAG = "Tag";
	/**Constant String to show the state of the text view being shown
	 * if the key is not available, use present value don't fail*/
	public static final String SHOW_TEXT_VIEW = "ShowTextView";
	/**Constant String to show the textview string if that state 
	 * is made visible*/
	public static final String TEXT_VIEW_STRING = "TextViewString";
	
	public static final String ID = "Id";
	public static final String PAGE_ID = "PgId";

	/**Contains name of the json file from where data is to be loaded.*/
	public static final String DATA_JSON_PATH_QUERYSTRING = "Path";
	
	/**The codes for intents which are used to pass data between an activities of the application.*/
	public static final String INTENT_DOWNLOAD_ALBUM_FROM_NOTIFICATION = "downloadFromNotification";
	public static final String INTENT_DOWNLOAD_UPDATE_ALBUM = "download_update_album";
	public static final String INTENT_CONTENT_TYPE = "content_type";
	public static final String INTENT_PAGE_NO = "PageNo";
	public static final String INTENT_VIDEO_NUMBER = "VideoNo";
	public static final String INTENT_FILE_PATH = "FilePath";
	public static final String INTENT_CALL_PLAYER = "CompleteDownload";
	public static final String INTENT_ALBUM_TITLE = "AlbumTitle";
	public static final String INTENT_SAMPLE_ALBUM_JSON_STRING = "sampleAlbumJsonString";
	public static final String INTENT_COMPLETEV2_JSON_STRING = "completeV2JsonString";
	public static final String INTENT_ALBUM_ID_FULL_DOWNLOAD = "AlbumIdFull";
	public static final String INTENT_ALBUM_RESTORE_FILE_PATH = "restoreFilePath";
	public static final String INTENT_ALBUM_URL = "album_url_value";
	public static final String INTENT_ALBUM_NAME = "album_name";
	public static final String INTENT_AUTO_CLOSE_APP = "AutoCloseApp";
	public static final String INTENT_RETURN_PATH = "returnPath";
	public static final String INTENT_PHOTOGRAPHER_ID = "photographerId";
	public static final String INTENT_PHOTOGRAPHER_UPDATED = "photographerUpdated";
	public static final String INTENT_SHOW_REG_MSG = "show_reg_msg";
	public static final String INTENT_ALBUM_ID = "AlbumId";
	public static final String INTENT_ALBUM_ID_FROM_NOTIFICATION = "AlbumIdNotification";
	public static final String INTENT_DOWNLOAD_SAMPLE_ALBUM = "downloadSampleAlbum";
	public static final String INTENT_FROM_NOTIFICATION_ACTIVITY = "fromNotificationActivity";
	public static final String INTENT_ADD_ALBUM = "add_album";
	public static final String INTENT_IS_SUCCESSFUL_UPDATE = "update_successful";
	
	public static final String INTENT_FIRST_COUPON_PART = "firstCouponPart";
	public static final String INTENT_SECOND_COUPON_PART = "SecondCouponPart";
	/**
	 * Further intent keys.
	 */
	public static final String INTENT_EXPLORE_DATA = "explore_data";
	public static final String INTENT_NOTIFICATION_DATA_ARRAY_LIST = "notification_data_list";	
	public static final String INTENT_BARCODE_OBJECT = "Barcode";	
	public static final String INTENT_UPDATE_ALBUM = "update_album";
	public static final String INTENT_IS_SLIDE_SHOW_ON = "slide_show_on";
	public static final String INTENT_ORIENTATION_TYPE = "orientation_type";
	public static final String INTENT_CONTENT_TYPE_ECOM = "content_type_ecom";
	public static final String INTENT_GENERATE_PDF_ON_CREATE = "generate_pdf";
	//This is for getting the location of the sd card, where the image is being saved
	public static final String INTENT_IMAGE_PATH_LIST = "image_path_list";
	public final static String INTENT_ALBUM_DATA = "album_data";
	public static final String INTENT_YOUTUBE_VIDEO_ID = "you_tube_video_id";
	
	public static final String VIDEO_JSON_FILENAME = "videos.json";
	
	public static final String ECOM_ENGINE_FOLDER_NAME = "Engine_EComm";
	public static final String ECOM_ENGINE_FOLDER_2_NAME = "Engine_EComm_02";
	
	/**Constants used in application.*/		
	public static final String COMPLETE_FILE_EXTENSION = ".complete";
	public static final String COMPLETE_FILE_V1_OLD = ".completeOldV1";	
	public static final String COMPLETE_FILE_V2_EXTENSION = ".completeV2"; 
	public static final String PRIVATE_ALBUM_EXTENSION = ".xcomplete";
	public static final String PRIVATE_ALBUM_TYPE = "Private";
	public static final String PDF_FILE_EXTENSION = ".pdf";
	public static final String ALBUM_FOLDER_NAME = "Album";
	/**
	 * Same value as ALBUM_FOLDER_NAME, so both name the same folder.
	 */
	public static final String ALBUM_DEMO_FOLDER_NAME = "Album";
	public static final String SEND_ALBUMS_FOLDER_NAME = "SendAlbum";
	public static final String SEND_ALBUM_ZIP_FOLDER_NAME = "SendAlbumZip";
	public static final String SEND_ALBUM_FILE_PATH_STRING = "SendAlbumFileString";
	public static final String TEMP_FOLDER_NAME = "Temp";
	public static final String PAGE_SHARE_FOLDER_NAME = "PageShare";
	public static final String TUTORIAL_FOLDER_NAME = "Tutorial";
	public static final String CATEGORY_FOLDER_NAME = "Category";
	public static final String ALBUM_PREVIEW_IMAGE_NAME = "Shelf_700X700";
	/**
	 * Unlike ALBUM_PREVIEW_IMAGE_NAME, this name already carries its extension. It can use
	 * DG_PNG_EXTENSION, declared later, because both are compile-time constants and get inlined.
	 */
	public static final String BOOK_SHELF_IMAGE_NAME = "Shelf_400X400" + CommonUtils.DG_PNG_EXTENSION;
	public static final String ASSETS_DATA_FOLDER_NAME = "Data";
	public static final String TEMP_COMPLETE_FOLDER_NAME = "tempCompleteFile";
	public static final String SAMPLE_ALBUM_FOLDER_NAME = "SampleAlbum";
	public static final String PHOTOGRAPHER_FOLDER_NAME = "Photographer";
	public static final String PDF_IMAGE_FOLDER_NAME = "PDFImage";
	public static final String PDF_FILE_NAME = "ImagePdf.pdf";
	public static final String PHOTO_FILE_COMPANY = "CompanyPhoto.dgpng";
	public static final String PHOTO_FILE_PUBLISHER = "PublisherPhoto.dgpng";
	public static final String ALBUM_RESTORE_FILE_EXTENTION = ".DgAlbumRestore";
	public static final String AXV1_EXTENSION = ".axv1";
	public static final String VIDEO_NUMBER = "number";
	
	public static final int COUPON_CODE_LENGTH = 4;

	public static String SendAlbumFileExtension = ".DgAlbum";
	/**Contains name of the json file name, where all tutorial url lists are stored*/
	public static final String TUTORIAL_ENGLISH_FILE_NAME = "tutorialsurlEn.json";
	public static final String TUTORIAL_HINDI_FILE_NAME = "tutorialsurlHi.json";
	public static final String HELP_FILE_NAME = "AlbumXpressHelp.pdf";
	
	public static final String SHAREAPP_IMAGE_FILE_NAME = "AlbumXpressApp.jpg";
	
	/**Constants used in json objects.*/
	public static final String E_FIRM_NAME = "Firm_Name";
	public static final String E_PUBLISHER = "Publisher";
	public static final String E_ADDRESS = "Address";
	public static final String E_CONTACT_PERSON = "Contact_Person";
	public static final String E_CONTACT_NO = "Contact_no";
	public static final String E_EMAIL_ID = "Email_Id";
	public static final String E_BASE_PATH = "BasePath";
	public static final String E_ALBUM = "Album";
	public static final String E_CATALOG = "Catalog";
	public static final String E_SAMPLE_ALBUM_JSON_ARRAY_NAME = "SampleAlbums";
	public static final String E_ALBUM_NAME = "AlbumName";
	public static final String E_ALBUM_ID = "AlbumId";
	public static final String E_ALBUM_TYPE = "AlbumType";
	public static final String E_CATEGORY = "Category";
	public static final String E_KEYWORD = "Keywords";
	public static final String E_FILES_JSON_ARRAY_NAME = "Files";
	public static final String E_SAMPLE_ALBUM_PREVIEW = "PreviewImage";
	public static final String E_FILE_NAME = "FileName";
	public static final String E_THUMB_IMAGE = "ThumbImage";
	public static final String E_CONTENT_TYPE = "ContentType";
	public static final String E_COMPLETE_FILE = "CompleteFile";
	public static final String E_COMPLETE_DOWNLOAD = "CompleteDownload";
	public static final String E_DOWNLOADED = "Downloaded";
	public static final String E_UPLOADED = "Uploaded";
	public static final String E_ORIANTATION = "Orientation";
	public static final String E_DOWNLOAD_TYPE_ASKED = "DownloadTypeAsked";
	public static final String E_COMPLETE_ALLOWED_DOWNLOAD = "CompleteAllowedDownload";
	public static final String E_UPDATE_DETAILS_ARRAY = "UpDateDetails";
	public static final String E_CATALOG_DETAILS_ARRAY = "CatalogDetails";
	public static final String E_EXPLORE_ARRAY = "Explore";
	public static final String E_PROFILE_TITLE = "ProfileTitle";
	public static final String E_TUTORIAL_ARRAY = "Tutorial";
	public static final String E_TUTORIAL_TITLE = "Title";
	public static final String E_TUTORIAL_URL = "Url";
	public static final String E_TUTORIAL_DOWNLOAD_URL = "DownloadUrl";
	public static final String E_SEARCHED_CONTACTS_ARRAY = "SearchedContacts";
	public static final String E_CONTACTS_ARRAY = "Contacts";
	public static final String E_STATUS = "Status";
	public static final String E_EVENT = "Event";
	public static final String E_DIVISION = "Division";
	public static final String E_DEVICE_ID = "DeviceId";
	/**
	 * Same JSON key as E_BASE_PATH.
	 */
	public static final String E_HTTP_BASE_PATH = "BasePath";
	public static final String E_FILE_SIZE_BYTES = "FileSizeBytes";
	public static final String E_ACCESS_CODE = "AccessCode";
	public static final String E_UPDATED_DATE = "UpdatedDate";
	public static final String E_UPDATED_ON = "UpdatedOn";
	public static final String E_DATA_JSON_FILENAME = "Data.json";
	public static final String E_SEARCH_FIELDS = "SearchFields";
	public static final String E_SL_NO = "SL.no";
	public static final String E_COMPANY = "Company";
	public static final String E_COMPANY_COMPANY_NAME = "CompanyName";
	public static final String E_COMPANY_ADDRESS = "Address";
	public static final String E_COMPANY_CITY = "City";
	public static final String E_COMPANY_STATE = "State";
	public static final String E_COMPANY_COUNTRY = "Country";
	public static final String E_COMPANY_ZIP = "Zip";
	public static final String E_COMPANY_MOBILE = "Mobile";
	public static final String E_COMPANY_EMAIL = "Email";
	public static final String E_COMPANY_WEBSITE = "Website";
	public static final String E_COMPANY_PROFILE_NOTE = "ProfileNote";
	public static final String E_COMPANY_PHOTOURL = "PhotoURL";
	
	public static final String E_DOWNLOAD_OPTION = "DownloadOption";
	
	public static final String E_PHOTOGRAPHER_ID = "PhotographerId";
	public static final String E_PHOTOGRAPHER_NAME = "Name";
	public static final String E_PHOTOGRAPHER_COMPANY_NAME = "CompanyName";	
	public static final String E_PHOTOGRAPHER_ADDRESS = "Address";
	public static final String E_PHOTOGRAPHER_CITY = "City";
	public static final String E_PHOTOGRAPHER_COUNTRY = "Country";	
	public static final String E_PHOTOGRAPHER_EMAIL = "Email";
	public static final String E_PHOTOGRAPHER_PHONE = "Mobile";
	public static final String E_PHOTOGRAPHER_WEBSITE = "Website";
	public static final String E_PHOTOGRAPHER_PROFILE_NOTE = "ProfileNote";
	public static final String E_PHOTOGRAPHER_STATE = "State";
	public static final String E_PHOTOGRAPHER_ZIP = "Zip";
	public static final String E_PHOTOGRAPHER_IMAGE_PREVIEW = "PhotoPreview";

	/**
	 * Same pattern as CreateFileName: 14 digits, one-second resolution.
	 */
	public static final String STRING_FORMAT_PDF_FILE = "yyyyMMddHHmmss";
	
	/**Constants used in notification and json objects.*/
	public static final String E_LAST_PAGE_DGJPG = "LastPageDgJpg";
	public static final String E_CATALOG_INFO = "CatalogInfo";
	public  static final String E_CATALOGS = "Catalogs";
	
	public final static String RESELLER_DETAIL_FILENAME = "imxresellersdetails.json";
	
	/**DG- Purpose String*/
	
	public final static String STRING_TRUE = "true";
	public final static String STRING_FALSE = "false";
	public static final String STRING_LANDSCAPE = "landscape";
	public static final String STRING_POTRAIT = "portrait";
	private final static int ERROR_LIST_01 = 1;
	private final static int ERROR_LIST_02 = 2;
	public final static String PROPERTY_REG_ID = "registration_id";
	public final static String PROPERTY_APP_VERSION = "appVersion";
	
	public final static String PNG_EXTENSION = ".png";
	public final static String DG_PNG_EXTENSION = ".dgpng";
	
	public final static String JPG_EXTENSION = ".jpg";
	public final static String DG_JPG_EXTENSION = ".dgjpg";
	public final static String MP3_EXTENSION = ".mp3";
	public final static String MP4_EXTENSION = ".mp4";
	public static final String JSON_FILE_EXTENSION = ".json";
	
	
	/**
	 * This is request code for all the requests made in this application.
	 */
	public final static int PHOTOGRAPHER_DETAILS_ACTIVITY_REQUEST_CODE = 100;
	/**
	 * Request codes must stay distinct from each other and from the permission codes 124 to 127,
	 * since results are told apart only by code. The values are not in sequence (125, 114, 115).
	 */
	public final static int ALBUM_DETAILS_ACTIVITY_REQUEST_CODE = 101;
	public final static int REGISTRATION_ACTIVITY_REQUEST_CODE = 102;
	public final static int PLAYER_ACTIVITY_REQUEST_CODE = 103;
	public final static int DISPLAY_ACTIVITY_REQUEST_CODE = 104;
	public final static int SAMPLE_ALBUM_DETAILS_ACTIVITY_REQUEST_CODE = 105;
	public final static int DISPLAY_ECOM_ACTIVITY_REQUEST_CODE = 125;
	public final static int YOU_TUBE_ACTIVITY_REQUEST_CODE = 107;
	public final static int READ_QR_CODE_ACTIVTY_REQUEST_CODE = 108;
	public final static int PAGE_SHARE_ACTIVITY_REQUEST_CODE = 109;
	public final static int PROFILE_ACTIVITY_REQUEST_CODE = 110;
	public final static int NOTIFICATION_ACTIVITY_REQUEST_CODE = 111;
	public final static int SHARE_FILE_REQUEST_CODE = 112;
	public final static int GALLERY_REQUEST_CODE = 113;
	public final static int EXPLORE_ACTIVITY_REQUEST_CODE = 115;
	public final static int CATALOG_URL_ACTIVITY_REQUEST_CODE = 114;
	
	
	public final static String APP_NAME = "ADRICARDXPRESS";
	
	public static final int REQUEST_CODE_ASK_ADD_CONTACT_PERMISSIONS = 127;
	public static final int REQUEST_CODE_ASK_PHONE_CALL_PERMISSIONS = 126;
	public static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
	
	
	public static final String INTENT_ACCESS_CODE = "access_code";
	
}
