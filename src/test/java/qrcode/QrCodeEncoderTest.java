/*
 * Encodes text with QrCodeEncoder into a BitMatrix and verifies it by decoding with ZXing's
 * QRCodeReader, then checks the default quiet zone and each input the encoder must reject with
 * IllegalArgumentException. decode turns the matrix into black and white ARGB pixels so the reader
 * sees it as an image.
 */
package qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import app.writer.CodeFormat;
import app.writer.EncodeHint;

public class QrCodeEncoderTest {

    private static Result decode(BitMatrix m) throws Exception {
        // One int per module in row-major order: (x, y) sits at y * width + x, set modules opaque
        // black and the rest opaque white.
        int[] pixels = new int[m.getWidth() * m.getHeight()];
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                pixels[y * m.getWidth() + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        RGBLuminanceSource source = new RGBLuminanceSource(m.getWidth(), m.getHeight(), pixels);
        // PURE_BARCODE tells the reader the image holds only the unrotated code with its margin,
        // so it need not search for it.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE));
    }

    @Test
    public void encodedMatrixDecodesBackWithItsHints() throws Exception {
        Map<EncodeHint, Object> hints = new EnumMap<>(EncodeHint.class);
        // Level H goes in as a string and comes back in the decoded metadata, showing the hint was
        // applied.
        hints.put(EncodeHint.ERROR_CORRECTION, "H");
        hints.put(EncodeHint.MARGIN, 2);
        // The width check confirms the matrix is scaled to the 200 pixels asked for, not left at
        // its module count.
        BitMatrix m = new QrCodeEncoder().encode("https://tvapp.example/login?code=42", CodeFormat.QR_CODE, 200, 200, hints);
        assertEquals(200, m.getWidth());
        Result result = decode(m);
        assertEquals("https://tvapp.example/login?code=42", result.getText());
        assertEquals("H", result.getResultMetadata().get(com.google.zxing.ResultMetadataType.ERROR_CORRECTION_LEVEL));
    }

    @Test
    public void defaultQuietZoneIsFourModules() throws Exception {
        // A version 1 code (21 modules) at size 0 is drawn one pixel per module plus 4 on each side.
        BitMatrix m = new QrCodeEncoder().encode("A", CodeFormat.QR_CODE, 0, 0, null);
        // 21 modules plus 4 on each side gives 21 + 8 = 29.
        assertEquals(29, m.getWidth());
        for (int i = 0; i < 29; i++) {
            // Row and column 3 are the innermost line of the quiet zone and stay unset; (4, 4) is
            // the top-left corner of the first finder pattern, which is dark.
            assertFalse(m.get(i, 3));
            assertFalse(m.get(3, i));
        }
        assertTrue(m.get(4, 4));
    }

    @Test
    public void rejectsWhatItCannotEncode() throws Exception {
        QrCodeEncoder encoder = new QrCodeEncoder();
        try {
            encoder.encode("", CodeFormat.QR_CODE, 10, 10, null);
            fail("empty");
        } catch (IllegalArgumentException expected) {
        }
        try {
            encoder.encode("x", CodeFormat.EAN_13, 10, 10, null);
            fail("format");
        } catch (IllegalArgumentException expected) {
        }
        try {
            encoder.encode("x", CodeFormat.QR_CODE, -1, 10, null);
            fail("size");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // "Z" is not one of the error correction levels.
            encoder.encode("x", CodeFormat.QR_CODE, 10, 10, Collections.singletonMap(EncodeHint.ERROR_CORRECTION, "Z"));
            fail("level");
        } catch (IllegalArgumentException expected) {
        }
    }
}
