/*
 * Pairs a TV show with one video parsed from the show and video keys of a JSON object. Null input
 * gives a bean with both fields null.
 */
package app.tv.bean;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.tvshow.TvShow;

import app.resource2.VideoResource;

import java.io.Serializable;

import org.json.JSONObject;

public class ShowWithVideo implements Serializable {
    private TvShow show;
    private VideoResource video;

    public static ShowWithVideo fromJson(JSONObject json) {
        ShowWithVideo bean = new ShowWithVideo();
        if (json == null) {
            return bean;
        }

        bean.show = TvShow.create(json.optJSONObject("show"));
        try {
            // If this throws, for example when the result is not a VideoResource, the trace is
            // printed, video stays null and show is kept.
            bean.video = (VideoResource)OnlineResource.from(json.optJSONObject("video"));
        }catch (Exception e){
            e.printStackTrace();
        }
        return bean;
    }
}
