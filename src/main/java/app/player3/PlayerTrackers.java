/*
 * Wraps an ExoPlayer instance behind the PlayerCore interface and passes its analytics callbacks
 * on to empty protected hooks that a tracker subclass fills in. open must run before the other
 * calls: it creates the player, track selector, data source factory, the DRM manager when needed
 * and the ads loader, which release frees in turn. The host is consulted only at open, for ad data
 * and the video container, and on each ad event; pause and detach set it to null. Play time runs
 * from the first state that is ready and wanting to play until the state leaves it, an error
 * occurs or release runs.
 */
package app.player3;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;
import android.view.ViewGroup;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.Util;
import com.torvonex.videoplayer.tv.home.model.bean.next.PlayInfo;

import java.util.UUID;

import ad.tracking.AdEvent2;
import ads.playback.AdPlaybackListener;
import ads.playback.AdsBehaviour;
import ads.playback.CompositeAdsBehaviour;
import ads.sdk.AdController;
import app.ads.AdData;
import app.model.BasePlayer;
import app.model.PlaybackRange;
import app.model.PlayerController;
import app.player.AdConfig;
import app.player.AdsPlayer;
import app.player4.ExoMediaPlayer;
import app.player4.DataSourceFactory;
import app.player4.LoadControlFactory;
import logging.Logger;

/**
 * Player cores whose playback feeds a tracker.
 */
public class PlayerTrackers {

