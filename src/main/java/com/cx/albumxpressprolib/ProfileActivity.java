/*
 * Shows an editable profile form filled in from stored setting preferences, with a bottom strip of
 * buttons from ButtonsFragment, which is built from a JSON asset. onCreate loads the fields first,
 * then the click listeners, then the fragment. When the fragment reports its third button, the
 * five field values are written back as preferences and the activity finishes with RESULT_OK. The
 * back image uses normal back navigation, and the support image hands off to CommonUtils.goToHome.
 */
package com.cx.albumxpressprolib;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener,ButtonsFragment.FragmentButtonClickHandler {
    /**
     * Holds the asset JSON passed to the fragment. It is only read on first creation, so it stays
     * empty after the activity is recreated.
     */
    private String myGetFragmentString = "";
    private EditText myEditTextProfileName, myEditTextProfileEmail, myEditTextProfileMobile, myEditTextProfileCity, myEditTextProfileCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Runs before setFragment, which reads CommonUtils.cuBottomViewHeight to size the fragment
        // container.
        CommonUtils.setCommonVariables(this);
        CommonUtils.closeOnCrashApp(this);
        // The EditText fields must be bound here before any fragment callback reaches
        // callDoneClick, which reads them.
        initializeAllControls();
        setListenerToAllControls();
        setFragment(savedInstanceState);
    }

    private void setFragment(Bundle savedInstanceState) {
        FrameLayout frameLayout = findViewById(R.id.frameLayoutContainer);
        ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
        // Fixes the container's height to the shared bottom view height, whatever the layout file
        // declares.
        layoutParams.height = CommonUtils.cuBottomViewHeight;
        frameLayout.setLayoutParams(layoutParams);

        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            myGetFragmentString = CommonUtils.readFileFromAssets("DoneFragmentJson.json",this);
            ButtonsFragment buttonsFragment = new ButtonsFragment();
            Bundle args = new Bundle();
            args.putString("fragmentString", myGetFragmentString);
            buttonsFragment.setArguments(args);
            getFragmentManager().beginTransaction()
                    .add(R.id.frameLayoutContainer, buttonsFragment)
                    .commit();
        }
    }

    private void setListenerToAllControls() {
        View view = findViewById(R.id.imageViewProfileBack);
        view.setOnClickListener(this);
        view = findViewById(R.id.imageViewProfileSupport);
        view.setOnClickListener(this);
    }

    private void initializeAllControls() {
        myEditTextProfileName = findViewById(R.id.editTextProfileName);
        myEditTextProfileEmail = findViewById(R.id.editTextProfileEmail);
        myEditTextProfileMobile = findViewById(R.id.editTextProfileMobile);
        myEditTextProfileCity = findViewById(R.id.editTextProfileCity);
        myEditTextProfileCountry = findViewById(R.id.editTextProfileCountry);
        SettingPreferenceInfo settingPreferenceInfo = CommonUtils.getPropertiesSettingPreference(this);
        // A null result means nothing is stored yet, so the fields keep their layout defaults.
        if(settingPreferenceInfo!=null) {
            myEditTextProfileName.setText(settingPreferenceInfo.getmProfileName());
            myEditTextProfileEmail.setText(settingPreferenceInfo.getmProfileEMail());
            myEditTextProfileMobile.setText(settingPreferenceInfo.getmProfileMobile());
            myEditTextProfileCity.setText(settingPreferenceInfo.getmProfileCity());
            myEditTextProfileCountry.setText(settingPreferenceInfo.getmProfileCountry());
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.imageViewProfileBack)
            onBackPressed();
        else if(v.getId() == R.id.imageViewProfileSupport) {
            CommonUtils.goToHome(this);
        }
    }


    /**
     * Only the third button has an action; buttons one, two, four and five are ignored by this
     * screen.
     */
    @Override
    public void FragmentButtonClickOneComplete(String data1, String data2, View v) {

    }

    @Override
    public void FragmentButtonClickTwoComplete(String data1, String data2, View v) {

    }

    @Override
    public void FragmentButtonClickThreeComplete(String data1, String data2, View v) {
        callDoneClick();
    }

    private void callDoneClick() {

        // Reads the current text of all five fields. Empty fields are saved as empty strings
        // rather than skipped, so clearing a field erases its stored value.
        String proName = myEditTextProfileName.getText().toString();
        String proEmail = myEditTextProfileEmail.getText().toString();
        String proMobile =  myEditTextProfileMobile.getText().toString();
        String proCity =  myEditTextProfileCity.getText().toString();
        String proCountry = myEditTextProfileCountry.getText().toString();

        CommonUtils.setSettingPreference(this,"pro_name",proName);
        CommonUtils.setSettingPreference(this,"pro_email",proEmail);
        CommonUtils.setSettingPreference(this,"pro_mobile",proMobile);
        CommonUtils.setSettingPreference(this,"pro_city",proCity);
        CommonUtils.setSettingPreference(this,"pro_country",proCountry);

        // The intent carries no extras, so the caller learns of the save only from RESULT_OK and
        // must reread the preferences itself.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();


    }

    @Override
    public void FragmentButtonClickFourComplete(String data1, String data2, View v) {

    }

    @Override
    public void FragmentButtonClickFiveComplete(String data1, String data2, View v) {

    }
}
