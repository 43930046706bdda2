/*
 * Holds one music album record filled from a JSON object by initFromJson, which runs the
 * superclass parser first and then reads posters, languages, genres, level infos, publisher and
 * persons into private fields. Most getters derive display values from those fields on demand.
 * They turn resource lists into name lists, pick the first poster or the icon, and find the
 * singer, director, actors or composers by resource type. The two subtitle getters compute once
 * through MediaInfoHelper and cache the result behind boolean flags. Before initFromJson runs, the
 * list fields are null, so the name getters return empty lists and posterList returns null.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next.music;

import android.text.TextUtils;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.Poster;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceStyle;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType;
import com.torvonex.videoplayer.tv.home.model.bean.next.UaInfo;
import com.torvonex.videoplayer.tv.home.model.bean.next.publisher.ResourcePublisher;

import app.media.info.CollectionUtils;
import app.media.info.DateFormatUtil;
import app.media.info.JsonUtil;
import app.media.info.MediaInfoHelper;
import app.media.info.ResourceTypes;

import java.util.ArrayList;
import java.util.List;

import app.resource2.PosterProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class Album extends OnlineResource implements PosterProvider {

    /**
     * Tag strings parsed from the JSON "include" array by OnlineResource.parseHiddenTag, exposed
     * as they are through getHiddenTag and setHiddenTag.
     */
    private String[] hiddenTag;
    private int youtubePlay;
    /**
     * True for any non-zero youtubePlay, so 1, 2 or -1 all count; 0, which is also the default
     * when the key is absent, gives false.
     */
    public boolean isYoutube() {
        return youtubePlay != 0;
    }

    private String description;
    public String getDescription() {
        return description;
    }

    private String icon;
    public String getIcon() { return icon; }


    /**
     * Cache for getDefaultSubtitle; the flag records that the value was computed, so a computed
     * empty string is not recomputed.
     */
    private String defaultSubtitle;
    private boolean defaultSubtitleGet;



    private int inWatchCount;

    private int isInWatchList;

    private List<Poster> poster;

    @Deprecated
    public String getPoster() {
        if (this.poster != null && !this.poster.isEmpty() && !TextUtils.isEmpty(this.poster.get(0).getUrl())) {
            return this.poster.get(0).getUrl();
        }else if(!TextUtils.isEmpty(icon)){
            return icon;
        }
        return "";
    }

    /**
     * Returns the URL at index, or an empty string when the list is null or too short; the size
     * check only bounds index from above, so callers pass zero or more.
     */
    public String getPoster(int index) {
        if (this.poster != null && !this.poster.isEmpty() && this.poster.size() > index) {
            return this.poster.get(index).getUrl();
        }else {
            return "";
        }
    }

    @Override
    public List<Poster> posterList() {
        return poster;
    }

    /**
     * Set during initFromJson to the last MusicArtist found in levelInfos, so null when none is
     * present.
     */
    public MusicArtist getArtist() {
        return artist;
    }

    private MusicArtist artist;

    private List<OnlineResource> languages;

    /**
     * Builds a fresh list of language names in JSON order on each call; empty, not null, when no
     * languages were parsed.
     */
    public List<String> getLanguagesName() {
        List<String> list = new ArrayList<>();
        if (this.languages != null) {
            for (OnlineResource resource : this.languages) {
                list.add(resource.getName());
            }
        }
        return list;
    }

    public List<String> getGenresName() {
        List<String> list = new ArrayList<>();
        if (this.genres != null) {
            for (OnlineResource resource : this.genres) {
                list.add(resource.getName());
            }
        }
        return list;
    }

    public List<String> getComposerName() {
        List<String> list = new ArrayList<>();
        if (this.composer != null) {
            for (OnlineResource resource : this.composer) {
                list.add(resource.getName());
            }
        }
        return list;
    }

    private List<OnlineResource> genres;

    private String publishTime;

    /**
     * Hands the raw publishTime string, which may be null, to DateFormatUtil.formatYear.
     */
    public String getPublishYear() {
        return DateFormatUtil.formatYear(this.publishTime);
    }

    private String shareUrl;

    public String getShareUrl() {
        return shareUrl;
    }

    private ResourcePublisher publisher;

    public ResourcePublisher getPublisher() {
        return publisher;
    }

    private int albumCount;
    private int videoCount;

    public int getVideoCount() {
        return videoCount;
    }

    private List<OnlineResource> persons;
    private List<OnlineResource> composer;

    public List<OnlineResource> getComposer() {
        return composer;
    }

    private int duration;

    private String status;

    /**
     * Collects names of persons whose type name is "star"; returns null when persons is null or
     * empty, but an empty list when persons exist and none is a star.
     */
    public List<String> getActors() {
        if (CollectionUtils.isEmpty(this.persons)) {
            return null;
        }
        List<String> actors = new ArrayList<>();
        for (int i = 0; i < this.persons.size(); i++) {
            OnlineResource person = this.persons.get(i);
            if (person.getType().typeName().equals("star")) {
                actors.add(person.getName());
            }
        }
        return actors;
    }

    private List<OnlineResource> levelInfos;

    /**
     * Returns the name of the first level info typed MUSIC_ARTIST, or null; this can differ from
     * getArtist, which keeps the last MusicArtist instance.
     */
    public String getSingerName() {
        if (this.levelInfos != null && !this.levelInfos.isEmpty()) {
            for (OnlineResource levelInfo : levelInfos) {
                if (levelInfo.getType() == ResourceType.RealType.MUSIC_ARTIST) {
                    return levelInfo.getName();
                }
            }
        }
        return null;
    }

    private String subtitleForSlideCover;
    private boolean subtitleForSlideCoverGet;

    /**
     * Computed on the first call with the slide-cover style name and cached even when null; the
     * flag is never cleared, so a later initFromJson does not refresh it.
     */
    public String getSubtitleForSlideCover() {
        if (subtitleForSlideCoverGet) {
            return subtitleForSlideCover;
        }
        subtitleForSlideCoverGet = true;
        return subtitleForSlideCover = MediaInfoHelper.getAlbumSubtitle(this, ResourceStyle.SLIDE_COVER.getName());
    }

    /**
     * Cached like the slide-cover subtitle but with no style, and a null result is stored as an
     * empty string so callers never get null.
     */
    public String getDefaultSubtitle() {
        if (defaultSubtitleGet) {
            return defaultSubtitle;
        }
        defaultSubtitleGet = true;
        defaultSubtitle = MediaInfoHelper.getAlbumSubtitle(this, null);
        if (defaultSubtitle == null) {
            defaultSubtitle = "";
        }
        return defaultSubtitle;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Only the first person is examined: unless its type name is "director", an empty string is
     * returned even when a director appears later in the list.
     */
    public String getDirector() {
        if (CollectionUtils.isEmpty(this.persons)) {
            return "";
        }

        if (this.persons.size() > 0) {
            OnlineResource person = this.persons.get(0);
            if (person.getType().typeName().equals("director")) {
                return person.getName();
            }
        }
        return "";
    }

    private UaInfo uaInfo;

    public int getYoutubePlay() {
        return youtubePlay;
    }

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

    public String getLanguageGenreYear(){
        // Passes the language and genre name lists plus the raw publishTime to
        // MediaInfoHelper.buildInfoText.
        return MediaInfoHelper.buildInfoText(getLanguages(), getGenres(), publishTime);
    }

    public String getFirstLanguage(){
        // getLanguages rebuilds the list on each call, so this builds it twice; the result is the
        // first language name or an empty string.
        return !getLanguages().isEmpty()? getLanguages().get(0):"";
    }

    public String getFirstGenre(){
        return !getGenres().isEmpty()? getGenres().get(0):"";
    }

    public List<String> getLanguages() {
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
            // The superclass parses the shared resource fields first; the steps below read
            // album-specific keys from the same object.
            super.initFromJson(json);
            description = JsonUtil.optStringOrNull(json, "description");
            icon = JsonUtil.optStringOrNull(json, "icon");

            // Replaced by a new list on every parse, so posterList is non-null afterwards; an
            // array element that is not an object makes getJSONObject throw and ends the parse.
            poster = new ArrayList<>();
            JSONArray posterArray = json.optJSONArray("poster");
            if (posterArray != null && posterArray.length() > 0) {
                for (int i = 0; i < posterArray.length(); i++) {
                    poster.add(Poster.initFromJson(posterArray.getJSONObject(i)));
                }
            }

            JSONArray languagesArray = json.optJSONArray("languages");
            if (languagesArray != null && languagesArray.length() > 0) {
                // Languages and genres are assigned only from non-empty arrays, so a missing or
                // empty array leaves the earlier value, which is null on a fresh instance.
                languages = OnlineResource.from(languagesArray);
            }

            JSONArray genresArray = json.optJSONArray("genres");
            if (genresArray != null && genresArray.length() > 0) {
                genres = OnlineResource.from(genresArray);
            }

            hiddenTag = OnlineResource.parseHiddenTag(json.optJSONArray("include"));

            publishTime = JsonUtil.optStringOrNull(json, "publishTime");


            albumCount = json.optInt("albumCount");
            videoCount = json.optInt("videoCount");
            youtubePlay = json.optInt("youtubePlay");

            // Unlike languages and genres, levelInfos is assigned for any array, even an empty
            // one.
            JSONArray levelInfos = json.optJSONArray("levelInfos");
            if(levelInfos!=null){
                this.levelInfos = OnlineResource.from(levelInfos);
            }

            if(this.levelInfos != null){
                for(OnlineResource resource:this.levelInfos){
                    // There is no break, so each MusicArtist overwrites artist and the last one
                    // wins; for example, levelInfos [artistA, artistB] gives artistB.
                    if(resource instanceof MusicArtist){
                        artist = (MusicArtist) resource;
                    }
                }
            }


            // UaInfo reads from the whole album object, not from a nested key.
            uaInfo = UaInfo.from(json);

            // The share URL comes from the deeplinkUrl key.
            shareUrl = JsonUtil.optStringOrNull(json, "deeplinkUrl");

            JSONObject publisherJson = json.optJSONObject("publisher");
            if (publisherJson != null) {
                try {
                    // Any failure here, including a ClassCastException when the parsed resource is
                    // not a ResourcePublisher, is swallowed so the rest of the album still parses,
                    // and publisher keeps its earlier value.
                    publisher = (ResourcePublisher) OnlineResource.from(publisherJson);
                } catch (Exception ignore) {
                }
            }

            status = JsonUtil.optStringOrNull(json, "status");

            // composer is reset to an empty list on each parse, while persons is only assigned
            // when the array is non-empty.
            composer = new ArrayList<>();
            JSONArray persons = json.optJSONArray("persons");
            if (persons != null && persons.length() > 0) {
                this.persons = OnlineResource.from(persons);

                if (null != this.persons) {
                    for (OnlineResource person : this.persons) {
                        // Keeps persons of composer type, except those named exactly "NA".
                        if (ResourceTypes.isComposer(person.getType()) && !person.getName().equals("NA")) {
                            composer.add(person);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Any Throwable, including a checked JSONException, reaches callers unchanged without
            // a throws clause.
            throw sneakyThrow(t);
        }
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }


    public String[] getHiddenTag() {
        return hiddenTag;
    }

    public void setHiddenTag(String[] hiddenTag) {
        this.hiddenTag = hiddenTag;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
