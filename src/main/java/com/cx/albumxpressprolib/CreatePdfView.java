package com.cx.albumxpressprolib;

import android.app.Activity;
import android.graphics.pdf.PdfDocument;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves the page a WebView is showing as a one-page PDF file.
 */
public class CreatePdfView {

    public interface Callback {
        void success(String path);

        void failure();
    }

    /**
     * Draws the WebView into a PDF page of the view's size and writes it to folder/fileName. Must
     * be called on the UI thread, since the view is drawn here. The callback runs on the UI thread
     * with the file's absolute path, or failure() when the PDF could not be made or written.
     */
    public static void createWebPrintJob(final Activity activity, WebView webView, File folder, String fileName, final Callback callback) {
        try {
            int width = webView.getWidth();
            int height = webView.getHeight();
            // A WebView not yet laid out has no size; an A4 page (595 x 842 points) is used then.
            if (width <= 0 || height <= 0) {
                width = 595;
                height = 842;
            }

            PdfDocument document = new PdfDocument();
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width, height, 1).create();
            PdfDocument.Page page = document.startPage(pageInfo);
            webView.draw(page.getCanvas());
            document.finishPage(page);

            folder.mkdirs();
            final File pdfFile = new File(folder, fileName);
            FileOutputStream outputStream = new FileOutputStream(pdfFile);
            try {
                document.writeTo(outputStream);
            } finally {
                outputStream.close();
                document.close();
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.success(pdfFile.getAbsolutePath());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.failure();
                }
            });
        }
    }
}
