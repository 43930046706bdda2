// Stand-in for ExoPlayer's IMA extension com.google.android.exoplayer2.ext.ima.ImaAdsLoader (extension-ima is not
// served by any registry). It runs the IMA stand-in (com.google.ads.interactivemedia.v3.api) for the ad tag that
// AdsMediaSource hands over and acts as IMA's VideoAdPlayer: the ads IMA loads become ad URIs in the
// AdPlaybackState that ExoPlayer plays, and the player's progress through them goes back to IMA (started,
// progress, ended, errors), which fires the app's AdEvent / AdErrorEvent listeners.
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ImaAdsLoader implements AdsLoader, VideoAdPlayer, ContentProgressProvider {
    private static final long POLL_MS = 200;

    private final Context context;
    private final ImaSdkSettings sdkSettings;
    private final AdEvent.AdEventListener appEventListener;
    private final AdErrorEvent.AdErrorListener appErrorListener;
    private final int vastLoadTimeoutMs;
    private final int mediaLoadTimeoutMs;
    private final int maxMediaBitrate;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<VideoAdPlayerCallback> callbacks = new ArrayList<>();
    private final Map<AdMediaInfo, int[]> adPositions = new HashMap<>();
    private final List<String> mimeTypes = new ArrayList<>();

    private Player player;
    private EventListener eventListener;
    private AdsMediaSource adsMediaSource;
    private DataSpec adTagDataSpec;
    private AdPlaybackState adPlaybackState = AdPlaybackState.NONE;
    private com.google.ads.interactivemedia.v3.api.AdsLoader imaLoader;
    private AdDisplayContainer displayContainer;
    private AdsManager adsManager;
    private List<Float> cuePoints = new ArrayList<>();
    private int[] playingAd;
    private int podGroup = -1;
    private boolean contentCompleted;
    private boolean requested;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            track();
            handler.postDelayed(this, POLL_MS);
        }
    };

    private ImaAdsLoader(Builder b) {
        context = b.context;
        sdkSettings = b.imaSdkSettings != null ? b.imaSdkSettings : ImaSdkFactory.getInstance().createImaSdkSettings();
        appEventListener = b.adEventListener;
        appErrorListener = b.adErrorListener;
        vastLoadTimeoutMs = b.vastLoadTimeoutMs;
        mediaLoadTimeoutMs = b.mediaLoadTimeoutMs;
        maxMediaBitrate = b.maxMediaBitrate;
    }

    /**
     * Stores the player with no checks. ExoPlayer's ImaAdsLoader checks that it is called on the
     * main looper and that the player's application looper is the main looper.
     */
    @Override
    public void setPlayer(Player player) { this.player = player; }

    @Override
    public void setSupportedContentTypes(int... contentTypes) {
        mimeTypes.clear();
        for (int type : contentTypes) {
            if (type == C.TYPE_DASH) mimeTypes.add("application/dash+xml");
            else if (type == C.TYPE_HLS) mimeTypes.add("application/x-mpegURL");
            else if (type == C.TYPE_OTHER) {
                mimeTypes.add("video/mp4");
                mimeTypes.add("video/webm");
                mimeTypes.add("video/3gpp");
                mimeTypes.add("audio/mp4");
                mimeTypes.add("audio/mpeg");
            }
        }
    }

    /**
     * ExoPlayer's loader throws IllegalStateException here if setPlayer was never called. This
     * stub starts anyway and requests ads, and polling does nothing until a player is set.
     */
    @Override
    public void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, Object adsId, AdViewProvider adViewProvider, EventListener eventListener) {
        this.adsMediaSource = adsMediaSource;
        this.adTagDataSpec = adTagDataSpec;
        this.eventListener = eventListener;
        if (adPlaybackState == AdPlaybackState.NONE && !requested) {
            requested = true;
            adPlaybackState = new AdPlaybackState(adsId);
            requestAds(adsId, adViewProvider);
        } else if (adPlaybackState != AdPlaybackState.NONE) {
            eventListener.onAdPlaybackState(adPlaybackState);
        }
        handler.removeCallbacks(poll);
        handler.postDelayed(poll, POLL_MS);
    }

    private void requestAds(final Object adsId, AdViewProvider adViewProvider) {
        ImaSdkFactory factory = ImaSdkFactory.getInstance();
        displayContainer = ImaSdkFactory.createAdDisplayContainer(adViewProvider.getAdViewGroup(), this);
        imaLoader = factory.createAdsLoader(context, sdkSettings, displayContainer);
        imaLoader.addAdErrorListener(event -> {
            if (appErrorListener != null) appErrorListener.onAdError(event);
            if (adsManager == null) {
                // no ads: content plays on its own
                adPlaybackState = new AdPlaybackState(adsId);
                publish();
                if (eventListener != null) {
                    eventListener.onAdLoadError(AdsMediaSource.AdLoadException.createForAllAds(new IOException(event.getError())), adTagDataSpec);
                }
            }
        });
        imaLoader.addAdsLoadedListener(event -> {
            adsManager = event.getAdsManager();
            cuePoints = new ArrayList<>(adsManager.getAdCuePoints());
            long[] timesUs = new long[cuePoints.size()];
            for (int i = 0; i < timesUs.length; i++) {
                float t = cuePoints.get(i);
                timesUs[i] = t < 0 ? C.TIME_END_OF_SOURCE : Math.round(t * 1_000_000d);
            }
            adPlaybackState = new AdPlaybackState(adsId, timesUs);
            publish();
            if (appEventListener != null) adsManager.addAdEventListener(appEventListener);
            if (appErrorListener != null) adsManager.addAdErrorListener(appErrorListener);
            adsManager.addAdEventListener(this::onAdEvent);
            AdsRenderingSettings settings = factory.createAdsRenderingSettings();
            settings.setMimeTypes(mimeTypes);
            if (mediaLoadTimeoutMs > 0) settings.setLoadVideoTimeout(mediaLoadTimeoutMs);
            if (maxMediaBitrate > 0) settings.setBitrateKbps(maxMediaBitrate / 1000);
            adsManager.init(settings);
            // ExoPlayer holds content at each ad group until its ads are known, so the breaks always run
            adsManager.start();
        });
        AdsRequest request = factory.createAdsRequest();
        Uri uri = adTagDataSpec.uri;
        if ("data".equals(uri.getScheme())) {
            String data = uri.toString();
            int comma = data.indexOf(',');
            String body = data.substring(comma + 1);
            request.setAdsResponse(data.substring(0, comma).endsWith(";base64") ? new String(Base64.decode(body, Base64.DEFAULT)) : Uri.decode(body));
        } else {
            request.setAdTagUrl(uri.toString());
        }
        if (vastLoadTimeoutMs > 0) request.setVastLoadTimeout(vastLoadTimeoutMs);
        request.setContentProgressProvider(this);
        imaLoader.requestAds(request);
    }

    /**
     * Handles only content-resume and click events. ExoPlayer's loader also acts on other IMA
     * events, such as CONTENT_PAUSE_REQUESTED, to pause content for a break.
     */
    private void onAdEvent(AdEvent event) {
        if (event.getType() == AdEvent.AdEventType.CONTENT_RESUME_REQUESTED && podGroup >= 0) {
            // the break is over: what it did not play (ads without media) must not hold the player
            adPlaybackState = adPlaybackState.withSkippedAdGroup(podGroup);
            podGroup = -1;
            publish();
        } else if (event.getType() == AdEvent.AdEventType.CLICKED && eventListener != null) {
            eventListener.onAdClicked();
        }
    }

    private void publish() {
        if (eventListener != null) eventListener.onAdPlaybackState(adPlaybackState);
    }

    /** Follows the player through the ads it plays and reports that to IMA. */
    private void track() {
        if (player == null) return;
        if (player.isPlayingAd()) {
            int[] now = {player.getCurrentAdGroupIndex(), player.getCurrentAdIndexInAdGroup()};
            if (playingAd == null || playingAd[0] != now[0] || playingAd[1] != now[1]) {
                if (playingAd != null) ended(playingAd);
                playingAd = now;
                AdMediaInfo media = mediaAt(now);
                if (media != null) for (VideoAdPlayerCallback c : copy()) c.onPlay(media);
            }
            AdMediaInfo media = mediaAt(playingAd);
            VideoProgressUpdate progress = getAdProgress();
            if (media != null && progress != VideoProgressUpdate.VIDEO_TIME_NOT_READY) {
                for (VideoAdPlayerCallback c : copy()) c.onAdProgress(media, progress);
            }
        } else {
            if (playingAd != null) ended(playingAd);
            playingAd = null;
            long duration = player.getContentDuration();
            if (!contentCompleted && duration != C.TIME_UNSET && duration > 0 && player.getContentPosition() >= duration - POLL_MS) {
                contentCompleted = true;
                if (imaLoader != null) imaLoader.contentComplete();
            }
        }
    }

    private void ended(int[] ad) {
        adPlaybackState = adPlaybackState.withPlayedAd(ad[0], ad[1]);
        publish();
        AdMediaInfo media = mediaAt(ad);
        if (media != null) for (VideoAdPlayerCallback c : copy()) c.onEnded(media);
    }

    private AdMediaInfo mediaAt(int[] ad) {
        for (Map.Entry<AdMediaInfo, int[]> e : adPositions.entrySet()) {
            if (e.getValue()[0] == ad[0] && e.getValue()[1] == ad[1]) return e.getKey();
        }
        return null;
    }

    private List<VideoAdPlayerCallback> copy() { return new ArrayList<>(callbacks); }

    private int groupOf(AdPodInfo podInfo) {
        if (podInfo.getPodIndex() == -1) return cuePoints.size() - 1;
        float offset = (float) podInfo.getTimeOffset();
        for (int i = 0; i < cuePoints.size(); i++) if (cuePoints.get(i) == offset) return i;
        return podInfo.getPodIndex();
    }

    // VideoAdPlayer: IMA hands its ads over here

    @Override
    public void loadAd(AdMediaInfo adMediaInfo, AdPodInfo adPodInfo) {
        int group = groupOf(adPodInfo);
        int index = adPodInfo.getAdPosition() - 1;
        if (group < 0 || group >= adPlaybackState.adGroupCount) return;
        podGroup = group;
        adPositions.put(adMediaInfo, new int[]{group, index});
        adPlaybackState = adPlaybackState.withAdCount(group, Math.max(adPodInfo.getTotalAds(), index + 1))
                .withAdUri(group, index, Uri.parse(adMediaInfo.getUrl()));
        publish();
    }

    @Override
    public void playAd(AdMediaInfo adMediaInfo) {
        int[] at = adPositions.get(adMediaInfo);
        if (at != null && playingAd != null && at[0] == playingAd[0] && at[1] == playingAd[1]) {
            for (VideoAdPlayerCallback c : copy()) c.onResume(adMediaInfo);
        }
    }

    @Override
    public void pauseAd(AdMediaInfo adMediaInfo) {
        for (VideoAdPlayerCallback c : copy()) c.onPause(adMediaInfo);
    }

    @Override
    public void stopAd(AdMediaInfo adMediaInfo) {
        int[] at = adPositions.get(adMediaInfo);
        if (at == null || at[0] >= adPlaybackState.adGroupCount) return;
        adPlaybackState = adPlaybackState.withSkippedAd(at[0], at[1]);
        if (playingAd != null && at[0] == playingAd[0] && at[1] == playingAd[1]) playingAd = null;
        publish();
    }

    @Override
    public VideoProgressUpdate getAdProgress() {
        if (player == null || !player.isPlayingAd() || player.getDuration() == C.TIME_UNSET) return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        return new VideoProgressUpdate(player.getCurrentPosition(), player.getDuration());
    }

    @Override
    public int getVolume() { return player == null ? 0 : Math.round(player.getVolume() * 100); }

    @Override
    public void addCallback(VideoAdPlayerCallback callback) { callbacks.add(callback); }

    @Override
    public void removeCallback(VideoAdPlayerCallback callback) { callbacks.remove(callback); }

    // ContentProgressProvider

    @Override
    public VideoProgressUpdate getContentProgress() {
        if (player == null || player.isPlayingAd()) return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        long duration = player.getContentDuration();
        return new VideoProgressUpdate(player.getContentPosition(), duration == C.TIME_UNSET ? -1 : duration);
    }

    // AdsLoader: ExoPlayer side

    @Override
    public void handlePrepareComplete(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup) {
        AdMediaInfo media = mediaAt(new int[]{adGroupIndex, adIndexInAdGroup});
        if (media != null) for (VideoAdPlayerCallback c : copy()) c.onLoaded(media);
    }

    @Override
    public void handlePrepareError(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup, IOException exception) {
        adPlaybackState = adPlaybackState.withAdLoadError(adGroupIndex, adIndexInAdGroup);
        publish();
        AdMediaInfo media = mediaAt(new int[]{adGroupIndex, adIndexInAdGroup});
        if (media != null) for (VideoAdPlayerCallback c : copy()) c.onError(media);
    }

    @Override
    public void stop(AdsMediaSource adsMediaSource, EventListener eventListener) {
        handler.removeCallbacks(poll);
        if (this.eventListener == eventListener) this.eventListener = null;
        if (adsManager != null) adsManager.pause();
    }

    @Override
    public void release() {
        handler.removeCallbacks(poll);
        if (adsManager != null) adsManager.destroy();
        adsManager = null;
        if (imaLoader != null) imaLoader.release();
        imaLoader = null;
        if (displayContainer != null) displayContainer.unregisterAllFriendlyObstructions();
        displayContainer = null;
        callbacks.clear();
        adPositions.clear();
        eventListener = null;
        player = null;
    }

    public static final class Builder {
        private final Context context;
        private ImaSdkSettings imaSdkSettings;
        private AdEvent.AdEventListener adEventListener;
        private AdErrorEvent.AdErrorListener adErrorListener;
        private int vastLoadTimeoutMs = -1;
        private int mediaLoadTimeoutMs = -1;
        private int maxMediaBitrate = -1;
        private long adPreloadTimeoutMs = 10_000;

        /**
         * If the application context is null, this stub keeps the given context. ExoPlayer's
         * builder stores getApplicationContext() as it is.
         */
        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setImaSdkSettings(ImaSdkSettings settings) { imaSdkSettings = settings; return this; }

        public Builder setAdEventListener(AdEvent.AdEventListener listener) { adEventListener = listener; return this; }

        public Builder setAdErrorListener(AdErrorEvent.AdErrorListener listener) { adErrorListener = listener; return this; }

        public Builder setVastLoadTimeoutMs(int timeoutMs) { vastLoadTimeoutMs = timeoutMs; return this; }

        public Builder setMediaLoadTimeoutMs(int timeoutMs) { mediaLoadTimeoutMs = timeoutMs; return this; }

        public Builder setMaxMediaBitrate(int bitrate) { maxMediaBitrate = bitrate; return this; }

        /** Kept for the builder's API; this stand-in hands an ad to the player as soon as IMA loads it. */
        public Builder setAdPreloadTimeoutMs(long timeoutMs) { adPreloadTimeoutMs = timeoutMs; return this; }

        public ImaAdsLoader build() { return new ImaAdsLoader(this); }
    }
}
