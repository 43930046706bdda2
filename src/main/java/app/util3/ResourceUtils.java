/*
 * Turns the different OnlineResource subclasses into display strings for detail screens. Each
 * getter is an instanceof chain that reads the matching getter on the first type that fits, so
 * branch order decides the result for any object matching more than one type. A null or unmatched
 * resource skips every branch and gets the method's default, which is "" for some getters and null
 * for others. toOnlineResource builds a concrete resource from a HomeCard, and the copy methods
 * push a VideoResource's descriptors or rating onto other resource types.
 */
package app.util3;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.Poster;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType;
import com.torvonex.videoplayer.tv.home.model.bean.next.livetv.TVChannel;
import com.torvonex.videoplayer.tv.home.model.bean.next.livetv.TVProgram;
import com.torvonex.videoplayer.tv.home.model.bean.next.tvshow.TvSeason;
import com.torvonex.videoplayer.tv.home.model.bean.next.tvshow.TvShow;

import app.media.info.ResourceTypes;
import app.resource2.PosterProvider;
import app.resource2.VideoResource;
import app.tv.bean.HomeCard;

import java.io.Serializable;
import java.util.List;

public class ResourceUtils implements Serializable {


    /**
     * Joins names with ", " and leaves the separator off the last one by comparing each name with
     * the final list element, e.g. ["A", "B", "C"] gives "A, B, C". A TvSeason, a null list or an
     * unmatched type gives "".
     */
    public static String getActorsText(OnlineResource onlineResource) {
        StringBuffer actor_result = new StringBuffer();
        if (onlineResource instanceof TvSeason) {
            TvSeason tvSeason = (TvSeason) onlineResource;
        }else if (onlineResource instanceof VideoResource) {
            VideoResource videoTemp = (VideoResource)onlineResource;
            List<String> actors = videoTemp.getActorName();
            if(actors != null) {
                for (String actor : actors) {
                    if (actors.get(actors.size() - 1).equals(actor)) {
                        actor_result.append(actor);
                    } else {
                        actor_result.append(actor + ", ");
                    }
                }
            }
        }else if (onlineResource instanceof TvShow) {
            TvShow tvShow = (TvShow)onlineResource;
            List<String> actors = tvShow.getActors();
            // A TvShow with no actors list returns "" at once instead of falling through.
            if(actors == null)
                return "";
            for (String actor : actors) {
                if (actors.get(actors.size() - 1).equals(actor)) {
                    actor_result.append(actor);
                } else {
                    actor_result.append(actor + ", ");
                }
            }
        }else if (onlineResource instanceof HomeCard) {
            HomeCard homeCard = (HomeCard)onlineResource;
            actor_result.append(homeCard.getActors());
        }
        return actor_result.toString();
    }

    /**
     * Returns null, not "", for any other type, so callers must check for null.
     */
    public static String getAgeBuckets(OnlineResource onlineResource) {
        if(onlineResource instanceof VideoResource) {
            return ((VideoResource)onlineResource).getAgeBuckets();
        }else if(onlineResource instanceof HomeCard) {
            return ((HomeCard)onlineResource).getAgeBuckets();
        }else if(onlineResource instanceof TvSeason) {
            return ((TvSeason)onlineResource).getAgeBuckets();
        }else if (onlineResource instanceof TvShow) {
            return ((TvShow)onlineResource).getAgeBuckets();
        }
        return null;
    }

    /**
     * Unlike getAgeBuckets, unmatched types give "" here.
     */
    public static String getAutoPlayInfo(OnlineResource onlineResource) {
        if(onlineResource instanceof TvSeason) {
            return ((TvSeason)onlineResource).getAutoPlayInfo();
        }else if(onlineResource instanceof VideoResource) {
            return ((VideoResource)onlineResource).getAutoPlayInfo();
        }else if(onlineResource instanceof TvShow) {
            return ((TvShow)onlineResource).getAutoPlayInfo();
        }
        return "";
    }

    public static String getCategory(OnlineResource resource) {
        if(resource instanceof TVProgram) {
            return ((TVProgram)resource).getCategory();
        }else if(resource instanceof TVChannel) {
            return ((TVChannel)resource).getCategoryString();
        }else if(resource instanceof HomeCard) {
            return ((HomeCard)resource).getShareUrl();
        }
        return "";
    }

