/*
 * Lets the app's PDF export run under Robolectric by recording each started page's bitmap in one
 * list, which writeTo reads later. The order of calls it needs is: startPage, drawing on the
 * returned page's canvas, then writeTo. finishPage and close do nothing, so pages stay recorded
 * and drawing is never cut off. Every write includes all pages started so far, in start order.
 */
package com.cx.albumxpressprolib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's PDF writer, which Robolectric lacks (PdfDocument's native methods do nothing there): each started
 * page is a canvas on a bitmap of the page's size, and writeTo writes one PDF page per started page with PDFBox,
 * showing what was drawn.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    /**
     * Bitmaps in start order. They are never removed, so a later writeTo includes every earlier
     * page.
     */
    private final List<Bitmap> pages = new ArrayList<>();

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        Bitmap page = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        // Filled white so parts the app never draws come out white in the PDF rather than
        // transparent.
        page.eraseColor(Color.WHITE);
        pages.add(page);
        // Page has no public constructor, so reflection builds one around a canvas on the recorded
        // bitmap. Everything the app draws on the page then lands in that bitmap.
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new Canvas(page)), ClassParameter.from(PdfDocument.PageInfo.class, info));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        try (PDDocument document = new PDDocument()) {
            for (Bitmap page : pages) {
                int w = page.getWidth();
                int h = page.getHeight();
                int[] pixels = new int[w * h];
                // getPixels packs ARGB ints row by row with stride w. That is the same layout
                // setRGB takes for TYPE_INT_ARGB, so pixels pass through unchanged.
                page.getPixels(pixels, 0, w, 0, 0, w, h);
                BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                image.setRGB(0, 0, w, h, pixels, 0, w);
                // The page box is w by h PDF units, the same as the bitmap's pixel size. The image
                // drawn at the origin at its own size therefore fills the page exactly.
                PDPage pdfPage = new PDPage(new PDRectangle(w, h));
                document.addPage(pdfPage);
                try (PDPageContentStream content = new PDPageContentStream(document, pdfPage)) {
                    // The lossless encoding keeps drawn text and lines exact in the output.
                    content.drawImage(LosslessFactory.createFromImage(document, image), 0, 0);
                }
            }
            document.save(out);
        }
    }

    @Implementation
    protected void close() {
    }
}
