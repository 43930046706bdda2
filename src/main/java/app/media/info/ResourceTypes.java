/*
 * Classifies resources by comparing their ResourceType against the constants of the card,
 * container, feed, real, tab and wrapper groups, or by testing which group a type belongs to.
 * Single-constant checks use ==, so each matches exactly one constant and a null type matches
 * none. Many methods are aliases under the names other screens and models ask by, delegating to
 * the basic checks. A few combine several checks into the sets accepted by publisher pages,
 * search, season cards, trailers and watch history. Feed link types are matched as
 * case-insensitive strings.
 */
package app.media.info;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType.CardType;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType.ContainerType;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType.FeedType;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType.RealType;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType.TabType;

public class ResourceTypes {

    public static boolean isContainerSeasonInfo(ResourceType resourceType) {
        return resourceType == ContainerType.CONTAINER_SEASON_INFO;
    }

    public static boolean isSeasonTrailer(ResourceType resourceType) {
        return resourceType == RealType.SEASON_TRAILER;
    }

    public static boolean isShortVideo(ResourceType type) {
        return type == FeedType.SHORT_VIDEO;
    }

    public static boolean isShowsType(String feedLinkType) {
        // Case-insensitive, so Shows or SHOWS match as well; a null argument gives false.
        return "shows".equalsIgnoreCase(feedLinkType);
    }

    /**
     * real type
     */
    @Deprecated
    public static boolean isMusicArtistOrSingerLegacy(ResourceType type) {
        // Returns exactly what isMusicArtistOrSinger returns.
        return isMusicArtistOrSinger(type);
    }

    public static boolean isTab(ResourceType resourceType) {
        // Both the plain tab and the profile tab count as tabs.
        return resourceType == TabType.TAB || resourceType == TabType.TAB_PROFILE;
    }

    public static boolean isOnDemand(final OnlineResource res) {
        // res must be non-null, since its type is read. Everything except a TV channel and a live
        // TV card counts as on demand, including music, games and cards.
        ResourceType resourceType = res.getType();
        return !isTvChannel(resourceType) && !isLiveTvCard(resourceType);
    }

    public static boolean isTvEpisode(ResourceType type) {
        return type == FeedType.TV_EPISODE;
    }

    public static boolean isTvSeason(ResourceType type) {
        return type == RealType.TV_SEASON;
    }

    public static boolean isTvShow(ResourceType type) {
        return type == RealType.TV_SHOW;
    }

    public static boolean isOriginalTvShow(ResourceType type) {
        return type == RealType.TV_SHOW_ORIGINAL;
    }

    public static boolean isTvShowTrailer(ResourceType type) {
        return type == RealType.TV_SHOW_TRAILER;
    }

    public static boolean isViewAll(ResourceType type) {
        return type == RealType.VIEW_ALL;
    }

    public static boolean isBannersCard(ResourceType type) {
        return type == CardType.CARD_BANNERS;
    }

    public static boolean isBrowseItem(ResourceType type) {
        return type == RealType.BROWSE_ITEM;
    }

    public static boolean isCardType(ResourceType type) {
        // Matches any CardType constant, so it is broader than single-card checks such as
        // isBannersCard or isHistoryCard.
        return type instanceof CardType;
    }

    public static boolean isPagingCardName(String name) {
        // Compares the raw name with CONTAINER_PAGING_CARD's typeName; a null name gives false.
        return ContainerType.CONTAINER_PAGING_CARD.typeName().equals(name);
    }

    public static boolean isComposer(ResourceType type) {
        return type == RealType.COMPOSER;
    }

    public static boolean isEpisodeTrailer(ResourceType type) {
        return type == RealType.EPISODE_TRAILER;
    }

    public static boolean isFeedType(ResourceType type) {
        // Matches any FeedType constant, including the movie, music, short-video and episode ones.
        return type instanceof FeedType;
    }

    public static boolean isGame(ResourceType type) {
        return type == RealType.GAME;
    }

    public static boolean isHistoryCard(ResourceType type) {
        return type == CardType.CARD_HISTORY;
    }

    public static boolean isTvProgram(ResourceType type) {
        return type == RealType.TV_PROGRAM;
    }

    public static boolean isLiveTvCard(ResourceType type) {
        return type == CardType.CARD_LIVETV;
    }

    public static boolean isTvChannel(ResourceType type) {
        return type == RealType.TV_CHANNEL;
    }

    public static boolean isMovieTrailer(ResourceType type) {
        return type == RealType.MOVIE_TRAILER;
    }

    public static boolean isMovieVideo(ResourceType type) {
        return type == FeedType.MOVIE_VIDEO;
    }

    public static boolean isMoviesType(String feedLinkType) {
        return "movies".equalsIgnoreCase(feedLinkType);
    }

    public static boolean isMusicAlbum(ResourceType type) {
        return type == RealType.MUSIC_ALBUM;
    }

    public static boolean isMusicArtistOrSinger(ResourceType type) {
        // Artists and singers are two distinct constants treated as one group.
        return type == RealType.MUSIC_ARTIST || type == RealType.SINGER;
    }

    public static boolean isMusicPlaylist(ResourceType type) {
        return type == RealType.MUSIC_PLAYLIST;
    }

    public static boolean isMusicType(String feedLinkType) {
        return "music".equalsIgnoreCase(feedLinkType);
    }

    public static boolean isMusicVideo(ResourceType type) {
        return type == FeedType.MUSIC_VIDEO;
    }

    
    public static boolean isNormalOrQueueCard(ResourceType type) {
        return type == CardType.CARD_NORMAL || type == CardType.CARD_QUEUE;
    }

