package channeldata;

import android.net.Uri;

/**
 * App links of the home-screen channels and of their programs. A program link uses the
 * exampleplayer:// deep-link form that DeepLinkHandler handles: playable videos under "video",
 * everything else under "tvshow", with the type and id as query parameters.
 */
public final class ChannelIds {

    public static final String homeUrl = "exampleplayer://home/home";
    public static final String movieUrl = "exampleplayer://home/movies";
    public static final String showUrl = "exampleplayer://home/shows";

    private ChannelIds() {
    }

    public static Uri buildUri(String resId, String type, String videoId, String tag) {
        boolean video = "movie_film".equals(type) || "tvshow_episode".equals(type);
        Uri.Builder builder = new Uri.Builder()
                .scheme("exampleplayer")
                .authority(video ? "video" : "tvshow")
                .appendPath(type == null ? "" : type)
                .appendQueryParameter("type", type)
                .appendQueryParameter("id", videoId)
                .appendQueryParameter("resId", resId);
        if (tag != null) {
            builder.appendQueryParameter("tag", tag);
        }
        return builder.build();
    }
}