    /**
     * The ExoPlayer core a PlayerController plays through. open builds a SimpleExoPlayer for one
     * play info (DASH, HLS or progressive, with DRM when the info names a scheme) inside a
     * concatenating source, so getFormatSupport can queue further play infos behind it; when the
     * host has ad data (getPlaybackMedia), the content plays with its ad breaks. The
     * player's analytics events reach the protected hooks a tracker overrides; the time spent
     * playing is handed to onElapsed when playback stops and on release.
     */
    public static abstract class TrackerCore implements PlayerController.PlayerCore, AnalyticsListener,
            AdEvent2.AdEventDispatcher {
        /**
         * Application context, so the core holds no activity.
         */
        protected final Context context;
        protected BasePlayer.PlayerHost host;
        protected SimpleExoPlayer player;
        protected DefaultTrackSelector trackSelector;
        protected PlayInfo playInfo;
        /**
         * Index 0 is the content, with ads when present; getFormatSupport adds further sources.
         */
        private ConcatenatingMediaSource mediaSource;
        private DataSource.Factory dataSourceFactory;
        private DefaultDrmSessionManager drmSessionManager;
        /**
         * elapsedRealtime at which playing began, or 0 while no time is being counted.
         */
        private long playingSince;
        private AdData adData;
        private AdsPlayer adsLoader;

        public TrackerCore(Context context, BasePlayer.PlayerHost host) {
            this.context = context.getApplicationContext();
            this.host = host;
        }

        /**
         * decodeMode 1 restarts with extension decoders preferred and decoder fallback on, 2 lets
         * the player use extension decoders, 0 uses the platform decoders only.
         */
        @Override
        public void open(PlayInfo playInfo, int decodeMode) {
            // Subclass reset hook, run before any new state is assigned.
            resetPlaybackState();
            this.playInfo = playInfo;
            Logger.infoFormat("TrackerCore", "open: %s", playInfo.getUri());

            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
            if (decodeMode == 1) {
                renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
                renderersFactory.setEnableDecoderFallback(true);
            } else if (decodeMode == 2) {
                renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
            }
            trackSelector = new DefaultTrackSelector(context, new AdaptiveTrackSelection.Factory());
            player = new SimpleExoPlayer.Builder(context, renderersFactory)
                    .setTrackSelector(trackSelector)
                    .setLoadControl(new LoadControlFactory())
                    .build();
            player.addAnalyticsListener(this);

            // Must be set before buildMediaSource, which reads this field for each factory it
            // builds.
            dataSourceFactory = DataSourceFactory.getClient(false);
            // Only this first play info gets a DRM manager; queued ones are built with
            // DRM_UNSUPPORTED.
            MediaSource content = buildMediaSource(playInfo, createDrmManager(playInfo));
            // Without a host there is no ad data, so the content plays without ads.
            adData = host == null ? null : host.getPlaybackMedia();
            mediaSource = new ConcatenatingMediaSource(adData == null ? content : withAds(content, adData));
            player.setMediaSource(mediaSource);
            // The tracker learns the new URI before playback is prepared.
            onVideoUriChanged(playInfo.getUri());
            player.setPlayWhenReady(true);
            player.prepare();
        }

        /**
         * Queues playInfo at index which, or at the end when which is negative, and returns its
         * index; -1 before open.
         */
        @Override
        public int getFormatSupport(PlayInfo info, int which) {
            // Before open there is no concatenating source; a missing info or empty URI is refused
            // too.
            if (mediaSource == null || info == null || TextUtils.isEmpty(info.getUri())) {
                return -1;
            }
            MediaSource source = buildMediaSource(info, DrmSessionManager.DRM_UNSUPPORTED);
            // An index equal to the size appends; any other index appends as well: with 2 sources,
            // which 5 adds at the end and returns 2.
            if (which >= 0 && which <= mediaSource.getSize()) {
                mediaSource.addMediaSource(which, source);
                return which;
            }
            mediaSource.addMediaSource(source);
            return mediaSource.getSize() - 1;
        }

        private MediaSource buildMediaSource(PlayInfo info, DrmSessionManager drm) {
            Uri uri = Uri.parse(info.getUri());
            MediaItem item = MediaItem.fromUri(uri);
            // The info's extension, when given, decides the type instead of the URI's path.
            int type = Util.inferContentType(uri, info.getExtension());
            switch (type) {
                case C.TYPE_DASH:
                    return new DashMediaSource.Factory(dataSourceFactory).setDrmSessionManager(drm).createMediaSource(item);
                case C.TYPE_HLS:
                    return new HlsMediaSource.Factory(dataSourceFactory).setDrmSessionManager(drm).createMediaSource(item);
                case C.TYPE_OTHER: // 3 in the 2.13 API the code was written for; 4 since RTSP (2.14)
                    return new ProgressiveMediaSource.Factory(dataSourceFactory).setDrmSessionManager(drm).createMediaSource(item);
                default:
                    // Any other type, such as SmoothStreaming, throws and aborts open.
                    throw new IllegalStateException("Unsupported type: " + type);
            }
        }

        /**
         * The content with the host's ad breaks (pre-, mid- and post-rolls of the ad tag), played by
         * the app's ads SDK; a header bid (the ad data's Pubmatic config) may join the tag first. The
         * ad events reach the host.
         */
        private MediaSource withAds(MediaSource content, AdData ad) {
            Uri tag = Uri.parse(ad.getAdUrl());
            // The same tag and ad data feed the behaviour's media config; its ad events come back
            // to onAdEvent through the WeakEventListener wrapper around this core.
            CompositeAdsBehaviour behaviour = new CompositeAdsBehaviour(new AdsBehaviour(ad.getVastTimeoutMs(), false),
                    AdPlaybackListener.NoOpListener.INSTANCE, ExoMediaPlayer.createAdsMediaConfig(context, ad, tag));
            behaviour.addListener(new ExoMediaPlayer.WeakEventListener(this));
            AdConfig config = ExoMediaPlayer.createAdConfig(context, ad, AdController.getInstance().getConfig())
                    .setConfigUri(tag)
                    .setVastLoadTimeoutMs(ad.getVastTimeoutMs())
                    .setMediaLoadTimeoutMs(ad.getMediaLoadTimeoutMs())
                    .setPlaybackListener(behaviour)
                    .build("YOUR_AD_APP_KEY");
            adsLoader = new AdsPlayer(context, config, null);
            // The player built earlier in open is handed over before the ads source exists.
            adsLoader.setPlayer(player);
            ViewGroup adView = host.getVideoContainer();
            // The ad data serves as the ads id; the view provider returns the container captured
            // here, so a later host change does not move the ad overlay.
            return new AdsMediaSource(content, new DataSpec(tag), ad, new DefaultMediaSourceFactory(dataSourceFactory),
                    adsLoader, () -> adView);
        }

        @Override
        public void onAdEvent(AdEvent2 event) {
            // Each SDK ad event reaches the host as a PlaybackRange with this open's ad data;
            // events are dropped while no host is set.
            if (host != null) host.onMediaPrepared(new PlaybackRange(event), adData);
        }

        private DrmSessionManager createDrmManager(PlayInfo info) {
            // No scheme means the content is played without DRM.
            if (TextUtils.isEmpty(info.getDrmScheme())) {
                return DrmSessionManager.DRM_UNSUPPORTED;
            }
            UUID uuid = Util.getDrmUuid(info.getDrmScheme());
            // getDrmUuid gives null for a scheme name it does not recognise.
            if (uuid == null) {
                Logger.warn("DRM scheme isn't supported on this device.");
                return DrmSessionManager.DRM_UNSUPPORTED;
            }
            HttpMediaDrmCallback callback = new HttpMediaDrmCallback(info.getDrmLicenseUrl(),
                    DataSourceFactory.createMxPlayerFactory(true));
            // Kept in a field so release can free it.
            drmSessionManager = new DefaultDrmSessionManager.Builder()
                    .setUuidAndExoMediaDrmProvider(uuid, FrameworkMediaDrm.DEFAULT_PROVIDER)
                    .build(callback);
            return drmSessionManager;
        }

        @Override
        public void play() {
            if (player != null) {
                player.setPlayWhenReady(true);
            }
        }

        /**
         * The controller seeks the player itself; this only tells the tracker.
         */
        @Override
        public void seekTo(long positionMs) {
        }

        @Override
        public void release() {
            // The last play time is reported and the hook runs while the player still exists.
            stopElapsed();
            onPlayerReleased();
            if (player != null) {
                player.removeAnalyticsListener(this);
                player.release();
                player = null;
            }
            if (adsLoader != null) {
                // The ads loader is released after the player.
                adsLoader.release();
                adsLoader = null;
            }
            if (drmSessionManager != null) {
                drmSessionManager.release();
                drmSessionManager = null;
            }
            // From here getFormatSupport returns -1 until the next open.
            mediaSource = null;
        }

        @Override
        public void detach() {
            pause();
        }

        /**
         * Drops the host; events that need one are ignored until addListener gives a new one.
         */
        public void pause() {
            host = null;
        }

        @Override
        public void setHost(BasePlayer.PlayerHost host) {
            // Both setHost and addListener only replace the host.
            addListener(host);
        }

        public void addListener(BasePlayer.PlayerHost host) {
            this.host = host;
        }

        @Override
        public SimpleExoPlayer getPlayer() {
            return player;
        }

        @Override
        public DefaultTrackSelector getTrackSelector() {
            return trackSelector;
        }

        public String getPlayInfoUri() {
            return playInfo == null ? null : playInfo.getUri();
        }

        private void stopElapsed() {
            if (playingSince != 0L) {
                // Started at 10000 ms and stopped at 25000 ms gives onElapsed(15000); resetting to
                // 0 makes a second stop report nothing.
                long elapsed = SystemClock.elapsedRealtime() - playingSince;
                playingSince = 0L;
                onElapsed(elapsed);
            }
        }

        @Override
        public void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady, int playbackState) {
            // Buffering, idle, ended or paused states stop the timing; an existing start time is
            // kept, so repeated ready events do not restart it.
            if (playWhenReady && playbackState == Player.STATE_READY) {
                if (playingSince == 0L) {
                    playingSince = SystemClock.elapsedRealtime();
                }
            } else {
                stopElapsed();
            }
            onPlayWhenReadyChanged(playWhenReady, playbackState);
        }

