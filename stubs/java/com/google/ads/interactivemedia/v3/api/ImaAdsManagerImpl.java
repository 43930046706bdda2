// Part of the IMA SDK stand-in (the SDK is not served by any registry): the client-side AdsManager.
// It plays each ad break through the app's VideoAdPlayer (loadAd / playAd / stopAd), starts mid-rolls when the
// ContentProgressProvider reaches their cue point and the post-roll on content complete, turns the player's
// callbacks into AdEvents (STARTED, quartiles, COMPLETED, CONTENT_PAUSE/RESUME_REQUESTED, ALL_ADS_COMPLETED, ...)
// and pings the VAST impression and tracking URLs.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

final class ImaAdsManagerImpl implements AdsManager, VideoAdPlayer.VideoAdPlayerCallback {
    private static final long POLL_MS = 200;
    /** A break starts when content is this close to its cue point (a player may hold content just short of it). */
    private static final double CUE_TOLERANCE_S = 0.5;

    private final List<Vast.Pod> pods;
    private final boolean[] podDone;
    private final VideoAdPlayer player;
    private final ContentProgressProvider contentProgress;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdEvent.AdEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    /**
     * Only the MIME types, bitrate cap and play-ads-after time of these settings are read below;
     * unlike in the SDK, the load timeout and the preloading flag change nothing, and init hands
     * the pre-roll's first ad to the player whether or not preloading is enabled.
     */
    private AdsRenderingSettings settings = new AdsRenderingSettings();
    private int podIndex = -1;
    private int adIndex = -1;
    private AdImpl currentAd;
    private AdMediaInfo currentMedia;
    private boolean currentStarted;
    private int quartile;
    private boolean started;
    private boolean destroyed;
    private boolean allCompleted;
    private boolean preloaded;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (destroyed) return;
            if (podIndex < 0 && contentProgress != null) {
                VideoProgressUpdate p = contentProgress.getContentProgress();
                if (p != null && !VideoProgressUpdate.VIDEO_TIME_NOT_READY.equals(p)) {
                    for (int i = 0; i < pods.size(); i++) {
                        double t = pods.get(i).timeOffset;
                        if (!podDone[i] && t > 0 && t <= p.getCurrentTime() + CUE_TOLERANCE_S) {
                            playPod(i);
                            break;
                        }
                    }
                }
            }
            handler.postDelayed(this, POLL_MS);
        }
    };

    /**
     * The SDK settings argument is not kept, so, unlike in the SDK, turning off auto-play of ad
     * breaks does not hold breaks back; the poll still starts mid-rolls on its own.
     */
    ImaAdsManagerImpl(List<Vast.Pod> pods, AdDisplayContainer container, ContentProgressProvider contentProgress, ImaSdkSettings sdkSettings) {
        this.pods = pods;
        this.podDone = new boolean[pods.size()];
        // Only the player is taken from the container; no skip button or other ad UI is drawn in
        // its view, as the SDK would draw.
        this.player = container == null ? null : container.getPlayer();
        this.contentProgress = contentProgress;
    }

    @Override
    public void init() { init(new AdsRenderingSettings()); }

    @Override
    public void init(AdsRenderingSettings renderingSettings) {
        if (renderingSettings != null) settings = renderingSettings;
        if (player == null) {
            ImaAdsLoaderImpl.notifyError(errorListeners, new AdError(AdError.AdErrorType.PLAY, AdError.AdErrorCode.ADS_PLAYER_NOT_PROVIDED, "No VideoAdPlayer was provided."), null);
            return;
        }
        player.addCallback(this);
        // breaks at or before playAdsAfterTime are not played
        double after = settings.getPlayAdsAfterTime();
        for (int i = 0; i < pods.size(); i++) {
            double t = pods.get(i).timeOffset;
            if (after > 0 && t >= 0 && t <= after) podDone[i] = true;
        }
        int first = firstPending();
        if (first >= 0 && pods.get(first).timeOffset == 0) {
            // the pre-roll's first ad is handed to the player now; a listener may start() on its LOADED event
            podIndex = first;
            preloaded = true;
            if (!loadAd(0)) preloaded = false;
        }
    }

    private int firstPending() {
        for (int i = 0; i < pods.size(); i++) if (!podDone[i]) return i;
        return -1;
    }

    @Override
    public void start() {
        if (destroyed || player == null || started) return;
        started = true;
        int first = firstPending();
        if (first >= 0 && pods.get(first).timeOffset == 0) playPod(first);
        else if (first < 0) completeAll();
        handler.postDelayed(poll, POLL_MS);
    }

    private void playPod(int index) {
        podIndex = index;
        boolean loaded = preloaded && currentMedia != null;
        preloaded = false;
        if (!loaded) loaded = loadAd(0);
        fire(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED, currentAd);
        playLoaded(loaded);
    }

    /** Hands the ad's media to the player; false when the ad has no media the settings allow. */
    private boolean loadAd(int index) {
        adIndex = index;
        Vast.LinearAd ad = pods.get(podIndex).ads.get(index);
        Vast.MediaFile media = pickMedia(ad);
        AdPodInfo info = podInfo(podIndex, index);
        currentAd = new AdImpl(ad, info);
        currentStarted = false;
        quartile = 0;
        if (media == null) {
            currentMedia = null;
            return false;
        }
        currentAd.media = media;
        currentMedia = new AdMediaInfo(media.url);
        player.loadAd(currentMedia, info);
        fire(AdEvent.AdEventType.LOADED, currentAd);
        return true;
    }

    private void playLoaded(boolean loaded) {
        if (!loaded) {
            Vast.ping(currentAd.vast.errors);
            ImaAdsLoaderImpl.notifyError(errorListeners, new AdError(AdError.AdErrorType.PLAY, AdError.AdErrorCode.VAST_LINEAR_ASSET_MISMATCH, "No media file of the ad can be played."), null);
            nextAd();
            return;
        }
        player.playAd(currentMedia);
    }

    private void nextAd() {
        if (podIndex < 0) return;
        if (adIndex + 1 < pods.get(podIndex).ads.size()) {
            playLoaded(loadAd(adIndex + 1));
            return;
        }
        podDone[podIndex] = true;
        podIndex = -1;
        AdImpl last = currentAd;
        currentAd = null;
        currentMedia = null;
        fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED, last);
        if (firstPending() < 0) completeAll();
    }

    private void completeAll() {
        if (allCompleted) return;
        allCompleted = true;
        fire(AdEvent.AdEventType.ALL_ADS_COMPLETED, null);
    }

    private Vast.MediaFile pickMedia(Vast.LinearAd ad) {
        List<String> types = settings.getMimeTypes();
        List<Vast.MediaFile> fit = new ArrayList<>();
        for (Vast.MediaFile m : ad.media) if (types == null || types.isEmpty() || types.contains(m.type)) fit.add(m);
        if (fit.isEmpty()) return null;
        int max = settings.getBitrateKbps();
        if (max <= 0) return fit.get(0);
        Vast.MediaFile best = null;
        for (Vast.MediaFile m : fit) {
            if (m.bitrate <= max && (best == null || best.bitrate > max || m.bitrate > best.bitrate)) best = m;
            else if (best == null || (best.bitrate > max && m.bitrate < best.bitrate)) best = m;
        }
        return best;
    }

    private AdPodInfo podInfo(final int pod, final int position) {
        final Vast.Pod p = pods.get(pod);
        // Pod index is the place in the sorted break list, so with no pre-roll the first mid-roll
        // gets 0, where the SDK numbers mid-rolls from 1; the post-roll gets -1 in both.
        final int podIdx = p.timeOffset < 0 ? -1 : pod;
        return new AdPodInfo() {
            @Override
            public int getTotalAds() { return p.ads.size(); }

            @Override
            public int getAdPosition() { return position + 1; }

            // Always -1 here, the SDK's value for an unknown length, even when the durations of
            // the break's ads are known.
            @Override
            public double getMaxDuration() { return -1; }

            @Override
            public int getPodIndex() { return podIdx; }

            @Override
            public double getTimeOffset() { return p.timeOffset; }

            // Bumpers are not recognised here, so this is false even for ads the SDK would report
            // as bumpers.
            @Override
            public boolean isBumper() { return false; }
        };
    }

    private void fire(AdEvent.AdEventType type, final Ad ad) {
        fire(type, ad, null);
    }

    private void fire(final AdEvent.AdEventType type, final Ad ad, final Map<String, String> data) {
        AdEvent event = new AdEvent() {
            @Override
            public AdEventType getType() { return type; }

            @Override
            public Ad getAd() { return ad; }

            @Override
            public Map<String, String> getAdData() { return data; }

            @Override
            public String toString() { return "AdEvent[type=" + type + ", ad=" + ad + "]"; }
        };
        for (AdEvent.AdEventListener l : eventListeners) l.onAdEvent(event);
    }

    private void track(String event) {
        if (currentAd != null) Vast.ping(currentAd.vast.tracking.get(event));
    }

    void contentComplete() {
        if (destroyed || !started) return;
        for (int i = 0; i < pods.size(); i++) {
            if (!podDone[i] && pods.get(i).timeOffset < 0 && podIndex < 0) {
                playPod(i);
                return;
            }
        }
        for (int i = 0; i < pods.size(); i++) podDone[i] = podDone[i] || i != podIndex;
        if (podIndex < 0) completeAll();
    }

    private boolean isCurrent(AdMediaInfo media) {
        return media != null && media == currentMedia && !destroyed;
    }

    @Override
    public void onPlay(AdMediaInfo media) {
        if (!isCurrent(media)) return;
        if (currentStarted) {
            onResume(media);
            return;
        }
        currentStarted = true;
        Vast.ping(currentAd.vast.impressions);
        track("creativeView");
        track("start");
        fire(AdEvent.AdEventType.STARTED, currentAd);
    }

    @Override
    public void onAdProgress(AdMediaInfo media, VideoProgressUpdate progress) {
        if (!isCurrent(media) || progress == null || progress.getDurationMs() <= 0) return;
        fire(AdEvent.AdEventType.AD_PROGRESS, currentAd);
        double done = (double) progress.getCurrentTimeMs() / progress.getDurationMs();
        String[] names = {"firstQuartile", "midpoint", "thirdQuartile"};
        AdEvent.AdEventType[] types = {AdEvent.AdEventType.FIRST_QUARTILE, AdEvent.AdEventType.MIDPOINT, AdEvent.AdEventType.THIRD_QUARTILE};
        while (quartile < 3 && done >= (quartile + 1) * 0.25) {
            track(names[quartile]);
            fire(types[quartile], currentAd);
            quartile++;
        }
    }

    @Override
    public void onEnded(AdMediaInfo media) {
        if (!isCurrent(media)) return;
        track("complete");
        fire(AdEvent.AdEventType.COMPLETED, currentAd);
        nextAd();
    }

    @Override
    public void onError(AdMediaInfo media) {
        if (!isCurrent(media)) return;
        Vast.ping(currentAd.vast.errors);
        ImaAdsLoaderImpl.notifyError(errorListeners, new AdError(AdError.AdErrorType.PLAY, AdError.AdErrorCode.VIDEO_PLAY_ERROR, "The player failed to play the ad media."), null);
        nextAd();
    }

    @Override
    public void onPause(AdMediaInfo media) {
        if (!isCurrent(media)) return;
        track("pause");
        fire(AdEvent.AdEventType.PAUSED, currentAd);
    }

    @Override
    public void onResume(AdMediaInfo media) {
        if (!isCurrent(media)) return;
        track("resume");
        fire(AdEvent.AdEventType.RESUMED, currentAd);
    }

    @Override
    public void onBuffering(AdMediaInfo media) {
        if (isCurrent(media)) fire(AdEvent.AdEventType.AD_BUFFERING, currentAd);
    }

    @Override
    public void onLoaded(AdMediaInfo media) {}

    @Override
    public void onVolumeChanged(AdMediaInfo media, int percentage) {
        if (isCurrent(media)) track(percentage == 0 ? "mute" : "unmute");
    }

    @Override
    public void onContentComplete() { contentComplete(); }

    @Override
    public void pause() {
        if (currentMedia != null && !destroyed) player.pauseAd(currentMedia);
    }

    @Override
    public void resume() {
        if (currentMedia != null && !destroyed) player.playAd(currentMedia);
    }

    @Override
    public void skip() {
        if (currentMedia == null || currentAd == null || !currentAd.isSkippable()) return;
        player.stopAd(currentMedia);
        track("skip");
        fire(AdEvent.AdEventType.SKIPPED, currentAd);
        nextAd();
    }

    @Override
    public void discardAdBreak() {
        if (podIndex < 0) return;
        if (currentMedia != null) player.stopAd(currentMedia);
        adIndex = pods.get(podIndex).ads.size();
        nextAd();
    }

    @Override
    public void destroy() {
        if (destroyed) return;
        if (currentMedia != null && player != null) player.stopAd(currentMedia);
        destroyed = true;
        handler.removeCallbacks(poll);
        if (player != null) player.removeCallback(this);
        eventListeners.clear();
        errorListeners.clear();
    }

    @Override
    public List<Float> getAdCuePoints() {
        List<Float> points = new ArrayList<>();
        for (Vast.Pod p : pods) points.add((float) p.timeOffset);
        return Collections.unmodifiableList(points);
    }

    @Override
    public Ad getCurrentAd() { return currentAd; }

    @Override
    public VideoProgressUpdate getAdProgress() {
        return player == null || currentMedia == null ? VideoProgressUpdate.VIDEO_TIME_NOT_READY : player.getAdProgress();
    }

    @Override
    public void addAdEventListener(AdEvent.AdEventListener listener) { eventListeners.add(listener); }

    @Override
    public void removeAdEventListener(AdEvent.AdEventListener listener) { eventListeners.remove(listener); }

    @Override
    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) { errorListeners.add(listener); }

    @Override
    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) { errorListeners.remove(listener); }

    static final class AdImpl implements Ad {
        final Vast.LinearAd vast;
        private final AdPodInfo podInfo;
        Vast.MediaFile media;

        AdImpl(Vast.LinearAd vast, AdPodInfo podInfo) {
            this.vast = vast;
            this.podInfo = podInfo;
        }

        @Override
        public String getAdId() { return vast.id; }

        @Override
        public String getCreativeId() { return vast.creativeId; }

        @Override
        public String getAdSystem() { return vast.adSystem; }

        @Override
        public String getTitle() { return vast.title; }

        @Override
        public String getDescription() { return vast.description; }

        @Override
        public String getAdvertiserName() { return vast.advertiser; }

        @Override
        public String getContentType() { return media == null ? null : media.type; }

        @Override
        public String getTraffickingParameters() { return vast.adParameters == null ? "" : vast.adParameters; }

        @Override
        public double getDuration() { return vast.duration; }

        @Override
        public double getSkipTimeOffset() { return vast.skipOffset; }

        @Override
        public boolean isSkippable() { return vast.skipOffset >= 0; }

        @Override
        public boolean isLinear() { return true; }

        @Override
        public int getVastMediaWidth() { return media == null ? 0 : media.width; }

        @Override
        public int getVastMediaHeight() { return media == null ? 0 : media.height; }

        @Override
        public int getVastMediaBitrate() { return media == null ? 0 : media.bitrate; }

        @Override
        public AdPodInfo getAdPodInfo() { return podInfo; }

        @Override
        public String toString() { return "Ad[id=" + vast.id + ", title=" + vast.title + "]"; }
    }
}
