/*
 * Stand-in for com.github.barteksc.pdfviewer.listener.OnPageChangeListener of the barteksc
 * Android PDF viewer: told the shown page (0-based) and the page count when PDFView changes page.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {

    void onPageChanged(int page, int pageCount);
}
