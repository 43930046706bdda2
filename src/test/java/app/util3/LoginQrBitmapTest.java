/*
 * Checks that the QR encoder's bitmap decodes back to the text it was given: a link is drawn at
 * 240 by 240 pixels, the pixels are read out as ARGB ints and handed to ZXing's QRCodeReader,
 * whose text must equal the input; an empty string gives null instead of a bitmap.
 */
package app.util3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginQrBitmapTest {

    @Test
    public void loginQrBitmapDecodesToItsLink() throws Exception {
        Bitmap bitmap = QrCodeEncoder.INSTANCE.createQrBitmap("https://tvapp.example/activate?code=AB12", 240, 240);
        assertEquals(240, bitmap.getWidth());
        int[] pixels = new int[240 * 240];
        bitmap.getPixels(pixels, 0, 240, 0, 0, 240, 240);
        // A white top-left pixel shows the code is drawn with a light margin, since a QR code's
        // top-left finder pattern would otherwise start dark at pixel 0.
        assertEquals(Color.WHITE, pixels[0]);
        // TRY_HARDER makes the reader search more thoroughly, so the check does not rely on its
        // quicker detection path.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(240, 240, pixels))),
                Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        assertEquals("https://tvapp.example/activate?code=AB12", text);
        assertNull(QrCodeEncoder.INSTANCE.createQrBitmap("", 10, 10));
    }
}
