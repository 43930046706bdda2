/*
 * Bridges ExoPlayer's ad insertion to an ads SDK by keeping one AdPlaybackState that both sides
 * edit. start records ExoPlayer's ids and listener, asks the config's PlaybackListener for a tag
 * and arms a timeout; whichever of the answer or the timeout runs first builds the ads manager
 * once, and the Ad3 it yields turns its cue points into ad groups. The SDK then hands each ad over
 * through loadAd, which puts a URI into a group and records the token's slot in positions. A 200
 * ms poll on the main-looper handler maps what the player is playing back to those tokens for the
 * SDK listeners; release stops the handler work and drops every reference.
 */
package app.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ad.tracking.AdEvent2;
import ads.core.Ad3;
import ads.core.AdContainer;
import ads.core.AdError2;
import ads.core.AdInfo;
import ads.core.AdProgressInfo;
import ads.core.AdsFactory;
import ads.core.AdsManager2;
import ads.playback.AdsResponse;
import ads.playback.PlaybackListener;
import app.auth.AdPlayer;
import app.auth.AuthToken;
import app.auth.ContentProgressProvider2;
import app.auth.PlaybackProgress;

/**
 * ExoPlayer ads loader built from an AdConfig, on the app's own ads SDK (ads.core / ads4). Before
 * any ad is asked for, the config's PlaybackListener resolves the ad tag (a mediation bid may add
 * its targeting to the URL); the ads manager that AdsFactory builds then loads the tag's VMAP or
 * VAST, and the Ad3 it hands back plays its breaks through this loader, which is the container's
 * AdPlayer: the ads it loads become ad URIs in the AdPlaybackState that ExoPlayer plays, and the
 * player's progress through them goes back to the SDK's listeners. The ad events and errors go to
 * the PlaybackListener. When no tag arrives within the config's timeout, the original tag is used.
 */
