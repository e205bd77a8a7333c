/*
 * Shows one photographer's profile, read from a JSON file stored under the SD card base path, and
 * lets the user call, email, message, open a map, save contacts, or pick a sample album. onCreate
 * reads the photographer id, album id and an optional complete JSON string from the intent extras,
 * binds the views, and calls displayDetails. If no local profile parses,
 * LongRunningPhotographerService is started, and its completion callback either redraws the screen
 * or reports an error. The phone and contact actions share myPhotographerPhone and
 * myPhotographerName with the permission flow, which retries the action in
 * onRequestPermissionsResult. The back button and a sample album choice both finish through
 * setResult with the same three extras.
 */
package com.cx.albumxpressprolib;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Contacts;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the service handler interface so that the refresh started by refreshCall reports back
 * through LongRunningPhotographerServiceComplete on this activity.
 */
public class PhotographerDetailsActivity extends AppCompatActivity implements LongRunningPhotographerService.LongRunningPhotographerServiceHandler {


    //Class Variables
    private String myPhotographerId;
    /**
     * Name, phone and email start as empty strings. Until details load, the click handlers'
     * isEmpty checks return early. displayDetails or readCompanyForDisplayValue overwrite them
     * with values from the JSON.
     */
    private String myPhotographerName = "";
    /**
     * May hold several numbers joined by commas or slashes, for example "111,222/333". The call
     * and contact handlers split it apart. The phone selection dialog replaces it with the one
     * chosen number.
     */
    private String myPhotographerPhone = "";
    private String myPhotographerEmail = "";
    /**
     * Every error code shown by this activity is this digit followed by three more, so "6" + "001"
     * gives "6001".
     */
    private String mySpErrorPrefix = "6";
    /**
     * Only used to build the album folder path in readCompanyForDisplayValue.
     */
    private String myAlbumId;

    /**
     * Stays null when the extra is absent or fails to parse. readCompanyForDisplayValue checks for
     * null before reading the "Company" object.
     */
    private JSONObject myCompleteV2JsonObject = null;
    /**
     * Null means no readable local profile, and displayDetails then starts a refresh. A later
     * failed parse leaves any earlier value in place, because the assignment is skipped when the
     * constructor throws.
     */
    private JSONObject myPhotographerJsonObject;

    //Class UI Objects
    private ImageView myImageViewPhotographerDetailsPreview,myImageButtonPhotographerDetailsSampleAlbum1,myImageButtonPhotographerDetailsSampleAlbum2,myImageButtonPhotographerDetailsSampleAlbum3
            ,myImageButtonPhotographerDetailsSampleAlbum4 ,myImageButtonPhotographerDetailsSampleAlbum5;
    /**
     * Text views filled from the profile or company JSON. The address view's text is also what the
     * map button searches for.
     */
    private TextView myTextViewPhotographerDetailsName,myTextViewPhotographerDetailsProfileNote,myTextViewPhotographerDetailsPhone,myTextViewPhotographerDetailsEmail
            ,myTextViewPhotographerDetailsAddress ,myTextViewPhotographerDetailsSampleAlbum ,myTextViewPhotographerDetailsCompanyName,myTextViewPhotographerDetailsWebsite;
    /**
     * The row holding up to five sample album previews. It is sized in onCreate and hidden when
     * there are no sample albums to show.
     */
    private LinearLayout myLinearLayoutPhotographerDetailsSampleAlbum;
    private RelativeLayout myRelativeLayoutPhotographerDetailsWebsite;
    private View myViewWebsiteSeparator;

    /**
     * Set to true only after a successful service refresh. It is returned to the caller as the
     * photographerUpdated extra by both backClick and callSample.
     */
    private boolean isPhotographerUpdated = false;

    //Class Functions

