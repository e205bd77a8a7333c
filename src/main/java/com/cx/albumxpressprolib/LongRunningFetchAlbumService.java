/*
 * Runs a catalog fetch off the UI thread: it posts the user's details as JSON to the catalog
 * service, parses each returned catalog entry, and downloads the album's complete file, cover and
 * thumbnail plus company and publisher photos to external storage. doInBackground sends the
 * request and passes the body to getValuesFromResponse, whose status text becomes the task result.
 * onPostExecute turns that result into a success flag and reports it, with the fields filled
 * during parsing, to the creating Context, which must implement
 * LongRunningFetchCatalogServiceHandler. An optional progress dialog is shown before the
 * background work, relabelled during it, and dismissed after it.
 */
package com.cx.albumxpressprolib;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Progress values are the strings shown in the dialog; the result is status text where only
 * "Success" in any case counts as success and null marks a service exception.
 */
public class LongRunningFetchAlbumService extends AsyncTask<String, String, String>
{
    protected ProgressDialog progressDlg;
    protected Context ctx;

    private LongRunningFetchCatalogServiceHandler handler;
    /**
     * Starts as "false", so when nothing overwrites it, for example with an empty CatalogInfo
     * array, the task ends neither successful nor flagged as a service exception.
     */
    private String messageText = "false";
    private String myName = "";//username
    private String myMobile = "";
    private String myEmail = "";
    private String myCity = "";
    private String myCountry = "";
    private String myPlugin;
    private String myDetailsCode = "";
    private String myExpiryDate = "";
    private String myAccessCode = "";
    private String myCompleteFileSdCardPath;
    private String myHttpBasePath;
    private String myInfo = "";
    private boolean myIsFromUpdate = false;
    private boolean myIsUpgrade = false;

    private String myUpdateDate;
    private String myStatus;
    private String myCategory;
    private String myKeyWord;
    private String myAlbumBaseFolderName;
    private String myAlbumUrl = "";
    private JSONObject myCompanyDetailJsonObject;
    private JSONObject myPublisherDetailJsonObject;
    private String myPhotographerId;
    private boolean myServiceException;
    /**
     * Prefixed to every error message, so the codes read L301 to L311.
     */
    private String mySpErrorPrefix = "L3";

    /**
     * pleaseWaitInfo must be non-null; an empty string means no dialog is created, and every later
     * use of progressDlg checks the same condition. The context is cast to the handler here, so a
     * Context that does not implement LongRunningFetchCatalogServiceHandler fails at construction
     * with a ClassCastException.
     */
    public LongRunningFetchAlbumService(Context context,
                                        String pleaseWaitInfo,
                                        String username,
                                        String emailId,
                                        String mobile,
                                        String city,
                                        String country,
                                        String accessCode,
                                        String plugin,
                                        String albumBaseFolderName,
                                        boolean pIsFromUpdate,
                                        boolean pIsUpgrade) {
        this.ctx = context;
        this.myInfo = pleaseWaitInfo;

        if (!pleaseWaitInfo.isEmpty()) {
            progressDlg = new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
            progressDlg.setMessage(pleaseWaitInfo);
            progressDlg.setIndeterminate(true);
            progressDlg.setCancelable(false);
        }

        myPlugin = plugin;
        myServiceException = false;

        myMobile = mobile;
        myEmail = emailId;
        myName = username;
        myCity = city;
        myCountry = country;
        myIsFromUpdate = pIsFromUpdate;
        myAccessCode = accessCode;
        myAlbumBaseFolderName = albumBaseFolderName;
        myIsUpgrade = pIsUpgrade;
        handler = (LongRunningFetchCatalogServiceHandler) context;
    }

