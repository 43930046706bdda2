// Stand-in for Google Mobile Ads' com.google.android.gms.ads.rewarded.RewardItem (the SDK is not served by any registry).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    /** The reward handed on when the ad names none: no type, amount 0. */
    RewardItem DEFAULT_REWARD = new RewardItem() {
        @Override
        public int getAmount() {
            return 0;
        }

        @Override
        public String getType() {
            return "";
        }
    };

    int getAmount();

    String getType();
}
