// Stand-in for com.google.android.gms.vision.barcode.Barcode (Google Play services vision, a host
// program on the device): one decoded barcode, as BarcodeDetector reports it.
package com.google.android.gms.vision.barcode;

public class Barcode {

    /**
     * Format flag for setBarcodeFormats: detect every format the decoder reads.
     */
    public static final int ALL_FORMATS = 0;

    /**
     * The barcode's value as encoded.
     */
    public String rawValue;

    /**
     * The value in a form to show to the user (for plain text, the same as rawValue).
     */
    public String displayValue;
}
