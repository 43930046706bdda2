/*
 * Sends a broadcast to one TV launcher package to record a playback-history entry for a media
 * item. addHistory packs the item's ids, titles, duration, position, category and one poster into
 * Intent extras and dispatches it with the caller's context.
 */
package app.util3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class LauncherHistory {

    public static void addHistory(Context context,
                                  String mediaId, String mediaTitle,
                                  String parentId, String parentName,
                                  String category,
                                  long duration, long currentTime,
                                  String poster_hor,
                                  String poster_ver) {
        Intent intent = new Intent();
        // setPackage limits delivery to that single receiver package, so no other app gets this
        // broadcast.
        intent.setPackage("com.oneplus.tv.launcher");
        intent.setAction("com.oneplus.tv.action.USER_DATA_INTERACTION");
        intent.putExtra("launch_mode", 0);
        intent.putExtra("package_name", "com.torvonex.videoplayer.television");
        intent.putExtra("sub_action", "add_history");

        // The deep link is category and mediaId joined under a fixed path, e.g. category
        // "movie_film" and id "123" give ".../playpage/movie_film/123".
        String intentUriString = "mxtv://www.player.example/playpage/" + category +"/" + mediaId ;
        intent.putExtra("intent_uri", intentUriString);

        intent.putExtra("class_name", "com.torvonex.videoplayer.tv.newplay.NewPlayActivity");

        Bundle bundle = new Bundle();
        // An empty Bundle is sent under "params"; nothing is put into it here.
        intent.putExtra("params", bundle);

        intent.putExtra("cp", "mxplayer");
        intent.putExtra("media_id", mediaId);//媒资id
        intent.putExtra("media_title", mediaTitle);//媒资名称
        intent.putExtra("duration", duration);//播放的总时长
        intent.putExtra("position", currentTime);//已经观看的位置
        intent.putExtra("album_id", parentId); //专辑id
        intent.putExtra("album_title", parentName);
        intent.putExtra("category", category);

        // category must be non-null, since equals is called on it. Films send only the vertical
        // poster; every other category sends only the horizontal one.
        if (category.equals("movie_film")) {
            intent.putExtra("poster_ver", poster_ver);
        } else {
            intent.putExtra("poster_hor", poster_hor);
        }

        context.sendBroadcast(intent);

        return;
    }

}
