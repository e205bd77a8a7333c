/*
 * Sends an album order with the customer's contact details as a JSON POST to the service's
 * Send_Email endpoint on a background thread, then reports the outcome to the hosting Context
 * through LongRunningPlaceOrderServiceHandler. The constructor stores the inputs and builds a
 * progress dialog. onPreExecute shows the dialog when the info text is non-empty, doInBackground
 * sends the request and parses the reply, and onPostExecute dismisses the dialog and calls the
 * handler. messageText and myDetailsCode are written on the background thread and read in
 * onPostExecute, which turns the returned string into the success and service-exception flags.
 */
package com.cx.albumxpressprolib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

public class LongRunningPlaceOrderService  extends AsyncTask<String,String,String> {

    private boolean myServiceException;
    /**
     * Text passed to the handler. It stays "false" if no branch sets it, for example when the
     * reply is an empty JSON array.
     */
    private  String messageText="false";
    private  String myInfo = "";
    private Context myContext;
    private String myPlaceOrder = "";
    private String myName = "";
    private String myEmail = "";
    private String myAlbumId = "";
    private String myMobile = "";
    /**
     * ResponseCode from the first reply row's header. It stays empty when the request fails before
     * parsing.
     */
    private  String myDetailsCode = "";
    private String myPhotographerId = "";
    private  String myApplicationName ="";
    /**
     * Prefix for the error messages built here, giving codes L2001 to L2005.
     */
    private String mySpErrorPrefix = "L2";

    private ProgressDialog progressDlg;
    private LongRunningPlaceOrderServiceHandler handler;

    public LongRunningPlaceOrderService(Context context, String pInfo, String pPlaceOrder, String pName, String pMobile, String pEmail, String pPhotographerId,String pAlbumId,String pApplicationName) {
        super();
        myInfo = pInfo;
        myContext = context;
        // The dialog is built even when pInfo is empty; onPreExecute and onPostExecute then skip
        // showing and dismissing it.
        progressDlg = new ProgressDialog(myContext,            AlertDialog.THEME_HOLO_DARK);
        progressDlg.setMessage(myInfo);
        progressDlg.setIndeterminate(true);
        progressDlg.setCancelable(false);
        myServiceException = false;
        myPlaceOrder = pPlaceOrder;
        myName = pName;
        myMobile = pMobile;
        myEmail = pEmail;
        myAlbumId = pAlbumId;
        myPhotographerId = pPhotographerId;
        myApplicationName = pApplicationName;
        // The cast throws ClassCastException at construction unless the passed Context implements
        // LongRunningPlaceOrderServiceHandler.
        handler = (LongRunningPlaceOrderServiceHandler) myContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(!myInfo.isEmpty())
            progressDlg.show();
    }

    @Override
    protected String doInBackground(String... params) {

        String data = null;
        HttpURLConnection con = null;
        try {

            String path;

            path = myContext.getResources().getString(R.string.service_base_path) + "/AxDevice.svc/Send_Email";
            System.out.println("url:" + path);
            URL url = new URL(path);
            con = (HttpURLConnection) url.openConnection();
            // Connection setup may take up to 10 s and each read up to 30 s before a timeout
            // exception reaches the outer catch.
            con.setConnectTimeout(10000 /*milliseconds*/);
            con.setReadTimeout(30000 /* milliseconds */);
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("charset", "utf-8");
            con.setRequestMethod("POST");
            // JSONObject.quote escapes the order and customer values and adds their quotes, while
            // AlbumId, PhotographerId and Appname go inside literal quotes as they are.
            String requestJson = "{ \"AlbumId\": \"" + myAlbumId + "\",\"PhotographerId\": \"" + myPhotographerId + "\",\"Appname\": \"" + myApplicationName + "\"," +
                    "\"Order\": {\"OrderFor\": " + JSONObject.quote(myPlaceOrder) + ",\"Customer\": {\"Email\": " + JSONObject.quote(myEmail) + ",\"Name\": " + JSONObject.quote(myName) + ",\"Mobile\": " + JSONObject.quote(myMobile) + " }  } }";
            OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
            wr.write(requestJson);
            wr.flush();
            wr.close();
            StringBuilder sb = new StringBuilder();
            int responseCode = con.getResponseCode();
            // Any status other than 200 leaves data null. The task then returns null, and
            // onPostExecute flags a service exception with the 005 message.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line + "\n");
                }
                br.close();
                data = sb.toString();
            } else {
                messageText =   mySpErrorPrefix + "005 - Error : Unable to communicate with the server due to unexpected reason, You may try again later.";
            }

