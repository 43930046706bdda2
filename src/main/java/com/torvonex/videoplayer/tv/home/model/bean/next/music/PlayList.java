/*
 * Models a playlist resource parsed from JSON, adding artwork, metadata lists, counts and display
 * strings to what OnlineResource holds. initFromJson fills the fields after the parent parse. The
 * getters then derive display values from those fields: name lists from languages and genres, a
 * four-digit year from publishTime, and a "language, genre, year" line. Title and subtitle strings
 * come from MediaInfoHelper on first request and are cached in paired value and flag fields, so
 * later calls skip the helper.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next.music;

import android.text.TextUtils;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.Poster;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceStyle;
import com.torvonex.videoplayer.tv.home.model.bean.next.UaInfo;
import com.torvonex.videoplayer.tv.home.model.bean.next.publisher.ResourcePublisher;

import app.media.info.CollectionUtils;
import app.media.info.JsonUtil;
import app.media.info.MediaInfoHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.resource2.PosterProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayList extends OnlineResource implements PosterProvider {
    private String description;
    private String icon;
    private UaInfo uaInfo;
    private ResourcePublisher publisher;
    private List<Poster> poster;
    private List<OnlineResource> languages;
    private List<OnlineResource> genres;
    private List<OnlineResource> persons;
    /**
     * Kept as the raw JSON string; getPublishTime reads it as epoch milliseconds.
     */
    private String publishTime;
    private int albumCount;
    private int videoCount;
    private int youtubePlay;
    private int duration;
    private int isInWatchList;
    private int inWatchCount;
    private String shareUrl;
    private String status;
    private String[] hiddenTag;
    private String defaultTitle;
    private String defaultSubtitle;
    private String titleForSlideCover;
    private String subtitleForSlideCover;
    private String videoCountString;
    /**
     * Each flag records that the matching cached string above has been computed, so a null result
     * is not recomputed on the next call.
     */
    private boolean defaultTitleGet;
    private boolean defaultSubtitleGet;
    private boolean titleForSlideCoverGet;
    private boolean subtitleForSlideCoverGet;

    public String getFirstLanguage() {
        // Returns "" when no languages were parsed; otherwise the first language name.
        return getLanguages().isEmpty() ? "" : getLanguages().get(0);
    }

    public String getFirstGenre() {
        return getGenres().isEmpty() ? "" : getGenres().get(0);
    }

    public String getDirector() {
        // A null or empty persons list gives "".
        if (CollectionUtils.isEmpty(persons)) return "";
        for (int i = 0; i < persons.size(); i++) {
            // Only index 0 is ever examined, so a name is returned only when the director is
            // listed first; e.g. persons [star A, director B] gives "".
            if (i > 0) break;
            OnlineResource person = persons.get(i);
            if (person.getType().typeName().equals("director")) return person.getName();
        }
        return "";
    }

    public List<String> getActors() {
        // An empty or missing person list yields null, unlike getDirector's "", so callers must
        // null-check. A non-empty list with no "star" entries yields an empty list.
        if (CollectionUtils.isEmpty(persons)) return null;
        List<String> actors = new ArrayList<>();
        for (int i = 0; i < persons.size(); i++) {
            OnlineResource person = persons.get(i);
            if (person.getType().typeName().equals("star")) {
                actors.add(person.getName());
            }
        }
        return actors;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Deprecated
    public String getPoster() {
        // Prefers the first poster's URL and falls back to icon when that URL is empty. Returns ""
        // when neither is set, so the result is never null.
        if (poster != null && !poster.isEmpty() && !TextUtils.isEmpty(poster.get(0).getUrl())) {
            return poster.get(0).getUrl();
        } else if (!TextUtils.isEmpty(icon)) {
            return icon;
        }
        return "";
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPoster(int index) {
        // A missing poster list or an index past the end gives "". The URL of an existing entry is
        // returned as is and may be null. The index must be non-negative; a negative value passes
        // the size check and get throws.
        if (poster != null && !poster.isEmpty() && poster.size() > index) {
            return poster.get(index).getUrl();
        } else {
            return "";
        }
    }

    public List<String> getLanguages() {
        // Builds a fresh list on each call, empty when languages was never set, so callers may
        // change it without affecting the resource.
        List<String> languageName = new ArrayList<>();
        if (null != languages) {
            for (OnlineResource onlineResource : languages) {
                languageName.add(onlineResource.getName());
            }
        }
        return languageName;
    }

    public List<String> getGenres() {
        List<String> genreName = new ArrayList<>();
        if (null != genres) {
            for (OnlineResource onlineResource : genres) {
                genreName.add(onlineResource.getName());
            }
        }
        return genreName;
    }

    public String[] getHiddenTag() {
        return hiddenTag;
    }

    public void setHiddenTag(String[] hiddenTag) {
        this.hiddenTag = hiddenTag;
    }

    // language, genre ,publishDate
    public String getLanguageYear() {
        StringBuilder builder = new StringBuilder();
        // Caps each part at two entries. Example: languages [Hindi, Tamil, Telugu] and genres
        // [Pop] with no publishTime build "Hindi,Tamil,Pop,", and the trailing comma is then
        // removed to give "Hindi,Tamil,Pop".
        int languageCount = getLanguages().size() < 2 ? getLanguages().size() : 2;
        int genresCount = getGenres().size() < 2 ? getGenres().size() : 2;

        for (int i = 0; i < languageCount; i++) {
            builder.append(getLanguages().get(i)).append(",");
        }

        for (int i = 0; i < genresCount; i++) {
            builder.append(getGenres().get(i)).append(",");
        }
        // When publishTime is set, the year follows the last comma, so that comma stays as a
        // separator: languages [Hindi] and genres [Pop] give "Hindi,Pop," plus the four-digit
        // year. The length check keeps deleteCharAt off an empty builder when there are no names
        // and no time.
        if (!TextUtils.isEmpty(publishTime)) {
            builder.append(getPublishTime());
        } else if (builder.length() > 0) {
            builder.deleteCharAt(builder.toString().length() - 1);
        }
        return builder.toString();
    }

    public String getPublishTime() {
        if (!TextUtils.isEmpty(publishTime)) {
            // Long.valueOf throws NumberFormatException for a non-numeric string. The year is
            // formatted in the device's default time zone, so a timestamp near New Year can give
            // different years on different devices.
            Date date = new Date(Long.valueOf(publishTime));
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy");
            return simpleDateFormat.format(date);
        } else return "";
    }

    public int getVideoCount() {
        return videoCount;
    }

    public int getYoutubePlay() {
        return youtubePlay;
    }

    public boolean isYoutube() {
        return youtubePlay != 0;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getStatus() {
        return status;
    }

    public String getDefaultTitle() {
        // Computed once. A null from the helper is stored as "", so the cache never holds null for
        // the default title.
        if (defaultTitleGet) return defaultTitle;
        defaultTitleGet = true;
        defaultTitle = MediaInfoHelper.getPlayListTitle(this, null);
        if (defaultTitle == null) defaultTitle = "";
        return defaultTitle;
    }

    public String getDefaultSubtitle() {
        if (defaultSubtitleGet) return defaultSubtitle;
        defaultSubtitleGet = true;
        defaultSubtitle = MediaInfoHelper.getPlayListCount(this, null);
        if (defaultSubtitle == null) defaultSubtitle = "";
        return defaultSubtitle;
    }

    public String getTitleForSlideCover() {
        // Unlike the default title, a null from the helper is cached and returned as null.
        if (titleForSlideCoverGet) return titleForSlideCover;
        titleForSlideCoverGet = true;
        titleForSlideCover = MediaInfoHelper.getPlayListTitle(this, ResourceStyle.SLIDE_COVER.getName());
        return titleForSlideCover;
    }

    public String getSubtitleForSlideCover() {
        if (subtitleForSlideCoverGet) return subtitleForSlideCover;
        subtitleForSlideCoverGet = true;
        subtitleForSlideCover = MediaInfoHelper.getPlayListCount(this, ResourceStyle.SLIDE_COVER.getName());
        return subtitleForSlideCover;
    }

    public String getVideoCountString() {
        throw new RuntimeException("Not implemented");
    }

    /**
     * Produces the same names as getLanguages, in the same order.
     */
    public List<String> getLanguagesName() {
        List<String> languageName = new ArrayList<>();
        if (null != languages) {
            for (OnlineResource onlineResource : languages) {
                languageName.add(onlineResource.getName());
            }
        }
        return languageName;
    }

    public List<String> getGenresName() {
        List<String> genreName = new ArrayList<>();
        if (null != genres) {
            for (OnlineResource onlineResource : genres) {
                genreName.add(onlineResource.getName());
            }
        }
        return genreName;
    }

    public UaInfo getUaInfo() {
        return uaInfo;
    }

    @Override
    public void initFromJson(JSONObject json) {
        try {
            super.initFromJson(json);
            // optStringOrNull leaves missing keys as null.
            description = JsonUtil.optStringOrNull(json, "description");
            icon = JsonUtil.optStringOrNull(json, "icon");
            // poster is always replaced with a new list, empty when the key is absent, so
            // posterList returns non-null after any completed parse.
            poster = new ArrayList<>();
            JSONArray array = json.optJSONArray("poster");
            if (null != array) {
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        poster.add(Poster.initFromJson(array.getJSONObject(i)));
                    }
                }
            }
            JSONArray lanAry = json.optJSONArray("languages");
            // languages and genres are assigned only for a non-empty array. Otherwise any earlier
            // value stays, which is null on a fresh object.
            if (lanAry != null && lanAry.length() > 0) {
                languages = from(lanAry);
            }
            JSONArray genAry = json.optJSONArray("genres");
            if (genAry != null && genAry.length() > 0) {
                genres = from(genAry);
            }

            JSONArray tagAry = json.optJSONArray("include");

            hiddenTag = parseHiddenTag(tagAry);

            publishTime = JsonUtil.optStringOrNull(json, "publishTime");
            // optInt yields 0 for missing or non-numeric values, so videoCount 0 or youtubePlay 0
            // (isYoutube false) also cover an absent key.
            albumCount = json.optInt("albumCount");
            videoCount = json.optInt("videoCount");
            youtubePlay = json.optInt("youtubePlay");
            uaInfo = UaInfo.from(json);
            shareUrl = JsonUtil.optStringOrNull(json, "deeplinkUrl");
            JSONObject publisherResource = json.optJSONObject("publisher");
            if (publisherResource != null) {
                // A failed parse, or a result that is not a ResourcePublisher
                // (ClassCastException), is swallowed and leaves publisher as it was.
                try {
                    publisher = (ResourcePublisher) from(publisherResource);
                } catch (Exception ignore) {
                }
            }
            status = JsonUtil.optStringOrNull(json, "status");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public ResourcePublisher getPublisher() {
        return publisher;
    }

    @Override
    public List<Poster> posterList() {
        // Returns null if called before initFromJson has run.
        return poster;
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the given throwable itself is thrown. The
        // RuntimeException return type lets callers write "throw sneakyThrow(...)", which the
        // compiler treats as ending the path.
        throw (T) thrown;
    }
}
