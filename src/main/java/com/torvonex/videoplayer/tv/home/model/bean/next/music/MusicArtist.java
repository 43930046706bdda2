/*
 * Holds one music artist record parsed from JSON by initFromJson, which runs the superclass parser
 * and then fills posters, languages, genres, persons, counts, subscription state and related
 * cards. Getters turn the parsed resource lists into name lists and display strings. For example,
 * getLanguageYear joins up to two languages, two genres and a publish year. The subscriber count
 * and flag come from JSON and can then be changed through the Subscribable setters. create builds
 * an instance from JSON that may be null, and prints any Exception from parsing instead of passing
 * it on.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next.music;

import android.text.TextUtils;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.Poster;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow;
import com.torvonex.videoplayer.tv.home.model.bean.next.Subscribable;
import com.torvonex.videoplayer.tv.home.model.bean.next.UaInfo;

import app.media.info.CollectionUtils;
import app.media.info.JsonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.resource2.PosterProvider;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @describe 音乐信息
 */
public class MusicArtist extends OnlineResource implements PosterProvider, Subscribable {
    private String description;

    public String getDescription() {
        return description;
    }

    private String icon;

    public String getIcon() { return icon; }

    private int inWatchCount;

    /**
     * Read from the "isInWatchlist" key, spelled with a lowercase l; 0 when absent.
     */
    private int isInWatchList;

    private List<Poster> poster;

    @Deprecated
    public String getPoster() {
        // Takes the first poster URL, then the icon, then an empty string.
        if (this.poster != null && !this.poster.isEmpty() && !TextUtils.isEmpty(this.poster.get(0).getUrl())) {
            return this.poster.get(0).getUrl();
        }else if(!TextUtils.isEmpty(icon)){
            return icon;
        }
        return "";
    }

    public String getPoster(int index) {
        // Only an upper bound on index is checked, so callers pass zero or more; out-of-range
        // indexes give an empty string.
        if (this.poster != null && !this.poster.isEmpty() && this.poster.size() > index) {
            return this.poster.get(index).getUrl();
        }else {
            return "";
        }
    }

    @Override
    public List<Poster> posterList() {
        // Never returns null: an empty immutable list is returned before initFromJson sets the
        // field.
        if (poster == null) return Collections.emptyList();
        return poster;
    }

    private List<OnlineResource> languages;

    public List<String> getLanguagesName() {
        List<String> list = new ArrayList<>();
        if (this.languages != null) {
            for (OnlineResource resource : this.languages) {
                list.add(resource.getName());
            }
        }
        return list;
    }

    private List<OnlineResource> genres;
    private String publishTime;


    public List<String> getGenresName() {
        List<String> list = new ArrayList<>();
        if (this.genres != null) {
            for (OnlineResource resource : this.genres) {
                list.add(resource.getName());
            }
        }
        return list;
    }

    private String shareUrl;

    public String getShareUrl() {
        return shareUrl;
    }

    private int albumCount;
    private int videoCount;

    public int getVideoCount() {
        return videoCount;
    }


    private List<OnlineResource> persons;
    private int duration;

    public int getAlbumCount() {
        return albumCount;
    }

    /**
     * Returns null when persons is null or empty; otherwise it returns the names of persons typed
     * "star", which may be an empty list.
     */
    public List<String> getActors() {
        if (CollectionUtils.isEmpty(this.persons)) {
            return null;
        }
        List<String> actors = new ArrayList<>();
        for (int i = 0; i < this.persons.size(); i++) {
            OnlineResource businessObject = this.persons.get(i);
            if (businessObject.getType().typeName().equals("star")) {
                actors.add(businessObject.getName());
            }
        }
        return actors;
    }

    private String status;

    private int subscribers;

    private boolean subscribed;

    public String getStatus() {
        return status;
    }

    @Override
    public int getSubscribers() {
        return subscribers;
    }

    @Override
    public void setSubscribers(int subscribers) {
        this.subscribers = subscribers;
    }

    @Override
    public boolean isSubscribed() {
        return subscribed;
    }

    /**
     * Looks only at the first person and returns its name if its type name is "singer", otherwise
     * an empty string.
     */
    public String getSinger() {
        if (CollectionUtils.isEmpty(this.persons)) {
            return "";
        }

        if (this.persons.size() > 0) {
            OnlineResource businessObject = this.persons.get(0);
            if (businessObject.getType().typeName().equals("singer")) {
                return businessObject.getName();
            }
        }
        return "";
    }

    private UaInfo uaInfo;
    /**
     * Card flows parsed from relatedCards, replaceable through setRelatedCards.
     */
    private List<ResourceFlow> relatedCards;

    public UaInfo getUaInfo() {
        return uaInfo;
    }

    public List<String> getGenres() {
        List<String> list = new ArrayList<>();
        if (this.genres != null) {
            for (OnlineResource resource : this.genres) {
                list.add(resource.getName());
            }
        }
        return list;
    }

    public String getFirstLanguage(){
        return !getLanguages().isEmpty()? getLanguages().get(0):"";
    }

    public String getFirstGenre(){
        return !getGenres().isEmpty()? getGenres().get(0):"";
    }

