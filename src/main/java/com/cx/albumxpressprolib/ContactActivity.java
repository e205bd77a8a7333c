/*
 * Shows a fixed contact message and lets the user search resellers by city or division. The Find
 * button makes sure a reseller JSON file exists under CommonUtils.SDCardBasePath, copying it from
 * assets when missing, then parses it and starts a LongRunningSearch with the typed text. The
 * search reports back through LongRunningSearchComplete, which reads a "SearchedContacts" array
 * and fills the grid through ContactsAdapter, or shows an alert when nothing matched. The message
 * and "OR" labels are hidden once a search starts.
 */
package com.cx.albumxpressprolib;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactActivity extends AppCompatActivity implements LongRunningSearch.LongRunningSearchHandler  {

    private TextView myTextViewMsgContact;
    private TextView myTextViewORContact;
    private EditText myEditTextFindContact;
    private GridView myGridViewContacts;

    private String myResellerDetailsJsonString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        CommonUtils.setCommonVariables(this);

        initializeAllControls();

        // The text is HTML so that Html.fromHtml can render the bold, larger heading and the line
        // breaks.
        String cuMsg = "<b><big>Example Company</big></b><br></br><br></br>";
        cuMsg += "<b>Address:</b> 1 Sample Street, Example City - 000000.";
        myTextViewMsgContact.setText(Html.fromHtml(cuMsg));

        setListenerToAllControls();
        // Keeps the soft keyboard hidden when the screen opens, even though the screen contains a
        // text field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void setListenerToAllControls() {
        findViewById(R.id.buttonBackContact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.buttonFindContact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strCityDivision = myEditTextFindContact.getText().toString();
                if (!strCityDivision.isEmpty()) {
                    myTextViewMsgContact.setVisibility(View.GONE);
                    myTextViewORContact.setVisibility(View.GONE);

                    // The asset is copied only when no file exists yet, so an existing copy on
                    // storage is read as it is and never replaced here.
                    File file = new File(CommonUtils.SDCardBasePath + "/imxresellersdetails.json");
                    AssetManager assets = getAssets();
                    if (!file.exists()) {
                        CommonUtils.copyFilefromAsset(assets, "imxresellersdetails.json", CommonUtils.SDCardBasePath + "/imxresellersdetails.json", "Data");
                    }
                    myResellerDetailsJsonString = CommonUtils.readFile(String.format("%s/imxresellersdetails.json", CommonUtils.SDCardBasePath));

                    // Stays null when the file content is not valid JSON, which leads to the 7001
                    // alert instead of a search.
                    JSONObject resellerDetailsJsonObj = null;
                    try {
                        resellerDetailsJsonObj = new JSONObject(myResellerDetailsJsonString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (resellerDetailsJsonObj != null) {
                        // This activity implements LongRunningSearchHandler, and the results are
                        // expected back through LongRunningSearchComplete.
                        new LongRunningSearch(ContactActivity.this, "Please wait, while searching...", strCityDivision, resellerDetailsJsonObj, "").execute();
                    } else {
                        String alertMessage = "7001 - Error : Unable to find reseller, kindly restart/reinstall app.";
                        CommonUtils.showAlertDialogWithFinishActivity(ContactActivity.this, alertMessage, CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
                    }
                } else {
                    // Empty input never reaches the search; only an alert is shown.
                    String alertMessage = "7002 - Error : Please enter City / Division.";
                    CommonUtils.showAlertDialogWithFinishActivity(ContactActivity.this, alertMessage, CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
                }
            }
        });
    }

    private void initializeAllControls() {
        myTextViewMsgContact = (TextView) findViewById(R.id.textViewMsgContact);
        myTextViewORContact = (TextView) findViewById(R.id.textViewORContact);
        myEditTextFindContact = (EditText) findViewById(R.id.editTextFindContact);
        myGridViewContacts = (GridView) findViewById(R.id.gridViewContacts);
    }

    @Override
    public void LongRunningSearchComplete(String theSearchContacts, String theCityDivision) {
        JSONObject cuSearchContactsJsonObject;
        try {
            cuSearchContactsJsonObject = new JSONObject(theSearchContacts);
            JSONArray cuContactsJsonArray = cuSearchContactsJsonObject.getJSONArray("SearchedContacts");
            if (cuContactsJsonArray != null && cuContactsJsonArray.length() > 0) {
                myGridViewContacts.setVisibility(View.VISIBLE);
                ContactsAdapter cuContactsAdapter = new ContactsAdapter(ContactActivity.this, cuContactsJsonArray);
                myGridViewContacts.setAdapter(cuContactsAdapter);
            } else {
                String alertMessage = "7003 - Error : No resellers found for " + theCityDivision + ".";
                CommonUtils.showAlertDialogWithFinishActivity(ContactActivity.this, alertMessage, CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Feeds one grid cell per element of the results array. getItem and getItemId both return the
     * position itself, not the JSON element.
     */
    public class ContactsAdapter extends BaseAdapter {

        private JSONArray myContactsJsonArray;
        private LayoutInflater mInflater;
        private View mView = null;

        private ContactsAdapter(Context theContextMain, JSONArray theContactsJsonArray) {
            myContactsJsonArray = theContactsJsonArray;
            mInflater = LayoutInflater.from(theContextMain);
        }

        @Override
        public int getCount() {
            return myContactsJsonArray.length();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses the recycled view when the grid supplies one and inflates a new cell only
         * otherwise. The cell's TextView is kept in a ViewHolder stored as the view's tag, which
         * avoids repeated findViewById calls.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            mView = view;
            if (mView == null) {
                mView = mInflater.inflate(R.layout.contacts_item_layout, null);
                ViewHolder viewHolder = new ViewHolder();

                viewHolder.textViewContactData = (TextView) mView.findViewById(R.id.textViewContactData);
                mView.setTag(viewHolder);
            }

            if (mView != null) {
                final ViewHolder viewHolder = (ViewHolder) mView.getTag();

                // Starts empty, so when the element is not a JSON object the cell shows blank text
                // instead of a recycled cell's old contact.
                String cuMsg = "";
                try {
                    JSONObject cuContactJsonObject = myContactsJsonArray.getJSONObject(i);

                    // Each missing field defaults to "". For example, a person "A" with no phone
                    // renders as "A ( )".
                    cuMsg = "<b><big>" + CommonUtils.getStringFromJson(cuContactJsonObject, "Firm_Name", "") + "</big></b><br></br>";
                    cuMsg += CommonUtils.getStringFromJson(cuContactJsonObject, "Contact_Person", "") + " (" + CommonUtils.getStringFromJson(cuContactJsonObject, "Contact_no", "") + " )<br></br>";
                    cuMsg += "<small>" + CommonUtils.getStringFromJson(cuContactJsonObject, "Address", "") + "<br></br>" + CommonUtils.getStringFromJson(cuContactJsonObject, "Email_Id", "") + "</small><br></br>";
                    cuMsg += "Division :- " + CommonUtils.getStringFromJson(cuContactJsonObject, "Division", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                viewHolder.textViewContactData.setText(Html.fromHtml(cuMsg));
            }

            return mView;
        }

        class ViewHolder {
            private TextView textViewContactData;
        }
    }
}