            if (data == null) return data;

            publishProgress("Please wait, querying data from server .... ");
            try {
                // A reply that is a single object such as {"ResponseHeader":...} is wrapped as
                // [{...}], so one loop handles both shapes.
                if (!data.startsWith("["))
                    data = "[" + data + "]";
                JSONArray jsonArray = new JSONArray(data);

                // Every branch below returns, so only the first row is read. An empty array skips
                // the loop, and the method ends at the final return null.
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject rowObj = jsonArray.getJSONObject(i);
                    JSONObject rHeaderRow = rowObj.getJSONObject("ResponseHeader");
                    String responseType  = CommonUtils.getStringFromJson(rHeaderRow, "ResponseType", "");
                    myDetailsCode = CommonUtils.getStringFromJson(rHeaderRow, "ResponseCode", "");
                    JSONObject rDetailRow = rowObj.getJSONObject("ResponseDetail");
                    String message = CommonUtils.getStringFromJson(rDetailRow, "Message", "");
                    // A success row records its message and returns its ResponseType, the
                    // "Success" text onPostExecute reports as success.
                    if (responseType.equalsIgnoreCase("Success") && myDetailsCode.equals("1")) {
                        messageText = message;
                        return responseType;
                    } else if (myDetailsCode.equals("2")) {
                        // e.g. confirmation required from mobile
                        messageText = message;
                        return message;
                    } else
                    {
                        messageText = message;
                        return message;
                    }
                }
            } catch (Exception e) {
                // Malformed JSON or a missing ResponseHeader or ResponseDetail lands here. Control
                // then reaches return null, so onPostExecute reports a service exception with this
                // L2001 text.
                messageText =  mySpErrorPrefix + "001 - Error : While getting data from server." ;
                e.printStackTrace();
            }
        } catch (Exception e) {

            // Maps the exception type to a message and returns data, which is null when the
            // failure came before the body was read; onPostExecute then flags a service exception.
            if (e instanceof UnknownHostException) {
                messageText =  mySpErrorPrefix + "002 - Error : Unable to Connect to the Server as there might be problem with the internet connection or the server may be down, You may try again later.";
            } else if (e instanceof ConnectTimeoutException) {
                messageText =  mySpErrorPrefix + "003 - Error : While establishing connection with the server, You may try again later.";
            } else if (e instanceof SocketTimeoutException) {
                messageText =  mySpErrorPrefix + "004 - Error : While getting data from the server, You may try again later.";
            } else {
                messageText =   mySpErrorPrefix + "005 - Error : Unable to communicate with the server due to unexpected reason, You may try again later.";
            }
            return data;
        } finally {
            // Runs on every path, including the early returns inside the parsing loop.
            if (con != null)
                con.disconnect();
        }

        return null;

    }

    @Override
    protected  void onPostExecute(String result) {
        boolean isSuccess = true;
        if(!myInfo.isEmpty())
            progressDlg.dismiss();
        // Only a result equal to "Success", ignoring case, counts as success. A non-null message
        // from a failure row gives failure without a service exception, while null marks a service
        // exception.
        if (result == null || !result.equalsIgnoreCase("Success")) {
            isSuccess = false;
            if (result == null)
                myServiceException = true;
        }

        handler.LongRunningPlaceOrderServiceComplete(isSuccess, myServiceException, messageText, myDetailsCode);
    }


    /**
     * Callback the hosting Context implements; onPostExecute calls it once per task on the UI
     * thread.
     */
    public interface LongRunningPlaceOrderServiceHandler {

        void LongRunningPlaceOrderServiceComplete(boolean pResultFlag, boolean pServiceException, String pMessageText, String pDetailsCode);

    }

}
