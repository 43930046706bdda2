package app.util3;

import android.text.TextUtils;

public final class UrlBuilder {

    public static String appendChannelId(
            String url,
            String channelId
    ) {
        // Always adds "?", so url must not already carry a query; channelId is not encoded.
        return url + "?channelid="
                + channelId;
    }

    public static String buildDetailUrl(
            String platform,
            String resourceId
    ) {
        // platform and resourceId are inserted as is, so they must already be URL-safe.
        return "https://api.streamapp.example/v1/detail/"
                + platform + "/" + resourceId;
    }

    public static String buildDetailUrlWithMusic(
            String platform,
            String resourceId,
            String currentMusic
    ) {
        String url = "https://api.streamapp.example/v1/detail/" + platform + "/" + resourceId;
        if (!TextUtils.isEmpty(currentMusic)) {
            // A null or empty currentMusic leaves the query off entirely.
            url += "?current_music=" + UrlUtils.encode(currentMusic);
        }
        return url;
    }

    public static String buildProfileUrl(
            String platform,
            String profileId
    ) {
        return "https://api.streamapp.example/v1/profile/"
                + platform + "/" + profileId;
    }

    public static String buildDetailLink(
            String platform,
            String detailId
    ) {
        return "https://api.streamapp.example/v1/detail/"
                + platform + "/" + detailId;
    }

    public static String buildSearchUrl(
            String keyword,
            String action
    ) {
        // Page size is fixed at 20; keyword and action are encoded.
        return "https://api.streamapp.example/v1/search/sections"
                + "?keyword=" + UrlUtils.encode(keyword)
                + "&action=" + UrlUtils.encode(action)
                + "&size=20";
    }

    public static String buildLiveChannelsUrl() {
        return "https://api.streamapp.example/v1/paging/live_channels/all";
    }
}
