/*
 * Two kinds of URL help. Static builders join fixed API paths with the given segments and query
 * values. An immutable wrapper around an android Uri can be edited through Editor, which copies
 * the query parameters into an insertion-ordered map, lets callers remove or set entries, and
 * rebuilds a new UrlBuilder with the query re-encoded.
 */
package app.util3;

import android.net.Uri;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public final class UrlBuilder {

    public static String appendChannelId(
            String url,
            String channelId
    ) {
        // The channel id is appended without encoding, after a "?", so url must not already have a
        // query string.
        return url + "?channelid="
                + channelId;
    }

    public static String buildDetailUrl(
            String platform,
            String resourceId
    ) {
        // Platform and resource id are inserted as raw path segments with no encoding.
        return "https://api.streamapp.example/v1/detail/"
                + platform + "/" + resourceId;
    }

    public static String buildDetailUrlWithMusic(
            String platform,
            String resourceId,
            String currentMusic
    ) {
        String url = "https://api.streamapp.example/v1/detail/" + platform + "/" + resourceId;
        // The current_music parameter is added, encoded, only when it is non-empty. Otherwise the
        // plain detail URL is returned.
        if (!TextUtils.isEmpty(currentMusic)) {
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
        // Keyword and action are encoded, and the page size is fixed at 20.
        return "https://api.streamapp.example/v1/search/sections"
                + "?keyword=" + UrlUtils.encode(keyword)
                + "&action=" + UrlUtils.encode(action)
                + "&size=20";
    }

    public static String buildLiveChannelsUrl() {
        return "https://api.streamapp.example/v1/paging/live_channels/all";
    }

    /** The URL this builder was parsed from, when it holds one (see parse). */
    private final Uri uri;

    private UrlBuilder(Uri uri) {
        this.uri = uri;
    }

    public static UrlBuilder parse(String url) {
        return new UrlBuilder(Uri.parse(url));
    }

    public static String detailUrl(String platform, String resourceId) {
        return buildDetailUrl(platform, resourceId);
    }

    /** An editor of this URL's query parameters, which keep their order. */
    public Editor toBuilder() {
        return new Editor(uri);
    }

    @Override
    public String toString() {
        return uri.toString();
    }

    public static final class Editor {
        private final Uri base;
        private final Map<String, String> params = new LinkedHashMap<>();

        private Editor(Uri uri) {
            base = uri;
            // getQueryParameter returns the first decoded value for a name, so a repeated
            // parameter collapses into one entry that keeps its first value.
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
        }

        public Editor remove(String name) {
            params.remove(name);
            return this;
        }

        /** Sets the parameter, replacing any value it had. */
        public Editor set(String name, String value) {
            // Setting a name that already exists keeps its original position, because
            // LinkedHashMap preserves insertion order on replacement.
            params.put(name, value);
            return this;
        }

        public UrlBuilder build() {
            // The old query is cleared and the map re-appended in order, with encoding. For
            // example, "a?x=1&y=2" after set("x","3") and remove("y") becomes "a?x=3".
            Uri.Builder builder = base.buildUpon().clearQuery();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            return new UrlBuilder(builder.build());
        }
    }
}
