package app.navigation2;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.torvonex.videoplayer.television.R;

import com.torvitec.monetize.v2.nativead.internal.LoadedAd;

/**
 * Static helper for copying a view tag onto a native ad.
 */
public final class TagHelper {

    // Passes a non-empty String tag of the target view on to the ad.
    public static void bindTagToAd(PanelAd pa, ViewGroup target, LoadedAd nativeAd) {
        // A missing tag, a non-String tag or an empty tag leaves the ad's id unchanged.
        Object value = target.getTag(R.id.adIdTag);
        if (value instanceof String) {
            String tagString = (String) value;
            if (!TextUtils.isEmpty(tagString)) {
                nativeAd.setAdId(tagString);
            }
        }
    }

}
