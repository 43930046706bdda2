/*
 * Models one programme in a TV schedule, parsed by initFromJson: base OnlineResource fields first,
 * then channel ids, stream list, start and stop times, people, languages, subscription groups,
 * episode, ad, expiry, DRM and download metadata. Time checks such as isCurrentProgram compare
 * startTime and stopTime with TimeProvider.now(), so both times must be set before they are
 * called. Schedule state absent from the JSON, such as the owning channel, previous and next
 * neighbours, index and playing flag, is set by callers through setters. Required-key failures
 * propagate unchanged through rethrow, while some nested list errors are only printed.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next.livetv;

import android.text.TextUtils;

import app.epg.DateTimeUtils;
import app.media.info.JsonUtil;
import app.subscription.groups.SvodGroups;
import app.subscription.groups.TimeProvider;
import kotlin.Pair;
import app.resource2.PosterProvider;
import app.tv.bean.PollInfo;

import com.torvonex.videoplayer.tv.home.model.bean.next.Download;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.PlayInfo;
import com.torvonex.videoplayer.tv.home.model.bean.next.Poster;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVProgram extends OnlineResource implements  PosterProvider {
    /**
     * Owning channel, set only through setChannel, which also copies its catch-up flag.
     */
    private TVChannel channel;

    private String channelId;
    private String channelTitle;
    private String playUrl;
    private String category;
    private String subcategory;
    private String description;
    private List<OnlineResource> persons;
    private List<Poster> poster;
    private String showName;
    private DateTime startTime;
    private DateTime stopTime;
    private List<OnlineResource> languages;
    private List<OnlineResource> genres;

    private List<String> authorizedGroups;
    private List<String> adFreeGroups;
    private String languageId;
    private String programmeSetId;
    /**
     * Links to neighbouring programmes in a schedule; set by callers, never by parsing.
     */
    private TVProgram previous;
    private boolean playing;
    private int index;
    private String languageString;
    private boolean clickable;
    private String episodeDesc;
    private String status;
    private PollInfo pollInfo;
    private long lastWatchTime;
    private long watchedDuration;
    private boolean popular;
    private String[] hiddenTag;
    private String publishTime;
    private long duration;
    private long offset;
    private long expiryDate;
    private long validPeriod;
    private String validType;
    private String drmUrl;
    private String drmScheme;
    private List<Download> downloadMetadata;
    private int listSize;
    private boolean downloadRight;
    private long watchAt;
    private String nameOfVideoAd;
    private double probOfVideoAd;
    private String relatedSearchUrl;
    private boolean vodEnabled;
    private int uploadStatus;
    private String episodeName;
    private List<PlayInfo> playInfoList;
    private int episodeNum;
    private int p2pshareRight;

    private TVProgram next;

    /**
     * Builds a new ResourceFlow carrying only this programme's name, id, type and request id;
     * posters, times and other fields are not copied.
     */
    public ResourceFlow copySlightly() {
        ResourceFlow resourceFlow = new ResourceFlow();
        resourceFlow.setName(getName());
        resourceFlow.setId(getId());
        resourceFlow.setType(getType());
        resourceFlow.setRequestId(getRequestId());
        return resourceFlow;
    }

    /**
     * Returns null when there are no persons at all, but an empty list when persons exist and none
     * has the exact type name "actor"; callers must handle both.
     */
    public List<String> getActorName() {
        if (persons != null && !persons.isEmpty()) {
            List<String> ret = new ArrayList<>();
            for (int i = 0; i < persons.size(); i++) {
                OnlineResource person = persons.get(i);
                if (person.getType().typeName().equals("actor")) {
                    ret.add(person.getName());
                }
            }
            return ret;
        } else {
            return null;
        }
    }

    public String getCategory() {
        return category;
    }

    public TVChannel getChannel() {
        return channel;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Same rule as getActorName with type name "director": null for no persons, a possibly empty
     * list otherwise.
     */
    public List<String> getDirectorName() {
        if (persons != null && !persons.isEmpty()) {
            List<String> ret = new ArrayList<>();
            for (int i = 0; i < persons.size(); i++) {
                OnlineResource person = persons.get(i);
                if (person.getType().typeName().equals("director")) {
                    ret.add(person.getName());
                }
            }
            return ret;
        } else {
            return null;
        }
    }

    public long getDuration() {
        // Derived from the two times in milliseconds, e.g. a start at 10:00 and a stop at 10:30
        // give 1,800,000; throws if either time is unset.
        return stopTime.getMillis() - startTime.getMillis();
    }

    public String getEpisodeDesc() {
        return episodeDesc;
    }

    public String getEpisodeName() {
        return episodeName;
    }

    public int getEpisodeNum() {
        return episodeNum;
    }

    /**
     * Unlike getActorName, never returns null; without genres the list is empty.
     */
    public List<String> getGenresName() {
        List<String> ret = new ArrayList<>();
        if (genres != null) {
            for (OnlineResource genre : genres) {
                ret.add(genre.getName());
            }
        }
        return ret;
    }

    public String[] getHiddenTag() {
        return hiddenTag;
    }

    public int getIndex() {
        return index;
    }

    public List<OnlineResource> getLanguage() {
        return languages;
    }

    public String getLanguageId() {
        return languageId;
    }

    public String getLanguageString() {
        return languageString;
    }

    /**
     * Also never null; names follow the order of languages.
     */
    public List<String> getLanguagesName() {
        List<String> ret = new ArrayList<>();
        if (languages != null) {
            for (OnlineResource language : languages) {
                ret.add(language.getName());
            }
        }
        return ret;
    }

    public long getLastWatchTime() {
        return lastWatchTime;
    }

    public int getListSize() {
        return listSize;
    }

    public TVProgram getNext() {
        return next;
    }

    public long getOffset() {
        return offset;
    }

    public List<OnlineResource> getPersons() {
        return persons;
    }

    public PollInfo getPollInfo() {
        return pollInfo;
    }

    public List<Poster> getPoster() {
        return poster;
    }

    public TVProgram getPrevious() {
        return previous;
    }

    public String getProgrammeSetId() {
        return programmeSetId;
    }

    public String getPublishYear() {
        // Treats both an empty value and "0" as no year, returning "" instead; any other prodyear
        // string is passed through unchanged.
        return TextUtils.isEmpty(publishTime) || "0".equals(publishTime) ? "" : publishTime;
    }

    public String getRelatedSearchUrl() {
        return relatedSearchUrl;
    }

    public String getShowName() {
        return showName;
    }

    public DateTime getStartTime() {
        return startTime;
    }

    public String getStatus() {
        return status;
    }

    public DateTime getStopTime() {
        return stopTime;
    }

    @Deprecated
    public String getPlayUrl() {
        // Always returns an empty string; the JSON play urls are reached through playInfoList().
        return "";
    }

    public String getSubcategory() {
        return subcategory;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public long getWatchAt() {
        return watchAt;
    }

    public long getWatchedDuration() {
        return watchedDuration;
    }

    @Override
    public void initFromJson(JSONObject jsonObject) {
        try {
            super.initFromJson(jsonObject);
            this.channelId = JsonUtil.optStringOrNull(jsonObject, "channelId");
            this.channelTitle = JsonUtil.optStringOrNull(jsonObject, "channelTitle");
            this.playUrl = JsonUtil.optStringOrNull(jsonObject, "playUrl");

            initPlayInfoList(jsonObject);

            this.showName = JsonUtil.optStringOrNull(jsonObject, "showName");
            // getLong throws if startTime or stopTime is absent or not numeric, failing the whole
            // parse; both are needed because the time checks and getDuration dereference them.
            this.startTime = DateTimeUtils.dateTimeAt(jsonObject.getLong("startTime"));
            this.stopTime = DateTimeUtils.dateTimeAt(jsonObject.getLong("stopTime"));

            this.lastWatchTime = jsonObject.optLong("lastWatchTime");
            // The stored value is 1000 times the JSON value, e.g. 1500 becomes 1,500,000; a
            // missing key gives 0. setLastWatchTime stores its argument without this scaling.
            this.lastWatchTime = this.lastWatchTime * 1000;
            // optLong gives 0 when watchAt is missing; unlike lastWatchTime it is stored unscaled.
            this.watchAt = jsonObject.optLong("watchAt");

            this.category = JsonUtil.optStringOrNull(jsonObject, "category");
            this.subcategory = JsonUtil.optStringOrNull(jsonObject, "subcategory");
            this.description = JsonUtil.optStringOrNull(jsonObject, "programme_desc");
            // The singular "language" key sets languages first; a non-empty "languages" array
            // below replaces it.
            this.languages = OnlineResource.from(jsonObject.optJSONArray("language"));
            this.publishTime = JsonUtil.optStringOrNull(jsonObject, "prodyear");

            // The poster key is optional here through optJSONArray, unlike in TVChannel and Game
            // where getJSONArray makes it required; array order is kept.
            JSONArray posterArr = jsonObject.optJSONArray("poster");
            if (posterArr != null) {
                int length = posterArr.length();
                this.poster = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    this.poster.add(Poster.initFromJson(posterArr.getJSONObject(i)));
                }
            }

            JSONArray personsArr = jsonObject.optJSONArray("persons");
            // Each person becomes an OnlineResource in array order; getActorName and
            // getDirectorName later filter this list by type name.
            if (personsArr != null) {
                this.persons = new ArrayList<>(personsArr.length());
                for (int i = 0; i < personsArr.length(); i++) {
                    this.persons.add(OnlineResource.from(personsArr.getJSONObject(i)));
                }
            }

            JSONArray languagesArr = jsonObject.optJSONArray("languages");

            if (languagesArr != null && languagesArr.length() > 0) {
                this.languages = OnlineResource.from(languagesArr);
            }

            // Joins language names with ", " and no trailing separator: two languages named A and
            // B give "A, B".
            if (this.languages != null) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < this.languages.size(); i++) {
                    OnlineResource r = this.languages.get(i);
                    if (i == this.languages.size() - 1) {
                        sb.append(r.getName());
                    } else {
                        sb.append(r.getName()).append(", ");
                    }
                }
                languageString = sb.toString();
            }

            // The pair's first element goes to authorizedGroups and its second to adFreeGroups.
            Pair<List<String>, List<String>> groups = SvodGroups.INSTANCE.parseGroupIds(jsonObject);
            authorizedGroups = groups.getFirst();
            adFreeGroups = groups.getSecond();
            languageId = JsonUtil.optStringOrNull(jsonObject, "language_id");
            programmeSetId = JsonUtil.optStringOrNull(jsonObject, "programmeSetId");
            episodeDesc = JsonUtil.optStringOrNull(jsonObject, "episode_desc");
            episodeNum = JsonUtil.optIntOrMinusOne(jsonObject, "episode_num");
            episodeName = JsonUtil.optStringOrNull(jsonObject, "episode_name");
            status = JsonUtil.optStringOrNull(jsonObject, "status");
            // PollInfo.parse receives null when "quiz" is absent or not an array.
            pollInfo = PollInfo.parse(jsonObject.optJSONArray("quiz"));
            offset = JsonUtil.optLongOrMinusOne(jsonObject, "playOffset");
            nameOfVideoAd = JsonUtil.optStringOrNull(jsonObject, "nameOfVideoAd");
            // The fallback passed for probOfVideoAd is 1.0, and for listSize below it is -1.
            probOfVideoAd = JsonUtil.optDoubleOrDefault(jsonObject, "probOfVideoAd", 1.0);
            relatedSearchUrl = JsonUtil.optStringOrNull(jsonObject, "relatedSearchUrl");
            listSize = JsonUtil.optIntOrDefault(jsonObject, "listSize", -1);
            // popular is true only for the integer 1; 0, 2 or a missing key all give false.
            popular = jsonObject.optInt("popular", 0) == 1;
            hiddenTag = OnlineResource.parseHiddenTag(jsonObject.optJSONArray("include"));
            expiryDate = JsonUtil.optLongOrMinusOne(jsonObject, "expiry_date");
            validPeriod = JsonUtil.optLongOrMinusOne(jsonObject, "valid_period");
            // OR-assigned, so once a parse sees download_right equal to 1 the flag stays true even
            // if a later parse on the same object lacks it.
            downloadRight |= (JsonUtil.optIntOrDefault(jsonObject, "download_right", 0) == 1);
            validType = JsonUtil.optStringOrNull(jsonObject, "valid_type");
            drmUrl = JsonUtil.optStringOrNull(jsonObject, "drm_url");
            drmScheme = JsonUtil.optStringOrNull(jsonObject, "drm_scheme");
            p2pshareRight = JsonUtil.optIntOrDefault(jsonObject, "p2pshare_right", 0);

            // optJSONObject yields null when "meta" is an array, so the object form is tried first
            // and the array form second; an empty object or array leaves downloadMetadata
            // unchanged.
            JSONObject downloadMeta = jsonObject.optJSONObject("meta");
            if (downloadMeta != null && downloadMeta.length() > 0) {
                downloadMetadata = Download.from(downloadMeta);
            } else {
                JSONArray downloadMetaArr = jsonObject.optJSONArray("meta");
                if (downloadMetaArr != null && downloadMetaArr.length() > 0) {
                    // Failures in the array form are only printed, keeping any earlier
                    // downloadMetadata, whereas a failure in the object form above aborts the
                    // parse.
                    try {
                        downloadMetadata = Download.from(downloadMetaArr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch (Throwable t) {
            throw rethrow(t);
        }

    }

    public boolean isClickable() {
        return clickable;
    }

    public boolean isCurrentProgram() {
        // Half-open range: true when start <= now < stop. At exactly the stop instant this is
        // false and isEnded is also false, since isEnded needs stop strictly before now.
        long current = TimeProvider.now();
        return (current >= startTime.getMillis()) && (current < stopTime.getMillis());
    }

    public boolean isEnded() {
        long current = TimeProvider.now();
        // Strictly after stop: a programme ending at 10:30 counts as ended only from the next
        // millisecond.
        long stop = stopTime.getMillis();
        return stop < current;
    }

    public boolean isNotStarted() {
        // True only when start is strictly after now; at the start instant isCurrentProgram is
        // already true.
        long current = TimeProvider.now();
        long start = startTime.getMillis();
        return start > current;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPopular() {
        return popular;
    }

    @Deprecated
    public boolean isStatusCatchup() {
        // Status checks are exact, case-sensitive string matches; a null status makes every one of
        // them false.
        return TextUtils.equals("catchup", status);
    }

    public boolean isStatusExpired() {
        return TextUtils.equals("expire", status);
    }

    @Deprecated
    public boolean isStatusFuture() {
        return TextUtils.equals("future", status);
    }

    public boolean isStatusLive() {
        return TextUtils.equals("live", status);
    }

    public boolean isVodEnabled() {
        // Not read from the programme JSON; it comes from setChannel or setVodEnabled, and
        // whichever is called later wins.
        return vodEnabled;
    }

    public List<PlayInfo> playInfoList() {
        return playInfoList == null ? Collections.<PlayInfo>emptyList() : playInfoList;
    }

    @Override
    public List<Poster> posterList() {
        return poster;
    }

    public void setChannel(TVChannel channel) {
        this.channel = channel;
        // Copies the channel's catch-up flag at the time of the call; a later change on the
        // channel is not reflected, and a null channel throws.
        setVodEnabled(channel.isVodEnabled());
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setHiddenTag(String[] hiddenTag) {
        this.hiddenTag = hiddenTag;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLastWatchTime(long lastWatchTime) {
        this.lastWatchTime = lastWatchTime;
    }

    public void setNext(TVProgram next) {
        this.next = next;
    }

    public long setOffset(long offset) {
        // Returns the value it stores so a caller can assign and use it in one expression.
        this.offset = offset;
        return offset;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setPosterList(List<Poster> poster) {
        this.poster = poster;
    }

    public void setPrevious(TVProgram previous) {
        this.previous = previous;
    }

    public void setProgrammeSetId(String programmeSetId) {
        this.programmeSetId = programmeSetId;
    }

    public void setStartTime(DateTime startTime) {
        this.startTime = startTime;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public void setVodEnabled(boolean vodEnabled) {
        this.vodEnabled = vodEnabled;
    }

    public void setWatchAt(long watchAt) {
        this.watchAt = watchAt;
    }

    public void setWatchedDuration(long watchedDuration) {
        this.watchedDuration = watchedDuration;
    }

    private void initPlayInfoList(JSONObject jsonObject) {
        JSONArray playInfoArr = jsonObject.optJSONArray("playInfo");
        // Same fallback as in TVChannel: without a non-empty "playInfo" array, builds an
        // h264/baseline entry from "playUrl" and then an h265/main entry from "playUrlH265",
        // skipping empty ones.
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
            // Only JSONException is caught and printed, leaving playInfoList at its earlier value;
            // any other exception escapes to initFromJson, which rethrows it.
            playInfoList = PlayInfo.fromJson(jsonObject.optJSONArray("playInfo"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Rethrows checked JSON exceptions unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
