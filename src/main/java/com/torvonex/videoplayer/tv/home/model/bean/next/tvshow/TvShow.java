/*
 * Holds the metadata of one show read from a JSON object. initFromJson reads the text fields and
 * splits the poster array into ordinary posters and show logos. It also joins language, genre and
 * age-bucket names into display strings and reads counts, flags and the first auto-play URL.
 * cloneFrom later merges another instance into this one, overwriting a field only when the source
 * value is non-empty, non-null or positive, and rebuilds the joined strings from the copied lists.
 * The getters derive names, first entries and poster URLs from that shared state, and subclasses
 * can claim special posters through handleSpecialPoster before they reach the poster list.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next.tvshow;

import android.text.TextUtils;

import kotlin.Pair;
import com.google.gson.annotations.SerializedName;
import app.media.info.CollectionUtils;
import app.media.info.DateFormatUtil;
import app.media.info.JsonUtil;
import app.media.info.MediaInfoHelper;
import app.resource2.LogoProvider;
import app.resource2.PosterProvider;
import app.subscription.groups.SvodGroups;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.Poster;
import com.torvonex.videoplayer.tv.home.model.bean.next.UaInfo;
import com.torvonex.videoplayer.tv.home.model.bean.next.publisher.ResourcePublisher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves posters and logos through posterList and logoList, the PosterProvider and LogoProvider
 * methods.
 */
public class TvShow extends OnlineResource implements PosterProvider, LogoProvider {

    private String      icon;
    private List<Poster> poster;
    /**
     * Filled by initFromJson from posters whose type contains that marker; logoList returns the
     * field as is.
     */
    private List<Poster> originalLogo;// mx_original_show_logo 类型的 logo
    private String      description;
    private String      rating;
    @SerializedName("descriptors")
    private List<String> descriptors;
    private String      publishTime;
    /**
     * Derived from publishTime with DateFormatUtil.formatYear in initFromJson and cloneFrom only;
     * setPublishTime leaves it unchanged.
     */
    private String      publishTimeYear;
    /**
     * Read from the JSON key albumCount, while episodesCount comes from videoCount; optInt gives 0
     * when a key is missing.
     */
    private int         seasonCount;
    private int         episodesCount;
    /**
     * Each entry's type name separates stars from directors, which getActors, getDirector and
     * getDirectorName filter on.
     */
    private List<OnlineResource> persons;//人员列表

    private List<OnlineResource> languages;
    /**
     * Language names joined with a comma and a space, so Hindi and Tamil give "Hindi, Tamil";
     * rebuilt whenever languages is replaced.
     */
    private String languageString;

    private List<OnlineResource> genres;
    private String genreString;

    /**
     * Set from the JSON include array in initFromJson; cloneFrom copies it only when the source
     * array is non-null.
     */
    private String[] hiddenTag;

    private boolean isInWatchList;
    private int inWatchCount;
    private int duration;
    private UaInfo uaInfo;
    private String shareUrl;
    private ResourcePublisher publisher;
    private String directPlayUrl;
    private String status;
    private String languageGenreYear;
    private String seasonEpisode;
    private String ageBuckets;
    /**
     * Starts as an empty string and keeps it when the JSON has no non-empty autoPlayInfo array.
     */
    private String autoPlayInfo = "";

    /**
     * Both lists come from SvodGroups.parseGroupIds in initFromJson; cloneFrom does not copy them.
     */
    private List<String> authorizedGroups;
    private List<String> adFreeGroups;

    /**
     * isOnline and isOffline compare status against these, so a null or any other status makes
     * both return false.
     */
    private static final String STATUS_OFFLINE = "offline";
    private static final String STATUS_ONLINE = "online";

    private boolean enableBBQuiz;
    /**
     * cloneFrom copies it only when the source value is above zero.
     */
    private long bbQuizTime; //- bb_quiz_time

    /**
     * Backs getDescriptors; it is independent of the parsed descriptors list.
     */
    private String descriptorsText;

