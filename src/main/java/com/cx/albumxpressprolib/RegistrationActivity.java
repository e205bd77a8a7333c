/*
 * Shows a registration form for name, email and mobile, prefilled from the saved settings, and
 * sends it to the server through LongRunningRegistrationService. Extras choose whether a message
 * line is shown. They also choose whether, after success, the screen returns RESULT_OK with
 * add_album and access_code instead of showing a thank-you alert. The saved registration flag sets
 * the form state: when it reads "true" the fields are locked and the Register button hidden;
 * otherwise they are editable. callRegister validates the input and starts the task, and
 * LongRunningRegistrationServiceComplete stores the outcome in settings and reapplies the form
 * state.
 */
package com.cx.albumxpressprolib;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class RegistrationActivity extends AppCompatActivity implements LongRunningRegistrationService.LongRunningRegistrationServiceHandler  {
    EditText myEditTextEmailRegistration,myEditTextNameRegistration,myEditTextMobileRegistration,myEditTextReEnterMobileRegistration;
    TextView myTextViewEmailRegistration, myTextViewMobileRegistration, myTextViewMobileOptionalRegistration, myTextViewReEnterMobileRegistration, myTextViewNoteRegistration, myTextViewMsgRegistration;
    Button myButtonRegister;

    /**
     * Values read from the saved settings in onCreate. myRegistration is compared with "true", and
     * myRegistrationMobile decides whether the locked form shows a mobile row.
     */
    String myRegistration = "", myRegistrationName = "", myRegistrationEmail = "", myRegistrationMobile="";
    /**
     * Both come from extras and default to false when the key is missing. myShowMsg shows the
     * message line, and myIsAddAlbum makes a successful registration return to the caller instead
     * of showing an alert.
     */
    private boolean myShowMsg = false, myIsAddAlbum=false;
    /**
     * Passed back unchanged in the access_code extra after a successful add-album registration.
     */
    private String myAccessCode="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            myShowMsg = extras.getBoolean("show_reg_msg");
            myIsAddAlbum = extras.getBoolean("add_album");
            myAccessCode = extras.getString("access_code");
        }

        CommonUtils.setCommonVariables(this);

        myTextViewEmailRegistration = (TextView) findViewById(R.id.textViewEmailRegistration);
        myTextViewMobileRegistration = (TextView) findViewById(R.id.textViewMobileRegistration);
        myTextViewMobileOptionalRegistration = (TextView) findViewById(R.id.textViewMobileOptionalRegistration);
        myTextViewReEnterMobileRegistration = (TextView) findViewById(R.id.textViewReEnterMobileRegistration);
        myTextViewNoteRegistration = (TextView) findViewById(R.id.textViewNoteRegistration);
        myEditTextEmailRegistration = (EditText) findViewById(R.id.editTextEmailRegistration);
        myEditTextNameRegistration = (EditText) findViewById(R.id.editTextNameRegistration);
        myEditTextMobileRegistration = (EditText) findViewById(R.id.editTextMobileRegistration);
        myEditTextReEnterMobileRegistration = (EditText) findViewById(R.id.editTextReEnterMobileRegistration);
        myTextViewMsgRegistration = (TextView) findViewById(R.id.textViewMsgRegistration);
        myButtonRegister = (Button) findViewById(R.id.buttonRegister);

        // The message line is shown only when the caller passed show_reg_msg as true.
        if (myShowMsg) {
            myTextViewMsgRegistration.setVisibility(View.VISIBLE);
        } else {
            myTextViewMsgRegistration.setVisibility(View.GONE);
        }

        Window window = this.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.activity_theme_color));
        }

        SettingPreferenceInfo settingInfo = CommonUtils.getPropertiesSettingPreference(this);
        myRegistration = settingInfo.getmRegistration();
        myRegistrationName = settingInfo.getmCouponCodeName();
        myRegistrationMobile = settingInfo.getmCouponCodeMobile();
        myRegistrationEmail = settingInfo.getmCouponCodeEmail();

        myEditTextNameRegistration.setText(myRegistrationName);
        myEditTextEmailRegistration.setText(myRegistrationEmail);
        myEditTextMobileRegistration.setText(myRegistrationMobile);
        // The re-entry field gets the same saved number, though setFormEditable hides it in both
        // states.
        myEditTextReEnterMobileRegistration.setText(myRegistrationMobile);

        // Only the exact text "true" locks the form; any other value, including "false", leaves it
        // editable for a new attempt.
        if (myRegistration.equals("true"))
            setFormEditable(false);
        else
            setFormEditable(true);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        findViewById(R.id.buttonRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callRegister();
            }
        });

        findViewById(R.id.buttonRegistrationBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegistrationActivity.this.finish();
            }
        });

    }

    /**
     * Checks run in order and stop at the first failure: first a visible empty name, then a
     * visible email that is empty or fails CommonUtils.ValidEmail. Example: an empty name and a
     * bad email show only the name alert. The mobile and its re-entry are not checked here. With a
     * connection, the task is started with the publisher id prefixed by "ZD"; without one, an
     * error alert is shown.
     */
    private void callRegister() {
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        String name = myEditTextNameRegistration.getText().toString();
        String email = myEditTextEmailRegistration.getText().toString();
        String mobile = myEditTextMobileRegistration.getText().toString();

        if (myEditTextNameRegistration.getVisibility() == View.VISIBLE && name.isEmpty()) {
            CommonUtils.showAlertDialogWithFinishActivity(RegistrationActivity.this,
                    "0001 : Please enter name.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
        } else if (myEditTextEmailRegistration.getVisibility() == View.VISIBLE && (email.isEmpty() || !CommonUtils.ValidEmail(email))) {
            CommonUtils.showAlertDialogWithFinishActivity(RegistrationActivity.this,
                    "0002 : Please enter correct email.", CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
        }else {

            if (CommonUtils.isConnected(this)) {
                new LongRunningRegistrationService(RegistrationActivity.this, "Please wait...",
                        name, email, mobile, "", "ZD" + CommonUtils.PublisherId, "", false).execute();
            } else {
                CommonUtils.showAlertDialogWithFinishActivity(
                        this,
                        "0005 - Error : Unable to Connect to the Server as there might be problem with the internet connection or the server may be down,"
                                + " Please try again later.",
                        CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
            }
        }
    }


    @Override
    public void LongRunningRegistrationServiceComplete(boolean isSuccess, String name,String email,String mobile,String accessCode, boolean serviceException, String messageText,
                                                       String detailsCode, String expiryDate, String completeFileSdCardPath, String photographerId,
                                                       String httpBasePath, String updateDate, String status) {

        // "" + isSuccess stores the text "true" or "false"; a failure writes "false", which
        // unlocks a form that was registered before.
        if (isSuccess) {
            CommonUtils.setSettingPreference(this,"registration",""+isSuccess);
            CommonUtils.setSettingPreference(this, "reg_name", name);
            CommonUtils.setSettingPreference(this, "reg_email", email);
            CommonUtils.setSettingPreference(this, "reg_mobile", mobile);
            // In add-album mode the caller gets RESULT_OK with the original flag and access code.
            // Otherwise the thank-you alert is shown, passing true where the failure alert passes
            // isSuccess, which is false.
            if(myIsAddAlbum){
                Intent intent = new Intent();
                intent.putExtra("add_album",myIsAddAlbum);
                intent.putExtra("access_code", myAccessCode);
                setResult(RESULT_OK, intent);
                finish();
            } else
                CommonUtils.showAlertDialogWithFinishActivity(this, "0007 : Thank you for Registration.", CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT, null);
        } else {
            CommonUtils.setSettingPreference(this, "registration", "" + isSuccess);
            CommonUtils.showAlertDialogWithFinishActivity(this, messageText, CommonUtils.AlertTitle, isSuccess, CommonUtils.NO_RESULT, null);
        }

        // Runs after both branches, even after finish() in add-album mode, since finish does not
        // end this method. Re-reading the flag just saved makes success lock the form and failure
        // unlock it.
        SettingPreferenceInfo settingInfo = CommonUtils.getPropertiesSettingPreference(this);

        myRegistration = settingInfo.getmRegistration();
        if(myRegistration.equals("true")){
            setFormEditable(false);
        }else {
            setFormEditable(true);
        }
    }

    /**
     * Both states set the fields, labels and button enabled or disabled together, and both hide
     * the re-entry field, its label and the note. The editable state shows the Register button.
     * The locked state hides it and also hides the mobile field and its labels when
     * myRegistrationMobile, as read in onCreate, is empty.
     */
    void setFormEditable(boolean isEditable){

        if(isEditable) {
            myEditTextNameRegistration.setEnabled(isEditable);
            myEditTextEmailRegistration.setEnabled(isEditable);
            myEditTextMobileRegistration.setEnabled(isEditable);
            myEditTextReEnterMobileRegistration.setEnabled(isEditable);
            myEditTextReEnterMobileRegistration.setVisibility(View.GONE);
            myTextViewEmailRegistration.setEnabled(isEditable);
            myTextViewMobileRegistration.setEnabled(isEditable);
            myTextViewMobileOptionalRegistration.setEnabled(isEditable);
            myTextViewReEnterMobileRegistration.setEnabled(isEditable);
            myTextViewReEnterMobileRegistration.setVisibility(View.GONE);
            myTextViewNoteRegistration.setEnabled(isEditable);
            myTextViewNoteRegistration.setVisibility(View.GONE);
            myButtonRegister.setEnabled(isEditable);
            myButtonRegister.setVisibility(View.VISIBLE);
        } else {
            myEditTextNameRegistration.setEnabled(isEditable);
            myEditTextEmailRegistration.setEnabled(isEditable);
            myEditTextMobileRegistration.setEnabled(isEditable);
            if(myRegistrationMobile.isEmpty()){
                myEditTextMobileRegistration.setVisibility(View.GONE);
                myTextViewMobileRegistration.setVisibility(View.GONE);
                myTextViewMobileOptionalRegistration.setVisibility(View.GONE);
            }
            myEditTextReEnterMobileRegistration.setEnabled(isEditable);
            myEditTextReEnterMobileRegistration.setVisibility(View.GONE);
            myTextViewEmailRegistration.setEnabled(isEditable);
            myTextViewMobileRegistration.setEnabled(isEditable);
            myTextViewMobileOptionalRegistration.setEnabled(isEditable);
            myTextViewReEnterMobileRegistration.setEnabled(isEditable);
            myTextViewReEnterMobileRegistration.setVisibility(View.GONE);
            myTextViewNoteRegistration.setEnabled(isEditable);
            myTextViewNoteRegistration.setVisibility(View.GONE);
            myButtonRegister.setEnabled(isEditable);
            myButtonRegister.setVisibility(View.GONE);
        }
    }
}
