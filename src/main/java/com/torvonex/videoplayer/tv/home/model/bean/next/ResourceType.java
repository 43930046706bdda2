/*
 * Defines the content kinds the home feed works with, split across six enums that all implement
 * one interface. Each constant acts in three ways: it is a factory through createResource, a
 * parent-child rule through isSupportedChild, and a wire label through typeName, which returns one
 * of the string constants at the bottom. isSupported and the two style normalizers either pass the
 * constant to ResourceTypeDefaults or are overridden by the constant itself. Read together, the
 * child rules form a tree: CONTAINER_TAB_LIST accepts tabs, TAB accepts whatever isCard,
 * isContainer or isWrapper approve, and cards accept wrappers or content items.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next;

import com.torvonex.videoplayer.tv.home.model.bean.next.game.Game;
import com.torvonex.videoplayer.tv.home.model.bean.next.livetv.TVChannel;
import com.torvonex.videoplayer.tv.home.model.bean.next.livetv.TVProgram;
import com.torvonex.videoplayer.tv.home.model.bean.next.music.Album;
import com.torvonex.videoplayer.tv.home.model.bean.next.music.MusicArtist;
import com.torvonex.videoplayer.tv.home.model.bean.next.music.PlayList;
import com.torvonex.videoplayer.tv.home.model.bean.next.publisher.ResourcePublisher;
import com.torvonex.videoplayer.tv.home.model.bean.next.tag.TagResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.tvshow.TvSeason;
import com.torvonex.videoplayer.tv.home.model.bean.next.tvshow.TvShow;
import com.torvonex.videoplayer.tv.home.model.bean.next.tvshow.TvShowOriginal;

import app.media.info.ResourceTypes;

import app.resource2.ResourceWithPosters;

import app.resource2.VideoResource;

/**
 * Callers hold a ResourceType without knowing which enum it belongs to. Because every enum below
 * implements this interface, checks such as RealType.TV_CHANNEL == resourceType compare by
 * identity across enums, and a constant from any enum can be passed to any other enum's
 * isSupportedChild.
 */
public interface ResourceType {

    /**
     * The enum body implements neither createResource nor typeName, so Java requires every card
     * constant to supply both, and a new constant missing either will not build. isSupported and
     * the normalizers fall through to the shared bodies after the constant list unless a constant
     * overrides them.
     */
    enum CardType implements ResourceType {

        /**
         * Two-level banner layout: the card admits only WRAPPER_BANNER_ITEM children, and each
         * banner item then applies its own, much wider child rule to the content it wraps.
         * isSupported is not overridden, so ResourceTypeDefaults decides it.
         */
        CARD_BANNERS {

            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                // Identity comparison, so null, any other wrapper and every non-wrapper type all
                // give false.
                return ResourceType.WrapperType.WRAPPER_BANNER_ITEM == resourceType;
            }

            @Override
            public OnlineResource createResource() {
                // A plain ResourceFlow; the banner-specific object is the BannerItem child that
                // WRAPPER_BANNER_ITEM creates.
                return new ResourceFlow();
            }

            @Override
            public String typeName() {
                return TYPE_NAME_BANNERS;
            }
        },

        /**
         * The widest type-checked child rule among the cards, with fourteen ResourceTypes
         * predicates. Against CARD_FAVOURITE, CARD_MIXED and CARD_MX_ORIGINAL it also admits
         * games, original TV shows, live channels and live programs.
         */
        CARD_NORMAL {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                // Short-circuit OR: evaluation stops at the first predicate that returns true, and
                // false comes back only after all fourteen have refused.
                return ResourceTypes.isVideoFeed(resourceType)
                        || ResourceTypes.isMovie(resourceType)
                        || ResourceTypes.isTvSeason(resourceType)
                        || ResourceTypes.isMusicVideo(resourceType)
                        || ResourceTypes.isTvShow(resourceType)
                        || ResourceTypes.isMusicArtist(resourceType)
                        || ResourceTypes.isShortVideo(resourceType)
                        || ResourceTypes.isMusicItem(resourceType)
                        || ResourceTypes.isPublisherContent(resourceType)
                        || ResourceTypes.isGame(resourceType)
                        || ResourceTypes.isTvEpisode(resourceType)
                        || ResourceTypes.isTvShowOriginal(resourceType)
                        || ResourceTypes.isLiveChannel(resourceType)
                        || ResourceTypes.isLiveProgram(resourceType);
            }

            @Override
            public OnlineResource createResource() {
                // MoreStyleResourceFlow rather than the plain ResourceFlow. CARD_MIXED,
                // CARD_LIVETV and RealType.VIEW_ALL create the same class.
                return new MoreStyleResourceFlow();
            }