public class AdsPlayer implements AdsLoader, AdPlayer, ContentProgressProvider2,
        AdEvent2.AdEventDispatcher, AdError2.AdErrorListener {

    /** Options of the ads player: the bandwidth estimate (bits/s) that caps the ads' media bitrate. */
    public static class AdsPlayerOptions {
        /**
         * Called each time an estimate is asked for, so the value follows the player rather than
         * being fixed when the options are built.
         */
        public interface BitrateEstimate {
            long get();
        }

        private final BitrateEstimate bitrateEstimate;

        public AdsPlayerOptions(BitrateEstimate bitrateEstimate) {
            this.bitrateEstimate = bitrateEstimate;
        }

        /**
         * 0 when no estimate source was given.
         */
        public long getBitrateEstimate() {
            return bitrateEstimate == null ? 0 : bitrateEstimate.get();
        }
    }

    /**
     * Interval of the track poll, and also the slack before the content's end at which content
     * completion is reported.
     */
    private static final long POLL_MS = 200;

    private final Context context;
    private final AdConfig config;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * SDK listeners of this ad player; the config's media listener, when present, is the first
     * entry. Callbacks iterate over copy(), so a listener may add or remove itself while being
     * notified.
     */
    private final List<AdPlayerListener> listeners = new ArrayList<>();
    /**
     * Each SDK ad token mapped to its {ad group, index in group} slot of adPlaybackState, filled
     * by loadAd; tokenAt searches it the other way.
     */
    private final Map<AuthToken, int[]> positions = new LinkedHashMap<>();

    private Player player;
    private Uri adTagUri;
    /**
     * Set by the first start that reaches the ad request, so a later start never requests the tag
     * a second time.
     */
    private boolean requested;
    private boolean released;
    /**
     * Built in onAdTag; once non-null it also marks the tag as handled, so whichever of the
     * response or the timeout comes second is ignored.
     */
    private AdsManager2 loader;
    /**
     * Whether this is set decides how onAdError reacts: before it, an error drops all ads.
     */
    private Ad3 manager;
    private AdPlaybackState adPlaybackState = AdPlaybackState.NONE;
    /**
     * Cue points in seconds in the SDK's order; entry i is ad group i of adPlaybackState, and a
     * negative entry is the post-roll.
     */
    private List<Float> cuePoints = new ArrayList<>();
    /**
     * {group, index} of the ad the player was last seen playing, or null while content plays.
     */
    private int[] playingAd;
    private boolean paused;
    /**
     * Keeps onContentComplete to one call for the life of this loader.
     */
    private boolean contentCompleted;

    // The last start call, replayed once the ad tag is resolved
    private Object adsId;
    private AdViewProvider adViewProvider;
    private EventListener eventListener;

    /**
     * onAdTag without a response keeps the tag from ExoPlayer's DataSpec.
     */
    private final Runnable timeout = () -> onAdTag(null);
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            track();
            // Reposts itself, so the poll runs until start, stop or release removes it.
            handler.postDelayed(this, POLL_MS);
        }
    };

    public AdsPlayer(Context context, AdConfig config, AdsPlayerOptions options) {
        this.context = context;
        this.config = config;
        if (config.getMediaListener() != null) listeners.add(config.getMediaListener());
    }

    @Override
    public void setPlayer(Player player) {
        this.player = player;
        if (player != null) config.getPlaybackListener().onLoadStarted(player);
    }

    @Override
    public void setSupportedContentTypes(int... contentTypes) {
    }

    @Override
    public void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, Object adsId,
                      AdViewProvider adViewProvider, EventListener eventListener) {
        this.adsId = adsId;
        this.adViewProvider = adViewProvider;
        this.eventListener = eventListener;
        // Checked before the poll is posted, so with ads off nothing is polled or requested.
        if (!config.getEnabled()) {
            // ads switched off: the content plays on its own
            eventListener.onAdPlaybackState(new AdPlaybackState(adsId));
            return;
        }
        // Removing first keeps a single poll chain when start is called again after stop.
        handler.removeCallbacks(poll);
        handler.postDelayed(poll, POLL_MS);
        // A state already exists when ExoPlayer starts the loader again after stop: it is re-sent
        // to the new listener and the paused Ad3 resumes, with no new request.
        if (adPlaybackState != AdPlaybackState.NONE) {
            publish();
            if (manager != null) manager.resume();
            return;
        }
        if (requested) return;
        requested = true;
        adTagUri = adTagDataSpec.uri;
        // The timeout and the response race; onAdTag removes the timeout, and its loader check
        // lets only the first one through.
        handler.postDelayed(timeout, config.getTimeoutMillis());
        // The response is posted to the handler so onAdTag runs on the main looper, where every
        // other state change happens.
        config.getPlaybackListener().loadSource(adTagUri, response -> handler.post(() -> onAdTag(response)));
    }

    private void onAdTag(AdsResponse response) {
        handler.removeCallbacks(timeout);
        // Nothing is built after release or a second time.
        if (released || loader != null) return;
        if (response != null) adTagUri = response.getAdTagUri();
        AdsFactory factory = AdsFactory.getInstance();
        // This object is the container's AdPlayer, so the SDK's loadAd, play, pause and stopAd
        // calls come back here.
        AdContainer container = AdsFactory.createRequestForContainer(adViewProvider.getAdViewGroup(), this);
        loader = factory.createAdsManager(context, config.getRequestConfig(), container);
        loader.addAdEventListener(this);
        loader.setVideoAdProvider(payload -> onAdsManager(payload.getAd()));
        AdInfo ad = factory.createAdInfo();
        ad.setAdTagUrl(adTagUri.toString());
        ad.setContentProgressProvider(this);
        ad.setPayload(adsId);
        loader.loadAd(ad);
    }

    private void onAdsManager(Ad3 adsManager) {
        // An Ad3 arriving after release is destroyed at once, since nothing would release it
        // later.
        if (released) {
            adsManager.destroy();
            return;
        }
        manager = adsManager;
        cuePoints = new ArrayList<>(adsManager.getAdCuePoints());
        long[] timesUs = new long[cuePoints.size()];
        for (int i = 0; i < timesUs.length; i++) {
            float t = cuePoints.get(i);
            // Seconds become microseconds and a negative time the end of the source: cue points
            // [0, 30.5, -1] give [0, 30500000, C.TIME_END_OF_SOURCE].
            timesUs[i] = t < 0 ? C.TIME_END_OF_SOURCE : Math.round(t * 1_000_000d);
        }
        // The groups start with no ads; loadAd fills their counts and URIs as the SDK hands ads
        // over.
        adPlaybackState = new AdPlaybackState(adsId, timesUs);
        // Published before the Ad3 starts, so ExoPlayer knows the break positions before any
        // loadAd.
        publish();
        adsManager.addEventListener(this);
        adsManager.addAdListener(this);
        adsManager.onAdsManagerLoaded(AdsFactory.getInstance().createSettings());
        adsManager.start();
    }

    @Override
    public void onAdError(AdError2 error) {
        config.getPlaybackListener().onError(error);
        // Only before an Ad3 exists does an error end ads altogether: a state with no groups is
        // published and ExoPlayer is told all ads failed. Later errors only reach the
        // PlaybackListener.
        if (manager == null && adsId != null) {
            // no ads: content plays on its own
            adPlaybackState = new AdPlaybackState(adsId);
            publish();
            if (eventListener != null) {
                eventListener.onAdLoadError(AdsMediaSource.AdLoadException.createForAllAds(
                        new IOException(error.getMessage())), new DataSpec(adTagUri));
            }
        }
    }

    @Override
    public void onAdEvent(AdEvent2 event) {
        PlaybackListener listener = config.getPlaybackListener();
        listener.onEvent(event);
        if (event.getType() == AdEvent2.AdEventType.CONTENT_RESUME_REQUESTED) {
            // the break is over: what it did not play (ads without media, a failed fetch) must not hold the player
            String time = event.getAdData().get("adBreakTime");
            // The break is found by its time: for cue points [0, 30.5, -1], adBreakTime "30.5"
            // gives group 1; a time not among them gives -1 and nothing is skipped.
            int group = time == null ? -1 : cuePoints.indexOf(Float.parseFloat(time));
            if (group >= 0 && group < adPlaybackState.adGroupCount) {
                adPlaybackState = adPlaybackState.withSkippedAdGroup(group);
                publish();
            }
        } else if (event.getType() == AdEvent2.AdEventType.CLICKED && eventListener != null) {
            eventListener.onAdClicked();
        }
    }

    private void publish() {
        if (eventListener != null) eventListener.onAdPlaybackState(adPlaybackState);
    }

    /** Follows the player through the ads it plays and reports that to the ads SDK. */
    private void track() {
        if (player == null) return;
        if (player.isPlayingAd()) {
            int[] now = {player.getCurrentAdGroupIndex(), player.getCurrentAdIndexInAdGroup()};
            // A new slot, or one that had no token when last seen (the player waited before
            // loadAd), counts as an ad start: the previous slot is ended and onAdPlayed goes out
            // once the slot has a token.
            if (playingAd == null || playingAd[0] != now[0] || playingAd[1] != now[1] || tokenAt(playingAd) == null) {
                if (playingAd != null) ended(playingAd);
                playingAd = now;
                AuthToken token = tokenAt(now);
                if (token != null) for (AdPlayerListener l : copy()) l.onAdPlayed(token);
            }
            AuthToken token = tokenAt(playingAd);
            // Progress is reported only once the ad's duration is known.
            if (token != null && player.getDuration() != C.TIME_UNSET) {
                PlaybackProgress progress = new PlaybackProgress(player.getCurrentPosition(), player.getDuration());
                for (AdPlayerListener l : copy()) l.onAdProgress(token, progress);
            }
        } else {
            if (playingAd != null) ended(playingAd);
            playingAd = null;
            long duration = player.getContentDuration();
            // Complete within POLL_MS of the end, since the poll can miss the exact end: for a
            // duration of 600000 ms this fires at position 599800 ms or later.
            if (!contentCompleted && duration != C.TIME_UNSET && duration > 0 && player.getContentPosition() >= duration - POLL_MS) {
                contentCompleted = true;
                for (AdPlayerListener l : copy()) l.onContentComplete();
            }
        }
    }

    private void ended(int[] ad) {
        AuthToken token = tokenAt(ad);
        // none: the player only waited at an ad group whose ads were not known yet
        if (token == null) return;
        AdPlaybackState.AdGroup group = adPlaybackState.adGroups[ad[0]];
        // Only an ad still AVAILABLE is marked played, so a skipped or failed ad keeps its state;
        // the count check covers a slot beyond the group's ads.
        if (ad[1] < group.count && group.states[ad[1]] == AdPlaybackState.AD_STATE_AVAILABLE) {
            adPlaybackState = adPlaybackState.withPlayedAd(ad[0], ad[1]);
            publish();
        }
        for (AdPlayerListener l : copy()) l.onAdEnded(token);
    }

    /**
     * Linear search over positions comparing group and index; null means the SDK has handed over
     * no ad for that slot.
     */
    private AuthToken tokenAt(int[] ad) {
        for (Map.Entry<AuthToken, int[]> e : positions.entrySet()) {
            if (e.getValue()[0] == ad[0] && e.getValue()[1] == ad[1]) return e.getKey();
        }
        return null;
    }

    private List<AdPlayerListener> copy() {
        return new ArrayList<>(listeners);
    }

    private int groupOf(AdProgressInfo podInfo) {
        // A pod index of -1 is matched to the last cue point; any other pod is matched by its
        // exact time offset as a float, giving -1 when absent.
        if (podInfo.getPodIndex() == -1) return cuePoints.size() - 1;
        return cuePoints.indexOf((float) podInfo.getTimeOffset());
    }

    // AdPlayer: the SDK hands its ads over here

    @Override
    public void loadAd(AuthToken id, AdProgressInfo adInfo) {
        int group = adInfo == null ? -1 : groupOf(adInfo);
        // An ad that cannot be placed is reported as an error through a post, so listeners hear of
        // it after loadAd returns.
        if (id == null || group < 0 || group >= adPlaybackState.adGroupCount) {
            // no media the player can play
            handler.post(() -> {
                for (AdPlayerListener l : copy()) l.onAdError(id);
            });
            return;
        }
        // Ad positions start at 1: position 2 goes to index 1.
        int index = adInfo.getAdPosition() - 1;
        positions.put(id, new int[]{group, index});
        // The count is at least index + 1 even when the SDK's total is smaller (total 1 with
        // position 2 gives 2); the token's value is used as the ad's media URI.
        adPlaybackState = adPlaybackState.withAdCount(group, Math.max(adInfo.getTotalAds(), index + 1))
                .withAdUri(group, index, Uri.parse(id.getValue()));
        publish();
    }

    @Override
    public void play(AuthToken id) {
        // Resumes only when paused and id is the very token of the playing slot; {-1, -1} matches
        // no stored slot, so with no ad playing nothing resumes.
        if (paused && id != null && tokenAt(playingAd == null ? new int[]{-1, -1} : playingAd) == id) {
            paused = false;
            for (AdPlayerListener l : copy()) l.onAdResumed(id);
        }
    }

    @Override
    public void pause(AuthToken id) {
        // Marks paused whatever id is given.
        paused = true;
        for (AdPlayerListener l : copy()) l.onAdPaused(id);
    }

    @Override
    public void stopAd(AuthToken id) {
        int[] at = positions.get(id);
        if (at == null || at[0] >= adPlaybackState.adGroupCount) return;
        adPlaybackState = adPlaybackState.withSkippedAd(at[0], at[1]);
        // Clearing the playing slot keeps track from calling ended, and so onAdEnded, for the
        // stopped ad.
        if (playingAd != null && at[0] == playingAd[0] && at[1] == playingAd[1]) playingAd = null;
        publish();
    }

    @Override
    public int getVolume() {
        // Player volume from 0 to 1 as a percentage: 0.5 gives 50; 0 before a player is set.
        return player == null ? 0 : Math.round(player.getVolume() * 100);
    }

    @Override
    public void addListener(AdPlayerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(AdPlayerListener listener) {
        listeners.remove(listener);
    }

    // ContentProgressProvider2

    @Override
    public PlaybackProgress getContentProgress() {
        // UNKNOWN with no player or while an ad with a token plays; otherwise the content
        // position, with -1 for an unknown duration.
        if (player == null || (playingAd != null && tokenAt(playingAd) != null)) return PlaybackProgress.UNKNOWN;
        long duration = player.getContentDuration();
        return new PlaybackProgress(player.getContentPosition(), duration == C.TIME_UNSET ? -1 : duration);
    }

    // AdsLoader: ExoPlayer side

    @Override
    public void stop(AdsMediaSource adsMediaSource, EventListener eventListener) {
        // The state is kept, so a later start can republish it and resume the paused Ad3.
        handler.removeCallbacks(poll);
        if (manager != null) manager.pause();
        // Only the listener this stop names is dropped; one set by a later start stays.
        if (this.eventListener == eventListener) this.eventListener = null;
    }

    @Override
    public void handlePrepareComplete(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup) {
        AuthToken token = tokenAt(new int[]{adGroupIndex, adIndexInAdGroup});
        if (token != null) for (AdPlayerListener l : copy()) l.onAdLoaded(token);
    }

    @Override
    public void handlePrepareError(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup, IOException exception) {
        // The failed slot is marked so the player moves past it.
        adPlaybackState = adPlaybackState.withAdLoadError(adGroupIndex, adIndexInAdGroup);
        publish();
        AuthToken token = tokenAt(new int[]{adGroupIndex, adIndexInAdGroup});
        if (token != null) for (AdPlayerListener l : copy()) l.onAdError(token);
    }

    @Override
    public void release() {
        // Checked by onAdTag and onAdsManager, so a late response builds nothing after this.
        released = true;
        handler.removeCallbacks(timeout);
        handler.removeCallbacks(poll);
        if (manager != null) manager.destroy();
        manager = null;
        if (loader != null) loader.release();
        loader = null;
        config.getPlaybackListener().release();
        listeners.clear();
        positions.clear();
        eventListener = null;
        player = null;
    }
}
