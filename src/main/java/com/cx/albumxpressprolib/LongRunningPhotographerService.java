/*
 * Fetches a photographer profile off the UI thread: it posts the photographer id as JSON to the
 * profile service. On a successful answer, it rebuilds that photographer's folder on external
 * storage with the returned photo and a JSON copy of the profile. doInBackground returns the
 * server's response type, or null on failure. onPostExecute turns that into a success flag and
 * passes it, with the status text, detail code and id, to the creating Context, which must
 * implement LongRunningPhotographerServiceHandler. An optional progress dialog is shown while the
 * work runs.
 */
package com.cx.albumxpressprolib;

import android.app.ProgressDialog;
import android.content.Context;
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
import org.json.JSONObject;

class LongRunningPhotographerService extends AsyncTask<String, String, String>
{
    private ProgressDialog progressDlg;
    private Context ctx;

    private LongRunningPhotographerServiceHandler handler;
    private String messageText = "false";
    private String myPhotographerId;
    private String myDetailsCode = "";
    private String myInfo = "";
    private boolean myServiceException;
    /**
     * Prefixed to every error message, so the codes read L1001 to L1005.
     */
    private String mySpErrorPrefix = "L1";

    /**
     * pleaseWaitInfo must be non-null and, when empty, suppresses the dialog. The cast means the
     * Context must implement LongRunningPhotographerServiceHandler, or construction throws
     * ClassCastException.
     */
    public LongRunningPhotographerService(Context context,
                                          String pleaseWaitInfo,
                                          String photographerId) {
        this.ctx = context;
        this.myInfo = pleaseWaitInfo;

        if (!pleaseWaitInfo.isEmpty()) {
            progressDlg = new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
            progressDlg.setMessage(pleaseWaitInfo);
            progressDlg.setIndeterminate(true);
            progressDlg.setCancelable(false);
        }
        myServiceException = false;
        myPhotographerId = photographerId;
        handler = (LongRunningPhotographerServiceHandler) context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (!myInfo.isEmpty()) {
            progressDlg.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {

        HttpURLConnection httpURLConnection = null;
        String jsonResponse = null;
        try {

        int responseCode;

        String lookupServiceUrl = ctx.getResources().getString(R.string.service_base_path) + "/AxDevice.svc/ProfileService";
        System.out.println("url:" + lookupServiceUrl);
        // open a connection to the site
        URL url = new URL(lookupServiceUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            // A connect or read timeout throws and is mapped to a message in the outer catch.
            httpURLConnection.setConnectTimeout(10000); // millis
            httpURLConnection.setReadTimeout(30000); // millis

            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            httpURLConnection.setRequestProperty("Accept", "application/json");
            httpURLConnection.setRequestProperty("charset", "utf-8");
            httpURLConnection.setRequestMethod("POST");

        // Request body as JSON text, value quoted and escaped
        String requestJson = "{ \"PhotographerId\": " + JSONObject.quote(myPhotographerId) + "}";

            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(httpURLConnection.getOutputStream());
            outputStreamWriter.write(requestJson);
            outputStreamWriter.flush();
            outputStreamWriter.close();

            responseCode = httpURLConnection.getResponseCode();

            StringBuilder result = new StringBuilder();

            // Any code other than 200 leaves jsonResponse null, so the method returns null with
            // the L1005 message.
            if( responseCode == HttpURLConnection.HTTP_OK ){
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(httpURLConnection.getInputStream(),"utf-8"));

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    result.append(line).append("\n");
                }
                bufferedReader.close();
                jsonResponse = String.valueOf(result);
            } else {
                messageText = mySpErrorPrefix+ "005 - Error : Unable to communicate with the server due to unexpected reason, You may try again later.";
            }

            if( jsonResponse != null )
            {
                publishProgress("Please wait, querying data from server .... ");
                try{
                    // The service may answer with one object or an array; a bare object is
                    // wrapped, so {...} becomes [{...}] and both shapes pass through the same
                    // loop.
                    if (!jsonResponse.startsWith("["))
                        jsonResponse =  "[" + jsonResponse + "]";
                    JSONArray photographerInfo = new JSONArray(jsonResponse);
                    for (int i = 0; i < photographerInfo.length(); i++) {

                        JSONObject jsonObject = photographerInfo.getJSONObject(i);
                        JSONObject responseHeader = jsonObject.getJSONObject("ResponseHeader");
                        String responseType = CommonUtils.getStringFromJson(responseHeader,"ResponseType","");
                        myDetailsCode =  CommonUtils.getStringFromJson(responseHeader,"ResponseCode","");
                        // Only ResponseType "Success" in any case with ResponseCode "1" stores the
                        // profile and returns. Code "2" records the type and moves to the next
                        // element. Any other code returns the type at once, which onPostExecute
                        // counts as success only if it reads "Success".
                        if (responseType.equalsIgnoreCase("Success") &&
                            myDetailsCode.equals("1")) {

                            messageText = responseType;
                            JSONObject responseDetail = jsonObject.getJSONObject("ResponseDetail");
                            JSONObject photographerDetail = responseDetail.getJSONObject("Photographer");
                            // The id from the response replaces the one passed in; it names the
                            // folder and files below and is what the handler receives.
                            myPhotographerId =  CommonUtils.getStringFromJson(photographerDetail,"PhotographerId","");

                            // To delete the old photographer folder in sdCard
                            String photographerDir = CommonUtils.SDCardBasePath + "/Photographer/" + myPhotographerId;
                            // An id that resolves outside the Photographer folder, such as "..",
                            // returns null with L1001, so nothing is deleted or written.
                            if (!isInsideFolder(CommonUtils.SDCardBasePath + "/Photographer", photographerDir)) {
                                messageText = mySpErrorPrefix  + "001 - Error : While getting data from server.";
                                return null;
                            }
                            // The delete runs before the folder is recreated and refilled below.
                            CommonUtils.DeleteRecursiveFolder(new File(photographerDir),true,false);

                            // To create a folder in sdcard photographer
                            String photographerPhotoDir = CommonUtils.SDCardBasePath + "/Photographer";
                            CommonUtils.createExDirectory(myPhotographerId, ctx, photographerPhotoDir);

                            // To get url of the photographer photo
                            String photographerPhotoUrl = CommonUtils.getStringFromJson(photographerDetail, "PhotoPreview", "");
                            // To get preview  File name
                            File photoFile = new File(photographerPhotoUrl);
                            // Photographer File URL Download
                            CommonUtils.downloadFile(ctx, photographerPhotoUrl, photographerPhotoDir + "/" + myPhotographerId + "/" + photoFile.getName());

                            // The photo download result is not checked; the profile is written as
                            // <id>.json beside the photo either way, and the task still returns
                            // the success text.
                            CommonUtils.writeFileToSDCard(photographerDetail.toString(), photographerPhotoDir + "/" + myPhotographerId + "/"+myPhotographerId+".json");
                            return messageText;
                        }
                        else if(myDetailsCode.equals("2")){
                            messageText = responseType;
                        }
                        else {
                            messageText = responseType;
                            return responseType;
                        }

                    }
                    // Reached when the array is empty or every element had code "2"; null makes
                    // onPostExecute flag a service exception, while messageText keeps the last
                    // response type.
                    return null;

                } catch (Exception ex) {
                    // Any parse failure or missing key, such as an absent ResponseHeader or
                    // ResponseDetail, ends with L1001 and null.
                    messageText = mySpErrorPrefix  + "001 - Error : While getting data from server.";
                    ex.printStackTrace();
                    return null;
                }

            }
        }
        catch (Exception ex)
        {
            // Unknown host gives L1002, the Apache ConnectTimeoutException gives L1003, a socket
            // timeout gives L1004, and anything else gives L1005.
            if (ex instanceof  UnknownHostException)
            {
                messageText = mySpErrorPrefix + "002 - Error : Unable to Connect to the Server as there might be problem with the internet connection or the server may be down, You may try again later.";
            }
            else if (ex instanceof  ConnectTimeoutException)
            {
                messageText = mySpErrorPrefix + "003 - Error : While establishing connection with the server, You may try again later.";
            }
            else if (ex instanceof  SocketTimeoutException)
            {
                messageText = mySpErrorPrefix + "004 - Error : While getting data from the server, You may try again later.";
            }
            else
            {
                messageText = mySpErrorPrefix+ "005 - Error : Unable to communicate with the server due to unexpected reason, You may try again later.";
            }
        }
        finally
        {
            // Also runs when the try block returns early from inside the loop.
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
        }

        return jsonResponse;
    }

    /**
     * Same canonical-path check as in the album task: the target must lie strictly below the base,
     * and any IOException means false.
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

    @Override
    protected void onProgressUpdate(String... text) {
        super.onProgressUpdate(text);
        if (!myInfo.isEmpty()) {
            progressDlg.setMessage(text[0]);
        }
    }

    /**
     * A null result marks a service exception; success needs the text "Success" in any case.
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
        handler.LongRunningPhotographerServiceComplete
                (isSuccess,
                 myServiceException,
                 messageText,
                 myDetailsCode,
                 myPhotographerId);
    }

    /**
     * Implemented by the Context given to the constructor and called from onPostExecute on the UI
     * thread.
     */
    public interface LongRunningPhotographerServiceHandler{
        public void LongRunningPhotographerServiceComplete(boolean success,
                                                           boolean serviceException,
                                                           String messageText,
                                                           String detailsCode,
                                                           String photographerId);

    }
}
