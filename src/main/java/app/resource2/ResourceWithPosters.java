/*
 * Adds poster, play-info and icon parsing on top of the base OnlineResource JSON parse.
 * initFromJson runs the base parse first, then fills each list from its own JSON array, then reads
 * icon. Each list is freshly built on every parse.
 */
package app.resource2;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.PlayInfo;
import com.torvonex.videoplayer.tv.home.model.bean.next.Poster;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResourceWithPosters extends OnlineResource {

    public List<Poster> posters;
    protected List<PlayInfo> playInfos;
    private String icon;

    private void initLists() {
        posters = new ArrayList<>();
        playInfos = new ArrayList<>();
    }

    /**
     * An absent or empty "playInfo" array gives an empty list. Any exception stops the loop, and
     * the entries parsed before it are kept.
     */
    List<PlayInfo> parsePlayInfo(JSONObject o) {
        PlayInfo pi;
        List<PlayInfo> playInfos = new ArrayList<>();
        JSONArray playInfoArray = o.optJSONArray("playInfo");
        if ((playInfoArray != null) && (playInfoArray.length() > 0)) {
            try {
                for (int idx = 0; idx < playInfoArray.length(); idx++) {
                    pi = PlayInfo.fromJson(playInfoArray.getJSONObject(idx));
                    playInfos.add(pi);
                }
            } catch (Exception e) {

            }
        }
        return playInfos;
    }

    @SneakyThrows
    List<Poster> parsePosters(JSONObject o) {
        List<Poster> posters = new ArrayList<>();
        Poster p;
        JSONArray posterArray = o.optJSONArray("poster");
        if ((posterArray != null) && (posterArray.length() > 0)) {

            for (int idx = 0; idx < posterArray.length(); idx++) {
                p = Poster.initFromJson(posterArray.getJSONObject(idx));
                posters.add(p);
            }

        }
        return posters;
    }

    @Override
    public void initFromJson(JSONObject o) {
        super.initFromJson(o);
        initLists();
        this.playInfos = parsePlayInfo(o);
        this.posters = parsePosters(o);
        // icon falls back to "" when the key is absent.
        icon = o.optString("icon", "");
    }
}
