/*
 * Turns an OnlineResource into a card bean for the TV home screen. fromResource copies id, name
 * and type, picks image URLs with pixel sizes scaled through ScreenScaler, and fills the text
 * fields from one ResourceUtils helper each. posterList turns the stored URLs and sizes back into
 * Poster entries, so the card can serve as a PosterProvider. Duration, watch, resume and last-play
 * values are never filled by fromResource and change only through their setters.
 */
package app.tv.bean;

import android.content.Context;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.Poster;
import com.torvonex.videoplayer.tv.home.model.bean.next.livetv.TVProgram;

import app.glide.ScreenScaler;
import app.media.info.MediaInfoHelper;
import app.media.info.ResourceTypes;
import app.resource2.PosterProvider;
import app.util3.PosterImages;
import app.util3.ResourceTypeCodes;
import app.util3.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeCard extends OnlineResource implements PosterProvider {
    private String description;
    private String imageUrl;
    private String subtitle;
    private String linkUrl;
    private String genre;
    private String studio;
    private String director;
    private String episodeTitle;
    private String landscapeUrl;
    private String bigPicUrl;
    private String logoUrl;
    private String airDate;
    private String tvShowTitle;
    /**
     * Landscape sizes are pixels from the scaled card item dimensions; they stay 0 when
     * fromResource takes no image path.
     */
    private int landscapeWidth;
    private int landscapeHeight;
    /**
     * Big-picture sizes come from the scaled card background dimensions.
     */
    private int bigPicWidth;
    private int bigPicHeight;
    private String ageBuckets;
    /**
     * Stays 0 unless setDuration is called; fromResource does not touch it, nor watchAt below.
     */
    private long duration;
    private String publishTime;
    private long watchAt;
    private String rating;
    private String descriptors;
    /**
     * Not filled by fromResource; posterList replaces it on every call.
     */
    private List<Poster> posters;
    /**
     * Both default to 0 and change only through their setters.
     */
    private long resumePosition = 0;
    private long lastPlayTime = 0;
    /**
     * Starts as the empty string until fromResource or setShareUrl replaces it.
     */
    private String shareUrl = "";

    /**
     * Builds a card from any resource, using one of three image paths. With posters, it picks a
     * background-sized URL and a background URL, with channel or program fallbacks for a
     * TVProgram. With no posters on a TVProgram, it uses the channel and program poster URLs. With
     * no posters on any other type, both URLs stay null and all four sizes stay 0. The Context is
     * needed because every size is resolved from dimension resources.
     */
    public static HomeCard fromResource(Context context, OnlineResource resource) {
        HomeCard card = new HomeCard();
        card.setId(resource.getId());
        card.setName(resource.getName());
        card.setType(resource.getType());
        List<Poster> posters = ResourceUtils.getPosters(resource);
        // A null or empty poster list takes this branch; the later logo lookup still receives the
        // same posters value.
        if (posters == null || posters.size() == 0) {
            if (resource instanceof TVProgram) {
                TVProgram program = (TVProgram) resource;
                // For a program without posters, the channel poster becomes the big picture and
                // the program poster the landscape image.
                String smallPic = PosterImages.getChannelPosterUrl(program, context);
                card.setLandscapeUrl(PosterImages.getProgramPosterUrl(program, context));
                card.setLandscapeHeight(ScreenScaler.getScaledDimension(context, R.dimen.card_item_height));
                card.setLandscapeWidth(ScreenScaler.getScaledDimension(context, R.dimen.card_item_width));
                card.setBigPicUrl(smallPic);
                card.setBigPicHeight(ScreenScaler.getScaledDimension(context, R.dimen.card_background_height));
                card.setBigPicWidth(ScreenScaler.getScaledDimension(context, R.dimen.card_background_width));
            }
        } else {
            // The background size is computed once and used both to choose the poster URL and as
            // the stored big-picture size, so the two match.
            int w = ScreenScaler.getScaledDimension(context, R.dimen.card_background_width);
            int h = ScreenScaler.getScaledDimension(context, R.dimen.card_background_height);
            // Copies the posters into a new ArrayList that holds the same Poster objects.
            List<Poster> list = new ArrayList<>();
            for (Poster poster : posters) {
                list.add(poster);
            }
            String bigUrl = MediaInfoHelper.getPosterUrl(list, w, h, true);
            String fullUrl = PosterImages.getBackgroundUrl(context, resource);
            // Only a TVProgram gets fallbacks: an empty big URL becomes the channel poster and an
            // empty background URL becomes the program poster. Other types keep whatever the
            // lookups returned.
            if (resource instanceof TVProgram) {
                if (ResourceTypeCodes.isEmpty(bigUrl)) {
                    bigUrl = PosterImages.getChannelPosterUrl((TVProgram) resource, context);
                }
                if (ResourceTypeCodes.isEmpty(fullUrl)) {
                    fullUrl = PosterImages.getProgramPosterUrl((TVProgram) resource, context);
                }
            }
            card.setLandscapeUrl(fullUrl);
            // The landscape size is the same card item size in both image paths.
            card.setLandscapeHeight(ScreenScaler.getScaledDimension(context, R.dimen.card_item_height));
            card.setLandscapeWidth(ScreenScaler.getScaledDimension(context, R.dimen.card_item_width));
            card.setBigPicUrl(bigUrl);
            card.setBigPicHeight(h);
            card.setBigPicWidth(w);
        }
        // The logo is set only for original TV show types. Otherwise logoUrl stays null and
        // posterList emits a logo entry with a null URL.
        if (ResourceTypes.isOriginalTvShow(resource.getType())) {
            card.setLogoUrl(PosterImages.getOriginalLogoUrl(context, posters));
        }
        // From here on, text fields are filled the same way for every resource. Several fields
        // receive a value that differs from their name, so check the helper used here before
        // relying on a getter.
        card.setAgeBuckets(ResourceUtils.getAgeBuckets(resource));
        card.setSubtitle(ResourceUtils.getLanguage(resource));
        card.setLinkUrl(ResourceUtils.getActorsText(resource));
        card.setGenre(ResourceUtils.getDirectorsText(resource));
        card.setStudio(ResourceUtils.getSeasonText(resource));
        card.setDirector(ResourceUtils.getEpisodeCountText(resource));
        card.setImageUrl(ResourceUtils.getGenre(resource));
        card.setDescription(ResourceUtils.getDescription(resource));
        card.setEpisodeTitle(ResourceUtils.getDetailUrl(resource));
        card.setPublishTime(ResourceUtils.getPublishTimeText(resource));
        card.setAirDate(ResourceUtils.getTvShowId(resource));
        card.setTvShowTitle(ResourceUtils.getTvShowTitle(resource));
        card.setRating(ResourceUtils.getRating(resource));
        card.setDescriptors(ResourceUtils.getDescriptors(resource));
        // Replaces the "" default. The result is whatever getCategory returns.
        card.setShareUrl(ResourceUtils.getCategory(resource));
        return card;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setDescriptors(String descriptors) {
        this.descriptors = descriptors;
    }

    public void setEpisodeTitle(String episodeTitle) {
        this.episodeTitle = episodeTitle;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    /** The actors text, which fromResource stores in linkUrl. */
    public String getActors() {
        return this.linkUrl;
    }

    /**
     * Returns the same stored actors text as getActors.
     */
    public String getLinkUrl() {
        return this.linkUrl;
    }

    public String getBigPicUrl() {
        return this.bigPicUrl;
    }

    public int getBigPicHeight() {
        return this.bigPicHeight;
    }

    public int getBigPicWidth() {
        return this.bigPicWidth;
    }

    public String getShareUrl() {
        return this.shareUrl;
    }

    /**
     * Holds the detail URL from getDetailUrl.
     */
    public String getEpisodeTitle() {
        return this.episodeTitle;
    }

    /**
     * Holds the directors text from getDirectorsText.
     */
    public String getGenre() {
        return this.genre;
    }

    /**
     * Holds the episode count text from getEpisodeCountText.
     */
    public String getDirector() {
        return this.director;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLandscapeUrl(String landscapeUrl) {
        this.landscapeUrl = landscapeUrl;
    }

    public void setLandscapeHeight(int landscapeHeight) {
        this.landscapeHeight = landscapeHeight;
    }

    public void setLandscapeWidth(int landscapeWidth) {
        this.landscapeWidth = landscapeWidth;
    }

    /**
     * Holds the genre from getGenre.
     */
    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getLandscapeUrl() {
        return this.landscapeUrl;
    }

    public int getLandscapeHeight() {
        return this.landscapeHeight;
    }

    public int getLandscapeWidth() {
        return this.landscapeWidth;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setStudio(String studio) {
        this.studio = studio;
    }

    public void setResumePosition(long resumePosition) {
        this.resumePosition = resumePosition;
    }

    public void setLastPlayTime(long lastPlayTime) {
        this.lastPlayTime = lastPlayTime;
    }

    public void setAirDate(String airDate) {
        this.airDate = airDate;
    }

    public void setTvShowTitle(String tvShowTitle) {
        this.tvShowTitle = tvShowTitle;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getLogoUrl() {
        return this.logoUrl;
    }

    /**
     * Holds the season text from getSeasonText.
     */
    public String getStudio() {
        return this.studio;
    }

    public long getResumePosition() {
        return this.resumePosition;
    }

    public long getLastPlayTime() {
        return this.lastPlayTime;
    }

    /**
     * Holds the TV show id from getTvShowId.
     */
    public String getAirDate() {
        return this.airDate;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setAgeBuckets(String ageBuckets) {
        this.ageBuckets = ageBuckets;
    }

    public void setBigPicUrl(String bigPicUrl) {
        this.bigPicUrl = bigPicUrl;
    }

    public void setBigPicHeight(int bigPicHeight) {
        this.bigPicHeight = bigPicHeight;
    }

    public void setBigPicWidth(int bigPicWidth) {
        this.bigPicWidth = bigPicWidth;
    }

    public String getAgeBuckets() {
        return this.ageBuckets;
    }

    public String getDescription() {
        return this.description;
    }

    public String getDescriptors() {
        return this.descriptors;
    }

    public long getDuration() {
        return this.duration;
    }

    public String getPublishTime() {
        return this.publishTime;
    }

    public String getRating() {
        return this.rating;
    }

    public String getTvShowTitle() {
        return this.tvShowTitle;
    }

    public long getWatchAt() {
        return this.watchAt;
    }

    /**
     * Rebuilds the posters field on every call from the current image fields, in the fixed order
     * big picture, landscape, logo. The list therefore has three entries even when the URLs are
     * null. The logo entry gets only a URL, with no width or height set.
     */
    @Override
    public List<Poster> posterList() {
        this.posters = new ArrayList();
        Poster bigPoster = new Poster();
        bigPoster.setType("bigpic");
        bigPoster.setHeight(getBigPicHeight());
        bigPoster.setWidth(getBigPicWidth());
        bigPoster.setUrl(getBigPicUrl());
        this.posters.add(bigPoster);
        Poster landscape = new Poster();
        landscape.setType("landscape");
        landscape.setHeight(getLandscapeHeight());
        landscape.setWidth(getLandscapeWidth());
        landscape.setUrl(getLandscapeUrl());
        this.posters.add(landscape);
        Poster logo = new Poster();
        logo.setType("mx_original_show_logo");
        logo.setUrl(getLogoUrl());
        this.posters.add(logo);
        return this.posters;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public void setWatchAt(long watchAt) {
        this.watchAt = watchAt;
    }
}
