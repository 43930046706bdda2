// Stand-in for the IMA SDK's com.google.ads.interactivemedia.v3.api.AdsRequest (the SDK is not served by any registry).
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

public final class AdsRequest {
    private String adTagUrl;
    private String adsResponse;
    private float vastLoadTimeout = 5000f;
    private ContentProgressProvider contentProgressProvider;
    private Object userRequestContext;

    AdsRequest() {}

    public String getAdTagUrl() { return adTagUrl; }

    public void setAdTagUrl(String url) { adTagUrl = url; }

    public String getAdsResponse() { return adsResponse; }

    public void setAdsResponse(String response) { adsResponse = response; }

    public float getVastLoadTimeout() { return vastLoadTimeout; }

    public void setVastLoadTimeout(float timeoutMs) { vastLoadTimeout = timeoutMs; }

    public ContentProgressProvider getContentProgressProvider() { return contentProgressProvider; }

    public void setContentProgressProvider(ContentProgressProvider provider) { contentProgressProvider = provider; }

    public Object getUserRequestContext() { return userRequestContext; }

    public void setUserRequestContext(Object context) { userRequestContext = context; }
}
