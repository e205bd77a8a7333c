/*
 * Runs as an AsyncTask in three steps: the constructor keeps the inputs and builds the dialog,
 * onPreExecute shows it on the UI thread, doInBackground builds the result JSON off that thread,
 * and onPostExecute dismisses the dialog and hands the JSON text to the handler. Whether myInfo is
 * empty decides, in the same way at all three points, whether a dialog exists.
 */
package com.cx.albumxpressprolib;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searches the reseller list for contacts whose search fields equal the typed city or division,
 * ignoring case, and reports {"SearchedContacts":[...]} through the handler. The Context passed in
 * must implement LongRunningSearchHandler.
 */
class LongRunningSearch extends AsyncTask<String, String, String>
{
    private ProgressDialog progressDlg;
    private Context ctx;

    private LongRunningSearchHandler handler;
    private String myInfo = "";
    private String myCityDivision = "";
    private JSONObject myResellerDetailsJsonObject;

    /**
     * pleaseWaitInfo must not be null. An empty string means no progress dialog is created.
     * searchField is not read: every field listed in the reseller list's SearchFields is compared.
     */
    public LongRunningSearch(Context context,
                             String pleaseWaitInfo,
                             String cityDivision,
                             JSONObject resellerDetailsJsonObject,
                             String searchField) {
        this.ctx = context;
        this.myInfo = pleaseWaitInfo;

        if (!pleaseWaitInfo.isEmpty()) {
            progressDlg = new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
            progressDlg.setMessage(pleaseWaitInfo);
            progressDlg.setIndeterminate(true);
            progressDlg.setCancelable(false);
        }
        myCityDivision = cityDivision;
        myResellerDetailsJsonObject = resellerDetailsJsonObject;
        // The cast fails with ClassCastException here, before the task starts, if the context does
        // not implement the handler interface.
        handler = (LongRunningSearchHandler) context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Uses the same emptiness test as the constructor, so progressDlg is never null when it is
        // shown here or dismissed below.
        if (!myInfo.isEmpty()) {
            progressDlg.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        JSONArray searchedContacts = new JSONArray();
        try {
            // A missing or non-array key throws, which ends the search with whatever has been
            // matched so far.
            JSONArray searchFields = myResellerDetailsJsonObject.getJSONArray(CommonUtils.E_SEARCH_FIELDS);
            String cityDivision = myCityDivision.trim();
            JSONArray contacts = myResellerDetailsJsonObject.getJSONArray(CommonUtils.E_CONTACTS_ARRAY);
            for (int i = 0; i < contacts.length(); i++) {
                JSONObject contact = contacts.getJSONObject(i);
                for (int j = 0; j < searchFields.length(); j++) {
                    if (CommonUtils.getStringFromJson(contact, searchFields.getString(j), "").equalsIgnoreCase(cityDivision)) {
                        searchedContacts.put(contact);
                        // The break stops the field loop, so a contact that matches several fields
                        // is added only once.
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        JSONObject result = new JSONObject();
        try {
            result.put(CommonUtils.E_SEARCHED_CONTACTS_ARRAY, searchedContacts);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result.toString();
    }

    @Override
    protected void onPostExecute(String s) {
        if (!myInfo.isEmpty()) {
            progressDlg.dismiss();
        }
        // Passes the city or division as it was given, not the trimmed text used for matching.
        handler.LongRunningSearchComplete(s, myCityDivision);
    }

    public interface LongRunningSearchHandler {
        void LongRunningSearchComplete(String searchedContactsJson, String cityDivision);
    }
}
