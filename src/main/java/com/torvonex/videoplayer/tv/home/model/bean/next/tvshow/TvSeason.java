/*
 * Models a TV season built from JSON in initFromJson. That method fills the base fields, group
 * ids, genre and language lists with joined display strings, and posters split from logos. It also
 * finds the parent show title and TvShow in "levelInfos", and reads counts, publisher, joined age
 * buckets, rating info and the first autoplay URL. Getters expose these fields, and the poster
 * getters fall back to the icon. Any failure aborts the parse through sneakyThrow, leaving already
 * assigned fields in place.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next.tvshow;

import android.text.TextUtils;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.Poster;
import com.torvonex.videoplayer.tv.home.model.bean.next.publisher.ResourcePublisher;

import com.google.gson.annotations.SerializedName;

import app.media.info.DateFormatUtil;
import app.media.info.JsonUtil;
import app.media.info.ResourceTypes;

import kotlin.Pair;

import app.resource2.LogoProvider;
import app.resource2.PosterProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.subscription.groups.SvodGroups;

public class TvSeason extends OnlineResource implements PosterProvider, LogoProvider {

    private ResourcePublisher publisher;
    private String description;
    private String icon;
    //私有语言 语种 格式化字符串
    @SerializedName("languages")
    private List<String> language;
    /**
     * Related resources parsed from "levelInfos"; the parse reads tvShowTitle and tvShow from
     * them.
     */
    private List<OnlineResource> levelInfos;
    private String languageString;
    private String tvShowTitle;
    private String genreString;

    private String rating;
    @SerializedName("genres")
    private List<String> genre;

    @SerializedName("descriptors")
    private List<String> descriptors;
    private String descriptorsText;

    //海报
    private List<Poster> poster;
    private List<Poster> originalLogo;
    private String status;
    private TvShow tvShow;
    private String publishTime;
    private List<String> authorizedGroups;
    private List<String> adFreeGroups;
    private String[] hiddenTag;
    private String publishTimeDisplay;
    private int videoCount;
    private int seasonNum;
    private int isInWatchlist;
    private int inWatchCount;
    private String ageBuckets;

    private String autoPlayInfo;

    /**
     * Returns the value just assigned, so callers can chain it.
     */
    public String setRating(String rating) {
        return this.rating = rating;
    }

    /**
     * Writes descriptorsText, not the descriptors list that the parse fills from "ratingInfo".
     */
    public String setDescriptors(String descriptors) {
        return this.descriptorsText = descriptors;
    }

    public void setSeasonNum(int seasonNum) {
        this.seasonNum = seasonNum;
    }

    public void setHiddenTag(String[] hiddenTag) {
        this.hiddenTag = hiddenTag;
    }

    public int getInWatchCount() {
        return inWatchCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public int getIsInWatchlist() {
        return isInWatchlist;
    }

    public String getAgeBuckets() {
        return ageBuckets;
    }

    public String getAutoPlayInfo() {
        return autoPlayInfo;
    }

    public int getSeasonNum() {
        return seasonNum;
    }

    public String getPublishTimeDisplay() {
        return publishTimeDisplay;
    }

    public String[] getHiddenTag() {
        return hiddenTag;
    }

    public ResourcePublisher getPublisher() {
        return publisher;
    }

    public String getRating() {
        return rating;
    }

    public List<String> getGenre() {
        return genre;
    }

    public String getGenreString() {
        return genreString;
    }

    public String getDescriptors() {
        return descriptorsText;
    }

    public String getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public List<OnlineResource> getLevelInfos() {
        return levelInfos;
    }

    public List<String> getLanguage() {
        return language;
    }

    public String getLanguageString() {
        return languageString;
    }

    /**
     * Returns the first poster's URL whenever any poster exists, even if that URL is empty. It
     * falls back to icon only when there are no posters, unlike getPoster(), which checks the URL.
     */
    public String getIcon() {
        if (poster != null && !poster.isEmpty()) {
            return poster.get(0).getUrl();
        }
        return icon;
    }


    /**
     * Returns the URL at index start if it is in range, else "". Example: with two posters, start
     * 1 gives the second URL and start 2 gives "".
     */
    public String getPoster(int start) {
        if (poster != null && !poster.isEmpty() && poster.size() > start ) {
            return poster.get(start).getUrl();
        }
        return "";
    }

    /**
     * Never returns null: the first poster URL if it is non-empty, otherwise a non-empty icon,
     * otherwise "".
     */
    public String getPoster() {
        if (poster != null && !poster.isEmpty() && !TextUtils.isEmpty(poster.get(0).getUrl())) {
            return poster.get(0).getUrl();
        } else if (!TextUtils.isEmpty(this.icon)) {
            return this.icon;
        } else {
            return "";
        }
    }

    public List<Poster> getPosters() {
        return poster;
    }

    public String getTvShowTitle() {
        return tvShowTitle;
    }

    public String getSeasonNumStr() {
        throw new RuntimeException("Not implemented");
    }

    public String getEpisodeNumStr() {
        throw new RuntimeException("Not implemented");
    }

    public TvShow getTvShow() {
        return tvShow;
    }

    public String getPublishTime() {
        return publishTime;
    }

    /**
     * Logo-type posters are split off during the parse, so this list holds only the non-logo
     * posters.
     */
    @Override
    public List<Poster> posterList() {
        return poster;
    }

    @Override
    public List<Poster> logoList() {
        return originalLogo;
    }

    @Override
    public void initFromJson(JSONObject jsonObject) {
        try {
            super.initFromJson(jsonObject);

            this.description = JsonUtil.optStringOrNull(jsonObject, "description");
            this.icon = JsonUtil.optStringOrNull(jsonObject, "icon");
            SvodGroups svodGroups = SvodGroups.INSTANCE;
            // Per the assignments below, the pair's first list holds authorized group ids and its
            // second holds ad-free group ids.
            Pair<List<String>,List<String>> pair = SvodGroups.parseGroupIds(jsonObject);
            authorizedGroups = pair.getFirst();
            adFreeGroups = pair.getSecond();
            // The lists are recreated on each parse so repeated calls do not accumulate entries.
            genre = new ArrayList<>(1);
            language = new ArrayList<>(1);
            poster = new ArrayList<>(1);
            originalLogo = new ArrayList<>(3);
            descriptors = new ArrayList<>();
            JsonUtil.addStringsTo(genre, jsonObject, "genres");
            JsonUtil.addStringsTo(language, jsonObject, "languages");
            // Each language entry is read as a JSON object string and its "name" is taken. An
            // entry that fails to parse is printed and skipped. A ", " separator follows every
            // name except the last: entries named Hindi and Tamil give "Hindi, Tamil".
            StringBuilder languageBuilder = new StringBuilder();
            for (int i = 0; i < language.size(); i++) {
                try {
                    String name = new JSONObject(language.get(i)).getString("name");
                    if (i == language.size() - 1) {
                        languageBuilder.append(name);
                    } else {
                        languageBuilder.append(name).append(", ");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            languageString = languageBuilder.toString();

            // Genres are joined the same way as languages: names from each JSON string, separated
            // by ", ", with unparsable entries skipped.
            StringBuilder genreBuilder = new StringBuilder();
            for (int i = 0; i < genre.size(); i++) {
                try {
                    String name = new JSONObject(genre.get(i)).getString("name");
                    if (i == genre.size() - 1) {
                        genreBuilder.append(name);
                    } else {
                        genreBuilder.append(name + ", ");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            genreString = genreBuilder.toString();

            // A poster whose type contains "mx_original_show_logo" goes to originalLogo, which
            // logoList returns. Every other poster goes to poster.
            JSONArray jsonArray = jsonObject.optJSONArray("poster");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    Poster posterObj = Poster.initFromJson(jsonArray.getJSONObject(i));
                    if (posterObj.getType().contains("mx_original_show_logo")) {
                        this.originalLogo.add(posterObj);
                    } else {
                        poster.add(posterObj);
                    }
                }
            }
            // If the key is absent, levelInfos keeps its previous value, which is null on a fresh
            // object.
            JSONArray levelInfosArray = jsonObject.optJSONArray("levelInfos");
            if (levelInfosArray != null)
                levelInfos = from(levelInfosArray);

            // The break keeps the name of the first entry whose type is a TV show.
            if (levelInfos != null) {
                int listSize = levelInfos.size();
                for (int i = 0; i < listSize; i++) {
                    OnlineResource resource = levelInfos.get(i);
                    if (ResourceTypes.isTvShow(resource.getType())) {
                        tvShowTitle = resource.getName();
                        break;
                    }
                }
            }
            hiddenTag = parseHiddenTag(jsonObject.optJSONArray("include"));

            // There is no break here, so the last TvShow instance wins. This object is chosen by
            // instanceof, while the title above is chosen by type string.
            if (levelInfos != null) {
                for (OnlineResource resource : levelInfos) {
                    if (resource instanceof TvShow) {
                        this.tvShow = (TvShow) resource;
                    }
                }
            }

            this.publishTime = JsonUtil.optStringOrNull(jsonObject, "publishTime");
            // publishTimeDisplay is set only for a non-empty publishTime; otherwise it keeps its
            // earlier value.
            if (!TextUtils.isEmpty(this.publishTime)) {
                this.publishTimeDisplay = DateFormatUtil.formatYear(this.publishTime);
            }
            this.videoCount = JsonUtil.optIntOrMinusOne(jsonObject, "videoCount");
            this.seasonNum = JsonUtil.optIntOrMinusOne(jsonObject, "sequence");
            this.isInWatchlist = JsonUtil.optIntOrMinusOne(jsonObject, "isInWatchlist");
            this.inWatchCount = JsonUtil.optIntOrMinusOne(jsonObject, "inWatchCount");
            JSONObject publisherJson = jsonObject.optJSONObject("publisher");
            if (publisherJson != null) {
                // If from fails or returns something other than a ResourcePublisher, the exception
                // is swallowed and publisher stays unset.
                try {
                    this.publisher = (ResourcePublisher) from(publisherJson);
                } catch (Exception ignored) {
                }
            }
            this.status = JsonUtil.optStringOrNull(jsonObject, "status");

            // Age buckets are joined with commas and no spaces: ["13+", "16+"] gives "13+,16+".
            // The last element is appended after the loop so no trailing comma is written.
            JSONArray ages = jsonObject.optJSONArray("ageBuckets");
            if (ages != null && ages.length() > 0) {
                StringBuilder ageSb = new StringBuilder();
                int len = ages.length();
                for (int i = 0; i < len - 1; i++) {
                    ageSb.append(ages.getString(i));
                    ageSb.append(",");
                }
                ageSb.append(ages.get(len - 1));
                this.ageBuckets = ageSb.toString();
            }
            if (jsonObject.has("ratingInfo")) {
                // getJSONObject throws if "ratingInfo" is not an object, and the outer catch
                // rethrows that, ending the parse here.
                JSONObject ratingInfo = jsonObject.getJSONObject("ratingInfo");
                if (ratingInfo != null) {
                    rating = JsonUtil.optStringOrNull(ratingInfo, "rating");
                    JsonUtil.addStringsTo(descriptors, ratingInfo, "descriptors");
                }
            }
            if (jsonObject.has("autoPlayInfo")) {
                JSONArray autoPlayArray = jsonObject.getJSONArray("autoPlayInfo");
                if (autoPlayArray != null && autoPlayArray.length() > 0) {
                    // Only the first autoplay entry is used. A missing "playUrl" makes getString
                    // throw, which aborts the parse through the catch below.
                    autoPlayInfo = autoPlayArray.getJSONObject(0).getString("playUrl");
                }
            }
        } catch (Throwable t) {
            // Checked JSONExceptions escape unwrapped, so callers see the original exception type
            // despite no throws clause.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Callback for a click on a season, given the item and its position.
     */
    public interface OnMusicListClickListener {
         void onItemClick(TvSeason item, int position);
    }
}