    /**
     * Starts at "", but a matching type's getter may still return null. Only TVChannel swaps a
     * null description for a fixed fallback text.
     */
    public static String getDescription(OnlineResource onlineResource) {
        String mDescription = "";
        if(onlineResource instanceof TvSeason) {
            mDescription = ((TvSeason)onlineResource).getDescription();
        }else if(onlineResource instanceof VideoResource) {
            mDescription = ((VideoResource)onlineResource).getDescription();
        }else if(onlineResource instanceof TvShow) {
            mDescription = ((TvShow)onlineResource).getDescription();
        }else if (onlineResource instanceof HomeCard){
            mDescription = ((HomeCard)onlineResource).getDescription();
        }else if(onlineResource instanceof TVChannel) {
            mDescription = ((TVChannel)onlineResource).getDescription();
            if(mDescription == null) {
                mDescription = "Live TV: Watch Now";
            }
        }else if(onlineResource instanceof TVProgram) {
            mDescription = ((TVProgram)onlineResource).getDescription();
        }
        return mDescription;
    }

    /**
     * Returns null for unmatched types.
     */
    public static String getDescriptors(OnlineResource onlineResource) {
        if(onlineResource instanceof TvSeason) {
            return ((TvSeason)onlineResource).getDescriptors();
        }else if(onlineResource instanceof VideoResource) {
            return ((VideoResource)onlineResource).getDescriptors();
        }else if(onlineResource instanceof TvShow) {
            return ((TvShow)onlineResource).getDescriptors();
        }else if(onlineResource instanceof HomeCard) {
            return ((HomeCard)onlineResource).getDescriptors();
        }
        return null;
    }

    /**
     * Builds the detail endpoint from the resource's type name and id, e.g. type name "movie" and
     * id "42" end in "/movie/42". Only the first autoplay argument is read, and when it is true a
     * play-direct query flag is appended. toOnlineResource relies on this to set a TvShow's
     * direct-play URL.
     */
    public static String getDetailUrl(OnlineResource onlineResource, Boolean... autoplay) {
        String mDetailUrl = "";
        if(onlineResource instanceof TvSeason) {
            TvSeason tvSeason = (TvSeason) onlineResource;
            mDetailUrl = "https://api.video.example/v1/detail/" + tvSeason.getType().typeName() + "/" + tvSeason.getId();
        }else if(onlineResource instanceof VideoResource) {
            VideoResource videoTemp = (VideoResource)onlineResource;
            mDetailUrl = "https://api.video.example/v1/detail/" + videoTemp.getType().typeName() + "/" + videoTemp.getId();
        }else if(onlineResource instanceof TvShow) {
            TvShow tvShow = (TvShow)onlineResource;
            mDetailUrl = "https://api.video.example/v1/detail/" + tvShow.getType().typeName() + "/" + tvShow.getId();
        }else if(onlineResource instanceof HomeCard){
            HomeCard homeCard = (HomeCard)onlineResource;
            mDetailUrl = homeCard.getEpisodeTitle();
        }
        if (autoplay != null && autoplay.length > 0 && autoplay[0]) {
            mDetailUrl = mDetailUrl + "?playdirect=1";
            return mDetailUrl;
        }
        return mDetailUrl;
    }

    /**
     * Same join as getActorsText; a TvSeason gives "", and a null directors list for a video or
     * show returns "" early.
     */
    public static String getDirectorsText(OnlineResource onlineResource) {
        StringBuffer director_result = new StringBuffer();
        if (onlineResource instanceof TvSeason) {
            TvSeason tvSeason = (TvSeason) onlineResource;
        }else if (onlineResource instanceof VideoResource) {
            VideoResource videoTemp = (VideoResource)onlineResource;
            List<String> directors = videoTemp.getDirectorName();
            if(directors == null)
                return "";
            for (String director : directors) {
                if (directors.get(directors.size() - 1).equals(director)) {
                    director_result.append(director);
                } else {
                    director_result.append(director + ", ");
                }
            }
        }else if (onlineResource instanceof TvShow) {
            TvShow tvShow = (TvShow)onlineResource;
            List<String> directors = tvShow.getDirectorName();
            if(directors == null)
                return "";
            for (String director : directors) {
                if (directors.get(directors.size() - 1).equals(director)) {
                    director_result.append(director);
                } else {
                    director_result.append(director + ", ");
                }
            }
        }else if (onlineResource instanceof HomeCard) {
            HomeCard homeCard = (HomeCard)onlineResource;
            String directors = homeCard.getGenre();
            director_result.append(directors);
        }
        return director_result.toString();
    }

