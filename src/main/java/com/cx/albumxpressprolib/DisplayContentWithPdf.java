/*
 * Opens the PDF whose path arrives in the "PdfFilePath" intent extra and shows it in a PDFView
 * with vertical swiping and a scroll handle. The activity is its own page-change and load
 * listener. Each page change stores the page and updates the title, and load completion logs the
 * document's bookmark tree. Without a path, it shows an alert instead of loading.
 */
package com.cx.albumxpressprolib;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.util.List;

public class DisplayContentWithPdf extends AppCompatActivity implements OnPageChangeListener, OnLoadCompleteListener{
    private static final String TAG = DisplayContentWithPdf.class.getSimpleName();

    private PDFView myPdfViewDisplayPdf;
    private Button myButtonBackDisplayPdf;

    private String myPdfSourcePath = "";
    private Integer myPageNumber = 0;

    /**
     * Joined with "001" to form the code in the alert text, giving "7001".
     */
    private String mySpErrorPrefix = "7";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_content_with_pdf);
        CommonUtils.setCommonVariables(this);
        CommonUtils.closeOnCrashApp(this);

        Bundle cuBundle = getIntent().getExtras();
        if( cuBundle != null ){
            myPdfSourcePath = cuBundle.getString("PdfFilePath");
        }

        Window window = getWindow();
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // change the status bar color
            window.setStatusBarColor(getResources().getColor(R.color.activity_theme_color));
        }

        myButtonBackDisplayPdf = (Button) findViewById(R.id.buttonBackDisplayPdf);
        myPdfViewDisplayPdf = (PDFView) findViewById(R.id.pdfViewDisplayPdf);

        myButtonBackDisplayPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        displayPdfFile();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void displayPdfFile() {
        // getString returns null when the extra is absent, so a null path and an empty path both
        // lead to the alert.
        if (myPdfSourcePath != null && !myPdfSourcePath.isEmpty()) {
            // defaultPage uses myPageNumber, which is 0 on a fresh start, so the document opens at
            // its first page.
            myPdfViewDisplayPdf.fromFile(new File(myPdfSourcePath))
                    .defaultPage(myPageNumber)
                    .enableSwipe(true)
                    .onPageChange(this)
                    .enableAnnotationRendering(true)
                    .onLoad(this)
                    .swipeHorizontal(false)
                    .scrollHandle(new DefaultScrollHandle(this))
                    .load();
        } else {
            String cuErrorMessage = mySpErrorPrefix + "001 - Error: PDF file not Found.";
            CommonUtils.showAlertDialogWithFinishActivity(this, cuErrorMessage, CommonUtils.AlertTitle, false, CommonUtils.NO_RESULT, null);
        }
    }

    @Override
    public void loadComplete(int nbPages) {
        myPdfViewDisplayPdf.getDocumentMeta();

        printBookmarksTree(myPdfViewDisplayPdf.getTableOfContents(), "-");
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        myPageNumber = page;
        // page is 0-based, so page 0 of 10 shows as "1 / 10". The first %s is the PDF's file name.
        setTitle(String.format("%s %s / %s", new File(myPdfSourcePath).getName(), page + 1, pageCount));
    }

    /**
     * Logs each bookmark's title and page index, recursing into children with one more dash.
     * Top-level entries start with "-" and their children with "--".
     */
    public void printBookmarksTree(List<PdfDocument.Bookmark> tree, String sep) {
        for (PdfDocument.Bookmark b : tree) {
            Log.e(TAG, String.format("%s %s, p %d", sep, b.getTitle(), b.getPageIdx()));
            if (b.hasChildren()) {
                printBookmarksTree(b.getChildren(), sep + "-");
            }
        }
    }
}
