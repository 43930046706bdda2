/*
 * Holds a game entry parsed from JSON on top of the shared OnlineResource fields, exposing its
 * description, url and poster list, the list also through the PosterProvider posterList() hook.
 * initFromJson fills the base fields first, then this class's own, and lets any parse failure
 * escape unchanged.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next.game;

import android.app.Activity;

import app.media.info.JsonUtil;
import app.resource2.PosterProvider;
import app.tracking.PlaybackParams;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.Poster;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Game extends OnlineResource implements PosterProvider {

    private String description;
    private List<Poster> poster;
    private String url;

    public String getDescription() {
        return description;
    }

    public List<Poster> getPoster() {
        return poster;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void initFromJson(JSONObject jsonObject) {
        try {
            super.initFromJson(jsonObject);

            // getJSONArray throws when "poster" is absent or not an array, so such JSON fails the
            // whole parse; each element becomes a Poster in array order.
            JSONArray posterArr = jsonObject.getJSONArray("poster");
            if (posterArr != null) {
                poster = new ArrayList<>(posterArr.length());
                for (int i = 0; i < posterArr.length(); i++) {
                    poster.add(Poster.initFromJson(posterArr.getJSONObject(i)));
                }
            }

            this.url = JsonUtil.optStringOrNull(jsonObject, "url");
            this.description = JsonUtil.optStringOrNull(jsonObject, "description");
        } catch (Throwable t) {
            // rethrow never returns; its RuntimeException return type only lets this throw
            // statement satisfy the compiler, while the original Throwable, checked or not, is
            // what propagates.
            throw rethrow(t);
        }
    }

    @Override
    public List<Poster> posterList() {
        return poster;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPoster(List<Poster> poster) {
        this.poster = poster;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void open(Activity activity, PlaybackParams trackingParam) {

    }

    // Rethrows checked JSON exceptions unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
