// Stand-in for the IMA SDK's com.google.ads.interactivemedia.v3.api.AdsManager (the SDK is not served by any registry).
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.List;

/**
 * Declares its methods itself, unlike the SDK's AdsManager, which gets several from BaseManager.
 */
public interface AdsManager {
    void init();

    void init(AdsRenderingSettings settings);

    void start();

    void pause();

    void resume();

    void skip();

    void discardAdBreak();

    void destroy();

    List<Float> getAdCuePoints();

    Ad getCurrentAd();

    VideoProgressUpdate getAdProgress();

    void addAdEventListener(AdEvent.AdEventListener listener);

    void removeAdEventListener(AdEvent.AdEventListener listener);

    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void removeAdErrorListener(AdErrorEvent.AdErrorListener listener);
}