    /**
     * Returns OnlineResource.from(json) cast to TvShow; if json is null, or that call or the cast
     * throws, the stack trace is printed and a new empty TvShow is returned instead.
     */
    public static TvShow create(JSONObject json) {
        TvShow show = new TvShow();
        try {
            if (json != null) {
                show = (TvShow) OnlineResource.from(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return show;
    }

    /**
     * Merges tvShow into this instance: strings copy only when non-empty, lists only when
     * non-empty, counts only when positive and objects only when non-null, so gaps in the source
     * keep the existing values. Lists and arrays are shared by reference. rating, descriptors,
     * ageBuckets, autoPlayInfo and the group lists are not touched.
     */
    public void cloneFrom(TvShow tvShow) {
        if (tvShow == null) {
            return;
        }
        if (!TextUtils.isEmpty(tvShow.getName())) {
            setName(tvShow.getName());
        }

        if (!TextUtils.isEmpty(tvShow.description)) {
            this.description = tvShow.description;
        }

        if (!TextUtils.isEmpty(tvShow.icon)) {
            this.icon = tvShow.icon;
        }

        if (!CollectionUtils.isEmpty(tvShow.poster)) {
            this.poster = tvShow.poster;
        }

        if (!CollectionUtils.isEmpty(tvShow.originalLogo)) {
            this.originalLogo = tvShow.originalLogo;
        }

        if (!TextUtils.isEmpty(tvShow.publishTime)) {
            this.publishTime = tvShow.publishTime;
            if (!TextUtils.isEmpty(this.publishTime)) {
                // Recomputes the year so it stays paired with the newly copied publishTime.
                this.publishTimeYear = DateFormatUtil.formatYear(this.publishTime);
            }
        }

        if (tvShow.seasonCount > 0) {
            this.seasonCount = tvShow.seasonCount;
        }

        if (tvShow.episodesCount > 0) {
            this.episodesCount = tvShow.episodesCount;
        }

        if (tvShow.inWatchCount > 0) {
            this.inWatchCount = tvShow.inWatchCount;
        }

        // Copied even when false, so a source that is not in the watchlist clears this flag.
        this.isInWatchList = tvShow.isInWatchList;

        if (tvShow.duration > 0) {
            this.duration = tvShow.duration;
        }

        if (!CollectionUtils.isEmpty(tvShow.persons)) {
            this.persons = tvShow.persons;
        }

        if (!CollectionUtils.isEmpty(tvShow.languages)) {
            // Rebuilds languageString from the copied list; every name but the last is followed by
            // ", ", so A, B and C give "A, B, C".
            this.languages = tvShow.languages;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < languages.size(); i++) {
                OnlineResource temp = languages.get(i);
                if (i == languages.size() - 1) {
                    sb.append(temp.getName());
                } else {
                    sb.append(temp.getName()).append(", ");
                }
            }
            this.languageString = sb.toString();
        }

        if (!CollectionUtils.isEmpty(tvShow.genres)) {
            // Same joining as for languages, producing genreString.
            this.genres = tvShow.genres;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < genres.size(); i++) {
                OnlineResource temp = genres.get(i);
                if (i == genres.size() - 1) {
                    sb.append(temp.getName());
                } else {
                    sb.append(temp.getName()).append(", ");
                }
            }
            this.genreString = sb.toString();
        }

        if (tvShow.uaInfo != null) {
            this.uaInfo = tvShow.uaInfo;
        }

        if (!TextUtils.isEmpty(tvShow.shareUrl)) {
            this.shareUrl = tvShow.shareUrl;
        }

        if (tvShow.publisher != null) {
            this.publisher = tvShow.publisher;
        }

        if (!TextUtils.isEmpty(tvShow.status)) {
            this.status = tvShow.status;
        }

        if (!TextUtils.isEmpty(tvShow.languageGenreYear)) {
            this.languageGenreYear = tvShow.languageGenreYear;
        }

        if (!TextUtils.isEmpty(tvShow.seasonEpisode)) {
            this.seasonEpisode = tvShow.seasonEpisode;
        }

        // Copied unconditionally, unlike bbQuizTime, which is kept unless the source value is
        // positive.
        this.enableBBQuiz = tvShow.enableBBQuiz;
        if (tvShow.bbQuizTime > 0) {
            this.bbQuizTime = tvShow.bbQuizTime;
        }

        if (tvShow.hiddenTag != null) {
            this.hiddenTag = tvShow.hiddenTag;
        }

        if (!TextUtils.isEmpty(tvShow.directPlayUrl)) {
            this.directPlayUrl = tvShow.directPlayUrl;
        }

    }

    /**
     * Returns null when persons is null or empty; otherwise returns the names of persons whose
     * type name is star, in list order, which can be an empty list.
     */
    public List<String> getActors() {
        if (CollectionUtils.isEmpty(persons)) {
            return null;
        }
        List<String> ret = new ArrayList<>();
        for (int i = 0; i < persons.size(); i++) {
            OnlineResource temp = persons.get(i);
            if (temp.getType().typeName().equals("star")) {
                ret.add(temp.getName());
            }
        }
        return ret;
    }

    public String getAgeBuckets() {
        return ageBuckets;
    }

    public String getAutoPlayInfo() {
        return autoPlayInfo;
    }

    public long getBbQuizTime() {
        return bbQuizTime;
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptors() {
        return descriptorsText;
    }

    public String getDirectPlayUrl() {
        return directPlayUrl;
    }

    /**
     * Looks only at the first person and returns its name if its type is director, otherwise "";
     * getDirectorName scans the whole list.
     */
    public String getDirector() {
        if (CollectionUtils.isEmpty(persons)) {
            return "";
        }
        if (persons.size() > 0) {
            OnlineResource temp = persons.get(0);
            if (temp.getType().typeName().equals("director")) {
                return temp.getName();
            }
        }
        return "";
    }

    /**
     * Returns null for no persons; otherwise returns every director name in order, possibly an
     * empty list.
     */
    public List<String> getDirectorName() {
        if (persons == null || persons.isEmpty()) {
            return null;
        }
        List<String> ret = new ArrayList<>();
        for (int i = 0; i < persons.size(); i++) {
            OnlineResource temp = persons.get(i);
            if (temp.getType().typeName().equals("director")) {
                ret.add(temp.getName());
            }
        }
        return ret;
    }

    public int getEpisodeNum() {
        return episodesCount;
    }

    /**
     * getGenres never returns null, so a missing genre list yields "" here; getFirstLanguage works
     * the same way.
     */
    public String getFirstGenre() {
        List<String> genres = getGenres();
        if (!genres.isEmpty()) {
            return genres.get(0);
        }
        return "";
    }

    public String getFirstLanguage() {
        List<String> languages = getLanguages();
        if (!languages.isEmpty()) {
            return languages.get(0);
        }
        return "";
    }

    /**
     * Returns the raw field, which can be null before initFromJson or setOriginalLogo sets it,
     * unlike posterList.
     */
    @Override
    public List<Poster> logoList() {
        return originalLogo;
    }

    /**
     * Substitutes an immutable empty list for a null poster field, so callers can iterate without
     * a null check.
     */
    @Override
    public List<Poster> posterList() {
        if (poster == null) {
            return Collections.emptyList();
        }
        return poster;
    }

    public String getGenreString() {
        return genreString;
    }

    /**
     * Builds a fresh list of genre names on each call, so changes to the result do not reach
     * genres; getGenresName returns the same content.
     */
    public List<String> getGenres() {
        List<String> genresName = new ArrayList<>();
        if (genres != null) {
            for (OnlineResource genre : genres) {
                genresName.add(genre.getName());
            }
        }
        return genresName;
    }

    public List<String> getGenresName() {
        List<String> genresName = new ArrayList<>();
        if (genres != null) {
            for (OnlineResource genre : genres) {
                genresName.add(genre.getName());
            }
        }
        return genresName;
    }

    public String[] getHiddenTag() {
        return hiddenTag;
    }

    public String getIcon() {
        return icon;
    }

    public String getLanguageGenreYear() {
        return languageGenreYear;
    }

    public String getLanguageString() {
        return languageString;
    }

    /**
     * Fresh list of language names on each call; empty when languages is null.
     */
    public List<String> getLanguages() {
        List<String> languageName = new ArrayList<>();
        if (languages != null) {
            for (OnlineResource language : languages) {
                languageName.add(language.getName());
            }
        }
        return languageName;
    }

    public List<String> getLanguagesName() {
        List<String> languageName = new ArrayList<>();
        if (languages != null) {
            for (OnlineResource language : languages) {
                languageName.add(language.getName());
            }
        }
        return languageName;
    }

    /**
     * Prefers the first poster's URL when it is non-empty, then falls back to icon, then to "".
     */
    public String getPoster() {
        //noinspection Duplicates
        if (poster != null && !poster.isEmpty() && !TextUtils.isEmpty(poster.get(0).getUrl())) {
            return poster.get(0).getUrl();
        } else if (!TextUtils.isEmpty(icon)) {
            return icon;
        }
        return "";
    }

    /**
     * index must be non-negative. An index past the end gives "".
     */
    public String getPoster(int index) {
        if (poster != null && !poster.isEmpty() && poster.size() > index) {
            return poster.get(index).getUrl();
        }
        return "";
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getPublishYear() {
        return publishTimeYear;
    }

    public ResourcePublisher getPublisher() {
        return publisher;
    }

    public String getRating() {
        return rating;
    }

    public String getSeasonEpisode() {
        return seasonEpisode;
    }

    public void setSeasonEpisode(String seasonEpisode) {
        this.seasonEpisode = seasonEpisode;
    }

    public int getSeasonNum() {
        return seasonCount;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getStatus() {
        return status;
    }

    public UaInfo getUaInfo() {
        return uaInfo;
    }

    /**
     * Lets the parent fill its fields first, then parses show fields; any Throwable, including
     * checked JSON exceptions, is rethrown unchanged through sneakyThrow.
     */
    @Override
    public void initFromJson(JSONObject json) {
        try {
            super.initFromJson(json);
            // The pair holds authorized groups first and ad-free groups second.
            Pair<List<String>, List<String>> groupIds = SvodGroups.INSTANCE.parseGroupIds(json);
            authorizedGroups = groupIds.getFirst();
            adFreeGroups = groupIds.getSecond();
            description = JsonUtil.optStringOrNull(json, "description");
            icon = JsonUtil.optStringOrNull(json, "icon");

            // Both lists are recreated on every call, so parsing again replaces earlier posters
            // instead of appending to them.
            poster = new ArrayList<>();
            originalLogo = new ArrayList<>(3);

            JSONArray posterJson = json.optJSONArray("poster");
            if (posterJson != null && posterJson.length() > 0) {
                for (int i = 0; i < posterJson.length(); i++) {
                    Poster temp = Poster.initFromJson(posterJson.getJSONObject(i));
                    // Logos match by substring of the type; every other poster goes to
                    // handleSpecialPoster first, and only the ones it does not claim join poster.
                    if (temp.getType().contains("mx_original_show_logo")) {
                        originalLogo.add(temp);
                    } else if (!handleSpecialPoster(temp)) {
                        //noinspection ConstantConditions
                        poster.add(temp);
                    }
                }
            }

            JSONArray languageJson = json.optJSONArray("languages");
            if (languageJson != null && languageJson.length() > 0) {
                languages = OnlineResource.from(languageJson);
            }
            // Runs even when the JSON has no languages, so languageString is rebuilt from any
            // earlier list; genreString below is rebuilt only when genres are present.
            if (languages != null) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < languages.size(); i++) {
                    OnlineResource temp = languages.get(i);
                    if (i == languages.size() - 1) {
                        sb.append(temp.getName());
                    } else {
                        sb.append(temp.getName()).append(", ");
                    }
                }
                languageString = sb.toString();
            }

            JSONArray genreJson = json.optJSONArray("genres");
            if (genreJson != null && genreJson.length() > 0) {
                genres = from(genreJson);

                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < genres.size(); i++) {
                    OnlineResource temp = genres.get(i);
                    if (i == genres.size() - 1) {
                        sb.append(temp.getName());
                    } else {
                        sb.append(temp.getName()).append(", ");
                    }
                }
                genreString = sb.toString();
            }

            hiddenTag = parseHiddenTag(json.optJSONArray("include"));

            publishTime = JsonUtil.optStringOrNull(json, "publishTime");
            if (!TextUtils.isEmpty(publishTime)) {
                publishTimeYear = DateFormatUtil.formatYear(publishTime);
            }

            seasonCount = json.optInt("albumCount");

            episodesCount = json.optInt("videoCount");

            uaInfo = UaInfo.from(json);

            shareUrl = JsonUtil.optStringOrNull(json, "deeplinkUrl");

            // If the publisher cannot be parsed or cast, the error is dropped and publisher keeps
            // its previous value.
            JSONObject publisherJson = json.optJSONObject("publisher");
            if (publisherJson != null) {
                try {
                    publisher = (ResourcePublisher) OnlineResource.from(publisherJson);
                } catch (Exception ignore) {
                }
            }

            // org.json optString gives "" rather than null for a missing key.
            directPlayUrl = json.optString("directPlayUrl");

            // Must come after languages, genres and publishTime are set, because it reads all
            // three.
            languageGenreYear = MediaInfoHelper.buildInfoText(getLanguages(), getGenres(), publishTime);

            status = JsonUtil.optStringOrNull(json, "status");

            // Only the integer 1 enables the quiz; a missing key or any other value disables it.
            enableBBQuiz = json.optInt("enable_bb_quiz") == 1;
            bbQuizTime = JsonUtil.optLongOrMinusOne(json, "bb_quiz_time");

            // Same rule as the quiz flag: only 1 marks the show as in the watchlist.
            isInWatchList = json.optInt("isInWatchlist", 0) == 1;

            // json 格式要求 "ageBuckets":["A", "B", "C"...]
            JSONArray ageBucketsJSON = json.optJSONArray("ageBuckets");
            // For ["A", "B", "C"], size is 3 and max is 2, so the loop appends "A," and "B,", then
            // "C" is added, giving "A,B,C". The length check keeps max from being -1.
            if (ageBucketsJSON != null && ageBucketsJSON.length() > 0) {
                StringBuilder ageBucketsBuilder = new StringBuilder();
                final int size = ageBucketsJSON.length();
                final int max = size - 1;
                for (int i = 0; i < max; i++) {
                    ageBucketsBuilder.append(ageBucketsJSON.getString(i)).append(",");
                }
                ageBucketsBuilder.append(ageBucketsJSON.get(max));//最后一个元素不拼","
                ageBuckets = ageBucketsBuilder.toString();
            }

            if (json.has("ratingInfo")) {
                // getJSONObject throws if ratingInfo is not an object, and that exception leaves
                // initFromJson through sneakyThrow.
                JSONObject jsonObject = json.getJSONObject("ratingInfo");
                if (jsonObject != null) {
                    rating = JsonUtil.optStringOrNull(jsonObject, "rating");
                    // A new list is created on each parse, so earlier descriptors are dropped.
                    descriptors = new ArrayList<>();
                    //noinspection ConstantConditions
                    JsonUtil.addStringsTo(descriptors, jsonObject, "descriptors");
                }
            }

            if (json.has("autoPlayInfo")) {
                JSONArray jsonArray = json.getJSONArray("autoPlayInfo");
                if (jsonArray != null && jsonArray.length() > 0) {
                    // Only the first entry's playUrl is used; getString throws when that key is
                    // absent.
                    autoPlayInfo = jsonArray.getJSONObject(0).getString("playUrl");
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // 子类可处理特殊海报，返回 true 表示已处理，不再加入 poster 列表
    protected boolean handleSpecialPoster(Poster poster) {
        return false;
    }

    public boolean isEnableBBQuiz() {
        return enableBBQuiz;
    }

    public boolean isInWatchList() {
        return isInWatchList;
    }

    /**
     * Exact, case-sensitive match on status.
     */
    public boolean isOffline() {
        return STATUS_OFFLINE.equals(status);
    }

    public boolean isOnline() {
        return STATUS_ONLINE.equals(status);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Sets the text that getDescriptors returns, not the parsed descriptors list, and returns the
     * argument; setRating returns its argument the same way.
     */
    public String setDescriptors(String descriptors) {
        this.descriptorsText = descriptors;
        return descriptors;
    }

    public void setDirectPlayUrl(String directPlayUrl) {
        this.directPlayUrl = directPlayUrl;
    }

    public void setHiddenTag(String[] hiddenTag) {
        this.hiddenTag = hiddenTag;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setInWatchList(boolean inWatchList) {
        isInWatchList = inWatchList;
    }

    public void setOriginalLogo(List<Poster> originalLogo) {
        this.originalLogo = originalLogo;
    }

    public void setPoster(List<Poster> poster) {
        this.poster = poster;
    }

    /**
     * Does not recompute publishTimeYear.
     */
    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String setRating(String rating) {
        this.rating = rating;
        return rating;
    }

    // 原样重新抛出异常，不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
