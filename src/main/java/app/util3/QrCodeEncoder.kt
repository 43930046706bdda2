/*
 * Turns a string into a QR code bitmap with ZXing's QRCodeWriter, returning null for null or empty
 * text.
 */
package app.util3

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import java.util.EnumMap

object QrCodeEncoder {

    /** The encoder itself, for callers that reach it as QrCodeEncoder.instance. */
    @JvmStatic
    val instance: QrCodeEncoder
        get() = this

    fun createQrBitmap(content: String?, width: Int, height: Int): Bitmap? {
        if (content.isNullOrEmpty()) {
            return null
        }
        return encodeQrCode(content, width, height)
    }

    /**
     * Encodes as UTF-8 with a one-module margin at the requested width and height. Each matrix
     * cell is then copied pixel by pixel into an RGB_565 bitmap, with set cells black and others
     * white. Any exception from encode reaches the caller.
     */
    private fun encodeQrCode(content: String, width: Int, height: Int): Bitmap {
        val hints = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)
        hints[EncodeHintType.CHARACTER_SET] = "UTF-8"
        hints[EncodeHintType.MARGIN] = 1
        val writer = QRCodeWriter()
        val bitMatrix = writer.encode(
            content,
            BarcodeFormat.QR_CODE,
            width,
            height,
            hints
        )
        val bitmap = Bitmap.createBitmap(
            width,
            height,
            Bitmap.Config.RGB_565
        )
        for (x in 0 until width) {
            for (y in 0 until height) {
                bitmap.setPixel(x, y, if (bitMatrix[x, y]) Color.BLACK else Color.WHITE)
            }
        }
        return bitmap
    }
}
