/*
 * Loads the page named by the support_catalog_webview_url string into a WebView with JavaScript
 * enabled, with a back button that finishes the activity. A chrome client drives a progress bar
 * and the window title while the page loads.
 */
package com.cx.albumxpressprolib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

public class SampleWebViewActivity extends Activity {
    private Button myButtonBackSampleWebview;
    private WebView mywebview;
    private ProgressBar myProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample_webview);
        mywebview = (WebView)findViewById(R.id.webviewSampleDisplay);
        myButtonBackSampleWebview = (Button)findViewById(R.id.buttonBackSampleWebview);
        myProgressBar = (ProgressBar)findViewById(R.id.progressBar);
        myButtonBackSampleWebview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mywebview.getSettings().setJavaScriptEnabled(true);
        // Setting any WebViewClient keeps link navigation inside this WebView instead of handing
        // URLs to another app; the override only logs each page start.
        mywebview.setWebViewClient(new WebViewClient()
                                   {
                                       @Override
                                       public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                           Log.d("ASTODO", "onPageStarted: "+url);
                                       }
                                   }
        );

        // Each progress update sets the bar and the title "Loading...". At 100 the bar is hidden
        // and the title returns to the app name; any lower value shows the bar again, as when a
        // new page starts.
        mywebview.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                myProgressBar.setProgress(newProgress);
                setTitle("Loading...");
                if(newProgress==100){
                    myProgressBar.setVisibility(View.GONE);
                    setTitle(R.string.app_name);
                }else{
                    myProgressBar.setVisibility(View.VISIBLE);
                }
            }

        });

        mywebview.loadUrl(getResources().getString(R.string.support_catalog_webview_url));

    }
}
