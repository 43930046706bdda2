package ads.core;

import app.auth.AuthToken;
import java.util.List;

/**
 * One playable ad of a break, as the player, trackers and renderers see it. The VAST node
 * {@link ad.vast.LinearAd} is the implementation.
 */
public interface Ad2 {
    String getAdId();
    AdProgressInfo getAdPodInfo();
    String getAdvertiserName();
    List<CreativeInfo> getCompanionAds();
    String getContentType();
    String getCreativeId();
    long getDuration();
    long getSkipTimeOffset();
    String getTraffickingParameters();
    int getVastMediaHeight();
    int getVastMediaWidth();
    boolean isSkippable();
    AuthToken getMediaUri();
    int getSequence2();
    String getMediaFileAttribute(String url, String propName);

    /** The token of the ad's media, which the player reports its progress under. */
    default AuthToken getAuthToken() {
        return getMediaUri();
    }
}