    /**
     * Takes at most two languages and two genres, each followed by a comma. When publishTime is
     * set, the year goes after the last comma; otherwise the trailing comma is removed. For
     * example, languages [a, b, c], genres [g] and no publishTime give "a,b,g"; with publishTime
     * set they give "a,b,g," plus the year; with nothing set the result is an empty string.
     */
    public String getLanguageYear(){
        StringBuilder builder = new StringBuilder();
        // getLanguages and getGenres rebuild their lists on every call, including each call inside
        // the loops.
        int language = Math.min(getLanguages().size(), 2);
        int gener = Math.min(getGenres().size(), 2);
        for(int i=0;i<language;i++){
            builder.append(getLanguages().get(i));
            builder.append(",");
        }
        for(int i=0;i<gener;i++){
            builder.append(getGenres().get(i));
            builder.append(",");
        }
        if(!TextUtils.isEmpty(publishTime)){
            // getPublishTime parses publishTime as epoch milliseconds, so a non-numeric value
            // throws NumberFormatException here.
            builder.append(getPublishTime());
        }else if (builder.length() > 0) {
            // drop the trailing comma
            builder.deleteCharAt(builder.toString().length()-1);
        }
        return builder.toString();
    }

    public List<String>  getLanguages() {
        List<String> list = new ArrayList<>();
        if (this.languages != null) {
            for (OnlineResource resource : this.languages) {
                list.add(resource.getName());
            }
        }
        return list;
    }

    @Override
    public void initFromJson(JSONObject json) {
        try {
            // The superclass parses the shared resource fields before the artist-specific keys
            // below.
            super.initFromJson(json);
            description = JsonUtil.optStringOrNull(json, "description");
            icon = JsonUtil.optStringOrNull(json, "icon");

            poster = new ArrayList<>();
            JSONArray posterArray = json.optJSONArray("poster");
            if (posterArray != null && posterArray.length() > 0) {
                for (int i = 0; i < posterArray.length(); i++) {
                    poster.add(Poster.initFromJson(posterArray.getJSONObject(i)));
                }
            }

            // Languages, genres and persons are set only from non-empty arrays; otherwise they
            // keep their previous value.
            JSONArray languagesArray = json.optJSONArray("languages");
            if (languagesArray != null && languagesArray.length() > 0) {
                languages = OnlineResource.from(languagesArray);
            }

            JSONArray genresArray = json.optJSONArray("genres");
            if (genresArray != null && genresArray.length() > 0) {
                genres = OnlineResource.from(genresArray);
            }

            JSONArray persons = json.optJSONArray("persons");
            if (persons != null && persons.length() > 0) {
                this.persons = OnlineResource.from(persons);
            }

            publishTime = JsonUtil.optStringOrNull(json, "publishTime");


            albumCount = json.optInt("albumCount");
            videoCount = json.optInt("videoCount");
            inWatchCount = json.optInt("inWatchCount");
            isInWatchList = json.optInt("isInWatchlist");


            uaInfo = UaInfo.from(json);

            subscribers = json.optInt("subscribers");
            // Any non-zero isSubscribed counts as subscribed; when the key is absent it defaults
            // to 0, not subscribed.
            subscribed = json.optInt("isSubscribed", 0) != 0;

            // Rebuilt on each parse. Each element must parse to a ResourceFlow, or the cast
            // throws, ends the parse and leaves shareUrl and status as they were.
            relatedCards = new ArrayList<>();
            JSONArray card = json.optJSONArray("relatedCards");
            if (card != null && card.length() > 0) {
                for (int i = 0; i < card.length(); i++) {
                    ResourceFlow relatedCard = new ResourceFlow();
                    relatedCard = (ResourceFlow) OnlineResource.from(card.getJSONObject(i));
                    relatedCards.add(relatedCard);
                }
            }

            // The share URL comes from the deeplinkUrl key.
            shareUrl = JsonUtil.optStringOrNull(json, "deeplinkUrl");

            status = JsonUtil.optStringOrNull(json, "status");
        } catch (Throwable t) {
            // The caught Throwable is rethrown unchanged, so checked exceptions escape without a
            // throws clause.
            throw sneakyThrow(t);
        }
    }
    /**
     * Returns a new artist even for null json or a failed parse, so callers never get null; fields
     * parsed before a failure keep their values.
     */
    public static MusicArtist create(JSONObject json) {
        MusicArtist musicArtist = new MusicArtist();
        if (json != null) {
            try {
                musicArtist.initFromJson(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return musicArtist;
    }
    public List<ResourceFlow> getRelatedCards() {
        return relatedCards;
    }

    public String getPublishTime() {
        // Returns an empty string for null or empty publishTime; otherwise it reads the value as
        // epoch milliseconds and formats its year with pattern yyyy in the default time zone and
        // locale.
        return TextUtils.isEmpty(publishTime) ? "" : new SimpleDateFormat("yyyy").format(new Date(Long.valueOf(publishTime)));
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setRelatedCards(List<ResourceFlow> relatedCards) {
        this.relatedCards = relatedCards;
    }

    /**
     * Updates only the local flag; the subscriber count is left unchanged.
     */
    @Override
    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
