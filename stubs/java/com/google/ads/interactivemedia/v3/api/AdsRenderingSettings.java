// Stand-in for the IMA SDK's com.google.ads.interactivemedia.v3.api.AdsRenderingSettings (the SDK is not served by any registry).
package com.google.ads.interactivemedia.v3.api;

import java.util.List;

public final class AdsRenderingSettings {
    private List<String> mimeTypes;
    private double playAdsAfterTime = -1;
    private boolean enablePreloading;
    /**
     * The ad manager here never reads this, while the SDK drops an ad whose media is not loaded in
     * time.
     */
    private int loadVideoTimeout = 8000;
    private int bitrateKbps = -1;

    AdsRenderingSettings() {}

    public List<String> getMimeTypes() { return mimeTypes; }

    public void setMimeTypes(List<String> mimeTypes) { this.mimeTypes = mimeTypes; }

    public double getPlayAdsAfterTime() { return playAdsAfterTime; }

    public void setPlayAdsAfterTime(double time) { playAdsAfterTime = time; }

    public boolean getEnablePreloading() { return enablePreloading; }

    public void setEnablePreloading(boolean enable) { enablePreloading = enable; }

    public int getLoadVideoTimeout() { return loadVideoTimeout; }

    public void setLoadVideoTimeout(int timeoutMs) { loadVideoTimeout = timeoutMs; }

    public int getBitrateKbps() { return bitrateKbps; }

    public void setBitrateKbps(int bitrate) { bitrateKbps = bitrate; }
}
