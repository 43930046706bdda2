// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdLoader (the SDK is not served by any registry).
// Fetches the ad that the ad unit names (see AdContent) and hands it to the listener of its format: a custom
// format whose id the ad's "formatId" names, else a native ad, else an Ad Manager banner; nothing fits = no fill.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.formats.AdManagerAdViewOptions;
import com.google.android.gms.ads.formats.OnAdManagerAdViewLoadedListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.util.HashMap;
import java.util.Map;

public class AdLoader {
    private final Builder builder;
    private boolean loading;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public boolean isLoading() { return loading; }

    public void loadAd(AdRequest request) {
        loading = true;
        // The request is handed to AdContent.load, which does not read it, so keywords, targeting
        // and content URLs do not change which ad comes back, unlike the SDK, which sends them
        // with the ad request.
        AdContent.load(builder.adUnitId, request, new AdContent.Callback() {
            @Override
            public void onLoaded(AdContent content) {
                loading = false;
                deliver(content);
            }

            @Override
            public void onFailed(LoadAdError error) {
                loading = false;
                if (builder.adListener != null) builder.adListener.onAdFailedToLoad(error);
            }
        });
    }

    private void deliver(AdContent content) {
        content.setListener(builder.adListener);
        String formatId = content.text("formatId");
        NativeCustomFormatAd.OnCustomFormatAdLoadedListener custom = formatId == null ? null : builder.customFormats.get(formatId);
        if (custom != null) {
            custom.onCustomFormatAdLoaded(new NativeCustomFormatAd(content, builder.context, builder.customClicks.get(formatId)));
        } else if (builder.nativeListener != null && content.text("headline") != null) {
            builder.nativeListener.onNativeAdLoaded(new NativeAd(content));
        } else if (builder.bannerListener != null) {
            // Always takes the first of the supported sizes, while the SDK's banner may come back
            // in any of the sizes given to forAdManagerAdView.
            AdSize size = builder.bannerSizes.length > 0 ? builder.bannerSizes[0] : AdSize.BANNER;
            builder.bannerListener.onAdManagerAdViewLoaded(new AdManagerAdView(builder.context, content, size, builder.adListener));
        } else if (builder.adListener != null) {
            builder.adListener.onAdFailedToLoad(AdContent.noFill());
        }
    }

    public static class Builder {
        final Context context;
        final String adUnitId;
        AdListener adListener;
        NativeAd.OnNativeAdLoadedListener nativeListener;
        OnAdManagerAdViewLoadedListener bannerListener;
        AdSize[] bannerSizes = new AdSize[0];
        final Map<String, NativeCustomFormatAd.OnCustomFormatAdLoadedListener> customFormats = new HashMap<>();
        final Map<String, NativeCustomFormatAd.OnCustomClickListener> customClicks = new HashMap<>();
        /**
         * Both option objects are stored but never read when an ad is delivered, while the SDK
         * applies them to the ads it returns.
         */
        NativeAdOptions nativeAdOptions;
        AdManagerAdViewOptions adManagerAdViewOptions;

        public Builder(Context context, String adUnitId) {
            if (context == null) throw new NullPointerException("context cannot be null");
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder forAdManagerAdView(OnAdManagerAdViewLoadedListener listener, AdSize... sizes) {
            if (sizes == null || sizes.length < 1) throw new IllegalArgumentException("The supported ad sizes must contain at least one valid ad size.");
            bannerListener = listener;
            bannerSizes = sizes;
            return this;
        }

        public Builder forCustomFormatAd(String formatId, NativeCustomFormatAd.OnCustomFormatAdLoadedListener listener,
                                         NativeCustomFormatAd.OnCustomClickListener clickListener) {
            customFormats.put(formatId, listener);
            if (clickListener != null) customClicks.put(formatId, clickListener);
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            nativeAdOptions = options;
            return this;
        }

        public Builder withAdManagerAdViewOptions(AdManagerAdViewOptions options) {
            adManagerAdViewOptions = options;
            return this;
        }

        public AdLoader build() { return new AdLoader(this); }
    }
}
