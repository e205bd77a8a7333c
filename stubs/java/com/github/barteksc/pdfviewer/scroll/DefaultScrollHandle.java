/*
 * Stand-in for com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle of the barteksc Android
 * PDF viewer: the handle view a PDFView is given to scroll through pages. The stand-in PDFView
 * draws no pages, so the handle has nothing to move.
 */
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.widget.RelativeLayout;

public class DefaultScrollHandle extends RelativeLayout {

    public DefaultScrollHandle(Context context) {
        super(context);
    }
}