    /**
     * Numeric counts are turned into decimal strings with String.valueOf, e.g. 12 gives "12".
     */
    public static String getEpisodeCountText(OnlineResource onlineResource) {
        String mEpisodeCountText = "";
        if(onlineResource instanceof TvSeason) {
            TvSeason tvSeason = (TvSeason)onlineResource;
            mEpisodeCountText = String.valueOf(tvSeason.getVideoCount());
        }else if(onlineResource instanceof VideoResource) {
            VideoResource videoTemp = (VideoResource)onlineResource;
            mEpisodeCountText = String.valueOf(videoTemp.getEpisodeNum());
        }else if (onlineResource instanceof TvShow) {
            TvShow tvShow = (TvShow)onlineResource;
            mEpisodeCountText = String.valueOf(tvShow.getEpisodeNum());
        }else if(onlineResource instanceof HomeCard) {
            HomeCard homeCard = (HomeCard) onlineResource;
            mEpisodeCountText = homeCard.getDirector();
        }
        return mEpisodeCountText;
    }

    public static String getGenre(OnlineResource onlineResource) {
        String mGenreText = "";
        if(onlineResource instanceof TvSeason) {
            TvSeason tvSeason = (TvSeason) onlineResource;
            mGenreText =  tvSeason.getGenreString();
        }else if(onlineResource instanceof VideoResource) {
            VideoResource videoTemp = (VideoResource)onlineResource;
            mGenreText =  videoTemp.getGenreString();
        }else if (onlineResource instanceof TvShow) {
            TvShow tvShow = (TvShow)onlineResource;
            mGenreText =  tvShow.getGenreString();
        }else if(onlineResource instanceof HomeCard){
            HomeCard homeCard = (HomeCard)onlineResource;
            mGenreText =  homeCard.getImageUrl();
        }
        return mGenreText;
    }

    /**
     * Covers six resource types, including live TV channels and programs; others get "".
     */
    public static String getLanguage(OnlineResource onlineResource) {
        String mLanguageText = "";
        if(onlineResource instanceof TvSeason) {
            TvSeason tvSeason = (TvSeason)onlineResource;
            mLanguageText = tvSeason.getLanguageString();
        }else if(onlineResource instanceof VideoResource) {
            VideoResource videoTemp = (VideoResource)onlineResource;
            mLanguageText= videoTemp.getLanguageString();
        }else if (onlineResource instanceof TvShow) {
            TvShow tvShow = (TvShow)onlineResource;
            mLanguageText = tvShow.getLanguageString();
        }else if(onlineResource instanceof HomeCard){
            HomeCard homeCard = (HomeCard)onlineResource;
            mLanguageText = homeCard.getSubtitle();
        }else if(onlineResource instanceof TVChannel) {
            TVChannel tvChannel = (TVChannel)onlineResource;
            mLanguageText = tvChannel.getLanguageString();
        }else if(onlineResource instanceof TVProgram) {
            TVProgram program = (TVProgram)onlineResource;
            mLanguageText = program.getLanguageString();
        }
        return mLanguageText;
    }

    /**
     * Only types that implement PosterProvider have posters; everything else, null included, gives
     * null, which every PosterImages getter checks before use.
     */
    public static List<Poster> getPosters(OnlineResource onlineResource) {
        List<Poster> mPosters = null;
        if (onlineResource instanceof PosterProvider) {
            mPosters = ((PosterProvider)onlineResource).posterList();
        }
        return mPosters;
    }

