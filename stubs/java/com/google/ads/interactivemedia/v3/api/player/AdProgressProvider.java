// Stand-in for the IMA SDK's com.google.ads.interactivemedia.v3.api.player.AdProgressProvider (the SDK is not served by any registry).
package com.google.ads.interactivemedia.v3.api.player;

public interface AdProgressProvider {
    VideoProgressUpdate getAdProgress();
}