    /**
     * setting layout view,customizing the layout
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photographer_details);

        // Extras can be absent, in which case the ids stay null and displayDetails looks for a
        // file path containing "null".
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            myPhotographerId = extras.getString("photographerId");

            String theCompleteJsonString = extras.getString("completeV2JsonString");
            myAlbumId = extras.getString("AlbumId");

            // A missing or malformed complete JSON string is logged, and myCompleteV2JsonObject
            // stays null.
            try {
                myCompleteV2JsonObject = new JSONObject(theCompleteJsonString);
            } catch (Exception theExp) {
                theExp.printStackTrace();
            }

        }

        Window window = getWindow();
        // setStatusBarColor exists only from Lollipop onward, so older devices keep the default
        // status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.activity_text_color));
        }

        CommonUtils.closeOnCrashApp(PhotographerDetailsActivity.this);

        myImageViewPhotographerDetailsPreview = (ImageView) findViewById(R.id.imageViewPhotographerDetailsPreview);
        myTextViewPhotographerDetailsName = (TextView) findViewById(R.id.textViewPhotographerDetailsName);
        myTextViewPhotographerDetailsProfileNote = (TextView) findViewById(R.id.textViewPhotographerDetailsProfileNote);
        myTextViewPhotographerDetailsPhone = (TextView) findViewById(R.id.textViewPhotographerDetailsPhone);
        myTextViewPhotographerDetailsEmail = (TextView) findViewById(R.id.textViewPhotographerDetailsEmail);
        myTextViewPhotographerDetailsAddress = (TextView) findViewById(R.id.textViewPhotographerDetailsAddress);
        myTextViewPhotographerDetailsCompanyName = (TextView) findViewById(R.id.textViewPhotographerDetailsCompanyName);
        myTextViewPhotographerDetailsWebsite = (TextView) findViewById(R.id.textViewPhotographerDetailsWebsite);
        myImageButtonPhotographerDetailsSampleAlbum1 = (ImageView) findViewById(R.id.imageButtonPhotographerDetailsSampleAlbum1);
        myImageButtonPhotographerDetailsSampleAlbum2 = (ImageView) findViewById(R.id.imageButtonPhotographerDetailsSampleAlbum2);
        myImageButtonPhotographerDetailsSampleAlbum3 = (ImageView) findViewById(R.id.imageButtonPhotographerDetailsSampleAlbum3);
        myImageButtonPhotographerDetailsSampleAlbum4 = (ImageView) findViewById(R.id.imageButtonPhotographerDetailsSampleAlbum4);
        myImageButtonPhotographerDetailsSampleAlbum5 = (ImageView) findViewById(R.id.imageButtonPhotographerDetailsSampleAlbum5);

        myLinearLayoutPhotographerDetailsSampleAlbum = (LinearLayout) findViewById(R.id.linearLayoutPhotographerDetailsSampleAlbum);
        myTextViewPhotographerDetailsSampleAlbum = (TextView) findViewById(R.id.textViewPhotographerDetailsSampleAlbum);
        myRelativeLayoutPhotographerDetailsWebsite = (RelativeLayout) findViewById(R.id.relativeLayoutPhotographerDetailsWebsite);
        myViewWebsiteSeparator = findViewById(R.id.viewWebsiteSeparator);

        // The sample album row is 125% of the shared bottom view height, using integer arithmetic.
        // For example, 161 * 125 = 20125, and 20125 / 100 = 201 pixels.
        ViewGroup.LayoutParams lpp = myLinearLayoutPhotographerDetailsSampleAlbum.getLayoutParams();
        lpp.height = ((CommonUtils.cuBottomViewHeight * 125) / 100);
        myLinearLayoutPhotographerDetailsSampleAlbum.setLayoutParams(lpp);

        // This must run after every findViewById above, because it writes into those views and
        // attaches listeners to the sample album images.
        displayDetails();

        // The call button does nothing when there is no phone. With several numbers it offers a
        // choice. With one it dials directly, or starts the phone permission flow if permissions
        // are missing.
        View theImageButtonPhotographerDetailsCall = findViewById(R.id.imageButtonPhotographerDetailsCall);
        theImageButtonPhotographerDetailsCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(myPhotographerPhone.isEmpty()){
                    return;
                }

                // The character class splits on commas and slashes. For example, "111,,222/333"
                // gives "111", "", "222", "333", and the loop below drops the empty piece. Pieces
                // keep their inner spaces, because only the whole string is trimmed.
                String[] dialingPhoneList = myPhotographerPhone.trim().split("[,/\\/]");
                if(dialingPhoneList.length > 1){

                    ArrayList<String> phoneList = new ArrayList<>();

                    for (String dialingPhone : dialingPhoneList) {
                        if(!dialingPhone.isEmpty()) {
                            phoneList.add(dialingPhone);
                        }
                    }
                    callPhoneSelectionDialog(PhotographerDetailsActivity.this,phoneList);

                }else{
                    // When splitting yields a single piece, the whole stored string is dialed as
                    // it is, not the split piece.
                    Boolean isDialed = callOnNumber(myPhotographerPhone);
                    if(!isDialed) {
                        askMarshmallowPermissions(CommonUtils.PhoneCall);
                    }
                }



            }
        });

        // Email does nothing when no address was loaded. Otherwise it hands the address to
        // CommonUtils.sendEmail.
        View theImageButtonPhotographerDetailsEmail = findViewById(R.id.imageButtonPhotographerDetailsEmail);
        theImageButtonPhotographerDetailsEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(myPhotographerEmail.isEmpty()){
                    return;
                }
                CommonUtils.sendEmail(PhotographerDetailsActivity.this,myPhotographerEmail);
            }
        });

        // Sends a fixed plain-text message through one specific messaging package. startActivity
        // is not wrapped in a try here, unlike the map handler.
        View theImageButtonPhotographerDetailsWhatsApp = findViewById(R.id.imageButtonPhotographerDetailsWhatsApp);
        theImageButtonPhotographerDetailsWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setPackage("com.whatsapp");
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });


        View theImageButtonPhotographerDetailsAddress = findViewById(R.id.imageButtonPhotographerDetailsAddress);
        theImageButtonPhotographerDetailsAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tries the Maps activity by explicit class first. If that is not installed, a
                // plain VIEW intent is tried, and if nothing handles that either, error "6001" is
                // shown. Both search for the shown address.
                Uri theAddressUri = Uri.parse("geo:0,0?q=" + Uri.encode(myTextViewPhotographerDetailsAddress.getText().toString()));
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW, theAddressUri);
                    sendIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException e) {
                    try {
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW, theAddressUri);
                        startActivity(sendIntent);
                    } catch (ActivityNotFoundException exp) {
                        Toast.makeText(PhotographerDetailsActivity.this, mySpErrorPrefix + "001 : Please configure a google map application." , Toast.LENGTH_LONG).show();
                    }
                }

            }
        });

        // Saving contacts uses the same comma and slash split as the call button. Each non-empty
        // piece becomes its own contact under myPhotographerName.
        View theTextViewPhotographerDetailsContact = findViewById(R.id.textViewPhotographerDetailsContact);
        theTextViewPhotographerDetailsContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(myPhotographerPhone.isEmpty()){
                    return;
                }

                String[] dialingPhoneList = myPhotographerPhone.trim().split("[,/\\/]");
                for (String dialingPhone : dialingPhoneList) {
                    if(!dialingPhone.isEmpty()) {

                        // Adds one contact for each number. When permission is missing, the
                        // permission flow starts once, and its result adds every number.
                        Boolean isAdded = addContact(myPhotographerName,dialingPhone);
                        if(!isAdded) {
                            askMarshmallowPermissions(CommonUtils.AddContact);
                            break;
                        }
                    }
                }

            }
        });

        // The on-screen back button and the system back key share backClick, so both return the
        // same result extras.
        View theButtonPhotographerDetailsBack = findViewById(R.id.buttonPhotographerDetailsBack);
        theButtonPhotographerDetailsBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backClick();
            }
        });

    }

    /**
     * Shows a title-less dialog listing the split numbers. Tapping a number dials it and then
     * closes the dialog.
     */
    private void callPhoneSelectionDialog(Context context, ArrayList<String> phoneList){
        final Dialog theDialogPhoneNumberSelection = new Dialog(context);
        theDialogPhoneNumberSelection.requestWindowFeature(Window.FEATURE_NO_TITLE);
        theDialogPhoneNumberSelection.setContentView(R.layout.dialog_phone_number_selection);

        ListView theListViewPhoneSelection = (ListView) theDialogPhoneNumberSelection.findViewById(R.id.listViewPhoneSelection);

        final ArrayAdapter<String> listAdapterPhoneSelection = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, phoneList);
        listAdapterPhoneSelection
                .setDropDownViewResource(android.R.layout.simple_list_item_1);
        theListViewPhoneSelection.setAdapter(listAdapterPhoneSelection);