    /**
     * A season uses its display-ready publish time while videos and shows give only a year;
     * unmatched types give null.
     */
    public static String getPublishTimeText(OnlineResource onlineResource) {
        String mPublishText = null;
        if(onlineResource instanceof TvSeason) {
            TvSeason tvSeason = (TvSeason)onlineResource;
            mPublishText = tvSeason.getPublishTimeDisplay();
        }else if(onlineResource instanceof VideoResource) {
            VideoResource videoTemp = (VideoResource)onlineResource;
            mPublishText = videoTemp.getPublishYear();
        }else if (onlineResource instanceof TvShow) {
            TvShow tvShow = (TvShow)onlineResource;
            mPublishText = tvShow.getPublishYear();
        }else if(onlineResource instanceof HomeCard) {
            HomeCard homeCard = (HomeCard)onlineResource;
            mPublishText = homeCard.getPublishTime();
        }
        return mPublishText;
    }

    /**
     * Returns null when no branch matches.
     */
    public static String getRating(OnlineResource onlineResource) {
        String mRatingText = null;
        if(onlineResource instanceof TvSeason) {
            TvSeason tvSeason = (TvSeason) onlineResource;
            mRatingText= tvSeason.getRating();
        }else if(onlineResource instanceof VideoResource) {
            VideoResource videoTemp = (VideoResource)onlineResource;
            mRatingText = videoTemp.getRating();
        }else if (onlineResource instanceof TvShow) {
            TvShow tvShow = (TvShow)onlineResource;
            mRatingText = tvShow.getRating();
        }else if(onlineResource instanceof HomeCard) {
            HomeCard homeCard = (HomeCard) onlineResource;
            mRatingText = homeCard.getRating();
        }
        return mRatingText;
    }

    /**
     * Season numbers become decimal strings, e.g. 2 gives "2".
     */
    public static String getSeasonText(OnlineResource onlineResource) {
        String mSeasonText = "";
        if(onlineResource instanceof TvSeason) {
            TvSeason tvSeason = (TvSeason) onlineResource;
            mSeasonText = String.valueOf(tvSeason.getSeasonNum());
        }else if(onlineResource instanceof VideoResource) {
            VideoResource videoTemp = (VideoResource)onlineResource;
            mSeasonText = String.valueOf(videoTemp.getSeasonNum());
        }else if (onlineResource instanceof TvShow) {
            TvShow tvShow = (TvShow)onlineResource;
            mSeasonText = String.valueOf(tvShow.getSeasonNum());
        }else if(onlineResource instanceof HomeCard){
            HomeCard homeCard = (HomeCard) onlineResource;
            mSeasonText = homeCard.getStudio();
        }
        return mSeasonText;
    }

    /**
     * For a season or a video this walks its level infos and returns the id of the first entry
     * whose type is a TV show. If none is a show, the loop ends and "" is returned. A TvShow
     * returns its own id.
     */
    public static String getTvShowId(OnlineResource onlineResource) {
        String mId = "";
        if(onlineResource instanceof TvSeason) {
            TvSeason tvSeason = (TvSeason)onlineResource;
            for (int i = 0; i < tvSeason.getLevelInfos().size(); i++) {
                OnlineResource resource = tvSeason.getLevelInfos().get(i);
                if(ResourceTypes.isTvShow(resource.getType())) {

                    return resource.getId();
                }
            }
        }else if(onlineResource instanceof VideoResource) {
            VideoResource videoTemp = (VideoResource)onlineResource;
            for (int i = 0; i < videoTemp.getLevelInfos().size(); i++) {
                OnlineResource resource = videoTemp.getLevelInfos().get(i);
                if(ResourceTypes.isTvShow(resource.getType())) {
                    return resource.getId();
                }
            }
        }else if (onlineResource instanceof TvShow) {
            TvShow tvShow = (TvShow)onlineResource;
            mId = tvShow.getId();
        }else if(onlineResource instanceof HomeCard){
            HomeCard homeCard = (HomeCard)onlineResource;
            mId = homeCard.getAirDate();
        }
        return mId;
    }

