/*
 * Parses a show or season detail response. initFromJson reads "profile" to set type and fills at
 * most one typed field by type check. It picks the video to play from "redirectVideo" or from an
 * episode profile, gathers counts into ResourceStats, and builds relatedFlow from "relatedCards"
 * with season flows pointed at that video. Then it reads publisherBanner and relateInfo. Any
 * Throwable, including a checked JSONException, leaves the method unchecked through sneakyThrow,
 * and SeasonDetailPresenter's parse callback catches it as an Exception.
 */
package app.tv.bean;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow;
import com.torvonex.videoplayer.tv.home.model.bean.next.SeasonResourceFlow;
import com.torvonex.videoplayer.tv.home.model.bean.next.music.Album;
import com.torvonex.videoplayer.tv.home.model.bean.next.music.MusicArtist;
import com.torvonex.videoplayer.tv.home.model.bean.next.music.PlayList;
import com.torvonex.videoplayer.tv.home.model.bean.next.publisher.ResourcePublisher;
import com.torvonex.videoplayer.tv.home.model.bean.next.tvshow.TvShow;
import com.torvonex.videoplayer.tv.home.model.bean.next.tvshow.TvShowOriginal;

import app.media.info.JsonUtil;
import app.media.info.ResourceTypes;
import app.resource2.ResourceWithPosters;
import app.resource2.VideoResource;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResourceDetail extends OnlineResource {

    private TvShow tvShow;

    private ResourcePublisher publisher;

    private MusicArtist artist;

    private Album album;

    private PlayList playList;

    //播放的相关视频
    private VideoResource feed;

    private ResourceStats stats;

    private ResourceFlow publisherBanner;

    private ResourceWithPosters relatedInfoFlow;

    private ShowWithVideo relateInfo;

    private ResourceFlow relatedFlow;

    public ResourceFlow getRelatedFlow() {
        return relatedFlow;
    }

    public TvShow getTvShow() {
        return tvShow;
    }

    /** The video to play for this detail: redirectVideo, or the profile itself for an episode. */
    public VideoResource getFeed() {
        return feed;
    }

    @Override
    public void initFromJson(JSONObject rootJson) {
        // getString throws a checked JSONException, which is rethrown unchecked
        try {
            super.initFromJson(rootJson);

            JSONObject json = rootJson.optJSONObject("profile");
            // Throws when "type" is absent, and also when "profile" is absent because json is then
            // null. Both propagate through sneakyThrow.
            this.type = from(json.getString("type"));
            // The checks run in order and the first match wins, so a type that satisfies more than
            // one check is cast for the earliest branch.
            if (ResourceTypes.isOriginalTvShow(this.type)) {
                tvShow = (TvShowOriginal) from(json);
            } else if (ResourceTypes.isTvShow(this.type)) {
                tvShow = (TvShow) from(json);
            } else if (ResourceTypes.isPublisher(this.type)) {
                publisher = (ResourcePublisher) from(json);
            } else if (ResourceTypes.isMusicArtistOrSinger(this.type)) {
                artist = (MusicArtist) from(json);
            } else if (ResourceTypes.isMusicAlbum(this.type)) {
                album = (Album) from(json);
            } else if (ResourceTypes.isMusicPlaylist(this.type)) {
                playList = (PlayList) from(json);
            } else if (ResourceTypes.isTvShowTrailer(this.type) || ResourceTypes.isTrailer(this.type)) {
                relatedInfoFlow = (ResourceWithPosters) from(json);
            }

            //解析播放的相关视频
            JSONObject feedJson = rootJson.optJSONObject("redirectVideo");
            // An empty "redirectVideo" object is treated as absent. For example,
            // {"redirectVideo":{}} on an episode type takes feed from the profile instead.
            if (feedJson != null && !feedJson.toString().equals("{}")) {
                OnlineResource resource = from(feedJson);
                // If from returns null for redirectVideo, feed stays unset. The episode fallback
                // is not tried in that case.
                if (resource != null) {
                    feed = (VideoResource) resource;
                }
            } else if (ResourceTypes.isTvEpisode(this.type)) {
                this.feed = (VideoResource) from(json);
            }

            // Each count is read with optIntOrMinusOne from the profile object, not from the root.
            int inWatchCount = JsonUtil.optIntOrMinusOne(json, "inWatchCount");
            int inWatchlist = JsonUtil.optIntOrMinusOne(json, "isInWatchlist");
            int albumCount = JsonUtil.optIntOrMinusOne(json, "albumCount");
            int videoCount = JsonUtil.optIntOrMinusOne(json, "videoCount");

            stats = new ResourceStats();
            stats.setWatchCount(inWatchCount);
            stats.setInWatchlist(inWatchlist);
            stats.setAlbumCount(albumCount);
            stats.setVideoCount(videoCount);

            // This runs after feed is chosen, so season flows receive the final playable video
            // through setCurrentFeed.
            JSONArray relatedCardsArray = rootJson.optJSONArray("relatedCards");
            if (relatedCardsArray != null && relatedCardsArray.length() > 0) {
                // relatedFlow is assigned before parsing and cleared again if parsing fails, so a
                // failure here leaves it null. The failure is swallowed.
                try {
                    relatedFlow = new ResourceFlow();
                    List<OnlineResource> resourceArrayList = from(relatedCardsArray);

                    for (int i = 0; i < resourceArrayList.size(); ++i) {
                        OnlineResource resource = resourceArrayList.get(i);
                        if (resource instanceof SeasonResourceFlow) {
                            ((SeasonResourceFlow) resource).setCurrentFeed(feed);
                        }
                    }

                    relatedFlow.setResourceList(resourceArrayList);
                } catch (Exception e) {
                    relatedFlow = null;
                }
            }

            JSONObject publisherBannerJson = rootJson.optJSONObject("publisherBanner");
            if (publisherBannerJson != null) {
                publisherBanner = (ResourceFlow) from(publisherBannerJson);
            }

            // Reads the optional relateInfo object, which is null when the key is absent.
            relateInfo = ShowWithVideo.fromJson(rootJson.optJSONObject("relateInfo"));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The unchecked cast to T is erased, and at the call site T is inferred as RuntimeException.
     * Checked throwables therefore leave without a throws clause. The RuntimeException return type
     * lets callers write throw before the call.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    
}
