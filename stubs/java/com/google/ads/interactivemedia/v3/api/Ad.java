// Stand-in for the IMA SDK's com.google.ads.interactivemedia.v3.api.Ad (the SDK is not served by any registry).
package com.google.ads.interactivemedia.v3.api;

public interface Ad {
    String getAdId();

    String getCreativeId();

    String getAdSystem();

    String getTitle();

    String getDescription();

    String getAdvertiserName();

    String getContentType();

    String getTraffickingParameters();

    double getDuration();

    double getSkipTimeOffset();

    boolean isSkippable();

    boolean isLinear();

    int getVastMediaWidth();

    int getVastMediaHeight();

    int getVastMediaBitrate();

    AdPodInfo getAdPodInfo();
}
