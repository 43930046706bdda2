/*
 * Adds to the ad event callbacks a way to bind an ad into a view, plus hooks for when it is
 * attached, detached or recycled.
 */
package ads.nativead;

import android.view.View;

public interface NativeAdRenderer<T> extends NativeAdEvents<T> {
    void bindView(View view, View adView, T t, NativeAd nativeAd);

    void onAdAttached(T t, NativeAd nativeAd);

    void onAdDetached(T t, NativeAd nativeAd);

    void onAdRecycled(T t, NativeAd nativeAd);
}