    /**
     * A TvShow has no separate show title, so its own name is used.
     */
    public static String getTvShowTitle(OnlineResource onlineResource) {
        String mVideoTitle = "";
        if(onlineResource instanceof TvSeason) {
            TvSeason tvSeason = (TvSeason)onlineResource;
            mVideoTitle =  tvSeason.getTvShowTitle();
        }else if(onlineResource instanceof VideoResource) {
            VideoResource videoTemp = (VideoResource)onlineResource;
            mVideoTitle = videoTemp.getTvShowTitle();
        }else if (onlineResource instanceof TvShow) {
            mVideoTitle = onlineResource.getName();
        }else if(onlineResource instanceof HomeCard) {
            HomeCard homeCard = (HomeCard)onlineResource;
            mVideoTitle = homeCard.getTvShowTitle();
        }
        return mVideoTitle;
    }

    /**
     * Returns a count as a decimal string, and "0" when no branch sets it, including for a TvShow,
     * whose branch reads nothing.
     */
    public static String getWatchAtText(OnlineResource onlineResource) {
         long mWatchAtText = 0;
        if(onlineResource instanceof TvSeason) {
            TvSeason tvSeason = (TvSeason) onlineResource;
            mWatchAtText= tvSeason.getInWatchCount();
        }else if(onlineResource instanceof VideoResource) {
            VideoResource videoTemp = (VideoResource)onlineResource;
            mWatchAtText= videoTemp.getWatchAt();
        }else if (onlineResource instanceof TvShow) {
            TvShow tvShow = (TvShow)onlineResource;
        }else if(onlineResource instanceof HomeCard){
            HomeCard homeCard = (HomeCard)onlineResource;
            mWatchAtText = homeCard.getWatchAt();
        }
        return String.valueOf(mWatchAtText);

    }

    /**
     * Picks the concrete class from the card's type name: show types become a TvShow, a season
     * type a TvSeason, and everything else a VideoResource. Only the id, the type and a few fields
     * per branch are copied; all other fields keep their defaults.
     */
    public static OnlineResource toOnlineResource(HomeCard homeCard) {
        OnlineResource resource;

        if(homeCard.getType().typeName().equals("tvshow_show") ||
                homeCard.getType().typeName().equals("tvshow_original")) {
            TvShow tvShow = new TvShow();
            resource = tvShow;
            resource.setId(homeCard.getId());
            // Id and type must be set before getDetailUrl runs, since that URL is built from them.
            // The type here is forced to TV_SHOW instead of copying the card's type.
            resource.setType(ResourceType.RealType.TV_SHOW);
            tvShow.setDirectPlayUrl(getDetailUrl(resource, true));
        }else if(homeCard.getType().typeName().equals("tvshow_season")) {
            TvSeason tvSeason = new TvSeason();
            resource = tvSeason;
            resource.setId(homeCard.getId());
            resource.setType(homeCard.getType());
        }else {
            VideoResource video = new VideoResource();
            resource = video;
            resource.setId(homeCard.getId());
            video.setWatchAt(homeCard.getWatchAt());
            resource.setType(homeCard.getType());
            // Only the video branch carries the watch position and request id over.
            resource.setRequestId(homeCard.getRequestId());
        }

        return resource;
    }

    /**
     * Overwrites the target's descriptors with the video's; a VideoResource target or any other
     * type is left unchanged.
     */
    public static void copyDescriptors(OnlineResource resource, VideoResource video) {
        if(resource instanceof TvSeason) {
            ((TvSeason)resource).setDescriptors(video.getDescriptors());
        }else if(resource instanceof TvShow) {
            ((TvShow) resource).setDescriptors(video.getDescriptors());
        }else if(resource instanceof HomeCard) {
            ((HomeCard)resource).setDescriptors(video.getDescriptors());
        }
    }

    /**
     * Same dispatch as copyDescriptors, but for the rating.
     */
    public static void copyRating(OnlineResource resource, VideoResource video) {
        if(resource instanceof TvSeason) {
            ((TvSeason) resource).setRating(video.getRating());
        }else if(resource instanceof TvShow) {
            ((TvShow) resource).setRating(video.getRating());
        }else if(resource instanceof HomeCard) {
            ((HomeCard)resource).setRating(video.getRating());
        }
    }
}
