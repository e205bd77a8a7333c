/*
 * Runs as an AsyncTask: the constructor stores the album list, the profile fields and the handler,
 * and `doInBackground` reads them on a worker thread. That method builds one JSON request, POSTs
 * it to the update service and turns the response's detail array into `UpdatedAlbumData` entries.
 * Every failure, whether HTTP, header, parse or network, becomes null rather than an exception.
 * `onPostExecute` then gives the list or the null to the handler on the UI thread, so the caller
 * calls `execute()` once and waits for the callback.
 */
package com.cx.albumxpressprolib;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Background check, without a dialog, that sends the albums' access codes and the profile to the
 * update service and hands back the update date, status and album URL the server holds for each.
 * The Context passed in must implement LongRunningUpdateCatalogServiceHandler.
 */
class LongRunningUpdateAlbumService extends AsyncTask<String, String, ArrayList<UpdatedAlbumData>>
{
    /**
     * Used only to read the service base path resource.
     */
    private Context ctx;
    /**
     * Cast in the constructor, so a Context that does not implement the interface throws
     * `ClassCastException` there, before any network call.
     */
    private LongRunningUpdateCatalogServiceHandler handler;
    /**
     * Only each album's `accessCode` is read; an empty list sends an empty Catalogs array.
     */
    private ArrayList<AlbumData> myArrayListAlbum;
    private String myName = "";
    private String myEmail = "";
    private String myMobile = "";
    private String myCity = "";
    private String myCountry = "";

    public LongRunningUpdateAlbumService(Context pContext, ArrayList<AlbumData> pArrayListAlbum, String pName, String pEmail, String pMobile, String pCity, String pCountry) {
        super();
        ctx = pContext;
        myArrayListAlbum = pArrayListAlbum;
        myName = pName;
        myEmail = pEmail;
        myMobile = pMobile;
        myCity = pCity;
        myCountry = pCountry;
        // The handler is the same object as `ctx`, stored under its interface type.
        handler = (LongRunningUpdateCatalogServiceHandler) pContext;
    }

    /**
     * Returns one entry per album the server knows, or null on a non-200 status, a header other
     * than Success/1, a parse error or a network error.
     */
    @Override
    protected ArrayList<UpdatedAlbumData> doInBackground(String... params) {
        try {
            // The `service_base_path` resource value with "/AxDevice.svc/UpdateDetails" appended.
            String path = ctx.getResources().getString(R.string.service_base_path) + "/AxDevice.svc/UpdateDetails";
            System.out.println("url:" + path);

            // One object per album, holding only its access code, in list order.
            JSONArray catalogs = new JSONArray();
            for (AlbumData albumData : myArrayListAlbum) {
                JSONObject catalog = new JSONObject();
                catalog.put(CommonUtils.E_ACCESS_CODE, albumData.accessCode);
                catalogs.put(catalog);
            }
            JSONObject request = new JSONObject();
            request.put(CommonUtils.E_CATALOGS, catalogs);
            request.put("Name", myName);
            request.put("Email", myEmail);
            request.put("Mobile", myMobile);
            request.put("City", myCity);
            request.put("Country", myCountry);
            request.put(CommonUtils.E_DEVICE_ID, CommonUtils.MId);
            // The two `CommonUtils` values are joined by string concatenation, not separated.
            request.put("PluginId", CommonUtils.PLUGIN_ID + CommonUtils.PublisherId);

            URL url = new URL(path);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // A timeout, 10 s to connect or 30 s between reads, throws and is caught below, giving
            // null.
            con.setConnectTimeout(10000 /*milliseconds*/);
            con.setReadTimeout(30000 /* milliseconds */);
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("charset", "utf-8");
            con.setRequestMethod("POST");
            OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
            wr.write(request.toString());
            // The body is sent by the time `getResponseCode` returns, since that call waits for
            // the server's reply.
            wr.flush();

            // Any status but 200 gives null without reading the body.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
            String line;
            while ((line = br.readLine()) != null) {
                // Lines are rejoined with "\n"; JSON parsing ignores the changed line endings.
                sb.append(line).append("\n");
            }
            br.close();

            // A missing `ResponseHeader` or detail array makes these getters throw, which lands in
            // the catch and returns null.
            JSONObject response = new JSONObject(sb.toString());
            JSONObject header = response.getJSONObject("ResponseHeader");
            String responseType = CommonUtils.getStringFromJson(header, "ResponseType", "");
            String responseCode = CommonUtils.getStringFromJson(header, "ResponseCode", "");
            // The type is compared ignoring case, the code exactly. "SUCCESS" with "1" passes;
            // "Success" with "01" fails.
            if (!responseType.equalsIgnoreCase("Success") || !responseCode.equals("1")) {
                return null;
            }
            // Entries keep the server's order and are not matched against the albums sent, so the
            // count may differ from the request.
            ArrayList<UpdatedAlbumData> updatedAlbumDataArrayList = new ArrayList<UpdatedAlbumData>();
            JSONArray updateDetails = response.getJSONArray(CommonUtils.E_UPDATE_DETAILS_ARRAY);
            for (int i = 0; i < updateDetails.length(); i++) {
                JSONObject detail = updateDetails.getJSONObject(i);
                // A field absent from a detail object becomes "" rather than failing the whole
                // list.
                updatedAlbumDataArrayList.add(new UpdatedAlbumData(
                        CommonUtils.getStringFromJson(detail, CommonUtils.E_ACCESS_CODE, ""),
                        CommonUtils.getStringFromJson(detail, CommonUtils.E_STATUS, ""),
                        CommonUtils.getStringFromJson(detail, CommonUtils.E_UPDATED_ON, ""),
                        CommonUtils.getStringFromJson(detail, CommonUtils.E_CATALOG_URL, "")));
            }
            return updatedAlbumDataArrayList;
        } catch (Exception e) {
            // The handler gets the same null for every cause and cannot tell them apart.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs on the UI thread and passes null through unchanged.
     */
    @Override
    protected void onPostExecute(ArrayList<UpdatedAlbumData> result) {
        handler.LongRunningUpdateCatalogServiceComplete(result);
    }

    /**
     * The Context passed to the constructor must implement this interface. It is called once, on
     * the UI thread, with null when the check failed.
     */
    public interface LongRunningUpdateCatalogServiceHandler {
        /**
         * Implementations must accept null.
         */
        void LongRunningUpdateCatalogServiceComplete(ArrayList<UpdatedAlbumData> updateCatalogDataArrayList);
    }
}
