/*
 * Lazily created single instance that encodes text as a QR code with zxing's QRCodeWriter (UTF-8,
 * one-module margin) and copies the resulting bit matrix cell by cell into an ARGB_8888 bitmap of
 * the requested size. Bad input and encoder failures both surface as IllegalArgumentException.
 */
package com.selnelor.dv.remote_live;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws QR codes with zxing.
 */
public class QRCodeUtil {
    private static QRCodeUtil qrCodeUtil;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized QRCodeUtil getInstance() {
        if (qrCodeUtil == null) {
            qrCodeUtil = new QRCodeUtil();
        }
        return qrCodeUtil;
    }

    /**
     * A black-on-white QR code of text, width x height pixels.
     *
     * @throws IllegalArgumentException when the text is empty, the size is not positive or the
     *                                  text does not fit a QR code
     */
    public Bitmap zxingQRBitmap(int width, int height, String text) {
        if (text == null || text.isEmpty() || width <= 0 || height <= 0) {
            throw new IllegalArgumentException("No QR code for text '" + text + "' at " + width + "x" + height);
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // Text is encoded as UTF-8 bytes, so non-ASCII characters survive the round trip to a
        // scanner.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A one-module quiet zone instead of zxing's default of four lets the code fill more of
        // the bitmap.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        // Pixels are row-major to match setPixels with stride width: for example, with width 200
        // the cell (3, 2) lands at index 2 * 200 + 3 = 403.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
