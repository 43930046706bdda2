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

    /**
     * The channels' app links, which the TV launcher reads back with Intent.parseUri
     * (URI_INTENT_SCHEME): the launcher's own intent for HomeActivity. HomeActivity reads no tab
     * from its intent, so each channel opens the home.
     */
    public static final String homeUrl = "intent:#Intent;action=android.intent.action.MAIN;"
            + "category=android.intent.category.LEANBACK_LAUNCHER;"
            + "component=com.torvonex.videoplayer.television/com.torvonex.videoplayer.tv.home.HomeActivity;end";
    public static final String movieUrl = homeUrl;
    public static final String showUrl = homeUrl;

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
