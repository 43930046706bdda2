package app.ads3;

import org.json.JSONObject;

/**
 * One header-bidding request: the publisher, profile and ad unit to bid for, the player size, and
 * the show's keywords per bidder (showInfo).
 */
public class AdRequest {

    private final String pubId;
    private final int profileId;
    private final String adUnitId;
    private final Size size;
    private JSONObject showInfo;

    public AdRequest(String pubId, int profileId, String adUnitId, Size size) {
        this.pubId = pubId;
        this.profileId = profileId;
        this.adUnitId = adUnitId;
        this.size = size;
    }

    public String getPubId() {
        return pubId;
    }

    public int getProfileId() {
        return profileId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public Size getSize() {
        return size;
    }

    public JSONObject getShowInfo() {
        return showInfo;
    }

    public void setShowInfo(JSONObject showInfo) {
        this.showInfo = showInfo;
    }

    /** The video player's size in pixels. */
    public static class Size {
        private final int width;
        private final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
