// Stand-in for QRGen's Android QRCode (not served): hands on to zxing core to encode the text and
// draws the modules into a Bitmap.
package net.glxn.qrgen.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Collections;

/**
 * Always draws 250 pixels square and encodes as UTF-8, where QRGen defaults to 125 square with no
 * character set unless one is asked for.
 */
public class QRCode {

    private final String text;
    private static final int SIZE = 250;

    private QRCode(String text) {
        this.text = text;
    }

    public static QRCode from(String text) {
        return new QRCode(text);
    }

    public Bitmap bitmap() {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        } catch (WriterException e) {
            throw new IllegalArgumentException("Cannot encode " + text, e);
        }
    }
}
