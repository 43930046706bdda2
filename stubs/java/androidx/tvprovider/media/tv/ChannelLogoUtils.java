// Stand-in for androidx.tvprovider's androidx.tvprovider.media.tv.ChannelLogoUtils (not served by any registry):
// writes a channel's logo to the platform provider's logo URI.
package androidx.tvprovider.media.tv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.tv.TvContract;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public final class ChannelLogoUtils {
    private ChannelLogoUtils() {}

    public static boolean storeChannelLogo(Context context, long channelId, Bitmap logo) {
        try (OutputStream out = context.getContentResolver().openOutputStream(TvContract.buildChannelLogoUri(channelId))) {
            if (out == null) return false;
            return logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException | RuntimeException e) {
            Log.i("ChannelLogoUtils", "Failed to store the logo to the system content provider.", e);
            return false;
        }
    }

    /**
     * Schemes other than content, android.resource and file are opened with URL.openStream, so no
     * connect or read timeout is set, unlike the library, which sets both on its connection.
     */
    public static boolean storeChannelLogo(Context context, long channelId, android.net.Uri logoUri) {
        Bitmap logo;
        try (InputStream in = "content".equals(logoUri.getScheme()) || "android.resource".equals(logoUri.getScheme())
                || "file".equals(logoUri.getScheme())
                ? context.getContentResolver().openInputStream(logoUri) : new URL(logoUri.toString()).openStream()) {
            logo = in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            Log.i("ChannelLogoUtils", "Failed to load the logo from " + logoUri, e);
            return false;
        }
        return logo != null && storeChannelLogo(context, channelId, logo);
    }
}
