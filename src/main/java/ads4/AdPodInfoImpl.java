package ads4;

import ads.core.AdProgressInfo;

/**
 * Mutable pod info of one ad: filled from the VAST ad break or copied from the IMA ad.
 */
public class AdPodInfoImpl implements AdProgressInfo {
    private int totalAds;
    private int adPosition;
    private double maxDuration;
    private int podIndex;
    private long timeOffset;

    @Override
    public int getTotalAds() {
        return totalAds;
    }

    public void setTotalAds(int totalAds) {
        this.totalAds = totalAds;
    }

    @Override
    public int getAdPosition() {
        return adPosition;
    }

    public void setAdPosition(int adPosition) {
        this.adPosition = adPosition;
    }

    public double getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(double maxDuration) {
        this.maxDuration = maxDuration;
    }

    @Override
    public int getPodIndex() {
        return podIndex;
    }

    public void setPodIndex(int podIndex) {
        this.podIndex = podIndex;
    }

    @Override
    public long getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(long timeOffset) {
        this.timeOffset = timeOffset;
    }
}
