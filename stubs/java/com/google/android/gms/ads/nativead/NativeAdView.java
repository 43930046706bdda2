// Stand-in for Google Mobile Ads' com.google.android.gms.ads.nativead.NativeAdView (the SDK is not served by any registry).
// setNativeAd records the impression and makes the registered asset views report clicks.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

public class NativeAdView extends FrameLayout {
    private View headlineView, bodyView, callToActionView, iconView, storeView, advertiserView, priceView, imageView;
    private MediaView mediaView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) { super(context); }

    public NativeAdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public View getHeadlineView() { return headlineView; }

    public void setHeadlineView(View v) { headlineView = v; }

    public View getBodyView() { return bodyView; }

    public void setBodyView(View v) { bodyView = v; }

    public View getCallToActionView() { return callToActionView; }

    public void setCallToActionView(View v) { callToActionView = v; }

    public View getIconView() { return iconView; }

    public void setIconView(View v) { iconView = v; }

    public View getStoreView() { return storeView; }

    public void setStoreView(View v) { storeView = v; }

    public View getAdvertiserView() { return advertiserView; }

    public void setAdvertiserView(View v) { advertiserView = v; }

    public View getPriceView() { return priceView; }

    public void setPriceView(View v) { priceView = v; }

    public View getImageView() { return imageView; }

    public void setImageView(View v) { imageView = v; }

    public MediaView getMediaView() { return mediaView; }

    public void setMediaView(MediaView v) { mediaView = v; }

    public void setNativeAd(final NativeAd ad) {
        nativeAd = ad;
        if (ad == null) return;
        if (mediaView != null) {
            List<NativeAd.Image> images = ad.getImages();
            mediaView.showImage(images.isEmpty() ? null : images.get(0).getDrawable());
        }
        View.OnClickListener click = v -> {
            if (!ad.isDestroyed()) ad.getContent().performClick(getContext());
        };
        for (View v : new View[]{headlineView, bodyView, callToActionView, iconView, storeView, advertiserView, priceView, imageView, mediaView}) {
            if (v != null) v.setOnClickListener(click);
        }
        // The impression is recorded as soon as the ad is set, whether or not the view ever
        // appears on screen; Google Mobile Ads records it once the ad view is shown.
        ad.getContent().recordImpression();
    }

    public void destroy() {
        if (nativeAd != null) nativeAd.destroy();
        nativeAd = null;
    }
}
