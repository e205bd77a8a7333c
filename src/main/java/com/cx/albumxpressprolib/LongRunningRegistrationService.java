/*
 * Registers an access code with the service's Fetch endpoint on a background thread and, for an
 * accepted reply row, stores the album's project file, cover image and photographer data under
 * CommonUtils.SDCardBasePath. It reports the outcome to the hosting Context through
 * LongRunningRegistrationServiceHandler. doInBackground posts the device and user details, parses
 * the reply, and checks that the access code and photographer id resolve to folders inside their
 * base folders. In update mode it replaces an existing album through a temporary download;
 * otherwise it downloads a new album and refuses one already on the card. Fields such as
 * messageText, myDetailsCode, myCompleteFileSdCardPath and myHttpBasePath are filled on the
 * background thread and handed to the handler in onPostExecute.
 */
package com.cx.albumxpressprolib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LongRunningRegistrationService extends AsyncTask<String,String,String> {

    private boolean myServiceException;
    /**
     * Error or status text given to the handler. It starts as "false" and ends as the last row's
     * error when every row fails.
     */
    private  String messageText="false";
    private String myName = "";
    private String myEmail = "";
    private  String myMobile = "";
    private  String myAccessCode = "";
    /**
     * ResponseCode from the latest reply row, replaced by "11" when a local download or existence
     * check fails.
     */
    private  String myDetailsCode = "";
    private  String myExpiryDate = "";
    protected Context ctx;
    protected ProgressDialog progressDlg;
    private  LongRunningRegistrationServiceHandler handler;
    String myInfo = "";
    /**
     * When true, an album already on the card is replaced from a temporary download; when false,
     * an existing album is refused.
     */
    boolean myIsFromUpdate =false;
    String myPlugin ="";
    String myPhotographerId;
    /**
     * Scheme, host, port and folder of the CompleteFile URL, set per row before any download.
     */
    String myHttpBasePath;
    String myCompleteFileSdCardPath;
    String myUpdateDate;
    String myStatus;
    String myAlbumBaseFolderName = "";



    public LongRunningRegistrationService(Context pContext, String pInfo, String pName, String pEmail, String pMobile, String pAccessCode, String pPlugin, String pAlbumBaseFolderName, boolean pIsFromUpdate) {
        super();

        ctx = pContext;
        myInfo = pInfo;
        // The dialog exists only for a non-empty pInfo, so every use of progressDlg is guarded by
        // the same check on myInfo.
        if(!pInfo.isEmpty()) {
            progressDlg = new ProgressDialog(pContext, AlertDialog.THEME_HOLO_DARK);
            progressDlg.setMessage(pInfo);
            progressDlg.setIndeterminate(true);
            progressDlg.setCancelable(false);
        }
        myPlugin = pPlugin;
        myServiceException = false;
        myMobile = pMobile;
        myEmail = pEmail;
        myName = pName;
        myIsFromUpdate = pIsFromUpdate;
        myAccessCode = pAccessCode;
        myAlbumBaseFolderName = pAlbumBaseFolderName;
        // The cast throws ClassCastException at construction unless the Context implements
        // LongRunningRegistrationServiceHandler.
        handler = (LongRunningRegistrationServiceHandler) ctx;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(!myInfo.isEmpty())
            progressDlg.show();
    }

    @Override
    protected String doInBackground(String... params) {
        String path = "";
        String data = null;
        HttpURLConnection con = null;

        try {
            path = ctx.getResources().getString(R.string.service_base_path) + "/AxDevice.svc/Fetch";
            System.out.println("url:" + path);

            URL url = new URL(path);
            con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(10000 /*milliseconds*/);
            con.setReadTimeout(30000 /* milliseconds */);
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("charset", "utf-8");
            con.setRequestMethod("POST");
            // Falls back to "0.0" when the package lookup fails, so the request still carries a
            // version.
            String myAppVersion = "0.0";
            try {
                myAppVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // JSONObject.quote escapes and quotes Mobile, Email, Name and AccessCode; the device
            // id, version and plugin id are placed inside literal quotes as they are.
            String requestJson = "{ \"Mobile\": "   + JSONObject.quote(myMobile) + ",\"DeviceId\": \"" + CommonUtils.MId + "\",\"Email\": " + JSONObject.quote(myEmail) + ",\"Name\": " + JSONObject.quote(myName) + ",\"AccessCode\": " + JSONObject.quote(myAccessCode) + "," +
                    "\"Version\": \"" + myAppVersion + "\",\"OS\": \"ADRICARDXPRESS\",\"PluginId\": \"" + myPlugin + "\"}";
            OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
            wr.write(requestJson);
            wr.flush();
            wr.close();
            StringBuilder sb = new StringBuilder();
            int responseCode = con.getResponseCode();
            // Any other status leaves data null, so the next check returns null and onPostExecute
            // reports a service exception with the 4010 text.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line + "\n");
                }
                br.close();
                data = sb.toString();
            } else {
                messageText =  "4010 - Error : Unable to communicate with the server due to unexpected reason, You may try again later.";
            }

            if (data == null) return data;

            publishProgress("Please wait, querying data from server .... ");
            try {
                // A single-object reply is wrapped in brackets, so the array loop handles both
                // shapes.
                if (!data.startsWith("["))
                    data = "[" + data + "]";
                JSONArray jsonArray = new JSONArray(data);

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject rowObj = jsonArray.getJSONObject(i);
                    JSONObject rHeaderRow = rowObj.getJSONObject("ResponseHeader");
                    String responseType  = CommonUtils.getStringFromJson(rHeaderRow, "ResponseType", "");
                    myDetailsCode = CommonUtils.getStringFromJson(rHeaderRow, "ResponseCode", "");
                    // Only ResponseType "Success" with ResponseCode "1" falls through to the
                    // download steps. Any other row returns its ResponseType, which ends the loop.
                    if (responseType.equalsIgnoreCase("Success") && myDetailsCode.equals("1")) {

                    } else if (myDetailsCode.equals("2")) {
                        // e.g. confirmation required from mobile
                        messageText = responseType;
                        return responseType;
                    } else {
                        messageText = responseType;
                        return responseType;
                    }
                    // Keeps the ResponseType text as the value the later success paths return
                    // through messageText.
                    messageText = responseType;
                    JSONObject rDetailRow = rowObj.getJSONObject("ResponseDetail");
                    myUpdateDate = CommonUtils.getStringFromJson(rDetailRow, "UpdatedOn", "");
                    myStatus = CommonUtils.getStringFromJson(rDetailRow, "Status", "");
                    JSONObject rContentRow = rDetailRow.getJSONObject("Content");
                    String completeFile = CommonUtils.getStringFromJson(rContentRow, "CompleteFile", "");
                    String previewImage = CommonUtils.getStringFromJson(rContentRow, "PreviewImage", "");
                    String albumAccessCode = CommonUtils.getStringFromJson(rContentRow, "AccessCode", "");
                    String albumType = CommonUtils.getStringFromJson(rContentRow, "AlbumType", "");
                    // Rejects an access code that does not resolve to a folder under the album
                    // base, for example "../x" or an empty code. The IOException is caught below
                    // and reported as 4006.
                    if (!isInsideFolder(CommonUtils.SDCardBasePath + "/" + myAlbumBaseFolderName, albumAccessCode)) {
                        throw new IOException("Invalid AccessCode.");
                    }
                    CommonUtils.createExDirectory(albumAccessCode, ctx,CommonUtils.SDCardBasePath + "/" + myAlbumBaseFolderName);
                    URL cJsonURL = new URL(completeFile);
                    String cJsonFilePath = new File(cJsonURL.getPath()).getParent();
                    myHttpBasePath = new URL(cJsonURL.getProtocol(),
                            cJsonURL.getHost(), cJsonURL.getPort(),
                            cJsonFilePath).toString();
                    String albumAccessPath = CommonUtils.SDCardBasePath + "/" + myAlbumBaseFolderName + "/" + albumAccessCode;
                    String extension = ".complete";
                    // Private albums use the .xcomplete extension and are stored encrypted.
                    if(albumType.equals("Private")) {
                        extension = ".xcomplete";
                    }
                    myCompleteFileSdCardPath = albumAccessPath + "/" +  albumAccessCode + extension;

                    File completeFileOnCard = new File(myCompleteFileSdCardPath);
                    if (myIsFromUpdate) {
                        // Downloads into a shared temporary folder first, so the existing album is
                        // deleted only after a new project file has arrived and parsed as JSON.
                        String sdTempCardPath = CommonUtils.SDCardBasePath + "/tempCompleteFile/" + albumAccessCode + extension;
                        CommonUtils.createRequiredFolders(ctx,CommonUtils.SDCardBasePath + "/tempCompleteFile");
                        if(CommonUtils.downloadFile(ctx, completeFile, sdTempCardPath)) {
                            String xJsonFileContent = CommonUtils.readFile(sdTempCardPath);
                            JSONObject projectObj;
                            try {
                                projectObj = new JSONObject(xJsonFileContent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                projectObj = null;
                            }
                            // replace the stored album only when the downloaded project file is valid JSON
                            if (projectObj != null) {
                                CommonUtils.DeleteRecursiveFolder(new File(albumAccessPath), false, true);
                                // A private album's project file is stored encrypted, as a new download stores it.
                                if (albumType.equals("Private")) {
                                    CommonUtils.putStringToJson(projectObj, "AlbumType", albumType);
                                    CommonUtils.writeFileToSDCard(CommonUtils.getEncryptedKeyAndData(projectObj.toString()), myCompleteFileSdCardPath);
                                } else {
                                    CommonUtils.copyDirectoryOrFile(new File(sdTempCardPath), new File(myCompleteFileSdCardPath));
                                }
                            } else {
                                messageText =  "4002 - Error : Downloading album project file.";
                                myDetailsCode =  "11";
                                // continue moves to the next reply row. When none is left, the
                                // loop ends and the method returns null, so the handler gets this
                                // message with a service exception.
                                continue;
                            }
                            File fileCover = new File(previewImage);
                            if (CommonUtils.downloadFile(ctx, previewImage, albumAccessPath + "/" + fileCover.getName())) {
                                JSONObject pObj = rDetailRow.getJSONObject("Photographer");
                                myPhotographerId = CommonUtils.getStringFromJson(pObj, "PhotographerId", "");
                                // An empty PhotographerId skips the folder check; a non-empty one
                                // must resolve inside the Photographer folder, or the row fails
                                // with 4006.
                                if (!myPhotographerId.isEmpty() && !isInsideFolder(CommonUtils.SDCardBasePath + "/" + "Photographer", myPhotographerId)) {
                                    throw new IOException("Invalid PhotographerId.");
                                }
                                CommonUtils.createExDirectory(myPhotographerId, ctx, CommonUtils.SDCardBasePath + "/" + "Photographer");
                                String photoPreview = CommonUtils.getStringFromJson(pObj, "PhotoPreview", "");
                                File filePreviewPho = new File(photoPreview);
                                CommonUtils.downloadFile(ctx, photoPreview, CommonUtils.SDCardBasePath + "/" + "Photographer/" + myPhotographerId + "/" + filePreviewPho.getName());
                                // The photographer's JSON is saved as Photographer/<id>/<id>.json
                                // next to its preview image.
                                CommonUtils.writeFileToSDCard(pObj.toString(), CommonUtils.SDCardBasePath + "/" + "Photographer/" + myPhotographerId + "/" + myPhotographerId + ".json");
                                // The temporary folder is cleared on this path before the
                                // ResponseType text is returned.
                                CommonUtils.DeleteRecursiveFolder(new File(CommonUtils.SDCardBasePath + "/tempCompleteFile"), false, true);
                                return messageText;
                            } else {
                                messageText = "4001 - Error : Downloading album cover file.";
                                myDetailsCode =  "11";
                            }
                            // By this point the project file has already replaced the old album;
                            // the row ends with 4001 and code "11".
                            continue;
                        } else {
                            messageText =  "4002 - Error : Downloading album project file.";
                            myDetailsCode =  "11";
                            continue;
                        }
                    } else {
                        // The cover's local name is the last path segment of PreviewImage.
                        File coverFileOnCard = new File(albumAccessPath + "/" + new File(previewImage).getName());
                        // An album whose project file or cover is already on the card is refused
                        // with 4005 and code "11".
                        if (completeFileOnCard.exists() || coverFileOnCard.exists()) {
                            messageText = "4005 - Error : Album configuration file of '" + myAccessCode + "' already exists in your list. ";
                            myDetailsCode =  "11";
                            continue;
                        }

                    }
                    // Reached only for a new album; the file is written straight to its final
                    // path.
                    if(CommonUtils.downloadFile(ctx, completeFile,myCompleteFileSdCardPath)){
                        if (albumType.equals("Private")) {
                            // The downloaded plain JSON is re-read, tagged with AlbumType and
                            // overwritten encrypted. If parsing or writing fails, the error is
                            // only printed and the flow goes on with the file as it stands.
                            String xJsonFileContent = CommonUtils.readFile(myCompleteFileSdCardPath);
                            try {
                                JSONObject projectObj = new JSONObject(xJsonFileContent);
                                CommonUtils.putStringToJson(projectObj, "AlbumType", albumType);
                                xJsonFileContent = projectObj.toString();
                                xJsonFileContent = CommonUtils.getEncryptedKeyAndData(xJsonFileContent);
                                CommonUtils.writeFileToSDCard(xJsonFileContent, myCompleteFileSdCardPath);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        File fileCover = new File(previewImage);
                        if (CommonUtils.downloadFile(ctx, previewImage, albumAccessPath + "/" + fileCover.getName())){
                            JSONObject pObj =  rDetailRow.getJSONObject("Photographer");
                            myPhotographerId =  CommonUtils.getStringFromJson(pObj, "PhotographerId", "");
                            if (!myPhotographerId.isEmpty() && !isInsideFolder(CommonUtils.SDCardBasePath + "/" + "Photographer", myPhotographerId)) {
                                throw new IOException("Invalid PhotographerId.");
                            }
                            CommonUtils.createExDirectory(myPhotographerId, ctx,CommonUtils.SDCardBasePath + "/" + "Photographer");
                            String photoPreview = CommonUtils.getStringFromJson(pObj, "PhotoPreview", "");
                            File filePreviewPho = new File(photoPreview);
                            CommonUtils.downloadFile(ctx, photoPreview,CommonUtils.SDCardBasePath + "/" + "Photographer/" + myPhotographerId + "/" + filePreviewPho.getName());
                            CommonUtils.writeFileToSDCard(pObj.toString(), CommonUtils.SDCardBasePath + "/" + "Photographer/" + myPhotographerId + "/" + myPhotographerId + ".json");
                            // The photographer preview download's result does not affect this
                            // return.
                            return messageText;
                        } else {
                            messageText = "4003 - Error : Downloading album cover file.";
                            myDetailsCode =  "11";
                        }
                    } else {
                        messageText = "4004 - Error : Downloading album project file.";
                        myDetailsCode =  "11";
                    }
                }
            } catch (Exception e) {
                // Covers malformed JSON, missing objects, invalid URLs and the folder-check
                // IOExceptions. Control then reaches return null.
                messageText =   "4006 - Error : While getting data from server." ;
                e.printStackTrace();
            }
        } catch (Exception e) {

            // Maps the exception type to a 4007 to 4010 message and returns data, which is null
            // when the failure came before the body was read.
            if (e instanceof UnknownHostException) {
                messageText =  "4007 - Error : Unable to Connect to the Server as there might be problem with the internet connection or the server may be down, You may try again later.";
            } else if (e instanceof ConnectTimeoutException) {
                messageText =  "4008 - Error : While establishing connection with the server, You may try again later.";
            } else if (e instanceof SocketTimeoutException) {
                messageText =  "4009 - Error : While getting data from the server, You may try again later.";
            } else {
                messageText =  "4010 - Error : Unable to communicate with the server due to unexpected reason, You may try again later.";
            }
            return data;
        } finally {
            if (con != null)
                con.disconnect();
        }

        // Reached when parsing failed or every row ended in continue; onPostExecute turns null
        // into a service exception.
        return null;
    }

    /**
     * Resolves both paths canonically, so "..", "." and symbolic links are settled before
     * comparing, and the target must lie strictly below the base. With base /s/A, "x" gives /s/A/x
     * and passes, "../B" gives /s/B and fails, and "" gives /s/A itself and fails because the
     * separator is required.
     */
    private static boolean isInsideFolder(String pBaseFolder, String pName) throws IOException {
        String basePath = new File(pBaseFolder).getCanonicalPath();
        String targetPath = new File(basePath, pName).getCanonicalPath();
        return targetPath.startsWith(basePath + File.separator);
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
        if(!myInfo.isEmpty())
            progressDlg.setMessage(progress[0]);
    }


    @Override
    protected  void onPostExecute(String result) {
        if(!myInfo.isEmpty())
            progressDlg.dismiss();

        boolean isSuccess = false;
        // Only "Success", ignoring case, counts as success. Null sets the service-exception flag,
        // and any other text is a plain failure.
        if (result != null && result.equalsIgnoreCase("Success")) {
            isSuccess = true;
        } else {
            if (result == null) {
                myServiceException = true;
            }
        }

        // Passes the stored request values and the fields filled during parsing. Paths, ids, date
        // and status stay null when the run stopped before they were set.
        handler.LongRunningRegistrationServiceComplete(isSuccess, myName, myEmail, myMobile, myAccessCode, myServiceException, messageText, myDetailsCode, myExpiryDate, myCompleteFileSdCardPath,myPhotographerId, myHttpBasePath, myUpdateDate, myStatus);

    }

    /**
     * Callback the hosting Context implements; onPostExecute calls it once per task on the UI
     * thread.
     */
    public interface LongRunningRegistrationServiceHandler {

        void LongRunningRegistrationServiceComplete(boolean pResultFlag, String pName, String pEmail, String pMobile, String pAccessCode, boolean pServiceException, String pMessageText, String pDetailsCode, String pExpiryDate, String pCompleteFileSdCardPath, String pPhotographerId, String pHttpBasePath, String pUpdateDate, String pStatus);

    }


}