    /**
     * Runs on the UI thread before doInBackground, so the dialog is visible before any network
     * work starts.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (!myInfo.isEmpty()) {
            progressDlg.show();
        }
    }

    /**
     * Returns the status text from getValuesFromResponse when the server answers 200. It returns
     * null when the code is not 200 or the request throws; messageText then holds the matching
     * error and onPostExecute flags a service exception.
     */
    @Override
    protected String doInBackground(String... params) {

        HttpURLConnection httpURLConnection = null;
        String jsonResponse = null;

        try {

            int responseCode;

            String catalogServiceUrl = ctx.getResources().getString(R.string.service_base_path) + "/08_getcatalog.php";
            System.out.println("url:" + catalogServiceUrl);
            // open a connection to the site
            URL url = new URL(catalogServiceUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            // The connection gets 10 seconds to open and each read may wait 30 seconds; a timeout
            // surfaces as an exception in the outer catch.
            httpURLConnection.setConnectTimeout(10000); // millis
            httpURLConnection.setReadTimeout(30000); // millis

            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            httpURLConnection.setRequestProperty("Accept", "application/json");
            httpURLConnection.setRequestProperty("charset", "utf-8");
            httpURLConnection.setRequestMethod("POST");


            // Get app version name
            String versionName = "0.0";
            // If the package lookup fails, the version stays "0.0" and the request is still sent.
            try {
                PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                versionName = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Request body as JSON text, values quoted and escaped
            String requestJson = "{ \"Mobile\": " + JSONObject.quote(myMobile) + "," +
                    "\"DeviceID\": " + JSONObject.quote(CommonUtils.MId) + "," +
                    "\"Email\": " + JSONObject.quote(myEmail) + "," +
                    "\"Name\": " + JSONObject.quote(myName) + "," +
                    "\"AccessCode\": " + JSONObject.quote(myAccessCode) + "," +
                    "\"Version\": " + JSONObject.quote(versionName) + "," +
                    "\"OS\": \"ADRICARDXPRESS\"," +
                    "\"ProductCode\": " + JSONObject.quote(myPlugin) + "," +
                    "\"DeviceType\": \"2\"," +
                    "\"City\": " + JSONObject.quote(myCity) + "," +
                    "\"Country\": " + JSONObject.quote(myCountry) + "}";

            // The body is written, flushed and closed before getResponseCode, because reading the
            // code is what sends the request and waits for the answer.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(httpURLConnection.getOutputStream());
            outputStreamWriter.write(requestJson);
            outputStreamWriter.flush();
            outputStreamWriter.close();

            responseCode = httpURLConnection.getResponseCode();

            StringBuilder result = new StringBuilder();

            // Only a 200 body is read; any other code leaves jsonResponse null and sets the L305
            // message.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(httpURLConnection.getInputStream(), "utf-8"));

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    // A newline is appended after each line, so the body keeps its line breaks for
                    // JSON parsing.
                    result.append(line).append("\n");
                }
                bufferedReader.close();
                jsonResponse = String.valueOf(result);

            } else {
                messageText = mySpErrorPrefix + "05 - Error : Unable to communicate with the server due to unexpected reason, You may try again later.";
            }


            if (jsonResponse != null) {
                // Triggers onProgressUpdate on the UI thread to replace the dialog text while the
                // entries are processed.
                publishProgress("Please wait, querying data from server .... ");
                try {
                    // The raw body is replaced by the status text. A runtime failure inside the
                    // call sets L301, but jsonResponse keeps the raw body, which is non-null and
                    // not "Success", so the task reports failure without a service exception.
                    jsonResponse = getValuesFromResponse(jsonResponse);
                } catch (Exception ex) {
                    messageText = mySpErrorPrefix + "01 - Error : While getting data from server.";
                    ex.printStackTrace();
                }
            }
        }
        catch (Exception ex)
        {
            // Chooses the message by exception type: unknown host gives L302, the Apache
            // ConnectTimeoutException gives L303, a socket timeout gives L304, and anything else
            // gives L305.
            if (ex instanceof  UnknownHostException)
            {
                messageText = mySpErrorPrefix + "02 - Error : Unable to Connect to the Server as there might be problem with the internet connection or the server may be down, You may try again later.";
            }
            else if (ex instanceof  ConnectTimeoutException)
            {
                messageText = mySpErrorPrefix + "03 - Error : While establishing connection with the server, You may try again later.";
            }
            else if (ex instanceof  SocketTimeoutException)
            {
                messageText = mySpErrorPrefix + "04 - Error : While getting data from the server, You may try again later.";
            }
            else
            {
                messageText = mySpErrorPrefix + "05 - Error : Unable to communicate with the server due to unexpected reason, You may try again later.";
            }
        }
        finally
        {
            // Runs on every path out of the try, including the outer catch.
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
        }
        return jsonResponse;
    }

