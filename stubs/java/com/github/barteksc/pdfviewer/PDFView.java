/*
 * Stand-in for com.github.barteksc.pdfviewer.PDFView of the barteksc Android PDF viewer (not
 * served; its page renderer is not rebuilt here). A view usable from XML whose fromFile(...)
 * configurator opens the PDF file off the UI thread with PDFBox, reads its page count, and then,
 * on the UI thread, calls loadComplete(pages) and onPageChanged(defaultPage, pages) as the viewer
 * does once a document is loaded. Pages are not drawn, document information is not read.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.shockwave.pdfium.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PDFView extends View {

    private static final String TAG = PDFView.class.getSimpleName();

    private PdfDocument.Meta documentMeta;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** An empty PdfDocument.Meta once a document is loaded; null before. */
    public PdfDocument.Meta getDocumentMeta() {
        return documentMeta;
    }

    /** Bookmarks are not read by the stand-in: always an empty list. */
    public List<PdfDocument.Bookmark> getTableOfContents() {
        return new ArrayList<PdfDocument.Bookmark>();
    }

    public class Configurator {

        private final File file;
        private int defaultPage = 0;
        private OnPageChangeListener onPageChangeListener;
        private OnLoadCompleteListener onLoadCompleteListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        // Swipe direction, annotations and the scroll handle only concern drawing.
        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle scrollHandle) {
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public void load() {
            new DecodingAsyncTask(this).execute();
        }
    }

    private class DecodingAsyncTask extends AsyncTask<Void, Void, Throwable> {

        private final Configurator configurator;
        private int pages;

        DecodingAsyncTask(Configurator configurator) {
            this.configurator = configurator;
        }

        @Override
        protected Throwable doInBackground(Void... params) {
            try {
                PDDocument document = PDDocument.load(configurator.file);
                try {
                    pages = document.getNumberOfPages();
                } finally {
                    document.close();
                }
                return null;
            } catch (Throwable t) {
                return t;
            }
        }

        @Override
        protected void onPostExecute(Throwable error) {
            if (error != null) {
                Log.e(TAG, "load pdf error", error);
                return;
            }
            documentMeta = new PdfDocument.Meta();
            if (configurator.onLoadCompleteListener != null) {
                configurator.onLoadCompleteListener.loadComplete(pages);
            }
            // Like the viewer, the first page shown is the default page kept inside the document.
            int page = Math.max(0, Math.min(configurator.defaultPage, pages - 1));
            if (configurator.onPageChangeListener != null) {
                configurator.onPageChangeListener.onPageChanged(page, pages);
            }
        }
    }
}
