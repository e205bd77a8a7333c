// Stand-in for com.google.android.gms.vision.barcode.BarcodeDetector (Google Play services vision,
// a host program on the device): decodes the barcodes in each frame with zxing.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Decodes the barcodes in a frame's luminance plane with zxing, keying each by an id that stays
 * fixed for its raw value across frames.
 */
public final class BarcodeDetector extends Detector<Barcode> {

    private final GenericMultipleBarcodeReader reader = new GenericMultipleBarcodeReader(new MultiFormatReader());
    // The same value keeps the same id across frames, so a tracker follows it.
    private final Map<String, Integer> idsByValue = new HashMap<>();

    private BarcodeDetector() {
    }

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        int width = frame.getMetadata().getWidth();
        int height = frame.getMetadata().getHeight();
        ByteBuffer data = frame.getGrayscaleImageData().duplicate();
        data.rewind();
        byte[] yuv = new byte[data.remaining()];
        data.get(yuv);

        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
        Result[] results;
        try {
            results = reader.decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            results = new Result[0];
        }

        SparseArray<Barcode> barcodes = new SparseArray<>();
        for (Result result : results) {
            Barcode barcode = new Barcode();
            barcode.rawValue = result.getText();
            barcode.displayValue = ResultParser.parseResult(result).getDisplayResult();
            Integer id = idsByValue.get(barcode.rawValue);
            if (id == null) {
                id = idsByValue.size();
                idsByValue.put(barcode.rawValue, id);
            }
            barcodes.put(id, barcode);
        }
        return barcodes;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        /**
         * Only ALL_FORMATS is offered: every format zxing reads is detected.
         */
        public Builder setBarcodeFormats(int formats) {
            // The formats argument is ignored here, whereas the Play services builder limits
            // detection to the formats given.
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
