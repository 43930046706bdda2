/*
 * A mutable holder for one ad's pod position. Its setters fill in the position, pod index, time
 * offset, total ads and maximum duration, and the AdProgressInfo getters read them back. Each
 * field stays zero until it is set.
 */
package ads.core;

/**
 * The pod position of one VAST ad: set when its break numbers its ads (see
 * ad.vast.AdBreak.calculateDurations).
 */
public class AdPodInfoImpl implements AdProgressInfo {
  private int adPosition;
  private int podIndex;
  /**
   * When AdUtils wraps an IMA ad, it stores this offset in milliseconds, so an IMA offset of 1.5
   * seconds becomes 1500.
   */
  private long timeOffset;
  private int totalAds;
  private double maxDuration;

  @Override
  public int getAdPosition() {
    return adPosition;
  }

  public void setAdPosition(int adPosition) {
    this.adPosition = adPosition;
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

  @Override
  public int getTotalAds() {
    return totalAds;
  }

  public void setTotalAds(int totalAds) {
    this.totalAds = totalAds;
  }

  public double getMaxDuration() {
    return maxDuration;
  }

  public void setMaxDuration(double maxDuration) {
    this.maxDuration = maxDuration;
  }
}