        theListViewPhoneSelection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                // The chosen number replaces the stored phone string on purpose: if permission is
                // missing, the REQUEST_CODE_ASK_PHONE_CALL_PERMISSIONS result handler dials
                // myPhotographerPhone again, so it must already hold this single number and not the
                // original list.
                myPhotographerPhone = listAdapterPhoneSelection.getItem(position);
                Boolean isDialed = callOnNumber(myPhotographerPhone);
                if(!isDialed) {
                    askMarshmallowPermissions(CommonUtils.PhoneCall);
                }

                // The dialog is cancelled even when dialing was refused for lack of permission.
                // The permission prompt then takes over.
                theDialogPhoneNumberSelection.cancel();
            }
        });

        theDialogPhoneNumberSelection.show();
    }

    /**
     * Returns true only after starting a direct ACTION_CALL, which requires both CALL_PHONE and
     * READ_PHONE_STATE. If either is missing, it starts nothing and returns false, and the caller
     * asks for permissions.
     */
    private Boolean callOnNumber(String phoneNumber){

        if ((ActivityCompat.checkSelfPermission(this,Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {

            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:"+phoneNumber));
            startActivity(callIntent);
            return true;
        }

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the onCreate call each time the activity returns to the foreground.
        CommonUtils.closeOnCrashApp(PhotographerDetailsActivity.this);
    }


    /**
     * Starts the background fetch for the current photographer id with a "Please wait..." message.
     * Its result arrives in LongRunningPhotographerServiceComplete, which calls displayDetails
     * again on success.
     */
    private void refreshCall(){
        LongRunningPhotographerService theLongRunningPhotographerService = new LongRunningPhotographerService(this, "Please wait...", myPhotographerId);
        theLongRunningPhotographerService.execute();
    }

    /**
     * Decides whether a tapped sample album is already fully downloaded. If it is, the album is
     * returned to the caller at once. Otherwise a yes/no dialog asks first. The view's tag holds
     * the album's JSON, set in displayDetails.
     */
    private void sampleAlbumDownloadCall(final Context context, final View view){

        String albumDownload = "";
        String theSampleAlbumJsonString = view.getTag().toString();

        try {
            JSONObject theSampleAlbumJsonObject = new JSONObject(theSampleAlbumJsonString);
            String theShareCode = CommonUtils.getStringFromJson(theSampleAlbumJsonObject, "AccessCode" , "");
            // The local marker file is named after the access code. For example, the code "AB12"
            // gives <base>/SampleAlbum/AB12/AB12.complete.
            String theCompleteFilePath = CommonUtils.SDCardBasePath + "/SampleAlbum/" + theShareCode + "/" + theShareCode + ".complete" ;

            String theCompleteFileJsonString;
            if (theCompleteFilePath.endsWith(".xcomplete")) {
                theCompleteFileJsonString = CommonUtils.getDecryptData(theCompleteFilePath);
            } else {
                theCompleteFileJsonString = CommonUtils.readFile(theCompleteFilePath);
            }

            // A missing or unreadable complete file makes this parse throw. The catch leaves
            // albumDownload as "", so the download dialog is shown.
            JSONObject theCompleteJsonObject = new JSONObject(theCompleteFileJsonString);
            albumDownload = CommonUtils.getStringFromJson(theCompleteJsonObject, "CompleteDownload" , "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the exact string "1" counts as fully downloaded. Any other value, including an
        // empty one, goes to the dialog.
        if(albumDownload.equals("1")) {
            callSample(view);
        } else {
            final Dialog theDialogSampleAlbumDownload = new Dialog(context);
            theDialogSampleAlbumDownload.requestWindowFeature(Window.FEATURE_NO_TITLE);
            theDialogSampleAlbumDownload.setContentView(R.layout.dilaog_sample_album_download);

            Button theButtonDialogSampleAlbumYes = (Button) theDialogSampleAlbumDownload.findViewById(R.id.buttonDialogSampleAlbumYes);
            Button theButtonDialogSampleAlbumNo = (Button) theDialogSampleAlbumDownload.findViewById(R.id.buttonDialogSampleAlbumNo);

            // Yes hands the album to the caller the same way as the downloaded case. callSample
            // finishes the activity, which closes this dialog with it.
            theButtonDialogSampleAlbumYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callSample(view);
                }
            });

            theButtonDialogSampleAlbumNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    theDialogSampleAlbumDownload.cancel();
                }
            });

            theDialogSampleAlbumDownload.show();
        }
    }

    /**
     * Returns the tapped album's JSON with downloadSampleAlbum set to true, plus the update flag,
     * and finishes the activity. The caller decides what to do with the album.
     */
    private void callSample(View view){
        String theSampleAlbumJsonString = view.getTag().toString();

        Intent returnIntent = new Intent();
        returnIntent.putExtra("sampleAlbumJsonString",theSampleAlbumJsonString);
        returnIntent.putExtra("downloadSampleAlbum",true);
        returnIntent.putExtra("photographerUpdated",isPhotographerUpdated);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Returns with an empty album string and downloadSampleAlbum set to false. The caller can tell
     * a plain exit from an album request, yet still learns whether a refresh updated the
     * photographer.
     */
    private void backClick(){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("photographerUpdated",isPhotographerUpdated);

        returnIntent.putExtra("sampleAlbumJsonString","");
        returnIntent.putExtra("downloadSampleAlbum",false);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        backClick();
    }

    /**
     * Reads <base>/Photographer/<id>/<id>.json and fills every text view, the preview image and
     * the sample album row. If no profile object exists, it only starts a refresh and leaves the
     * views as they are.
     */
    private void displayDetails(){

        String theReadFileData = CommonUtils.readFile(CommonUtils.SDCardBasePath + "/Photographer/" + myPhotographerId + "/" + myPhotographerId + ".json");
        try {
            myPhotographerJsonObject = new JSONObject(theReadFileData);
        } catch (Exception theExp) {
            theExp.printStackTrace();
        }

        String thePhotographerPreviewImage = "";
        String thePhotographerPreviewImageSource = "";
        if(myPhotographerJsonObject == null){
            refreshCall();
        } else {

            try {
                thePhotographerPreviewImage = CommonUtils.getStringFromJson(myPhotographerJsonObject, "PhotoPreview", "");
                // Only the file name of PhotoPreview is used. The image is looked up in the
                // photographer's local folder, so "a/b/p1.jpg" becomes
                // <base>/Photographer/<id>/p1.jpg.
                File thePhotographerPreviewImageFile = new File(thePhotographerPreviewImage);
                String thePhotoFileName = thePhotographerPreviewImageFile.getName();
                thePhotographerPreviewImageSource = CommonUtils.SDCardBasePath + "/Photographer/" + myPhotographerId + "/" + thePhotoFileName;

                CommonUtils.loadImageWithGlide(this, myImageViewPhotographerDetailsPreview, thePhotographerPreviewImageSource);

                // Name, phone and email are stored in fields rather than locals, because the call,
                // email and contact handlers read them later.
                myPhotographerName = CommonUtils.getStringFromJson(myPhotographerJsonObject, "Name", "");
                String myPhotographerCompanyName = CommonUtils.getStringFromJson(myPhotographerJsonObject, "CompanyName", "");
                String myPhotographerProfileNote = CommonUtils.getStringFromJson(myPhotographerJsonObject, "ProfileNote", "");
                myPhotographerPhone = CommonUtils.getStringFromJson(myPhotographerJsonObject, "Mobile", "");
                myPhotographerEmail = CommonUtils.getStringFromJson(myPhotographerJsonObject, "Email", "");
                String myPhotographerAddress = CommonUtils.getStringFromJson(myPhotographerJsonObject, "Address", "");
                String myPhotographerCity = CommonUtils.getStringFromJson(myPhotographerJsonObject, "City", "");
                String myPhotographerState = CommonUtils.getStringFromJson(myPhotographerJsonObject, "State", "");
                String myPhotographerCountry = CommonUtils.getStringFromJson(myPhotographerJsonObject, "Country", "");
                String myPhotographerZip = CommonUtils.getStringFromJson(myPhotographerJsonObject, "Zip", "");
                String myPhotographerWebsite = CommonUtils.getStringFromJson(myPhotographerJsonObject, "Website", "");

                // Builds "Address\nCity, State, Country", adding "-Zip" only when a zip exists.
                // Empty parts still keep their separators, so a missing city and state gives
                // "Address\n, , Country".
                String theCompanyAddress = myPhotographerAddress + "\n" + myPhotographerCity + ", " + myPhotographerState + ", " + myPhotographerCountry;
                if (!myPhotographerZip.isEmpty()) {

                    theCompanyAddress = theCompanyAddress + "-" + myPhotographerZip;
                }

                myTextViewPhotographerDetailsName.setText(myPhotographerName);
                myTextViewPhotographerDetailsProfileNote.setText(myPhotographerProfileNote);
                myTextViewPhotographerDetailsPhone.setText(myPhotographerPhone);
                myTextViewPhotographerDetailsEmail.setText(myPhotographerEmail);
                myTextViewPhotographerDetailsAddress.setText(theCompanyAddress);
                myTextViewPhotographerDetailsCompanyName.setText(myPhotographerCompanyName);
                myTextViewPhotographerDetailsWebsite.setText(myPhotographerWebsite);

                if(myPhotographerWebsite.isEmpty()) {
                    myRelativeLayoutPhotographerDetailsWebsite.setVisibility(View.GONE);
                    myViewWebsiteSeparator.setVisibility(View.GONE);
                }

                // getJSONArray throws when "SampleAlbums" is missing. The catch below then leaves
                // the text fields already set and hides the sample album row.
                JSONArray theSampleAlbumsJsonArray = myPhotographerJsonObject.getJSONArray("SampleAlbums");
                int theSampleAlbumsJsonArrayCount = theSampleAlbumsJsonArray.length();

                // An empty array hides the row and its heading, just as a missing array does
                // through the catch below.
                if (theSampleAlbumsJsonArrayCount > 0) {
                    // Albums 0 to 3 fill image views 1 to 4. Every album from index 4 onward is
                    // loaded into view 5, so with seven albums view 5 ends up showing the seventh
                    // album.
                    for (int i = 0; i < theSampleAlbumsJsonArrayCount; i++) {
                        String previewImage = "";
                        if (i == 0) {
                            previewImage = CommonUtils.getStringFromJson(theSampleAlbumsJsonArray.getJSONObject(i), "PreviewImage", "");
                            CommonUtils.loadImageWithGlide(this, myImageButtonPhotographerDetailsSampleAlbum1, previewImage);
                            myImageButtonPhotographerDetailsSampleAlbum1.setVisibility(View.VISIBLE);
                        } else if (i == 1) {
                            previewImage = CommonUtils.getStringFromJson(theSampleAlbumsJsonArray.getJSONObject(i), "PreviewImage", "");
                            CommonUtils.loadImageWithGlide(this, myImageButtonPhotographerDetailsSampleAlbum2, previewImage);
                            myImageButtonPhotographerDetailsSampleAlbum2.setVisibility(View.VISIBLE);
                        } else if (i == 2) {
                            previewImage = CommonUtils.getStringFromJson(theSampleAlbumsJsonArray.getJSONObject(i), "PreviewImage", "");
                            CommonUtils.loadImageWithGlide(this, myImageButtonPhotographerDetailsSampleAlbum3, previewImage);
                            myImageButtonPhotographerDetailsSampleAlbum3.setVisibility(View.VISIBLE);
                        } else if (i == 3) {
                            previewImage = CommonUtils.getStringFromJson(theSampleAlbumsJsonArray.getJSONObject(i), "PreviewImage", "");
                            CommonUtils.loadImageWithGlide(this, myImageButtonPhotographerDetailsSampleAlbum4, previewImage);
                            myImageButtonPhotographerDetailsSampleAlbum4.setVisibility(View.VISIBLE);
                        } else {
                            previewImage = CommonUtils.getStringFromJson(theSampleAlbumsJsonArray.getJSONObject(i), "PreviewImage", "");
                            CommonUtils.loadImageWithGlide(this, myImageButtonPhotographerDetailsSampleAlbum5, previewImage);
                            myImageButtonPhotographerDetailsSampleAlbum5.setVisibility(View.VISIBLE);
                        }
                        // Picks the same view the branch above just loaded. Math.min caps the
                        // index at 4, so album 6 (i = 5) also gets view 5, and its tag and
                        // listener replace the earlier ones.
                        ImageView theSampleAlbumView = new ImageView[]{myImageButtonPhotographerDetailsSampleAlbum1, myImageButtonPhotographerDetailsSampleAlbum2,
                                myImageButtonPhotographerDetailsSampleAlbum3, myImageButtonPhotographerDetailsSampleAlbum4, myImageButtonPhotographerDetailsSampleAlbum5}[Math.min(i, 4)];
                        // The tag stores the album's full JSON text. sampleAlbumDownloadCall and
                        // callSample parse it back when the image is tapped.
                        theSampleAlbumView.setTag(theSampleAlbumsJsonArray.getJSONObject(i).toString());
                        theSampleAlbumView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sampleAlbumDownloadCall(PhotographerDetailsActivity.this, v);
                            }
                        });
                    }
                } else {
                    myLinearLayoutPhotographerDetailsSampleAlbum.setVisibility(View.GONE);
                    myTextViewPhotographerDetailsSampleAlbum.setVisibility(View.GONE);
                }
            } catch (Exception theExp) {
                theExp.printStackTrace();
                myLinearLayoutPhotographerDetailsSampleAlbum.setVisibility(View.GONE);
                myTextViewPhotographerDetailsSampleAlbum.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Fills the screen from the "Company" object in the complete JSON instead of the photographer
     * file. If that object is missing or anything throws, every field is blanked and every
     * optional row hidden.
     */
    private void readCompanyForDisplayValue(){
        Boolean displayed = false;
        // The company photo is cached in the album folder named by myAlbumId, as
        // CompanyPhoto.dgpng.
        String theAlbumPath = CommonUtils.SDCardBasePath + "/Album/" + myAlbumId;

        if (myCompleteV2JsonObject != null) {
            try {

                // Throws when "Company" is absent. Control then skips to the catch, displayed
                // stays false, and the blank-out branch runs.
                JSONObject myCompleteJsonCompanyObject = myCompleteV2JsonObject.getJSONObject("Company");

                String myCompanyPhotoURL = CommonUtils.getStringFromJson(myCompleteJsonCompanyObject, "PhotoURL" , "");
                String theCompanyPhotoPath = theAlbumPath + "/" + "CompanyPhoto.dgpng";
                File theCompanyPhotoPathFile = new File(theCompanyPhotoPath);

                // Without a cached file, a download into the album folder is started, and the
                // preview shows the remote URL for now. An empty URL clears the image instead.
                // Later visits load the cached file.
                if (!theCompanyPhotoPathFile.exists()) {
                    CommonUtils.downloadFile(this, myCompanyPhotoURL, theAlbumPath + "/" + "CompanyPhoto.dgpng");
                    if (!myCompanyPhotoURL.isEmpty()) {
                        CommonUtils.loadImageWithGlide(this, myImageViewPhotographerDetailsPreview, myCompanyPhotoURL );
                    } else {
                        myImageViewPhotographerDetailsPreview.setImageBitmap(null);
                    }
                } else {
                    CommonUtils.loadImageWithGlide(this, myImageViewPhotographerDetailsPreview, theCompanyPhotoPath );
                }

                // The company name goes into myPhotographerName, so saved contacts take the
                // company's name. The company name view is cleared below, so the name is not shown
                // twice.
                myPhotographerName = CommonUtils.getStringFromJson(myCompleteJsonCompanyObject, "CompanyName" , "");
                String myPhotographerProfileNote = CommonUtils.getStringFromJson(myCompleteJsonCompanyObject, "ProfileNote" , "");
                myPhotographerPhone = CommonUtils.getStringFromJson(myCompleteJsonCompanyObject, "Mobile" , "");
                myPhotographerEmail = CommonUtils.getStringFromJson(myCompleteJsonCompanyObject, "Email" , "");
                String myPhotographerAddress = CommonUtils.getStringFromJson(myCompleteJsonCompanyObject, "Address" , "");
                String myPhotographerCity = CommonUtils.getStringFromJson(myCompleteJsonCompanyObject, "City" , "");
                String myPhotographerState = CommonUtils.getStringFromJson(myCompleteJsonCompanyObject, "State" , "");
                String myPhotographerCountry = CommonUtils.getStringFromJson(myCompleteJsonCompanyObject, "Country" , "");
                String myPhotographerZip = CommonUtils.getStringFromJson(myCompleteJsonCompanyObject, "Zip" , "");
                String myPhotographerWebsite = CommonUtils.getStringFromJson(myCompleteJsonCompanyObject, "Website" , "");

                String theCompanyAddress = myPhotographerAddress + "\n" + myPhotographerCity + ", " + myPhotographerState + ", " + myPhotographerCountry;
                if (!myPhotographerZip.isEmpty()) {
                    theCompanyAddress = theCompanyAddress + "-" + myPhotographerZip;
                }

                myTextViewPhotographerDetailsName.setText(myPhotographerName);
                myTextViewPhotographerDetailsProfileNote.setText(myPhotographerProfileNote);
                myTextViewPhotographerDetailsPhone.setText(myPhotographerPhone);
                myTextViewPhotographerDetailsEmail.setText(myPhotographerEmail);
                myTextViewPhotographerDetailsAddress.setText(theCompanyAddress);
                myTextViewPhotographerDetailsCompanyName.setText("");
                myTextViewPhotographerDetailsWebsite.setText(myPhotographerWebsite);

                if(myPhotographerWebsite.isEmpty()) {
                    myRelativeLayoutPhotographerDetailsWebsite.setVisibility(View.GONE);
                    myViewWebsiteSeparator.setVisibility(View.GONE);
                }

                // The company view never shows sample albums, so the row and its heading are
                // always hidden.
                myLinearLayoutPhotographerDetailsSampleAlbum.setVisibility(View.GONE);
                myTextViewPhotographerDetailsSampleAlbum.setVisibility(View.GONE);

                displayed = true;
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }

        if (!displayed) {
            myImageViewPhotographerDetailsPreview.setImageBitmap(null);
            myTextViewPhotographerDetailsName.setText("");
            myTextViewPhotographerDetailsProfileNote.setText("");
            myTextViewPhotographerDetailsPhone.setText("");
            myTextViewPhotographerDetailsEmail.setText("");
            myTextViewPhotographerDetailsAddress.setText("");
            myTextViewPhotographerDetailsCompanyName.setText("");
            myTextViewPhotographerDetailsWebsite.setText("");
            myRelativeLayoutPhotographerDetailsWebsite.setVisibility(View.GONE);
            myViewWebsiteSeparator.setVisibility(View.GONE);
            myLinearLayoutPhotographerDetailsSampleAlbum.setVisibility(View.GONE);
            myTextViewPhotographerDetailsSampleAlbum.setVisibility(View.GONE);
        }
    }

    /**
     * Saves one contact through the legacy Contacts.People provider. The first insert creates the
     * person with the name as custom label; the second adds a mobile phone row under the returned
     * person URI. It returns false without writing when either contact permission is missing.
     */
    private Boolean addContact(String name, String phone) {

        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED)) {

            ContentValues contactValues = new ContentValues();
            contactValues.put(Contacts.People.NUMBER, phone);
            contactValues.put(Contacts.People.TYPE,
                    Contacts.People.TYPE_CUSTOM);
            contactValues.put(Contacts.People.LABEL, name);
            contactValues.put(Contacts.People.NAME, name);

            Uri rawContactUri = getContentResolver().insert(
                    Contacts.People.CONTENT_URI, contactValues);

            Uri phoneUri = Uri.withAppendedPath(rawContactUri,
                    Contacts.People.Phones.CONTENT_DIRECTORY);

            // The same ContentValues object is reused, so it is cleared first. This keeps the
            // person columns out of the phone row.
            contactValues.clear();
            contactValues.put(Contacts.People.Phones.TYPE,
                    Contacts.People.TYPE_MOBILE);
            contactValues.put(Contacts.People.NUMBER, phone);

            getContentResolver().insert(phoneUri, contactValues);
            // A toast is shown for each saved number, so a phone string with three numbers shows
            // three toasts.
            Toast.makeText(PhotographerDetailsActivity.this, "Contact Added :" + name, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * Requests the permission pair for a call or for saving contacts. Nothing happens when both
     * are already granted. Otherwise the user sees either an explanation dialog first or the
     * system prompt directly.
     */
    private void askMarshmallowPermissions(String forWhat){
        List<String> permissionsList = new ArrayList<String>();
        List<String> permissionsNeeded = new ArrayList<String>();

        // Any value of forWhat other than CommonUtils.PhoneCall is treated as a contacts request.
        int requestCode = 0;
        if(forWhat.equalsIgnoreCase(CommonUtils.PhoneCall)){
            requestCode = CommonUtils.REQUEST_CODE_ASK_PHONE_CALL_PERMISSIONS;
            if (addPermission(permissionsList, android.Manifest.permission.READ_PHONE_STATE))
                permissionsNeeded.add("Get Phone Status");
            if (addPermission(permissionsList, Manifest.permission.CALL_PHONE))
                permissionsNeeded.add("Manage phone calls");
        } else {
            requestCode = CommonUtils.REQUEST_CODE_ASK_ADD_CONTACT_PERMISSIONS;
            if (addPermission(permissionsList, android.Manifest.permission.READ_CONTACTS))
                permissionsNeeded.add("Read Contacts");
            if (addPermission(permissionsList, Manifest.permission.WRITE_CONTACTS))
                permissionsNeeded.add("Write Contacts");
        }

        // An empty list means every needed permission is already granted, so the method returns
        // without prompting.
        if (permissionsList.size() > 0) {
            // permissionsNeeded holds labels for permissions that are missing and whose rationale
            // flag is false. For example, if READ_PHONE_STATE qualifies and CALL_PHONE does not,
            // the message reads "You need to grant access to Get Phone Status", and OK still
            // requests both missing permissions.
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                String message = "You need to grant access to " + permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);
                // The anonymous listener can only capture effectively final locals, so the request
                // code is copied first.
                final int finalRequestCode =  requestCode;
                showMessageOKCancel(message, forWhat,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(PhotographerDetailsActivity.this, permissionsList.toArray(new String[permissionsList.size()]),finalRequestCode);
                            }
                        });
                return;
            }
            // Reached when the missing permissions all have a rationale to show. The system dialog
            // is requested directly, without the explanation step.
            ActivityCompat.requestPermissions(PhotographerDetailsActivity.this, permissionsList.toArray(new String[permissionsList.size()]),requestCode);
        }
    }

    /**
     * Adds the permission to the list when it is not granted. Returns true only when it is missing
     * and the platform does not suggest showing a rationale, which drives the explanation dialog
     * in askMarshmallowPermissions.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            return !ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }
        return false;
    }

    /**
     * Shows the explanation dialog. OK runs the caller's request listener. Cancel hands a message
     * naming the blocked action to CommonUtils.showAlertDialogWithFinishActivity.
     */
    private void showMessageOKCancel(String message, String forWhat,DialogInterface.OnClickListener okListener) {
        String whatText = "";
        if(forWhat.equalsIgnoreCase(CommonUtils.PhoneCall)) {
            whatText = "call photographer from app";
        } else {
            whatText = "Add contact from app";
        }
        final String whatTextF = whatText;
        // setCancelable(false) means the dialog cannot be dismissed by tapping outside it or
        // pressing back; it is closed through OK or Cancel.
        new AlertDialog.Builder(PhotographerDetailsActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonUtils.showAlertDialogWithFinishActivity(PhotographerDetailsActivity.this, "Please grant all required permissions to " + whatTextF, CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT,null);
                    }
                })
                .create()
                .show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        // The grant results are not consulted; the retry calls callOnNumber, which checks both
        // permissions again and shows the finishing alert if either is still missing.
        if (requestCode == CommonUtils.REQUEST_CODE_ASK_PHONE_CALL_PERMISSIONS) {
            // Initial
            Map<String, Integer> perms = new HashMap<String, Integer>();
            // Fill with results
            perms.put(android.Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);
            perms.put(android.Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);

            for (int i = 0; i < permissions.length; i++)
                perms.put(permissions[i], grantResults[i]);

            Boolean isDialed = callOnNumber(myPhotographerPhone);
            if(!isDialed) {
                CommonUtils.showAlertDialogWithFinishActivity(PhotographerDetailsActivity.this, "Please grant all required permissions to call photographer from app.", CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT,null);
            }
        } else if (requestCode == CommonUtils.REQUEST_CODE_ASK_ADD_CONTACT_PERMISSIONS) {
            // Initial
            Map<String, Integer> perms = new HashMap<String, Integer>();
            // Fill with results
            perms.put(android.Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
            perms.put(android.Manifest.permission.WRITE_CONTACTS, PackageManager.PERMISSION_GRANTED);

            for (int i = 0; i < permissions.length; i++)
                perms.put(permissions[i], grantResults[i]);

            // The contact retry repeats the split from the contact click handler and tries every
            // non-empty number. It does not stop at the first failure, so each failed number shows
            // its own alert.
            String[] dialingPhoneList = myPhotographerPhone.trim().split("[,/\\/]");
            for (String dialingPhone : dialingPhoneList) {
                if(!dialingPhone.isEmpty()) {
                   Boolean isAdded =  addContact(myPhotographerName,dialingPhone);
                    if(!isAdded) {
                        CommonUtils.showAlertDialogWithFinishActivity(PhotographerDetailsActivity.this, "Please grant all required permissions to Add contact from app.", CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT,null);
                    }
                }
            }
        } else {
            // Other request codes go to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Called when the background refresh ends. On success the screen is rebuilt from the newly
     * written file. On failure the local file is tried once more, to choose between a generic load
     * error and the service's own message.
     */
    @Override
    public void LongRunningPhotographerServiceComplete(boolean isSuccess, boolean serviceException,
                                                       String messageText, String detailsCode,
                                                       String photographerId) {

        if (isSuccess) {
            isPhotographerUpdated = true;
            // Uses the id returned by the service, so displayDetails and later refreshes read that
            // photographer's folder.
            myPhotographerId = photographerId;
            displayDetails();
        } else {
            // Re-reads the local profile so that a file written by an earlier run can still decide
            // which alert to show.
            String theReadFileData = CommonUtils.readFile(CommonUtils.SDCardBasePath + "/Photographer/" + myPhotographerId + "/" + myPhotographerId + ".json");

            try {
                myPhotographerJsonObject = new JSONObject(theReadFileData);
            } catch (Exception theExp) {
                theExp.printStackTrace();
            }

            // With no usable profile, the "6002" load error is shown. Otherwise the service's
            // messageText is passed on with isSuccess, which is false here.
            if(myPhotographerJsonObject == null) {
                CommonUtils.showAlertDialogWithFinishActivity(this, mySpErrorPrefix + "002 - Error : Due to unexpected reason, unable to load app files, Please try again.", CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT,null);
            } else {
                CommonUtils.showAlertDialogWithFinishActivity(this, messageText, CommonUtils.AlertTitle, isSuccess, CommonUtils.NO_RESULT,null);
            }
        }
    }
}
