/*
 * Declares read access to ad position, pod index, time offset and total ad count.
 */
package ads.core;

public interface AdProgressInfo {
    int getAdPosition();

    int getPodIndex();

    long getTimeOffset();

    int getTotalAds();
}