    /**
     * Expects an object with a CatalogInfo array; each element holds Catalog, Company and
     * Publisher entries, each read as a string and parsed again as JSON. Entries are handled in
     * order, and each one overwrites messageText and the shared fields, so the last entry
     * processed decides the result. A JSONException anywhere stops the loop, and the method
     * returns the status reached so far.
     */
    private String getValuesFromResponse(String response) {

        Log.d("text", "" + response);
        try {

            JSONObject jsonObject;
            jsonObject = new JSONObject(response);
            String detail;

            JSONArray albumInfo = jsonObject.getJSONArray("CatalogInfo");
            for (int i = 0; i < albumInfo.length(); i++) {

                jsonObject = albumInfo.getJSONObject(i);
                // Get the catalog detail
                detail = CommonUtils.getStringFromJson(jsonObject, "Catalog", "");
                JSONObject catalogDetailJson = new JSONObject(detail);

                myUpdateDate = CommonUtils.getStringFromJson(catalogDetailJson, "UpdatedOn", "");
                myStatus = CommonUtils.getStringFromJson(catalogDetailJson, "Status", "");
                String completeFileUrl = CommonUtils.getStringFromJson(catalogDetailJson, "CompleteFile", "");
                myAlbumUrl = CommonUtils.getStringFromJson(catalogDetailJson, "Catalogurl", "");
                String previewImageUrl = CommonUtils.getStringFromJson(catalogDetailJson, "PreviewImage", "");
                String albumCode = CommonUtils.getStringFromJson(catalogDetailJson, "AccessCode", "");
                String thumbImageUrl = CommonUtils.getStringFromJson(catalogDetailJson, "ThumbImage", "");
                myCategory = CommonUtils.getStringFromJson(catalogDetailJson, "Category", "");
                myKeyWord = CommonUtils.getStringFromJson(catalogDetailJson, "Keywords", "");

                // To create a folder in sdcard
                String sdCardBasePath = CommonUtils.SDCardBasePath + "/" + myAlbumBaseFolderName;
                // Rejects album codes that would resolve outside the base folder. For example, a
                // code of ".." canonicalizes to the parent, and an empty code resolves to the base
                // itself; both fail the check, so that entry is skipped with L301. A later entry
                // can still overwrite that message.
                if (!isInsideFolder(sdCardBasePath, sdCardBasePath + "/" + albumCode)) {
                    messageText = mySpErrorPrefix + "01 - Error : While getting data from server.";
                    continue;
                }
                CommonUtils.createExDirectory(albumCode, ctx, sdCardBasePath);

                // Getting Http base Path
                try {
                    URL completeFileUrlObj = new URL(completeFileUrl);
                    String completeFileUrlPath = completeFileUrlObj.getPath();
                    String completeFileUrlFolder = new File(completeFileUrlPath).getParent();
                    String protocol = completeFileUrlObj.getProtocol();
                    String host = completeFileUrlObj.getHost();
                    int port = completeFileUrlObj.getPort();
                    myHttpBasePath = new URL(protocol, host, port, completeFileUrlFolder).toString();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                // Get Target destination path
                String destination = sdCardBasePath + "/" + albumCode;

                // To get complete file name
                if (completeFileUrl.toLowerCase().endsWith(".complete")) {
                    myCompleteFileSdCardPath = destination + "/" + albumCode + ".completeV2";
                } else {
                    myCompleteFileSdCardPath = destination + "/" + CommonUtils.getFileNameFromURL(completeFileUrl);
                }


                // Block to download, complete file and stored it in sdcard
                if (myIsFromUpdate) {
                    String tempTargetFolder = CommonUtils.SDCardBasePath + "/tempCompleteFile";
                    String tempTargetFile = tempTargetFolder + "/" + albumCode + ".completeV2";
                    CommonUtils.createRequiredFolders(ctx,tempTargetFolder);
                    if (CommonUtils.downloadFile(ctx, completeFileUrl, tempTargetFile)) {
                        String text2 = CommonUtils.readFile(tempTargetFile);
                        JSONObject completeJson = null;
                        try {
                            completeJson = new JSONObject(text2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // If parsing fails, only the replacement is skipped; the cover and
                        // thumbnail below are still downloaded.
                        if (completeJson != null)
                        {

                            // Runs only after the new file has parsed, and before the copy to
                            // myCompleteFileSdCardPath.
                            CommonUtils.DeleteRecursiveFolder(new File(destination), false, true);

                            try {
                                File srcFile = new File(tempTargetFile);

                                File destFile = new File(myCompleteFileSdCardPath);
                                CommonUtils.copyDirectoryOrFile(srcFile, destFile);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }


                        // To get cover file name
                        File coverFile = new File(previewImageUrl);
                        // Media File URL Download
                        if (CommonUtils.downloadFile(ctx, previewImageUrl, destination + "/" + coverFile.getName())) {
                            messageText = "Success";
                            // To get thumb file name
                            File thumbFile = new File(thumbImageUrl);
                            // A thumbnail failure overrides the cover's "Success", so messageText
                            // ends as "Success" only when all three downloads succeed.
                            if (CommonUtils.downloadFile(ctx, thumbImageUrl, destination + "/" + thumbFile.getName())) {
                                messageText = "Success";
                            } else {
                                messageText = mySpErrorPrefix + "06 - Error : Downloading Thumb image file.";
                                myDetailsCode = "11";
                            }
                        } else {
                            messageText = mySpErrorPrefix + "07 - Error : Downloading album cover file.";
                            myDetailsCode = "11";
                        }
                    } else {
                        // A project-file failure skips the cover and thumbnail. Codes L306 to L308
                        // cover the update path and L309 to L311 the fresh-download path; each
                        // sets detail code 11.
                        messageText = mySpErrorPrefix + "08 - Error : Downloading album project file.";
                        myDetailsCode = "11";
                    }
                } else {
                    // Complete File URL download
                    if (CommonUtils.downloadFile(ctx, completeFileUrl, myCompleteFileSdCardPath)) {

                        // To get cover file name
                        File coverFile = new File(previewImageUrl);
                        // Media File URL Download
                        if (CommonUtils.downloadFile(ctx, previewImageUrl, destination + "/" + coverFile.getName())) {
                            messageText = "Success";
                            // To get thumb file name
                            File thumbFile = new File(thumbImageUrl);
                            if (CommonUtils.downloadFile(ctx, thumbImageUrl, destination + "/" + thumbFile.getName())) {
                                messageText = "Success";
                            } else {
                                messageText = mySpErrorPrefix + "09 - Error : Downloading Thumb image file.";
                                myDetailsCode = "11";
                            }
                        } else {
                            messageText = mySpErrorPrefix + "10 - Error : Downloading album cover file.";
                            myDetailsCode = "11";
                        }
                    } else {
                        messageText = mySpErrorPrefix + "11 - Error : Downloading album project file.";
                        myDetailsCode = "11";
                    }
                }

                //  Company and  PublisherDetailJson
                String destinationFolder = CommonUtils.SDCardBasePath + "/" + "Album"+ "/"+myAccessCode;
                // Company and publisher photos go to Album/<myAccessCode>, not under
                // myAlbumBaseFolderName. Their download results are ignored and never change
                // messageText. A missing Company or Publisher entry yields "" and throws
                // JSONException, which ends the loop.
                String companyDetail = CommonUtils.getStringFromJson(jsonObject, "Company", "");
                myCompanyDetailJsonObject = new JSONObject(companyDetail);

                String companyPhotoUrl = CommonUtils.getStringFromJson(myCompanyDetailJsonObject, "PhotoURL", "");
                CommonUtils.downloadFile(ctx, companyPhotoUrl, destinationFolder + "/CompanyPhoto.dgpng");


                String publisherDetail = CommonUtils.getStringFromJson(jsonObject, "Publisher", "");
                myPublisherDetailJsonObject = new JSONObject(publisherDetail);

                String publisherPhotoUrl = CommonUtils.getStringFromJson(myPublisherDetailJsonObject, "PhotoURL", "");
                CommonUtils.downloadFile(ctx, publisherPhotoUrl, destinationFolder + "/PublisherPhoto.dgpng");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return messageText;
    }

    /**
     * Compares canonical paths, which resolve ".." segments and symbolic links, and requires the
     * target to start with the base plus a separator. With base /sd/A, the target /sd/AB is
     * therefore not inside, and neither is /sd/A itself. An IOException during canonicalization
     * yields false.
     */
    private static boolean isInsideFolder(String baseFolder, String path) {
        try {
            String base = new File(baseFolder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs on the UI thread for each publishProgress call; only the first value is shown.
     */
    @Override
    protected void onProgressUpdate(String... text) {
        super.onProgressUpdate(text);
        if (!myInfo.isEmpty()) {
            progressDlg.setMessage(text[0]);
        }
    }

    /**
     * All collected fields go to the handler whatever the outcome, so fields that parsing never
     * reached arrive null or at their initial values.
     */
    @Override
    protected void onPostExecute(String s) {
        if (!myInfo.isEmpty()) {
            progressDlg.dismiss();
        }
        boolean isSuccess = false;
        if (s != null) {
            if (s.equalsIgnoreCase("Success")) {
                isSuccess = true;
            }
        } else {
            myServiceException = true;
        }
        handler.LongRunningFetchCatalogServiceComplete(isSuccess,
                myName,
                myEmail,
                myMobile,
                myAccessCode,
                myServiceException,
                messageText,
                myDetailsCode,
                myExpiryDate,
                myCompleteFileSdCardPath,
                myPhotographerId,
                myHttpBasePath,
                myUpdateDate,
                myStatus,
                myCategory,
                myKeyWord,
                myCompanyDetailJsonObject,
                myPublisherDetailJsonObject,
                myIsUpgrade,
                myAlbumUrl
        );
    }


    /**
     * Implemented by the Context given to the constructor and called from onPostExecute on the UI
     * thread.
     */
    public interface LongRunningFetchCatalogServiceHandler {
        public void LongRunningFetchCatalogServiceComplete(boolean success,
                                                           String name,
                                                           String email,
                                                           String mobile,
                                                           String accessCode,
                                                           boolean serviceException,
                                                           String messageText,
                                                           String detailsCode,
                                                           String expiryDate,
                                                           String completeFilePath,
                                                           String photographerId,
                                                           String httpBasePath,
                                                           String updateDate,
                                                           String status,
                                                           String category,
                                                           String keyword,
                                                           JSONObject companyDetailJsonObject,
                                                           JSONObject publisherDetailJsonObject,
                                                           boolean isUpgrade,
                                                           String albumUrl
        );
    }
}
