/*
 * Connects a playback detail model to its screen. The Builder collects one container (playlist,
 * album, season or show) plus a resource and a callback. The constructor picks a PlayDetailModel
 * implementation from these and registers itself as the model's listener. Mode and loading changes
 * arriving through the listener methods are passed on to the Callback, and adjacent-episode and
 * current-resource queries are answered from the model.
 */
package app.playback;

import android.util.Pair;

import com.torvonex.videoplayer.tv.home.model.bean.next.music.Album;
import com.torvonex.videoplayer.tv.home.model.bean.next.music.PlayList;
import com.torvonex.videoplayer.tv.home.model.bean.next.tvshow.TvSeason;
import com.torvonex.videoplayer.tv.home.model.bean.next.tvshow.TvShow;

import app.detail.AdjacentEpisodesProvider;
import app.detail.DetailListener;
import app.detail.DetailUtils;
import app.detail.EpisodeDetailModel;
import app.detail.MovieDetailModel;
import app.detail.MusicDetailModel;
import app.detail.PlayDetailModel;
import app.detail.SeasonDetailModel;
import app.detail.TvShowDetailModel;
import app.media.info.MediaInfoHelper;
import app.media.info.ResourceTypes;
import app.resource2.VideoResource;
import navigation.Navigation;
import navigation.TaskLauncher;

import java.util.Collections;

public class PlaybackPresenter implements DetailListener, AdjacentEpisodesProvider {

    /**
     * May be null; each use checks it before calling.
     */
    private Callback callback;

    /**
     * Chosen by the constructor; every query and listener method here relies on it.
     */
    private PlayDetailModel player;

    private void applyMode(int mode) {
        MediaInfoHelper.isStyleFour(mode);
    }

    @Override
    public Pair<Navigation, Navigation> getAdjacentEpisodes() {
        return player.getPlaybackPair();
    }

    @Override
    public void onStateChanged(int mode) {
        // In style-four modes with a current resource, that resource's id is handed to
        // TaskLauncher.runAsync as a one-element set. The callback is told of the mode either way.
        if (MediaInfoHelper.isStyleFour(mode) && player.getCurrentResource() != null)
            TaskLauncher.runAsync(null, Collections.singleton(player.getCurrentResource().getId()), null);
        applyMode(mode);
        if (callback != null)
            callback.onModeChanged(mode);
    }

    @Override
    public void onRefresh() {
        onRelease();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // An offline-style status diverts to onStateChanged(4) and returns, so the callback's
        // onRequestPlay is not called for this change.
        if (MediaInfoHelper.isOfflineStyle(player.getStatus())) {
            onStateChanged(4);
            return;
        }
        if (callback != null)
            callback.onRequestPlay(isLoading, player);
    }

    public VideoResource getCurrentResource() {
        return player.getCurrentResource();
    }

    private void onRelease() {

    }

    public void releaseResources() {
        // Delegates to the model's reload.
        player.reload();
    }


    @Override
    public void onResourceChanged(VideoResource resource) {
        DetailUtils.apply(this, resource);
    }

    /**
     * The playList, album and season setters clear the other two, and tvShow clears all three. The
     * three do not clear tvShow, so its value can survive. The constructor checks playlist, album,
     * season and then show, so the earlier field wins.
     */
    public static class Builder {
        private VideoResource resource;
        private PlayList playList;
        private Album album;
        private TvShow tvShow;
        private TvSeason season;

        private Callback callback;

        public Builder resource(VideoResource val) {
            resource = val;
            return this;
        }

        public Builder playList(PlayList val) {
            playList = val;
            album = null;
            season = null;
            return this;
        }

        public Builder album(Album val) {
            album = val;
            playList = null;
            season = null;
            return this;
        }

        public Builder season(TvSeason val) {
            season = val;
            album = null;
            playList = null;
            return this;
        }

        public Builder tvShow(TvShow val) {
            tvShow = val;
            album = null;
            playList = null;
            season = null;
            return this;
        }


        public Builder callback(Callback val) {
            callback = val;
            return this;
        }

        public PlaybackPresenter build() {
            return new PlaybackPresenter(this);
        }
    }

    private PlaybackPresenter(PlaybackPresenter.Builder builder) {
        this.callback = builder.callback;
        // A music video whose parent is not this playlist is shown on its own with
        // EpisodeDetailModel. Any other resource, null included, gets the playlist's
        // MusicDetailModel. The playlist id must be non-null whenever the resource is a music
        // video.
        if (builder.playList != null) {
            if (builder.resource != null && ResourceTypes.isMusicVideo(builder.resource.getType()) && !builder.playList.getId().equals(builder.resource.getParentId())) {
                player = EpisodeDetailModel.create(builder.resource);
            } else
                player = MusicDetailModel.create(builder.playList, builder.resource);
        } else if (builder.album != null) {
            // Every album gets the default model for the resource.
            player = EpisodeDetailModel.create(builder.resource);
        } else if (builder.season != null) {
            player = SeasonDetailModel.create(builder.season);
        } else if (builder.tvShow != null && ResourceTypes.isTvShow(builder.tvShow.getType())) {
            player = TvShowDetailModel.create(builder.tvShow, builder.resource);
        } else if (builder.tvShow != null && ResourceTypes.isOriginalTvShow(builder.tvShow.getType())) {
            player = TvShowDetailModel.create(builder.tvShow, builder.resource);
        } else if (builder.resource != null && ResourceTypes.isTvEpisode(builder.resource.getType())) {
            player = MovieDetailModel.create(builder.resource);
        } else {
            player = EpisodeDetailModel.create(builder.resource);
        }
        // Registers this presenter as the model's listener.
        player.setListener(this);
        this.callback = builder.callback;
    }

    public interface Callback {
        /**
         * Called when the playback mode has changed.
         */
        void onModeChanged(int mode);

        /**
         * Called when the loading state of the presented content changes.
         */
        void onRequestPlay(boolean isLoading, PlayDetailModel orchestrator);
    }

}
