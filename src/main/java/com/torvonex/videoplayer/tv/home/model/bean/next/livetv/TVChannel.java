/*
 * Models a live TV channel built from JSON: initFromJson runs the base OnlineResource parse, then
 * reads posters, playable streams, languages, description, timestamp, catch-up right, categories
 * and status into fields. Fields such as nowPlaying, watchAt and cardId are not read from the JSON
 * and are set only through setters by callers. The getters for category and play info return empty
 * collections instead of null, while posters and languages may be null. Parse failures propagate
 * unchanged through rethrow.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next.livetv;

import android.text.TextUtils;

import app.media.info.JsonUtil;
import app.resource2.PosterProvider;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.PlayInfo;
import com.torvonex.videoplayer.tv.home.model.bean.next.Poster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class TVChannel extends OnlineResource implements PosterProvider {
    private String categoryString;
    private Set<String> category;
    private String description;
    private String languageString;
    private List<OnlineResource> languages;
    private String playUrl;
    private String cardId;
    private List<TVProgram> programmes;
    private List<Poster> poster;
    private long timestamp;

    private String status;
    private boolean nowPlaying;
    private boolean vodEnabled;
    private long watchAt;
    private List<PlayInfo> playInfoList;

    /**
     * Returns the part of an id before the first "_:_" separator, or the id itself when there is
     * none; for example "ch7_:_hd" gives "ch7". A null id throws NullPointerException.
     */
    public static String normalizeId(String id) {
        int sep = id.indexOf("_:_");
        if (sep == -1) {
            return id;
        }

        return id.substring(0, sep);
    }

    public String getCardId() {
        return cardId;
    }

    public Set<String> getCategory() {
        return category == null ? Collections.<String>emptySet() : category;
    }

    public String getCategoryString() {
        return categoryString;
    }

    public String getDescription() {
        return description;
    }

    public String getLanguageString() {
        return languageString;
    }

    public List<OnlineResource> getLanguages() {
        return languages;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public List<Poster> getPoster() {
        return poster;
    }

    public List<TVProgram> getProgrammes() {
        return programmes;
    }

    public String getStatus() {
        return status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getWatchAt() {
        return watchAt;
    }

    @Override
    public void initFromJson(JSONObject jsonObject) {
        try {
            super.initFromJson(jsonObject);

            // getJSONArray throws if "poster" is missing or not an array, aborting the parse; the
            // list keeps the array's order.
            JSONArray posterArr = jsonObject.getJSONArray("poster");
            if (posterArr != null) {
                poster = new ArrayList<>(posterArr.length());
                for (int i = 0; i < posterArr.length(); i++) {
                    poster.add(Poster.initFromJson(posterArr.getJSONObject(i)));
                }
            }

            initPlayInfoList(jsonObject);

            playUrl = JsonUtil.optStringOrNull(jsonObject, "playUrl");

            JSONArray languagesArr = jsonObject.optJSONArray("languages");
            // An absent or empty "languages" array leaves languages untouched, so a list given
            // earlier through setLanguages survives a parse.
            if (languagesArr != null && languagesArr.length() > 0) {
                languages = OnlineResource.from(languagesArr);
            }

            // Joins names with ", " and no trailing separator: names Hindi and Tamil give "Hindi,
            // Tamil"; an empty list gives an empty string.
            if (languages != null) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < languages.size(); i++) {
                    OnlineResource r = languages.get(i);
                    if (i == languages.size() - 1) {
                        sb.append(r.getName());
                    } else {
                        sb.append(r.getName()).append(", ");
                    }
                }
                languageString = sb.toString();
            }

            description = JsonUtil.optStringOrNull(jsonObject, "description");
            timestamp = JsonUtil.optLongOrMinusOne(jsonObject, "timestamp");
            // Catch-up is off only when the helper returns exactly 0; any other result, positive
            // or negative, turns vodEnabled on.
            vodEnabled = JsonUtil.optIntOrMinusOne(jsonObject, "catchup_right") != 0;
            JSONArray categoryArr = jsonObject.optJSONArray("category");
            StringBuilder stringBuilder = new StringBuilder();
            // Empty entries are skipped; the set drops duplicates but the display string does not,
            // so ["news","news"] gives category {news} and categoryString "news, news". Without a
            // "category" array, category keeps its prior value and categoryString becomes empty.
            if (categoryArr != null) {
                category = new HashSet<>();
                for (int i = 0; i < categoryArr.length(); i++) {
                    String s = categoryArr.getString(i);
                    if (TextUtils.isEmpty(s)) {
                        continue;
                    }
                    category.add(s);
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append(", ");
                    }
                    stringBuilder.append(s);

                }
            }

            categoryString = stringBuilder.toString();
            status = JsonUtil.optStringOrNull(jsonObject, "status");
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public boolean isNowPlaying() {
        return nowPlaying;
    }

    public boolean isVodEnabled() {
        return vodEnabled;
    }

    public List<PlayInfo> playInfoList() {
        return playInfoList == null ? Collections.<PlayInfo>emptyList() : playInfoList;
    }

    @Override
    public List<Poster> posterList() {
        return poster;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setLanguages(List<OnlineResource> languages) {
        this.languages = languages;
    }

    public void setNowPlaying(boolean nowPlaying) {
        this.nowPlaying = nowPlaying;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public void setPoster(List<Poster> poster) {
        this.poster = poster;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setWatchAt(long watchAt) {
        this.watchAt = watchAt;
    }

    /**
     * Without a non-empty "playInfo" array, builds up to two entries from the flat url keys: an
     * h264/baseline one from "playUrl" first, then an h265/main one from "playUrlH265", skipping
     * empty values, so the list can end up empty but not null.
     */
    private void initPlayInfoList(JSONObject jsonObject) {
        JSONArray playInfoArr = jsonObject.optJSONArray("playInfo");
        if (playInfoArr == null || !(playInfoArr.length() > 0)) {
            playInfoList = new ArrayList<>();

            String h264 = JsonUtil.optStringOrNull(jsonObject, "playUrl");
            String h265 = JsonUtil.optStringOrNull(jsonObject, "playUrlH265");

            if (!TextUtils.isEmpty(h264)) {
                PlayInfo playInfo = new PlayInfo();
                playInfo.setCodec("h264");
                playInfo.setProfile("baseline");
                playInfo.setName("h264" + "_" + "baseline");
                playInfo.setUri(h264);
                playInfoList.add(playInfo);
            }

            if (!TextUtils.isEmpty(h265)) {
                PlayInfo playInfo = new PlayInfo();
                playInfo.setCodec("h265");
                playInfo.setProfile("main");
                playInfo.setName("h265" + "_" + "main");
                playInfo.setUri(h265);
                playInfoList.add(playInfo);
            }

            return;
        }

        try {
            // Any exception here is only printed; playInfoList then keeps its earlier value, which
            // on a first parse is null and reads as an empty list through playInfoList().
            playInfoList = PlayInfo.fromJson(jsonObject.optJSONArray("playInfo"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Rethrows checked JSON exceptions unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