            @Override
            public String typeName() {
                return TYPE_NAME_CARD_NORMAL;
            }
        },

        /**
         * Accepts every child type without checking it, builds a BrowseResourceFlow, and reports
         * itself unsupported.
         */
        CARD_BROWSE {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                // Returns true without reading the argument, so even null passes.
                return true;
            }

            @Override
            public OnlineResource createResource() {
                return new BrowseResourceFlow();
            }

            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String typeName() {
                return TYPE_NAME_CARD_BROWSE;
            }
        },

        /**
         * Limited to three kinds: short videos, TV episodes and music videos. Its resource is a
         * SelfProfileResourceFlow, a class no other constant here creates. isSupported is forced
         * false.
         */
        CARD_QUEUE {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return ResourceTypes.isShortVideo(resourceType)
                        || ResourceTypes.isTvEpisode(resourceType)
                        || ResourceTypes.isMusicVideo(resourceType);
            }

            @Override
            public OnlineResource createResource() {
                return new SelfProfileResourceFlow();
            }

            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String typeName() {
                return TYPE_NAME_CARD_QUEUE;
            }
        },

        /**
         * Same child rule and same ResourceFlow as CARD_SEARCH_RECOMMEND. The two differ only in
         * their label and in that this one leaves isSupported to ResourceTypeDefaults.
         */
        CARD_SEARCH_SECTIONS {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return ResourceTypes.isSearchSection(resourceType)
                        || ResourceTypes.isSearchItem(resourceType);
            }

            @Override
            public OnlineResource createResource() {
                return new ResourceFlow();
            }

            @Override
            public String typeName() {
                return TYPE_NAME_SEARCH_SECTION_LIST;
            }
        },

        /**
         * Shares the search-section and search-item child rule with CARD_SEARCH_SECTIONS but
         * answers isSupported itself.
         */
        CARD_SEARCH_RECOMMEND {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return ResourceTypes.isSearchSection(resourceType)
                        || ResourceTypes.isSearchItem(resourceType);
            }

            @Override
            public OnlineResource createResource() {
                return new ResourceFlow();
            }

            @Override
            public boolean isSupported() {
                // Hard-coded true, so ResourceTypeDefaults is never asked for this constant. Most
                // isSupported overrides in this file return false instead.
                return true;
            }

            @Override
            public String typeName() {
                return TYPE_NAME_SEARCH_RECOMMEND_LIST;
            }
        },

        /**
         * Eight predicates. Compared with CARD_NORMAL it drops music videos, music artists, short
         * videos, publisher content, TV episodes and games. It keeps video feeds, movies, seasons,
         * shows, music items, original shows and live TV. isSupported is left to
         * ResourceTypeDefaults.
         */
        CARD_HISTORY {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return ResourceTypes.isVideoFeed(resourceType)
                        || ResourceTypes.isMovie(resourceType)
                        || ResourceTypes.isTvSeason(resourceType)
                        || ResourceTypes.isTvShow(resourceType)
                        || ResourceTypes.isMusicItem(resourceType)
                        || ResourceTypes.isTvShowOriginal(resourceType)
                        || ResourceTypes.isLiveChannel(resourceType)
                        || ResourceTypes.isLiveProgram(resourceType);
            }

            @Override
            public OnlineResource createResource() {
                return new ResourceFlow();
            }

            @Override
            public String typeName() {
                return TYPE_NAME_CARD_HISTORY;
            }
        },

        /**
         * Its ten-predicate child list is identical to those of CARD_MIXED and CARD_MX_ORIGINAL.
         * Each list is a separate copy, so editing one leaves the other two unchanged. The label
         * it reports is TYPE_NAME_CARD_FAVOURITE, whose value is "watchlist".
         */
        CARD_FAVOURITE {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return ResourceTypes.isVideoFeed(resourceType)
                        || ResourceTypes.isMovie(resourceType)
                        || ResourceTypes.isTvSeason(resourceType)
                        || ResourceTypes.isMusicVideo(resourceType)
                        || ResourceTypes.isTvShow(resourceType)
                        || ResourceTypes.isMusicArtist(resourceType)
                        || ResourceTypes.isShortVideo(resourceType)
                        || ResourceTypes.isMusicItem(resourceType)
                        || ResourceTypes.isPublisherContent(resourceType)
                        || ResourceTypes.isTvEpisode(resourceType);
            }

            @Override
            public OnlineResource createResource() {
                return new ResourceFlow();
            }

            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String typeName() {
                return TYPE_NAME_CARD_FAVOURITE;
            }
        },

        /**
         * Same ten children as CARD_FAVOURITE, but it builds a MoreStyleResourceFlow instead of a
         * plain ResourceFlow. isSupported is forced false.
         */
        CARD_MIXED {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return ResourceTypes.isVideoFeed(resourceType)
                        || ResourceTypes.isMovie(resourceType)
                        || ResourceTypes.isTvSeason(resourceType)
                        || ResourceTypes.isMusicVideo(resourceType)
                        || ResourceTypes.isTvShow(resourceType)
                        || ResourceTypes.isMusicArtist(resourceType)
                        || ResourceTypes.isShortVideo(resourceType)
                        || ResourceTypes.isMusicItem(resourceType)
                        || ResourceTypes.isPublisherContent(resourceType)
                        || ResourceTypes.isTvEpisode(resourceType);
            }

            @Override
            public OnlineResource createResource() {
                return new MoreStyleResourceFlow();
            }

            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String typeName() {
                return TYPE_NAME_CARD_MIXED;
            }
        },

        /**
         * Same ten children as CARD_FAVOURITE. It is the only constant that builds an
         * MxOriginalResourceFlow.
         */
        CARD_MX_ORIGINAL {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return ResourceTypes.isVideoFeed(resourceType)
                        || ResourceTypes.isMovie(resourceType)
                        || ResourceTypes.isTvSeason(resourceType)
                        || ResourceTypes.isMusicVideo(resourceType)
                        || ResourceTypes.isTvShow(resourceType)
                        || ResourceTypes.isMusicArtist(resourceType)
                        || ResourceTypes.isShortVideo(resourceType)
                        || ResourceTypes.isMusicItem(resourceType)
                        || ResourceTypes.isPublisherContent(resourceType)
                        || ResourceTypes.isTvEpisode(resourceType);
            }

            @Override
            public OnlineResource createResource() {
                return new MxOriginalResourceFlow();
            }

            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String typeName() {
                return TYPE_NAME_CARD_MX_ORIGINAL;
            }
        },

        /**
         * Single-predicate filter on what ResourceTypes.isTvShowOriginal approves. It builds an
         * OriginalShowResourceFlow and reports itself unsupported.
         */
        CARD_ORIGINAL_SHOW {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return ResourceTypes.isTvShowOriginal(resourceType);
            }

            @Override
            public OnlineResource createResource() {
                return new OriginalShowResourceFlow();
            }

            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String typeName() {
                return TYPE_NAME_CARD_ORIGINAL_SHOW;
            }
        },

        /**
         * Accepts only what ResourceTypes.isGame approves and builds a CardResourceFlow.
         * RealType.GAME also forces isSupported false.
         */
        CARD_GAME {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return ResourceTypes.isGame(resourceType);
            }

            @Override
            public OnlineResource createResource() {
                return new CardResourceFlow();
            }

            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String typeName() {
                return TYPE_NAME_CARD_GAME;
            }
        },

        /**
         * Refuses every child type and reports itself unsupported.
         */
        CARD_LANGUAGE {

            @Override
            public OnlineResource createResource() {
                throw new RuntimeException("Not implemented");
            }

            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return false;
            }

            @Override
            public String typeName() {
                return TYPE_NAME_CARD_LANGUAGE;
            }
        },

        /**
         * Holds what ResourceTypes.isSeasonItem approves and builds a SeasonResourceFlow.
         * CONTAINER_SEASON_INFO builds the same class but filters its children with isTvSeason
         * instead.
         */
        CARD_SEASON {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return ResourceTypes.isSeasonItem(resourceType);
            }

            @Override
            public OnlineResource createResource() {
                return new SeasonResourceFlow();
            }

            @Override
            public String typeName() {
                return TYPE_NAME_CARD_SEASON;
            }
        },

        /**
         * Counterpart of CARD_BANNERS for the mini-list layout: its only permitted child is
         * WRAPPER_MINI_LIST_PROFILE, whose factory returns a Channel.
         */
        CARD_MINILIST_FLOW {
            @Override
            public OnlineResource createResource() {
                return new ResourceFlow();
            }

            @Override
            public boolean isSupportedChild(ResourceType resourceType){
                // Identity comparison, so any other type, null included, is refused.
                return ResourceType.WrapperType.WRAPPER_MINI_LIST_PROFILE == resourceType;
            }

            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String typeName() {
                return TYPE_NAME_CARD_MINI_LIST;
            }
        },

        /**
         * Narrow variant of CARD_NORMAL. It builds the same MoreStyleResourceFlow but admits only
         * live programs and live channels, and it leaves isSupported to ResourceTypeDefaults.
         */
        CARD_LIVETV {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return ResourceTypes.isLiveProgram(resourceType)
                        || ResourceTypes.isLiveChannel(resourceType);
            }

            @Override
            public OnlineResource createResource() {
                return new MoreStyleResourceFlow();
            }

            @Override
            public String typeName() {
                return TYPE_NAME_CARD_LIVETV;
            }
        },

        /**
         * Nests cards inside a card: a child passes only when ResourceTypes.isCard approves it.
         */
        CARD_LOCAL_VIDEOS_RELEVANT {
            @Override
            public boolean isSupportedChild(ResourceType resourceType){
                return ResourceTypes.isCard(resourceType);
            }

            @Override
            public OnlineResource createResource() {
                return new ResourceFlow();
            }

            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String typeName() {
                return TYPE_NAME_CARD_LOCAL_VIDEOS_RELEVANT;
            }
        },

        /**
         * Takes only children that ResourceTypes.isBrowseItem approves. It builds a plain
         * ResourceFlow and reports itself unsupported.
         */
        CARD_LOCAL_BROWSE_RELEVANT {
            @Override
            public boolean isSupportedChild(ResourceType resourceType){
                return ResourceTypes.isBrowseItem(resourceType);
            }

            @Override
            public OnlineResource createResource() {
                return new ResourceFlow();
            }

            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String typeName() {
                return TYPE_NAME_CARD_LOCAL_BROWSE_RELEVANT;
            }
        },

        /**
         * Admits what isShowTrailer or isMovieTrailer approves; no other trailer predicate is
         * tested.
         */
        CARD_TRAILER {
            @Override
            public boolean isSupportedChild(ResourceType resourceType){
                return ResourceTypes.isShowTrailer(resourceType) || ResourceTypes.isMovieTrailer(resourceType);
            }

            @Override
            public OnlineResource createResource() {
                return new ResourceFlow();
            }

            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String typeName() {
                return TYPE_NAME_CARD_TRAILER;
            }
        },

        /**
         * The lone semicolon ends the constant list. The methods after it are the bodies a
         * constant uses when it does not supply its own.
         */
        ;

        /**
         * The constant passes itself, so ResourceTypeDefaults can answer per constant. The card
         * constants that reach this body are the six that do not override isSupported:
         * CARD_BANNERS, CARD_NORMAL, CARD_SEARCH_SECTIONS, CARD_HISTORY, CARD_SEASON and
         * CARD_LIVETV.
         */
        @Override
        public boolean isSupported() {
            return ResourceTypeDefaults.isSupported(this);
        }

        @Override
        public boolean isSupportedChild(ResourceType resourceType) {
            return ResourceTypeDefaults.isSupportedChild(this, resourceType);
        }

        /**
         * No card constant overrides either normalizer, so style rewriting for every card is
         * decided wholly in ResourceTypeDefaults, keyed by the constant.
         */
        @Override
        public String normalizeMoreStyle(String style) {
            return ResourceTypeDefaults.normalizeMoreStyle(this, style);
        }

        @Override
        public String normalizeStyle(String style) {
            return ResourceTypeDefaults.normalizeStyle(this, style);
        }
    }

    /**
     * TAB is a container whose children must pass isCard, isContainer or isWrapper. TAB_PROFILE
     * builds a pre-filled resource and accepts no children. The enum body again leaves
     * createResource and typeName to the constants.
     */
    enum TabType implements ResourceType {
        TAB {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                // With CONTAINER_TAB_LIST accepting only tabs, this forms the top of the tree: a
                // tab list, then a tab, then cards, containers or wrappers.
                return ResourceTypes.isCard(resourceType)
                        || ResourceTypes.isContainer(resourceType)
                        || ResourceTypes.isWrapper(resourceType);
            }

            @Override
            public OnlineResource createResource() {
                return new TabResourceFlow();
            }

            @Override
            public String typeName() {
                return TYPE_NAME_TAB;
            }
        },

        TAB_PROFILE {
            @Override
            public OnlineResource createResource() {
                // Unlike most factories here, which return an empty object, this one fills name,
                // type and id itself, so the result carries its identity without the caller
                // setting anything. The type assigned is TAB_PROFILE itself, so the object's type
                // always matches the constant that built it.
                OnlineResource resource = new ResourceFlow();
                resource.setName("ME");
                resource.setType(TAB_PROFILE);
                resource.setId("profile");
                return resource;
            }

            // Reported unsupported and childless, while the factory above still returns a complete
            // resource.
            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return false;
            }

            @Override
            public String typeName() {
                return TYPE_NAME_TAB_PROFILE;
            }
        },

        ;

        /**
         * Reached only by TAB, since TAB_PROFILE returns false directly.
         */
        @Override
        public boolean isSupported() {
            return ResourceTypeDefaults.isSupported(this);
        }

        @Override
        public boolean isSupportedChild(ResourceType resourceType) {
            return ResourceTypeDefaults.isSupportedChild(this, resourceType);
        }

        /**
         * Neither tab constant overrides the normalizers, so ResourceTypeDefaults handles styles
         * for both.
         */
        @Override
        public String normalizeMoreStyle(String style) {
            return ResourceTypeDefaults.normalizeMoreStyle(this, style);
        }

        @Override
        public String normalizeStyle(String style) {
            return ResourceTypeDefaults.normalizeStyle(this, style);
        }
    }

    /**
     * Playable leaf kinds. The enum body supplies createResource and isSupportedChild for all four
     * constants, so each constant only gives its label. MUSIC_VIDEO additionally forces
     * isSupported to false.
     */
    enum FeedType implements ResourceType {
        SHORT_VIDEO {
            @Override
            public String typeName() {
                return TYPE_NAME_SHORT_VIDEO;
            }
        },

        MUSIC_VIDEO {
            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String typeName() {
                return TYPE_NAME_MUSIC_VIDEO;
            }
        },

        TV_EPISODE {
            @Override
            public String typeName() {
                return TYPE_NAME_TV_EPISODE;
            }
        },

        MOVIE_VIDEO {
            @Override
            public String typeName() {
                return TYPE_NAME_MOVIE_VIDEO;
            }
        },

        ;

        /**
         * Create the resource of this type
         */
        @Override
        public OnlineResource createResource() {
            // None of the four constants overrides this, so each feed kind starts as the same
            // VideoResource built with no arguments. The factory itself records nothing that tells
            // a short video from a movie.
            return new VideoResource();
        }

        @Override
        public boolean isSupported() {
            // Reached by SHORT_VIDEO, TV_EPISODE and MOVIE_VIDEO. MUSIC_VIDEO returns false on its
            // own.
            return ResourceTypeDefaults.isSupported(this);
        }

        @Override
        public boolean isSupportedChild(ResourceType resourceType) {
            // No feed constant overrides this, so every feed item is a leaf: any child type, null
            // included, is refused.
            return false;
        }

        @Override
        public String normalizeMoreStyle(String style) {
            // No feed constant overrides either normalizer, so ResourceTypeDefaults decides the
            // styles for all four, keyed by the constant.
            return ResourceTypeDefaults.normalizeMoreStyle(this, style);
        }

        @Override
        public String normalizeStyle(String style) {
            return ResourceTypeDefaults.normalizeStyle(this, style);
        }

    }

    /**
     * Structural nodes. Seven of the twelve accept any child. CONTAINER_TAB_LIST,
     * CONTAINER_SEARCH_WRAP and CONTAINER_SEASON_INFO filter their children. CONTAINER_SEARCH_HOT
     * and CONTAINER_SEARCH_SUGGEST leave the decision to ResourceTypeDefaults.
     */
    enum ContainerType implements ResourceType {

        CONTAINER_TAB_LIST {
            @Override
            public boolean isSupportedChild(ResourceType resourceType){
                return ResourceTypes.isTab(resourceType);
            }

            @Override
            public OnlineResource createResource() {
                return new ResourceFlow();
            }

            @Override
            public String typeName() {
                // Reports TYPE_NAME_TABS. TYPE_NAME_TAB_LIST holds the same string, so a label
                // comparison against either constant matches this container.
                return TYPE_NAME_TABS;
            }
        },

        /**
         * Neither this nor CONTAINER_SEARCH_SUGGEST overrides isSupportedChild, so their child
         * rules come from ResourceTypeDefaults. Both force isSupported false.
         */
        CONTAINER_SEARCH_HOT {
            @Override
            public OnlineResource createResource() {
                return new ResourceFlow();
            }

            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String typeName() {
                return TYPE_NAME_SEARCH_HOT;
            }
        },

        CONTAINER_SEARCH_SUGGEST {
            @Override
            public OnlineResource createResource() {
                return new ResourceFlow();
            }

            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String typeName() {
                return TYPE_NAME_SEARCH_SUGGEST;
            }
        },

        CONTAINER_SEARCH_WRAP {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                // Identity test against a sibling constant: the wrapper admits exactly one child
                // kind, CONTAINER_SEARCH_SUGGEST, and refuses everything else, null included.
                return resourceType == CONTAINER_SEARCH_SUGGEST;
            }

            @Override
            public OnlineResource createResource() {
                return new ResourceFlow();
            }

            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String typeName() {
                return TYPE_NAME_SEARCH_WRAP;
            }
        },

        /**
         * Accepts any child unchecked. It is one of three any-child containers, with
         * CONTAINER_RELATED_CARD and CONTAINER_FAKE, that leave isSupported to
         * ResourceTypeDefaults.
         */
        CONTAINER_PAGING_CARD {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return true;
            }

            @Override
            public OnlineResource createResource() {
                return new ResourceFlow();
            }

            @Override
            public String typeName() {
                // The container reports TYPE_NAME_CARD_PAGING, a constant listed among the card
                // labels even though it belongs to a ContainerType constant.
                return TYPE_NAME_CARD_PAGING;
            }
        },

        /**
         * Filters children with isTvSeason and builds a SeasonResourceFlow, the same class
         * CARD_SEASON builds.
         */
        CONTAINER_SEASON_INFO {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return ResourceTypes.isTvSeason(resourceType);
            }

            @Override
            public OnlineResource createResource() {
                return new SeasonResourceFlow();
            }

            @Override
            public String typeName() {
                return TYPE_NAME_SEASON_INFO;
            }
        },
        CONTAINER_SEARCH_BROWSE {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return true;
            }

            @Override
            public OnlineResource createResource() {
                return new ResourceFlow();
            }

            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String typeName() {
                return TYPE_NAME_SEARCH_BROWSE;
            }
        },
        /**
         * Accepts any child, reports itself unsupported, and is one of the only two constants in
         * the file with its own normalizeStyle.
         */
        CONTAINER_ALBUM_SONGS {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return true;
            }

            // Collapses any incoming style to one of two names: the COVER_LEFT name when
            // ResourceStyleUtil.isCoverLeftStyles accepts the input, otherwise the COLUMNx2 name.
            // For example, any style the check rejects comes back as COLUMNx2's name, whatever it
            // was. This override replaces the ResourceTypeDefaults path for this constant only;
            // normalizeMoreStyle still delegates.
            @Override
            public String normalizeStyle(String style) {
                return ResourceStyleUtil.isCoverLeftStyles(style) ?
                        ResourceStyle.COVER_LEFT.getName()
                        : ResourceStyle.COLUMNx2.getName();
            }

            @Override
            public OnlineResource createResource() {
                return new ResourceFlow();
            }

            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String typeName() {
                return TYPE_NAME_ALBUM_SONGS;
            }
        },

        CONTAINER_PLAY_LIST_SONGS {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return true;
            }

            // Same two-way mapping as CONTAINER_ALBUM_SONGS. The two copies are separate, so
            // changing one does not change the other.
            @Override
            public String normalizeStyle(String style) {
                return ResourceStyleUtil.isCoverLeftStyles(style) ?
                        ResourceStyle.COVER_LEFT.getName()
                        : ResourceStyle.COLUMNx2.getName();
            }

            @Override
            public OnlineResource createResource() {
                return new ResourceFlow();
            }

            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String typeName() {
                return TYPE_NAME_PLAY_LIST_SONGS;
            }
        },

        /**
         * The only constant that builds a LinksResourceFlow. It accepts every child and reports
         * itself unsupported.
         */
        CONTAINER_DEEP_LINK_RESPONSE {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return true;
            }

            @Override
            public OnlineResource createResource() {
                return new LinksResourceFlow();
            }

            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String typeName() {
                return TYPE_NAME_DEEP_LINK_RESPONSE;
            }
        },

        CONTAINER_RELATED_CARD {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return true;
            }

            @Override
            public String typeName() {
                return TYPE_NAME_RELATED_CARDS;
            }

            @Override
            public OnlineResource createResource() {
                // Sets the type on the flow before returning it, so the result already carries
                // CONTAINER_RELATED_CARD. TAB_PROFILE does the same.
                ResourceFlow resourceFlow = new ResourceFlow();
                resourceFlow.setType(CONTAINER_RELATED_CARD);
                return resourceFlow;
            }
        },

        /**
         * Accepts any child, builds a plain ResourceFlow, and leaves isSupported to
         * ResourceTypeDefaults.
         */
        CONTAINER_FAKE {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return true;
            }

            @Override
            public OnlineResource createResource() {
                return new ResourceFlow();
            }

            @Override
            public String typeName() {
                // A literal string rather than a TYPE_NAME constant; none of the constants below
                // holds this value.
                return "container_fake";
            }
        },

        ;

        @Override
        public boolean isSupported() {
            // Reached by the five containers that do not override isSupported: CONTAINER_TAB_LIST,
            // CONTAINER_PAGING_CARD, CONTAINER_SEASON_INFO, CONTAINER_RELATED_CARD and
            // CONTAINER_FAKE.
            return ResourceTypeDefaults.isSupported(this);
        }

        @Override
        public boolean isSupportedChild(ResourceType resourceType) {
            // Reached only by CONTAINER_SEARCH_HOT and CONTAINER_SEARCH_SUGGEST; every other
            // container has its own child rule.
            return ResourceTypeDefaults.isSupportedChild(this, resourceType);
        }

        @Override
        public String normalizeMoreStyle(String style) {
            return ResourceTypeDefaults.normalizeMoreStyle(this, style);
        }

        @Override
        public String normalizeStyle(String style) {
            // Reached by every container except CONTAINER_ALBUM_SONGS and
            // CONTAINER_PLAY_LIST_SONGS, which override it.
            return ResourceTypeDefaults.normalizeStyle(this, style);
        }
    }

    /**
     * Concrete item kinds, each building its own bean class or a plain OnlineResource. Sixteen of
     * the twenty-eight refuse all children. PUBLISHER, TV_SHOW and TV_SHOW_ORIGINAL filter through
     * a ResourceTypes predicate, and MUSIC_ARTIST and VIEW_ALL accept anything. The seven without
     * a child rule fall back to ResourceTypeDefaults.
     */
    enum RealType implements ResourceType {
        EMPTY_HOLDER {
            @Override
            public OnlineResource createResource() {
                return new EmptyHolder();
            }

            @Override
            public String typeName() {
                // Upper-case literal, unlike the lower-case TYPE_NAME constants, and not listed
                // among them.
                return "EMPTY_HOLDER";
            }
        },

        AD_NATIVE_MUST_HEAD_ONLINE {
            @Override
            public OnlineResource createResource() {
                throw new RuntimeException("Not implemented");
            }

            @Override
            public String typeName() {
                return ResourceType.TYPE_NAME_AD_NATIVE_MUST_HEAD_ONLINE;
            }
        },

        /**
         * Children pass only through ResourceTypes.isPublisherContent, the same predicate that is
         * one of CARD_NORMAL's fourteen checks.
         */
        PUBLISHER {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return ResourceTypes.isPublisherContent(resourceType);
            }

            @Override
            public OnlineResource createResource() {
                return new ResourcePublisher();
            }

            @Override
            public String typeName() {
                return TYPE_NAME_PUBLISHER;
            }
        },
        /**
         * Builds the same MusicArtist class as MUSIC_ARTIST, but refuses all children where
         * MUSIC_ARTIST accepts all. Both force isSupported false.
         */
        SINGER {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return false;
            }

            @Override
            public OnlineResource createResource() {
                return new MusicArtist();
            }

            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String typeName() {
                return TYPE_NAME_SINGER;
            }
        },
        /**
         * DIRECTOR, STAR, ACTOR, GENRE and LANGUAGE follow one pattern: a plain OnlineResource, no
         * children, and isSupported left to ResourceTypeDefaults. MOVIE_SEQUEL and COMPOSER match
         * them except that they force isSupported false.
         */
        DIRECTOR {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return false;
            }

            @Override
            public OnlineResource createResource() {
                return new OnlineResource();
            }

            @Override
            public String typeName() {
                return TYPE_NAME_DIRECTOR;
            }
        },

        STAR {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return false;
            }

            @Override
            public OnlineResource createResource() {
                return new OnlineResource();
            }

            @Override
            public String typeName() {
                return TYPE_NAME_STAR;
            }
        },

        ACTOR {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return false;
            }

            @Override
            public OnlineResource createResource() {
                return new OnlineResource();
            }

            @Override
            public String typeName() {
                return TYPE_NAME_ACTOR;
            }
        },

        GENRE {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return false;
            }

            @Override
            public OnlineResource createResource() {
                return new OnlineResource();
            }

            @Override
            public String typeName() {
                return TYPE_NAME_GENRE;
            }
        },

        LANGUAGE {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return false;
            }

            @Override
            public OnlineResource createResource() {
                return new OnlineResource();
            }

            @Override
            public String typeName() {
                return TYPE_NAME_LANGUAGE;
            }
        },

        /**
         * Builds a TagResource. With no isSupportedChild override, its child rule comes from
         * ResourceTypeDefaults, and isSupported is forced false.
         */
        TAG_GENRE_COMPOSITE {
            @Override
            public OnlineResource createResource() {
                return new TagResource();
            }

            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String typeName() {
                return TYPE_NAME_TAG_GENRE_COMPOSITE;
            }
        },

        /**
         * A leaf built as TVChannel. Its label is TYPE_NAME_LIVE_CHANNEL, just as TV_PROGRAM
         * reports TYPE_NAME_LIVE_PROGRAM, so the constant name and the label differ.
         */
        TV_CHANNEL {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return false;
            }

            @Override
            public OnlineResource createResource() {
                return new TVChannel();
            }

            @Override
            public String typeName() {
                return TYPE_NAME_LIVE_CHANNEL;
            }
        },

        /**
         * A show may nest other show kinds: children pass only through ResourceTypes.isTvShow.
         * TV_SEASON itself is a leaf.
         */
        TV_SHOW {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return ResourceTypes.isTvShow(resourceType);
            }

            @Override
            public OnlineResource createResource() {
                return new TvShow();
            }

            @Override
            public String typeName() {
                return TYPE_NAME_TV_SHOW;
            }
        },

        /**
         * Same pattern as TV_SHOW, using isTvShowOriginal as the filter and TvShowOriginal as the
         * bean.
         */
        TV_SHOW_ORIGINAL {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return ResourceTypes.isTvShowOriginal(resourceType);
            }

            @Override
            public OnlineResource createResource() {
                return new TvShowOriginal();
            }

            @Override
            public String typeName() {
                return TYPE_NAME_TV_SHOW_ORIGINAL;
            }
        },

        TV_PROGRAM {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return false;
            }

            @Override
            public OnlineResource createResource() {
                return new TVProgram();
            }

            @Override
            public String typeName() {
                return TYPE_NAME_LIVE_PROGRAM;
            }
        },

        TV_SEASON {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return false;
            }

            @Override
            public OnlineResource createResource() {
                return new TvSeason();
            }

            @Override
            public String typeName() {
                return TYPE_NAME_TV_SEASON;
            }
        },

        /**
         * Leaf album bean, reported unsupported. MUSIC_PLAYLIST below follows the same pattern
         * with a PlayList bean.
         */
        MUSIC_ALBUM {
            @Override
            public OnlineResource createResource() {
                return new Album();
            }

            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return false;
            }

            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String typeName() {
                return TYPE_NAME_MUSIC_ALBUM;
            }
        },

        MUSIC_PLAYLIST {
            @Override
            public OnlineResource createResource() {
                return new PlayList();
            }

            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return false;
            }

            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String typeName() {
                return TYPE_NAME_MUSIC_PLAYLIST;
            }
        },

        /**
         * Accepts every child unchecked while reporting itself unsupported; compare SINGER, which
         * builds the same class and accepts none.
         */
        MUSIC_ARTIST {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return true;
            }

            @Override
            public OnlineResource createResource() {
                return new MusicArtist();
            }

            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String typeName() {
                return TYPE_NAME_MUSIC_ARTIST;
            }
        },

        MOVIE_SEQUEL {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return false;
            }

            @Override
            public OnlineResource createResource() {
                return new OnlineResource();
            }

            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String typeName() {
                return TYPE_NAME_MOVIE_SEQUEL;
            }
        },

        COMPOSER {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return false;
            }

            @Override
            public OnlineResource createResource() {
                return new OnlineResource();
            }

            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String typeName() {
                return TYPE_NAME_COMPOSER;
            }
        },

        /**
         * A leaf built as Game and reported unsupported. CARD_GAME admits whatever isGame
         * approves.
         */
        GAME {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return false;
            }

            @Override
            public OnlineResource createResource() {
                return new Game();
            }

            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String typeName() {
                return TYPE_NAME_GAME;
            }
        },

        /**
         * Builds a BrowseDetailResourceFlow, refuses every child type, and reports itself
         * unsupported.
         */
        BROWSE_ITEM {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return false;
            }

            @Override
            public OnlineResource createResource() {
                return new BrowseDetailResourceFlow();
            }

            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String typeName() {
                return TYPE_NAME_BROWSE_ITEM;
            }
        },

        /**
         * Accepts any child and builds a MoreStyleResourceFlow, the class CARD_NORMAL uses. Its
         * label TYPE_NAME_VIEW_ALL holds "other_browse", which does not repeat the constant's
         * name.
         */
        VIEW_ALL {
            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return true;
            }

            @Override
            public OnlineResource createResource() {
                return new MoreStyleResourceFlow();
            }

            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String typeName() {
                return TYPE_NAME_VIEW_ALL;
            }
        },

        /**
         * Built as a plain ResourceFlow, yet it accepts no children and reports itself
         * unsupported. WRAPPER_BANNER_ITEM still lists it by identity as an allowed child.
         */
        BRAIN_BAAZI {
            @Override
            public OnlineResource createResource() {
                return new ResourceFlow();
            }

            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                return false;
            }

            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String typeName() {
                return TYPE_NAME_BRAIN_BAAZI;
            }
        },

        /**
         * All four trailer kinds build ResourceWithPosters and take their child rule from
         * ResourceTypeDefaults. TV_SHOW_TRAILER and MOVIE_TRAILER also leave isSupported to the
         * defaults, while SEASON_TRAILER and EPISODE_TRAILER force it false.
         */
        TV_SHOW_TRAILER {
            @Override
            public OnlineResource createResource() {
                return new ResourceWithPosters();
            }

            @Override
            public String typeName() {
                return TYPE_NAME_TV_SHOW_TRAILER;
            }
        },

        MOVIE_TRAILER {
            @Override
            public OnlineResource createResource() {
                return new ResourceWithPosters();
            }

            @Override
            public String typeName() {
                return TYPE_NAME_MOVIE_TRAILER;
            }
        },

        SEASON_TRAILER {
            @Override
            public OnlineResource createResource() {
                return new ResourceWithPosters();
            }

            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String typeName() {
                return TYPE_NAME_SEASON_TRAILER;
            }
        },

        EPISODE_TRAILER {
            @Override
            public OnlineResource createResource() {
                return new ResourceWithPosters();
            }

            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String typeName() {
                return TYPE_NAME_EPISODE_TRAILER;
            }
        },

        ;

        @Override
        public boolean isSupported() {
            // Reached by the fifteen item kinds that do not force false: EMPTY_HOLDER,
            // AD_NATIVE_MUST_HEAD_ONLINE, PUBLISHER, DIRECTOR, STAR, ACTOR, GENRE, LANGUAGE,
            // TV_CHANNEL, TV_SHOW, TV_SHOW_ORIGINAL, TV_PROGRAM, TV_SEASON, TV_SHOW_TRAILER and
            // MOVIE_TRAILER.
            return ResourceTypeDefaults.isSupported(this);
        }

        @Override
        public boolean isSupportedChild(ResourceType resourceType) {
            // Reached only by the seven constants without their own child rule: EMPTY_HOLDER,
            // AD_NATIVE_MUST_HEAD_ONLINE, TAG_GENRE_COMPOSITE and the four trailers.
            return ResourceTypeDefaults.isSupportedChild(this, resourceType);
        }

        @Override
        public String normalizeMoreStyle(String style) {
            return ResourceTypeDefaults.normalizeMoreStyle(this, style);
        }

        @Override
        public String normalizeStyle(String style) {
            return ResourceTypeDefaults.normalizeStyle(this, style);
        }
    }

    /**
     * Wrappers sit between a card and its content: CARD_BANNERS admits only WRAPPER_BANNER_ITEM,
     * and CARD_MINILIST_FLOW admits only WRAPPER_MINI_LIST_PROFILE.
     */
    enum WrapperType implements ResourceType {
        WRAPPER_BANNER_ITEM {
            @Override
            public OnlineResource createResource() {
                return new BannerItem();
            }

            @Override
            public boolean isSupportedChild(ResourceType resourceType) {
                // Accepts any card kind plus fourteen named constants, matched by identity. All
                // four FeedType kinds are on the list. Constants left off it, such as GAME,
                // BROWSE_ITEM, SINGER or the trailers, are refused unless isCard approves them. A
                // new content kind therefore has to be added here by hand before a banner item
                // will accept it.
                return ResourceTypes.isCard(resourceType)
                        || RealType.TV_CHANNEL == resourceType
                        || RealType.PUBLISHER == resourceType
                        || RealType.MUSIC_ARTIST == resourceType
                        || RealType.MUSIC_ALBUM == resourceType
                        || FeedType.MUSIC_VIDEO == resourceType
                        || RealType.MUSIC_PLAYLIST == resourceType
                        || RealType.TV_SHOW == resourceType
                        || RealType.TV_SEASON == resourceType
                        || FeedType.TV_EPISODE == resourceType
                        || FeedType.SHORT_VIDEO == resourceType
                        || FeedType.MOVIE_VIDEO == resourceType
                        || RealType.BRAIN_BAAZI == resourceType
                        || RealType.TV_PROGRAM == resourceType
                        || RealType.TV_SHOW_ORIGINAL == resourceType;
            }

            @Override
            public String typeName() {
                // Reports the singular TYPE_NAME_BANNER, while the card that holds banner items
                // reports the plural TYPE_NAME_BANNERS.
                return TYPE_NAME_BANNER;
            }
        },

        WRAPPER_MINI_LIST_PROFILE {
            @Override
            public OnlineResource createResource() {
                // The mini-list wrapper is built as a Channel bean. It has no child rule of its
                // own and forces isSupported false.
                return new Channel();
            }

            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String typeName() {
                // Reports the card_mini_profile label, while the CARD_MINILIST_FLOW that holds it
                // reports card_mini_list.
                return TYPE_NAME_CARD_MINI_PROFILE;
            }
        }

        ;

        @Override
        public boolean isSupported() {
            // Reached only by WRAPPER_BANNER_ITEM, since WRAPPER_MINI_LIST_PROFILE returns false
            // on its own.
            return ResourceTypeDefaults.isSupported(this);
        }

        @Override
        public boolean isSupportedChild(ResourceType resourceType) {
            // Reached only by WRAPPER_MINI_LIST_PROFILE, which has no child rule of its own.
            return ResourceTypeDefaults.isSupportedChild(this, resourceType);
        }

        @Override
        public String normalizeMoreStyle(String style) {
            return ResourceTypeDefaults.normalizeMoreStyle(this, style);
        }

        @Override
        public String normalizeStyle(String style) {
            return ResourceTypeDefaults.normalizeStyle(this, style);
        }

    }

    /**
     * Factory for the bean that matches the constant. Every body in this file that returns builds
     * its result with new, so each call yields a distinct object.
     */
    OnlineResource createResource();

    /**
     * A per-constant switch. Overrides that hard-code true or false skip ResourceTypeDefaults
     * entirely.
     */
    boolean isSupported();

    /**
     * Asked on the parent with the candidate child's type. Bodies that return true unconditionally
     * accept null as well; bodies that compare with == refuse it.
     */
    boolean isSupportedChild(ResourceType resourceType);

    /**
     * The wire label. Most bodies return one of the constants below; CONTAINER_FAKE and
     * EMPTY_HOLDER return literals instead.
     */
    String typeName();

    /**
     * The enums pass this to ResourceTypeDefaults with the constant as key; no constant in the
     * file overrides it.
     */
    String normalizeMoreStyle(String style);

    /**
     * Overridden only by the two song-list containers; every other constant delegates to
     * ResourceTypeDefaults.
     */
    String normalizeStyle(String style);

    /**
     * Interface fields are implicitly public, static and final, so these labels are constants
     * shared by all six enums and by callers through ResourceType.
     */
    String TYPE_NAME_TABS = "tabs";
    String TYPE_NAME_TAB_LIST = "tabs";
    String TYPE_NAME_TAB = "tab";
    String TYPE_NAME_TAB_PROFILE = "tab-profile";

    /**
     * Labels for the card kinds. TYPE_NAME_CARD_MINI_PROFILE, TYPE_NAME_CARD_PAGING and
     * TYPE_NAME_SEARCH_WRAP sit in this group but are reported by a wrapper and two containers,
     * not by card constants.
     */
    String TYPE_NAME_CARD_BROWSE = "browse";
    String TYPE_NAME_CARD_FAVOURITE = "watchlist";
    String TYPE_NAME_CARD_HISTORY = "history";
    String TYPE_NAME_CARD_MINI_PROFILE = "card_mini_profile";
    String TYPE_NAME_CARD_MINI_LIST = "card_mini_list";
    String TYPE_NAME_CARD_NORMAL = "normal";
    String TYPE_NAME_CARD_LIVETV = "livetv";
    String TYPE_NAME_CARD_GAME = "card_game";
    String TYPE_NAME_CARD_PAGING = "paging";
    String TYPE_NAME_CARD_QUEUE = "queue";
    String TYPE_NAME_CARD_MIXED = "mixed";
    String TYPE_NAME_CARD_MX_ORIGINAL = "mx_original";
    String TYPE_NAME_CARD_ORIGINAL_SHOW = "original_show";
    String TYPE_NAME_CARD_LANGUAGE = "card_language";
    String TYPE_NAME_CARD_SEASON = "season";
    String TYPE_NAME_CARD_TRAILER = "trailer";
    String TYPE_NAME_CARD_LOCAL_VIDEOS_RELEVANT = "localrelevant";
    String TYPE_NAME_CARD_LOCAL_BROWSE_RELEVANT = "browse_relevant";
    String TYPE_NAME_SEARCH_WRAP = "search_wrap";

    /**
     * Banner and browse labels. TYPE_NAME_BANNERS belongs to CARD_BANNERS, TYPE_NAME_BANNER to
     * WRAPPER_BANNER_ITEM, and TYPE_NAME_VIEW_ALL to RealType.VIEW_ALL.
     */
    String TYPE_NAME_BANNERS = "banners";
    String TYPE_NAME_BANNER = "banner";
    String TYPE_NAME_BROWSE_ITEM = "browse_item";
    String TYPE_NAME_VIEW_ALL = "other_browse";
    String TYPE_NAME_AD_NATIVE_MUST_HEAD_ONLINE = "mustHeadNativeOnline";

    /**
     * Content item labels. The feed kinds and the item kinds share this group, so the enum a label
     * belongs to cannot be told from the group.
     */
    String TYPE_NAME_LIVE_CHANNEL = "live_channel";
    String TYPE_NAME_LIVE_PROGRAM = "live_program";
    String TYPE_NAME_TV_SHOW = "tvshow_show";
    String TYPE_NAME_TV_SEASON = "tvshow_season";
    String TYPE_NAME_SHORT_VIDEO = "shortvideo_video";
    String TYPE_NAME_TV_EPISODE = "tvshow_episode";
    String TYPE_NAME_TV_SHOW_ORIGINAL = "tvshow_original";
    String TYPE_NAME_MUSIC_VIDEO = "music_mv";
    String TYPE_NAME_MUSIC_ALBUM = "music_album";
    String TYPE_NAME_MUSIC_PLAYLIST = "music_playlist";
    String TYPE_NAME_MUSIC_ARTIST = "music_artist";
    String TYPE_NAME_PUBLISHER = "publisher";
    String TYPE_NAME_MOVIE_SEQUEL = "movie_sequel";
    String TYPE_NAME_MOVIE_VIDEO = "movie_film";
    String TYPE_NAME_GAME = "game";
    String TYPE_NAME_BRAIN_BAAZI = "brain_baazi";

    /**
     * Search labels, shared by the search cards and the search containers.
     */
    String TYPE_NAME_SEARCH_BROWSE = "browse_search";
    String TYPE_NAME_SEARCH_SUGGEST = "search_sugg";
    String TYPE_NAME_SEARCH_HOT = "search_hot";
    String TYPE_NAME_SEARCH_SECTION_LIST = "search_section_list";
    String TYPE_NAME_SEARCH_RECOMMEND_LIST = "search_recommend_list";

    String TYPE_NAME_SEASON_INFO = "season_info";

    /**
     * Person and tag labels, reported by the matching RealType constants.
     */
    String TYPE_NAME_SINGER = "singer";
    String TYPE_NAME_ACTOR = "actor";
    String TYPE_NAME_STAR = "star";
    String TYPE_NAME_COMPOSER = "composer";
    String TYPE_NAME_DIRECTOR = "director";
    String TYPE_NAME_GENRE = "genre";
    String TYPE_NAME_LANGUAGE = "language";
    String TYPE_NAME_TAG_GENRE_COMPOSITE = "tag_genre_composite";

    /**
     * Song-list, deep-link, related-card and trailer labels. TYPE_NAME_DEEP_LINK_RESPONSE and
     * TYPE_NAME_RELATED_CARDS use camelCase, unlike the underscore style of most labels here.
     */
    String TYPE_NAME_ALBUM_SONGS = "album_songs";
    String TYPE_NAME_PLAY_LIST_SONGS = "songlist_songs";
    String TYPE_NAME_DEEP_LINK_RESPONSE = "deeplinkResponse";
    String TYPE_NAME_RELATED_CARDS = "relatedCards";
    String TYPE_NAME_MOVIE_TRAILER = "movie_trailer";
    String TYPE_NAME_SEASON_TRAILER = "season_trailer";
    String TYPE_NAME_EPISODE_TRAILER = "episode_trailer";
    String TYPE_NAME_TV_SHOW_TRAILER = "tvshow_trailer";
}
