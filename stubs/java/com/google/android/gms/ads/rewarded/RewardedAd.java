// Stand-in for Google Mobile Ads' com.google.android.gms.ads.rewarded.RewardedAd (the SDK is not served by any registry).
// load fetches the ad that the ad unit names (see AdContent); show presents it full screen, and the reward named by
// the ad's rewardType / rewardAmount is earned when the user closes it.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdContent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private final AdContent content;

    private RewardedAd(AdContent content) {
        this.content = content;
    }

    public static void load(Context context, String adUnitId, AdRequest request, final RewardedAdLoadCallback callback) {
        AdContent.load(adUnitId, request, new AdContent.Callback() {
            @Override
            public void onLoaded(AdContent content) { callback.onAdLoaded(new RewardedAd(content)); }

            @Override
            public void onFailed(LoadAdError error) { callback.onAdFailedToLoad(error); }
        });
    }

    public String getAdUnitId() { return content.adUnitId; }

    public RewardItem getRewardItem() {
        final String type = content.json.optString("rewardType", "");
        final int amount = content.json.optInt("rewardAmount", 0);
        return new RewardItem() {
            @Override
            public int getAmount() { return amount; }

            @Override
            public String getType() { return type; }
        };
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) { content.setFullScreenCallback(callback); }

    public FullScreenContentCallback getFullScreenContentCallback() { return content.getFullScreenCallback(); }

    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        content.showFullScreen(activity, () -> {
            if (listener != null) listener.onUserEarnedReward(getRewardItem());
        });
    }
}
