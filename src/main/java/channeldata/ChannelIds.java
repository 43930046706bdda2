package channeldata;

import android.net.Uri;
import android.text.TextUtils;

/**
 * App links of the home-screen channels and of their programs. A program link has the detail form
 * that PlayNextHelper also builds and NewPlayActivity reads (segment 1 the type, segment 2 the id):
 * "tvapp://www.tvapp.example/detail/<type>/<id>/channel,<channel name>[/ageBuckets_<n>]".
 * HomeScreenReceiver reads the channel name back from segment 3 when the user removes a program.
 */
public final class ChannelIds {

    public static final String homeUrl = "exampleplayer://home/home";
    public static final String movieUrl = "exampleplayer://home/movies";
    public static final String showUrl = "exampleplayer://home/shows";

    private ChannelIds() {
    }

    public static Uri buildUri(String resId, String type, String videoId, String tag) {
        StringBuilder builder = new StringBuilder("tvapp://www.tvapp.example/detail/");
        builder.append(type).append("/").append(videoId).append("/channel,").append(Uri.encode(resId));
        if (!TextUtils.isEmpty(tag)) {
            builder.append("/ageBuckets_").append(tag);
        }
        return Uri.parse(builder.toString());
    }
}
