package qrcode;

import java.util.Map;

import java.util.EnumMap;

import app.writer.CodeException;
import app.writer.CodeFormat;
import app.writer.EncodeHint;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

/**
 * Encodes contents as a QR code image.
 */
public final class QrCodeEncoder {

    /**
     * Scales each module to a square of whole pixels and centres the result in an image at least
     * as large as requested.
     */
    private static BitMatrix renderMatrix(QRCode qrCode, int width, int height, int quietZone) {
        ByteMatrix matrix = qrCode.getMatrix();
        if (matrix == null) {
            // Thrown when the code source carries no grid.
            throw new IllegalStateException();
        }
        int qrWidth = matrix.getWidth();
        int qrHeight = matrix.getHeight();
        // Here, we pad the size of the image to the size requested by the caller
        // The reqHeight & reqWidth can't be smaller than matrixWidth & matrixHeight
        // Including the quiet zone (quietZone per side)

        int tempWidth = qrWidth + (quietZone << 1);
        // E.g. a 21-module code with quietZone 4 needs 29 modules per side.
        int tempHeight = qrHeight + (quietZone << 1);
        // Requested sizes below the padded code size are raised to it; with width 100 and 29
        // modules, width stays 100.
        int requestedWidth = Math.max(width, tempWidth);
        int requestedHeight = Math.max(height, tempHeight);

        // The scale factor is the smaller of the horizontal and vertical ratios.
        int qrScaling = Math.min(requestedWidth / tempWidth, requestedHeight / tempHeight);
        // We re-center the QR code in the blank area resulting from rounding to int
        int borderWidth = (requestedWidth - qrWidth * qrScaling) / 2;
        // E.g. (100 - 21 * 3) / 2 = 18 px on the left; the odd leftover pixel ends up on the
        // right.
        int borderHeight = (requestedHeight - qrHeight * qrScaling) / 2;

        BitMatrix image = new BitMatrix(requestedWidth, requestedHeight);

        for (int srcRow = 0, yOffset = borderHeight; srcRow < qrHeight; srcRow++, yOffset += qrScaling) {
            // We paint a qrScaling high line of zeroes and ones, for the srcRow
            for (int srcColumn = 0, xOffset = borderWidth; srcColumn < qrWidth; srcColumn++, xOffset += qrScaling) {
                // get takes the column first, then the row.
                if (matrix.get(srcColumn, srcRow) == 1) {
                    // This module is set, we paint a qrScaling large square
                    image.setRegion(xOffset, yOffset, qrScaling, qrScaling);
                }
            }
        }
        return image;
    }

    /**
     * Encodes {@code contents} into an image of at least {@code width} and {@code height}, each QR code module
     * becoming a square of image pixels. The code is surrounded by a quiet zone of {@code quietZone} modules
     * per side (4 unless given by the {@code MARGIN} hint).
     *
     * @param contents the String to encode
     * @param format   expected encoding format, should always be QR_CODE
     * @param width    preferred width of the resulting image
     * @param height   preferred height of the resulting image
     * @return the image of the encoded value
     */
    public BitMatrix encode(String contents, CodeFormat format, int width, int height, Map<EncodeHint, ?> hints) throws CodeException {
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }
        if (format != CodeFormat.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        }
        // Zero is accepted and yields the minimum size, code plus quiet zone.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' +
                    height);
        }
        // Defaults: error correction level L and a 4-module quiet zone.
        ErrorCorrectionLevel errorLevel = ErrorCorrectionLevel.L;
        int quietZone = 4;
        if (hints != null) {

            if (hints.containsKey(EncodeHint.ERROR_CORRECTION)) {

                // The hint is matched by its toString against ErrorCorrectionLevel names; an unknown name
                // throws IllegalArgumentException.
                errorLevel = ErrorCorrectionLevel.valueOf(hints.get(EncodeHint.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(EncodeHint.MARGIN)) {
                // Any value whose toString parses as an int is accepted; otherwise
                // NumberFormatException is thrown.
                quietZone = Integer.parseInt(hints.get(EncodeHint.MARGIN).toString());
            }

        }

        // hints is passed on under the encoder's key names, possibly null.
        QRCode code;
        try {
            code = Encoder.encode(contents, errorLevel, toEncoderHints(hints));
        } catch (WriterException e) {
            throw new CodeException(e);
        }
        return renderMatrix(code, width, height, quietZone);
    }

    /** The same hints under the encoder's own key names; null stays null. */
    private static Map<EncodeHintType, Object> toEncoderHints(Map<EncodeHint, ?> hints) {
        if (hints == null) {
            return null;
        }
        Map<EncodeHintType, Object> converted = new EnumMap<>(EncodeHintType.class);
        for (Map.Entry<EncodeHint, ?> entry : hints.entrySet()) {
            converted.put(EncodeHintType.valueOf(entry.getKey().name()), entry.getValue());
        }
        return converted;
    }

}