        @Override
        public void onRenderedFirstFrame(EventTime eventTime, Object output, long renderTimeMs) {
            // Outputs that are not a Surface are passed on as null.
            onRenderedFirstFrame(eventTime, output instanceof Surface ? (Surface) output : null);
        }

        /**
         * A subclass may override this to receive the Surface; by default only onSurfaceRendered
         * runs.
         */
        public void onRenderedFirstFrame(EventTime eventTime, Surface surface) {
            onSurfaceRendered();
        }

        @Override
        public void onTracksChanged(EventTime eventTime, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            handleTrackGroups(trackGroups, trackSelections);
        }

        @Override
        public void onPlayerError(EventTime eventTime, ExoPlaybackException error) {
            // An error ends the timing before the hook hears of it.
            stopElapsed();
            onPlaybackInfoUpdated(error);
        }

        @Override
        public void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
            onBandwidthSample(totalLoadTimeMs, totalBytesLoaded, bitrateEstimate);
        }

        /**
         * Empty by default, like the protected hooks below; a tracker subclass overrides the ones
         * it needs.
         */
        public void onElapsed(long elapsedTime) {
        }

        protected void resetPlaybackState() {
        }

        protected void onVideoUriChanged(String uri) {
        }

        protected void onSurfaceRendered() {
        }

        protected void onPlayWhenReadyChanged(boolean playWhenReady, int playbackState) {
        }

        protected void onPlayerReleased() {
        }

        protected void handleTrackGroups(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        protected void onPlaybackInfoUpdated(ExoPlaybackException error) {
        }

        protected void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate) {
        }
    }
}