    public static boolean isTrailer(ResourceType resourceType) {
        // Covers movie, episode and season trailers but not TV show trailers, which
        // isTvShowTrailer checks separately.
        return isMovieTrailer(resourceType) ||
                isEpisodeTrailer(resourceType) ||
                isSeasonTrailer(resourceType);
    }

    public static boolean isPublisher(ResourceType type) {
        return type == RealType.PUBLISHER;
    }

    /**
     * A card nested among related items; the detail page shows it as a list of its own.
     */
    public static boolean isStandaloneCard(ResourceType type) {
        // Same result as isCardType, so any card constant qualifies.
        return isCardType(type);
    }

    public static boolean isRelatedCard(ResourceType resourceType) {
        return resourceType == ContainerType.CONTAINER_RELATED_CARD;
    }

    public static boolean isSearchRecommendCard(ResourceType resourceType) {
        return resourceType == CardType.CARD_SEARCH_RECOMMEND;
    }

    public static boolean isSeasonCard(ResourceType resourceType) {
        // Matches either the season-info container or the season card.
        return isContainerSeasonInfo(resourceType) || resourceType == CardType.CARD_SEASON;
    }


    // Names the ResourceType enums ask by (the model's own classification of child types).

    public static boolean isCard(ResourceType type) {
        return isCardType(type);
    }

    public static boolean isContainer(ResourceType type) {
        // Group tests like isCardType: any ContainerType constant here, any WrapperType constant
        // below.
        return type instanceof ContainerType;
    }

    public static boolean isWrapper(ResourceType type) {
        return type instanceof ResourceType.WrapperType;
    }

    public static boolean isVideoFeed(ResourceType type) {
        // Any FeedType constant, the same as isFeedType.
        return isFeedType(type);
    }

    public static boolean isMovie(ResourceType type) {
        // A movie video feed item only; movie trailers do not match.
        return isMovieVideo(type);
    }

    public static boolean isMusicItem(ResourceType type) {
        // Albums and playlists only; artists and singers are left out.
        return isMusicAlbum(type) || isMusicPlaylist(type);
    }

    public static boolean isMusicArtist(ResourceType type) {
        return isMusicArtistOrSinger(type);
    }

    public static boolean isTvShowOriginal(ResourceType type) {
        return isOriginalTvShow(type);
    }

    public static boolean isLiveChannel(ResourceType type) {
        // The live names map onto the TV channel and TV program constants.
        return isTvChannel(type);
    }

    public static boolean isLiveProgram(ResourceType type) {
        return isTvProgram(type);
    }

    public static boolean isShowTrailer(ResourceType type) {
        return isTvShowTrailer(type);
    }

    /**
     * What a publisher page lists: videos, shows, seasons and music collections.
     */
    public static boolean isPublisherContent(ResourceType type) {
        // Music artists, singers, trailers, channels and programs are not included.
        return isFeedType(type) || isTvShow(type) || isOriginalTvShow(type) || isTvSeason(type)
                || isMusicItem(type);
    }

    /**
     * A search section is a card of results.
     */
    public static boolean isSearchSection(ResourceType type) {
        return isCardType(type);
    }

    /**
     * A search result: a video, show, season, live channel or live program.
     */
    public static boolean isSearchItem(ResourceType type) {
        // Music items and trailers are excluded, while live channels and programs are included.
        return isFeedType(type) || isTvShow(type) || isOriginalTvShow(type) || isTvSeason(type)
                || isTvChannel(type) || isTvProgram(type);
    }

    /**
     * What a season card lists: its seasons (season_info flows, each with its episodes' refreshUrl),
     * episodes (any video) or other seasons.
     */
    public static boolean isSeasonItem(ResourceType type) {
        // Any FeedType value passes, not only episodes, so movie, music and short videos also
        // match.
        return isContainerSeasonInfo(type) || isFeedType(type) || isTvSeason(type);
    }

    // Names the home screen asks by.

    public static boolean isShowType(ResourceType type) {
        // Seasons count as shows here, alongside regular and original shows.
        return isTvShow(type) || isOriginalTvShow(type) || isTvSeason(type);
    }

    public static boolean isEpisodeType(ResourceType type) {
        return isTvEpisode(type);
    }

    /** Episodes of original shows carry the episode type too. */
    public static boolean isOriginalEpisodeType(ResourceType type) {
        return isTvEpisode(type);
    }

    public static boolean isMovieType(ResourceType type) {
        return isMovieVideo(type);
    }

    /** Original movies carry the movie type too. */
    public static boolean isOriginalMovieType(ResourceType type) {
        return isMovieVideo(type);
    }

    public static boolean isShortVideoType(ResourceType type) {
        return isShortVideo(type);
    }

    /** Trailers are served for movies and shows (GET /v1/trailer/{type}/{id}). */
    public static boolean supportsTrailer(OnlineResource resource) {
        // Decided by type alone; seasons, episodes and short videos give false, and resource must
        // be non-null.
        ResourceType type = resource.getType();
        return isMovieVideo(type) || isTvShow(type) || isOriginalTvShow(type);
    }

    /** The types ContinueWatchRecorder keeps a watch record for. */
    public static boolean supportsHistory(ResourceType type) {
        // Seven types qualify; music, channels, trailers and cards do not.
        return isMovieVideo(type) || isShortVideo(type) || isTvShow(type) || isTvSeason(type)
                || isTvEpisode(type) || isOriginalTvShow(type) || isTvProgram(type);
    }
}
