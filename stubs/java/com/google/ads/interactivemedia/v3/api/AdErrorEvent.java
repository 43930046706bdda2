// Stand-in for the IMA SDK's com.google.ads.interactivemedia.v3.api.AdErrorEvent (the SDK is not served by any registry).
package com.google.ads.interactivemedia.v3.api;

public interface AdErrorEvent {
    AdError getError();

    Object getUserRequestContext();

    interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }
}
