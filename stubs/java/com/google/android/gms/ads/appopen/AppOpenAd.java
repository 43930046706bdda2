// Stand-in for Google Mobile Ads' com.google.android.gms.ads.appopen.AppOpenAd (the SDK is not served by any registry).
// load fetches the ad that the ad unit names (see AdContent); show presents it full screen.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdContent;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;
    public static final int APP_OPEN_AD_ORIENTATION_LANDSCAPE = 2;

    private final AdContent content;

    private AppOpenAd(AdContent content) {
        this.content = content;
    }

    public static void load(Context context, String adUnitId, AdRequest request, int orientation, final AppOpenAdLoadCallback callback) {
        // The context and orientation are ignored, and no argument or thread is checked, while the
        // SDK requests an ad for the given orientation and requires non-null arguments and the
        // main thread.
        AdContent.load(adUnitId, request, new AdContent.Callback() {
            @Override
            public void onLoaded(AdContent content) { callback.onAdLoaded(new AppOpenAd(content)); }

            @Override
            public void onFailed(LoadAdError error) { callback.onAdFailedToLoad(error); }
        });
    }

    public String getAdUnitId() { return content.adUnitId; }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) { content.setFullScreenCallback(callback); }

    public FullScreenContentCallback getFullScreenContentCallback() { return content.getFullScreenCallback(); }

    public void show(Activity activity) { content.showFullScreen(activity, null); }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
