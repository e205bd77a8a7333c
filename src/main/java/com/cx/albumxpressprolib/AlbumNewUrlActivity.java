/*
 * Shows an album's online catalog page in a WebView and lets the user ask for the full album.
 * onCreate reads the URL, album name, orientation and album ID from the launching Intent, builds
 * the final URL, wires the back button and download icon, configures the WebView and loads the
 * page. Link clicks stay inside the WebView, except for a login page, which closes the screen.
 * Confirming the download dialog hands the album ID back to the caller as an activity result,
 * while back simply finishes.
 */
package com.cx.albumxpressprolib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

public class AlbumNewUrlActivity extends AppCompatActivity {


    private Button myButtonCatalogUrlBack;
    private TextView myTextViewCatalogUrlHeader;
    private WebView myWebviewCatalogUrl;
    private ImageView myImageViewFullDownload;
    /**
     * These empty defaults stand when the launching Intent carries no extras, so the album ID
     * appended below then adds nothing.
     */
    private String myCatalogUrl = "";
    private String myAlbumName = "";
    private String myOrientationType = "";
    private String myAlbumID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog_url);

        CommonUtils.setCommonVariables(this);
        CommonUtils.closeOnCrashApp(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            myCatalogUrl = extras.getString("album_url_value");
            myAlbumName = extras.getString("album_name");
            myOrientationType = extras.getString("orientation_type");
            myAlbumID = extras.getString("AlbumId");
        }
        // The album ID is joined straight onto the end of the URL. For example, a URL ending in
        // Id= with ID 42 becomes ...Id=42, and the next line turns it into ...Id=42&Source=App.
        myCatalogUrl +=myAlbumID;
        // The contains check keeps the Source marker from being added twice when the URL extra
        // already holds it.
        if (!myCatalogUrl.contains("&Source=App")) myCatalogUrl += "&Source=App";

        Window window = getWindow();
        // Window.setStatusBarColor exists only from API 21, so older devices keep the default
        // status bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(this.getResources().getColor(R.color.activity_theme_color));
        }
        // Controls must be looked up before the listeners below are attached, because the fields
        // stay null until then.
        initializeAllControls();

        myButtonCatalogUrlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backClicked();
            }
        });

        myImageViewFullDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                askDownloadDialog();

            }
        });


        myTextViewCatalogUrlHeader.setText(myAlbumName);
        // Cache, history and form data are wiped so nothing from an earlier visit shows; with
        // LOAD_NO_CACHE below, each load goes to the network.
        myWebviewCatalogUrl.clearCache(true);
        myWebviewCatalogUrl.clearHistory();
        myWebviewCatalogUrl.clearFormData();
        myWebviewCatalogUrl.setBackgroundColor(getResources().getColor(R.color.activity_text_color));
        WebSettings webSettings = myWebviewCatalogUrl.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        // setMediaPlaybackRequiresUserGesture was added in API 17, hence the guard; false lets
        // page media start without a tap.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Landscape is the default: only an orientation extra equal to portrait, ignoring case,
        // switches to portrait, while null or any other value keeps landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if(myOrientationType!=null){
            if(myOrientationType.equalsIgnoreCase("portrait")){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }else{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }


        myWebviewCatalogUrl.loadUrl(myCatalogUrl);



        myWebviewCatalogUrl.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL containing the login page name closes this screen instead of showing the
                // login form. Every other URL loads in this same WebView, and returning true tells
                // the WebView the app handled the navigation.
                String loginPageName = "AlbumLogin.aspx";
                if (url.contains(loginPageName)) {
                    backClicked();
                } else {
                    myWebviewCatalogUrl.loadUrl(url);
                }
                return true;
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                super.onReceivedClientCertRequest(view, request);
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Each error report is shown as a long toast with the error object's text.
                Toast.makeText(AlbumNewUrlActivity.this, "onReceivedError!! "+error.toString(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });

    }


    /**
     * Shows a titleless yes/no dialog. Yes returns RESULT_OK with the album ID under AlbumIdFull
     * to the starting activity and finishes; no only closes the dialog.
     */
    private void askDownloadDialog() {
        final Dialog selectDialog = new Dialog(this);
        selectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        selectDialog.setContentView(R.layout.dialog_simple);
        // Because the dialog is not cancelable, back or a touch outside cannot dismiss it; only
        // the two buttons close it.
        selectDialog.setCancelable(false);
        TextView textViewDialogMessage = selectDialog.findViewById(R.id.textViewDialog);
        Button buttonDialogPositive = selectDialog.findViewById(R.id.buttonDialogPositive);
        Button buttonDialogNegative = selectDialog.findViewById(R.id.buttonDialogNegative);
        textViewDialogMessage.setText("Do you want to Download Full Album?");
        buttonDialogPositive.setText(R.string.text_yes);
        buttonDialogNegative.setText(R.string.text_no);
        buttonDialogPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectDialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("AlbumIdFull", myAlbumID);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        buttonDialogNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDialog.dismiss();
            }
        });

        selectDialog.show();
    }


    private void initializeAllControls() {
        myButtonCatalogUrlBack = findViewById(R.id.buttonCatalogUrlBack);
        myTextViewCatalogUrlHeader = findViewById(R.id.textViewCatalogUrlHeader);
        myWebviewCatalogUrl = findViewById(R.id.webviewCatalogUrl);
        myImageViewFullDownload = findViewById(R.id.imageViewFullDownload);

    }


    /**
     * Back goes through backClicked, which finishes without setting a result, so the caller
     * receives the Activity default, RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        backClicked();
    }

    private void backClicked() {
        finish();

    }
}
