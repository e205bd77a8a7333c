/*
 * Stand-in for com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener of the barteksc
 * Android PDF viewer: told the page count once PDFView has opened a document.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);
}
