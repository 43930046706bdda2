/*
 * Models one playable video item built from server JSON. initFromJson is the main entry point.
 * After the base OnlineResource parse it reads scalar fields, splits the poster array into posters
 * and logos, sorts levelInfos entries into show, season, artists and albums, and collects cast and
 * crew from persons. It also merges download terms from downloadInfo children and meta. Joined
 * strings such as languageString, genreString and ageBuckets are built once during parsing, so
 * their getters reflect only the last parse. getParams turns parsed fields into a string map for
 * ParamsProvider, and fromHomeCard builds a sparse instance with only a few fields set.
 */
package app.resource2;

import android.text.TextUtils;

import app.ads.ParamsProvider;

import app.media.info.DateFormatUtil;
import app.media.info.JsonUtil;
import app.media.info.ResourceTypes;

import app.subscription.groups.ConfigManager;
import app.subscription.groups.SvodGroups;

import kotlin.Pair;

import app.tv.bean.HomeCard;

import com.torvonex.videoplayer.tv.home.model.bean.next.Download;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.PlayInfo;
import com.torvonex.videoplayer.tv.home.model.bean.next.Poster;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType;
import com.torvonex.videoplayer.tv.home.model.bean.next.SeekThumbImage;
import com.torvonex.videoplayer.tv.home.model.bean.next.UaInfo;
import com.torvonex.videoplayer.tv.home.model.bean.next.music.Album;
import com.torvonex.videoplayer.tv.home.model.bean.next.music.MusicArtist;
import com.torvonex.videoplayer.tv.home.model.bean.next.publisher.ResourcePublisher;
import com.torvonex.videoplayer.tv.home.model.bean.next.tvshow.TvSeason;
import com.torvonex.videoplayer.tv.home.model.bean.next.tvshow.TvShow;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoResource extends OnlineResource implements PosterProvider, LogoProvider, ParamsProvider {

    /**
     * Starts as an empty list so the TV-show title loop in initFromJson runs zero times when the
     * JSON has no levelInfos array.
     */
    private List<OnlineResource> levelInfos = new ArrayList<>();
    private List<Poster> posters;
    private List<Poster> logos;
    private int episodeNum;
    private int seasonNum;
    private String description;
    private long duration;
    /**
     * Stored as an int. setResumeWatch writes 1 or 0, while initFromJson writes the raw
     * isResumeWatch value.
     */
    private int resumeWatch;
    private boolean playing;
    private String youtubeId;
    private int playWithYoutube;
    private int viewCount;
    private long watchAt;
    private String status;
    private long watchedDuration;
    private String publishTime;
    private int videoCount;
    private boolean showAd;
    private List<PlayInfo> playInfos;
    private long lastWatchTime;
    private List<String> primaryTags;
    private List<String> secondaryTags;
    private boolean resolved = false;
    private String[] hiddenTags;
    private UaInfo uaInfo;

    /**
     * languages and genres start empty so the joins and name lists work when the JSON omits them.
     * persons has no initializer and stays null until a persons array is parsed, which is why
     * getActorName and getDirectorName can return null.
     */
    private List<OnlineResource> languages = new ArrayList<>(1);
    private List<OnlineResource> persons;
    private List<OnlineResource> genres = new ArrayList<>(1);

    private ResourcePublisher publisher;
    private String seasonId;
    private TvSeason season;
    /**
     * season comes from the "season" object, while tvSeason comes from a TvSeason entry in
     * levelInfos; the two are filled independently.
     */
    private TvSeason tvSeason;
    private TvShow tvShow;
    private String tvShowTitle;
    private List<MusicArtist> actors;
    private List<MusicArtist> musicArtists;
    private List<Album> albums;
    private List<String> albumNames;
    private List<OnlineResource> crew;
    private String languageString;
    private String genreString;

    /**
     * These download terms are first read from top-level keys, then overwritten by each
     * downloadInfo child in parseDownloadInfo.
     */
    private long expiryDate;
    private long validPeriod;
    private boolean downloadRight;
    private String validType;
    private String drmUrl;
    private String drmScheme;
    private String publishYear;
    private int introStartTime;
    private int introEndTime;
    private int creditsStartTime;
    private int creditsEndTime;
    private int recapStartTime;
    private int recapEndTime;

    private String deeplinkUrl;
    private boolean shouldPreload;

    private List<VideoResource> childResources;
    private List<Download> downloads;

    private SeekThumbImage seekThumbnail;

    private String nameOfVideoAd;
    private String descriptionUrlOfVideoAd;

    /**
     * Stays 0 unless third_party_info carries one of the two names recognised in initFromJson,
     * which map to 1 and 2.
     */
    private int thirdPartyType = 0;
    ThirdPartyInfo thirdPartyInfo;
    private String sourceName;
    private String ageBuckets;
    private int showUpdateEnded;

    private String rating;
    @SerializedName("descriptors")
    private List<String> descriptors;
    private String autoPlayInfo;
    /**
     * -1 remains when no tpConfig object is present, since initFromJson only assigns these inside
     * that branch.
     */
    private int adFreeAccess = -1;
    private int contentAccess = -1;
    private long bbQuizTime;
    private boolean enableBbQuiz;
    private int isShowLastEpisode;
    private int sortOrder = -1;

    /**
     * Copies only id, watchAt, type and request id from the card. Every other field keeps its
     * default (for example posters null and episodeNum 0), as no JSON is parsed.
     */
    public static VideoResource fromHomeCard(HomeCard card) {
        VideoResource resource = new VideoResource();
        resource.setId(card.getId());
        resource.watchAt = card.getWatchAt();
        resource.type = card.getType();
        resource.setRequestId(card.getRequestId());
        return resource;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public boolean isNext() {
        return isNext;
    }

    /**
     * Default false until initFromJson reads the isNext flag.
     */
    private boolean isNext = false;

    public boolean isShowAd() {
        return showAd;
    }

    public void setPlayWithYoutube(int t){
        this.playWithYoutube = t;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setResumeWatch(boolean resumeWatch) {
        this.resumeWatch = resumeWatch ? 1 : 0;
    }

    public void setTvShow(TvShow tvShow) {
        this.tvShow = tvShow;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setYoutubeId(String youtubeId) {
        this.youtubeId = youtubeId;
    }

    /**
     * Builds a new map on each call, adding a key only when its source has a value. episodeNum and
     * seasonNum at -1 (absent in JSON) or 0 are omitted. showname is written twice: first the
     * item's own name, then tvShow's name replaces it when tvShow is set, so an episode reports
     * its show's name.
     */
    @Override
    public Map<String, String> getParams() {
        Map<String, String> values = new HashMap<>();
        values.put("video_id", getId());
        if (type != null) {
            values.put("video_type", type.typeName());
        }

        if (publisher != null) {
            values.put("publishername", publisher.getName());
        }

        if (!TextUtils.isEmpty(getName())) {
            values.put("showname", getName());
        }

        if (tvShow != null) {
            values.put("showname", tvShow.getName());
        }

        if (episodeNum > 0) {
            values.put("episodenumber", episodeNum + "");
        }

        // getGenresName never returns null. Names are joined with "," and no space, so
        // ["Drama","Comedy"] becomes "Drama,Comedy"; languages below use the same rule.
        List<String> genreNames = getGenresName();
        if (genreNames.size() > 0) {
            values.put("genre", TextUtils.join(",", genreNames));
        }

        List<String> langNames = getLanguagesName();
        if (langNames.size() > 0) {
            values.put("language", TextUtils.join(",", langNames));
        }

        if (seasonNum > 0) {
            values.put("seasonnumber", seasonNum + "");
        }

        return values;
    }

    public int getAdFreeAccess() {
        return adFreeAccess;
    }

    public List<String> getSecondaryTags() {
        return secondaryTags;
    }

    public List<Album> getAlbums() {
        return albums;
    }

    /**
     * A music video's parent is its first album; null without one.
     */
    public String getParentId() {
        return albums == null || albums.isEmpty() ? null : albums.get(0).getId();
    }

    public List<String> getPrimaryTags() {
        return primaryTags;
    }

    /**
     * Returns null when persons was never parsed or is empty. Otherwise it returns a possibly
     * empty list of names whose type name is exactly "star". Unlike the actors field, names equal
     * to "NA" are not filtered here.
     */
    public List<String> getActorName() {
        if (null != persons && !persons.isEmpty()) {
            List<String> nameList = new ArrayList<>();
            for (int i = 0; i < persons.size(); i++) {
                OnlineResource res = persons.get(i);
                if (res.getType().typeName().equals("star")) {
                    nameList.add(res.getName());
                }
            }
            return nameList;
        } else {
            return null;
        }
    }

    public String getAgeBuckets() {
        return ageBuckets;
    }

    public String getAutoPlayInfo() {
        return autoPlayInfo;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Joins rating descriptors with ", ", skipping the separator after the last item, so
     * ["Violence","Language"] gives "Violence, Language". Null or empty gives "".
     */
    public String getDescriptors() {
        StringBuilder stringBuilder = new StringBuilder();
        if (descriptors == null || descriptors.size() == 0) return stringBuilder.toString();

        for (int i = 0; i < descriptors.size(); i++) {
            stringBuilder.append(descriptors.get(i));
            if (i < (descriptors.size() - 1)) stringBuilder.append(", ");
        }
        return stringBuilder.toString();
    }

    /**
     * Same rules as getActorName, matching type name "director" instead.
     */
    public List<String> getDirectorName() {
        if (null != persons && !persons.isEmpty()) {
            List<String> nameList = new ArrayList<>();
            for (int i = 0; i < persons.size(); i++) {
                OnlineResource res = persons.get(i);
                if (res.getType().typeName().equals("director")) {
                    nameList.add(res.getName());
                }
            }
            return nameList;
        } else {
            return null;
        }
    }

    public long getDuration() {
        return duration;
    }

    public int getEpisodeNum() {
        return episodeNum;
    }

    /**
     * genreString stays null when the JSON had no non-empty genres array, so callers get ""
     * instead.
     */
    public String getGenreString() {
        return null == genreString ? "" : genreString;
    }

    /**
     * Builds a new list on each call, so changing the result does not touch genres.
     */
    public List<String> getGenresName() {
        List<String> genreNames = new ArrayList<>();
        if (genres != null) {
            for (OnlineResource res : genres) {
                genreNames.add(res.getName());
            }
        }
        return genreNames;
    }

    public String getLanguageString() {
        return null == languageString ? "" : languageString;
    }

    public List<String> getLanguagesName() {
        List<String> languageNames = new ArrayList<>();
        if (languages != null) {
            for (OnlineResource res : languages) {
                languageNames.add(res.getName());
            }
        }
        return languageNames;
    }

    public long getLastWatchTime() {
        return lastWatchTime;
    }

    public List<OnlineResource> getLevelInfos() {
        return levelInfos;
    }

    public String getPublishYear() {
        return publishYear;
    }

    public ResourcePublisher getPublisher() {
        return publisher;
    }

    public String getRating() {
        return rating;
    }

    public int getSeasonNum() {
        return seasonNum;
    }

    public String getTitle() {
        return getName();
    }

    public TvShow getTvShow() {
        return tvShow;
    }

    public String getTvShowTitle() {
        return tvShowTitle;
    }

    public UaInfo getUaInfo() {
        return uaInfo;
    }

    public long getWatchAt() {
        return watchAt;
    }

    public long getWatchedDuration() {
        return watchedDuration;
    }

    public int getContentAccess() {
        return contentAccess;
    }

    public int getCreditsEndTime() {
        return creditsEndTime;
    }

    @SneakyThrows
    @Override
    public void initFromJson(JSONObject o) {
        // The base parse runs first so inherited fields such as id and type are set before the
        // subclass fields.
        super.initFromJson(o);
        resumeWatch = JsonUtil.optIntOrMinusOne(o, "isResumeWatch");
        // -1 when absent. getParams omits values that are not positive.
        episodeNum = o.optInt("episodeNum", -1);
        seasonNum = o.optInt("seasonNum", -1);
        // Read as an int and widened to long; this and the intro, credits and recap times below
        // are 0 when the key is absent.
        duration = o.optInt("duration");
        introStartTime = o.optInt("introStartTime");
        introEndTime = o.optInt("introEndTime");
        creditsStartTime = o.optInt("creditsStartTime");
        creditsEndTime = o.optInt("creditsEndTime");
        recapStartTime = o.optInt("recapStartTime");
        recapEndTime = o.optInt("recapEndTime");
        lastWatchTime = o.optLong("lastWatchTime");
        // Scaled by 1000 after reading, so 1500 in the JSON is stored as 1500000.
        lastWatchTime *= 1000L;
        // The pair's first list becomes primaryTags and its second becomes secondaryTags.
        Pair<List<String>, List<String>> tags = SvodGroups.parseGroupIds(o);
        primaryTags = tags.getFirst();
        secondaryTags = tags.getSecond();
        publishTime = JsonUtil.optStringOrNull(o, "publishTime");
        // publishYear is only assigned when publishTime is non-empty; otherwise it keeps its prior
        // value, which is null on a fresh object.
        if (!TextUtils.isEmpty(publishTime)) {
            publishYear = DateFormatUtil.formatYear(publishTime);
        }
        viewCount = o.optInt("viewCount");
        watchAt = o.optLong("watchAt");
        watchedDuration = o.optLong("watchedDuration");
        description = o.optString("description");
        videoCount = o.optInt("videoCount");
        // Defaults to 1 when absent, so showAd is true unless the key holds another value; 0 gives
        // false.
        showAd = o.optInt("show_ad", 1) == 1;
        isNext = o.optBoolean("isNext",false);
        // Both lists are replaced on every parse, so posterList and logoList are non-null
        // afterwards even without a poster array.
        posters = new ArrayList<>();
        logos = new ArrayList<>();
        JSONArray p = o.optJSONArray("poster");
        if ((p != null) && (p.length() > 0)) {
            for (int i = 0; i < p.length(); i++) {
                Poster pos = Poster.initFromJson(p.getJSONObject(i));
                // Posters whose type contains the logo marker go to logos (logoList); every other
                // poster goes to posters (posterList). Array order is kept in each list.
                if (pos.getType().contains("mx_original_show_logo")) {
                    logos.add(pos);
                } else {
                    posters.add(pos);
                }
            }
        }

        JSONArray hTags = o.optJSONArray("include");
        hiddenTags = OnlineResource.parseHiddenTag(hTags);

        JSONObject publisherJson = o.optJSONObject("publisher");
        if (publisherJson != null) {
            // Any failure parsing or casting the publisher is swallowed, leaving publisher at its
            // prior value.
            try {
                publisher = (ResourcePublisher) OnlineResource.from(publisherJson);
            } catch (Exception e) {

            }
        }

        uaInfo = UaInfo.from(o);

        JSONObject se = o.optJSONObject("season");
        if (se != null) {
            // seasonId is read from the top-level object, not from the season object, and only
            // when a season object exists.
            seasonId = JsonUtil.optStringOrNull(o, "seasonId");
            season = (TvSeason) OnlineResource.from(se);
        }

        JSONArray l = o.optJSONArray("languages");
        if ((l != null) && (l.length() > 0)) {
            // Replaced only by a non-empty array; otherwise the current list is kept, which is
            // empty on a fresh object.
            languages = OnlineResource.from(l);
        }

        // Joins names with ", " and no trailing separator, so ["Hindi","Tamil"] yields "Hindi,
        // Tamil" and a single entry yields just its name. An empty list yields "".
        StringBuilder languageStringBuilder = new StringBuilder();
        for (int i = 0; i < languages.size(); i++) {
            OnlineResource res = languages.get(i);
            if (i == languages.size() - 1) {
                languageStringBuilder.append(res.getName());
            } else {
                languageStringBuilder.append(res.getName());
                languageStringBuilder.append(", ");
            }
        }
        languageString = languageStringBuilder.toString();

        JSONArray g = o.optJSONArray("genres");
        // genreString is rebuilt only for a non-empty genres array, with the same join rule as
        // languages.
        if ((g != null) && (g.length() > 0)) {
            genres = OnlineResource.from(g);
            StringBuilder genreStringBuilder = new StringBuilder();
            for (int i = 0; i < genres.size(); i++) {
                OnlineResource res = genres.get(i);
                if (i == genres.size() - 1) {
                    genreStringBuilder.append(res.getName());
                } else {
                    genreStringBuilder.append(res.getName());
                    genreStringBuilder.append(", ");
                }
            }
            genreString = genreStringBuilder.toString();
        }

        JSONArray levelInfoArray = o.optJSONArray("levelInfos");
        if ((levelInfoArray != null) && (levelInfoArray.length() > 0)) {
            levelInfos = OnlineResource.from(levelInfoArray);
        }

        // Takes the name of the first levelInfos entry with a TV show type; the break ignores any
        // later match.
        int size = levelInfos.size();
        for (int i = 0; i < size; i++) {
            ResourceType resType = levelInfos.get(i).getType();
            boolean isTvShow = ResourceTypes.isTvShow(resType);
            if (isTvShow) {
                tvShowTitle = levelInfos.get(i).getName();
                break;
            }
        }

        // albums and musicArtists are reset on every parse and keep array order. tvShow and
        // tvSeason are replaced only when a matching entry exists, with the last one winning, so a
        // tvShow set through setTvShow survives when levelInfos has none.
        albums = new ArrayList<>();
        musicArtists = new ArrayList<>();
        if (levelInfos != null) {
            for (OnlineResource onlineResource : levelInfos) {
                if (onlineResource instanceof MusicArtist) {
                    musicArtists.add((MusicArtist)onlineResource);
                } else if (onlineResource instanceof TvShow) {
                    tvShow = (TvShow)onlineResource;
                } else if (onlineResource instanceof TvSeason) {
                    tvSeason = (TvSeason)onlineResource;
                } else if (onlineResource instanceof Album) {
                    albums.add((Album)onlineResource);
                }
            }
        }
        // Must run after the loop above, because collectAlbumNames reads albums through
        // getAlbums().
        albumNames = collectAlbumNames();


        // actors and crew are reset on every parse, but persons keeps its old value when the JSON
        // has no persons array.
        actors = new ArrayList<>();
        crew = new ArrayList<>();

        JSONArray arrayPersons = o.optJSONArray("persons");
        if (null != arrayPersons && arrayPersons.length() > 0) {
            persons = OnlineResource.from(arrayPersons);
            if (null != persons) {
                for (OnlineResource resource : persons) {
                    ResourceType resType = resource.getType();
                    // Entries named exactly "NA" are skipped. Music artist or legacy singer types
                    // go to actors (cast to MusicArtist), and composers go to crew. Other person
                    // types remain only in persons.
                    if (ResourceTypes.isMusicArtistOrSingerLegacy(resType)
                            && !resource.getName().equals("NA")) {
                        actors.add((MusicArtist) resource);
                    } else if (ResourceTypes.isComposer(resType)
                            && !resource.getName().equals("NA")) {
                        crew.add(resource);
                    }
                }
            }
        }

        expiryDate = JsonUtil.optLongOrMinusOne(o, "expiry_date");
        validPeriod = JsonUtil.optLongOrMinusOne(o, "valid_period");
        // OR-ed in, so once downloadRight is true it stays true for this object. download_right
        // equal to 1 sets it; any other value leaves it unchanged.
        downloadRight |= JsonUtil.optIntOrDefault(o, "download_right", 0) == 1;
        validType = JsonUtil.optStringOrNull(o, "valid_type");
        drmUrl = JsonUtil.optStringOrNull(o, "drm_url");
        drmScheme = JsonUtil.optStringOrNull(o, "drm_scheme");

        // Order matters here. Top-level terms are read first, then parseDownloadInfo overwrites
        // them from children, then a non-empty meta object or array replaces downloads. A child
        // with downloads D1 and a top-level meta M therefore ends with downloads M.
        parseDownloadInfo(o);
        JSONObject metaObject = o.optJSONObject("meta");
        if (metaObject != null && metaObject.length() > 0) {
            downloads = Download.from(metaObject);
        } else {
            JSONArray metaArray = o.optJSONArray("meta");
            if (metaArray != null && metaArray.length() > 0) {
                downloads = Download.from(metaArray);
            }
        }

        try {
            ResourceTypes.isShortVideo(getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fills playInfos only for a non-empty playInfo array. Otherwise the field keeps its
        // value, and playInfoList maps null to an empty list.
        parsePlayInfo(o);

        JSONArray seekThumbnailArray = o.optJSONArray("seek_thumbnail");
        if (null != seekThumbnailArray && seekThumbnailArray.length() > 0) {
            // Only the first seek_thumbnail entry is used; any others are ignored.
            seekThumbnail = SeekThumbImage.initFromJson(seekThumbnailArray.getJSONObject(0));
        }

        // True only when the value is 1; an absent key or any other value gives false.
        // enableBbQuiz below follows the same rule.
        shouldPreload = JsonUtil.optIntOrMinusOne(o, "shouldPreload") == 1;
        deeplinkUrl = JsonUtil.optStringOrNull(o, "deeplinkUrl");
        youtubeId = JsonUtil.optStringOrNull(o,"youtubeId");
        // Feeds isYoutube, which is true only for the value 1.
        playWithYoutube = JsonUtil.optIntOrMinusOne(o,"playWithYoutube");
        nameOfVideoAd = JsonUtil.optStringOrNull(o,"nameOfVideoAd");
        descriptionUrlOfVideoAd = JsonUtil.optStringOrNull(o,"descriptionUrlOfVideoAd");
        JSONObject jsonObject = JsonUtil.optJSONObjectOrNull(o,"tpConfig");
        if (null != jsonObject) {
            adFreeAccess = JsonUtil.optIntOrMinusOne(jsonObject,"adFreeAccess");
            contentAccess = JsonUtil.optIntOrMinusOne(jsonObject,"contentAccess");
        }

        JSONObject tpJson = o.optJSONObject("third_party_info");
        // thirdPartyInfo is created whenever third_party_info exists, even when its name matches
        // neither known value and thirdPartyType is left unchanged.
        if (null != tpJson) {
            String tpName = JsonUtil.optStringOrNull(tpJson, "name");
            if ("sony".equals(tpName)) {
                thirdPartyType = 1;
            } else if ("alt_balaji".equals(tpName)){//alt balaji
                thirdPartyType = 2;
            }

            thirdPartyInfo = new ThirdPartyInfo();
            thirdPartyInfo.parseFromJson(tpJson);
        }

        status = JsonUtil.optStringOrNull(o, "status");
        enableBbQuiz = JsonUtil.optIntOrMinusOne(o,"enable_bb_quiz") == 1;
        bbQuizTime = JsonUtil.optLongOrMinusOne(o,"bb_quiz_time");

        JSONArray jsonArray = o.optJSONArray("ageBuckets");
        if (null != jsonArray && jsonArray.length() > 0) {
            StringBuilder buckets = new StringBuilder();
            // Appends every element except the last followed by ",", then the last without, so
            // ["a","b","c"] gives "a,b,c". The last element is read with get() and appended in its
            // string form.
            for (int i = 0, count = jsonArray.length() - 1; i < count; i++) {
                buckets.append(jsonArray.getString(i)).append(",");
            }
            buckets.append(jsonArray.get(jsonArray.length() - 1));
            ageBuckets = buckets.toString();
        }

        showUpdateEnded = o.optInt("showUpdateEnded");
        // isShowLastEpisode changes only when the key is present, whereas showUpdateEnded above
        // falls back to 0.
        if (o.has("isShowLastEpisode")) {
            isShowLastEpisode = o.optInt("isShowLastEpisode");
        }

        if (o.has("ratingInfo")) {
            // With has() true, getJSONObject throws if the value is not an object, so the null
            // check never sees null. descriptors is replaced by a fresh list each time ratingInfo
            // is present.
            JSONObject ratingInfo = o.getJSONObject("ratingInfo");
            if (ratingInfo != null) {
                rating = JsonUtil.optStringOrNull(ratingInfo, "rating");
                descriptors = new ArrayList<>();
                JsonUtil.addStringsTo(descriptors, ratingInfo, "descriptors");
            }
        }

        if (o.has("autoPlayInfo")) {
            // Only the first entry's playUrl is kept, and getString throws if that key is missing.
            JSONArray autoPlayInfoArray = o.getJSONArray("autoPlayInfo");
            if (autoPlayInfoArray != null && autoPlayInfoArray.length() > 0) {
                autoPlayInfo = autoPlayInfoArray.getJSONObject(0).getString("playUrl");
            }
        }
    }

    /**
     * Each downloadInfo element is parsed as a full VideoResource child and kept in
     * childResources. For each child, downloads and the expiry, validity and DRM fields are
     * overwritten, so the last child wins, while downloadRight accumulates by OR. A child without
     * downloads leaves an empty list rather than null. An exception stops the loop, and earlier
     * children and their values stay.
     */
    private void parseDownloadInfo(JSONObject o) {
        JSONArray downloadInfoArray = o.optJSONArray("downloadInfo");
        if (downloadInfoArray != null && downloadInfoArray.length() > 0) {
            childResources = new ArrayList<>(downloadInfoArray.length());
            try {
                for (int i = 0; i < downloadInfoArray.length(); i++) {
                    VideoResource child = (VideoResource) OnlineResource.from(downloadInfoArray.getJSONObject(i));
                    childResources.add(child);
                    downloads = child.downloads;
                    if (downloads == null) {
                        downloads = Collections.emptyList();
                    }
                    expiryDate = child.expiryDate;
                    validPeriod = child.validPeriod;
                    downloadRight |= child.downloadRight;
                    validType = child.validType;
                    drmUrl = child.drmUrl;
                    drmScheme = child.drmScheme;
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Creates a new list only for a non-empty playInfo array. An exception stops the loop, keeping
     * the entries parsed before it.
     */
    private void parsePlayInfo(JSONObject o) {
        JSONArray playInfoArray = o.optJSONArray("playInfo");
        if (playInfoArray != null && playInfoArray.length() > 0) {
            playInfos = new ArrayList<>(playInfoArray.length());
            try {
                for (int i = 0; i < playInfoArray.length(); i++) {
                    PlayInfo info = PlayInfo.fromJson(playInfoArray.getJSONObject(i));
                    playInfos.add(info);
                }
            } catch (Exception e) {

            }
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isYoutube() {
        // playWithYoutube is -1 or another value when not enabled, so only exactly 1 counts.
        return playWithYoutube == 1 ? true:false;
    }

    public int getCreditsStartTime() {
        return creditsStartTime;
    }

    public String getDescriptionUrlOfVideoAd() {
        return descriptionUrlOfVideoAd;
    }

    public String getFullPublishDate() {
        return DateFormatUtil.formatDayMonth(publishTime);
    }

    @Override
    public List<Poster> logoList() {
        return logos;
    }

    /**
     * publishTime is parsed with Long.valueOf as epoch milliseconds and compared by calendar year
     * against the current year in the default time zone. Null or empty publishTime gives "", and a
     * non-numeric value throws NumberFormatException.
     */
    public String getPublishDateText() {
        String ret = "";
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        if (!TextUtils.isEmpty(publishTime)) {
            Calendar tmpCalendar = Calendar.getInstance();
            tmpCalendar.setTime(new Date(Long.valueOf(publishTime)));
            int resYear = tmpCalendar.get(Calendar.YEAR);
            if (year == resYear) { //show date & month in case of same year
                ret = getFullPublishDate();
            } else { //show full date in case of other year
                ret = getShortPublishDate();
            }
        }
        return ret;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getShortPublishDate() {
        return DateFormatUtil.formatFullDate(publishTime);
    }

    public int getIntroEndTime() {
        return introEndTime;
    }

    public List<PlayInfo> playInfoList() {
        // Never returns null, so callers can iterate without a check even when no playInfo array
        // was parsed.
        return playInfos == null ? Collections.<PlayInfo>emptyList() : playInfos;
    }

    @Override
    public List<Poster> posterList() {
        // Null before initFromJson runs or after setPosterList(null).
        return posters;
    }

    public int getIntroStartTime() {
        return introStartTime;
    }

    public String getNameOfVideoAd() {
        return nameOfVideoAd;
    }

    public SeekThumbImage getSeekThumbnail() {
        return seekThumbnail;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setPosterList(List<Poster> posters) {
        this.posters = posters;
    }

    public void setWatchAt(long watchTime) {
        this.watchAt = watchTime;
    }

    public void setWatchedDuration(long watchedDuration) {
        this.watchedDuration = watchedDuration;
    }

    public int getIsShowLastEpisode() {
        return isShowLastEpisode;
    }

    public int getShowUpdateEnded() {
        return showUpdateEnded;
    }

    public String getYoutubeId() {
        return youtubeId;
    }
    /**
     * Returns album names in album order, or an empty list when albums is null or empty.
     */
    private List<String> collectAlbumNames() {
        ArrayList<String> albumNames = new ArrayList<>();
        List<Album> albums = getAlbums();
        if (albums != null) {
            for (OnlineResource album : albums) {
                albumNames.add(album.getName());
            }
        }
        return albumNames;
    }

    // Empty list when the feature is disabled in the config.
    public static List<String> parseStringList(JSONArray array) {
        if (!ConfigManager.getInstance().isEnabled()) {
            return Collections.emptyList();
        }
        // When enabled, a null array gives an empty mutable list; otherwise each element's string
        // is added in index order.
        LinkedList<String> strings = new LinkedList<>();
        if (array == null) {
            return strings;
        }
        for (int i = 0; i < array.length(); i++) {
            String value = array.optString(i);
            if (value != null) {
                strings.add(value);
            }
        }
        return strings;
    }

}
