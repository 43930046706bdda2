// Stand-in for the IMA SDK's com.google.ads.interactivemedia.v3.api.AdPodInfo (the SDK is not served by any registry).
package com.google.ads.interactivemedia.v3.api;

public interface AdPodInfo {
    int getTotalAds();

    int getAdPosition();

    double getMaxDuration();

    int getPodIndex();

    double getTimeOffset();

    boolean isBumper();
}
