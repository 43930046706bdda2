package app.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

import ad.vast.TrackingEvent;
import ad.vast.TrackingEventType;
import ads.core.TrackerSender;
import ads.playback.AdsResponse;
import ads.playback.PlaybackListener;

/**
 * ExoPlayer ads loader built from an AdConfig. Before any ad is asked for, the config's
 * PlaybackListener resolves the ad tag (a mediation bid may add its targeting to the URL); the
 * resolved tag is then played through the IMA loader, with the PlaybackListener receiving the ad
 * events and errors and the request's TrackerSender the playback events. When no tag arrives
 * within the config's timeout, the original tag is used.
 */
public class AdsPlayer implements AdsLoader {

    /** Options of the ads player: the bandwidth estimate (bits/s) that caps the ads' media bitrate. */
    public static class AdsPlayerOptions {
        public interface BitrateEstimate {
            long get();
        }

        private final BitrateEstimate bitrateEstimate;

        public AdsPlayerOptions(BitrateEstimate bitrateEstimate) {
            this.bitrateEstimate = bitrateEstimate;
        }

        public long getBitrateEstimate() {
            return bitrateEstimate == null ? 0 : bitrateEstimate.get();
        }
    }

    private final Context context;
    private final AdConfig config;
    private final AdsPlayerOptions options;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Player player;
    private int[] contentTypes = new int[0];
    private ImaAdsLoader imaLoader;
    private Uri adTagUri;
    private boolean requested;
    private boolean released;

    // The last start call, replayed once the ad tag is resolved
    private AdsMediaSource adsMediaSource;
    private Object adsId;
    private AdViewProvider adViewProvider;
    private EventListener eventListener;

    private final Runnable timeout = () -> onAdTag(null);

    public AdsPlayer(Context context, AdConfig config, AdsPlayerOptions options) {
        this.context = context;
        this.config = config;
        this.options = options;
    }

    @Override
    public void setPlayer(Player player) {
        this.player = player;
        if (imaLoader != null) imaLoader.setPlayer(player);
        if (player != null) config.getHttpClient().onLoadStarted(player);
    }

    @Override
    public void setSupportedContentTypes(int... contentTypes) {
        this.contentTypes = contentTypes;
        if (imaLoader != null) imaLoader.setSupportedContentTypes(contentTypes);
    }

    @Override
    public void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, Object adsId,
                      AdViewProvider adViewProvider, EventListener eventListener) {
        this.adsMediaSource = adsMediaSource;
        this.adsId = adsId;
        this.adViewProvider = adViewProvider;
        this.eventListener = eventListener;
        if (!config.getEnabled()) {
            // ads switched off: the content plays on its own
            eventListener.onAdPlaybackState(new AdPlaybackState(adsId));
            return;
        }
        if (imaLoader != null) {
            imaLoader.start(adsMediaSource, new DataSpec(adTagUri), adsId, adViewProvider, eventListener);
            return;
        }
        if (requested) return;
        requested = true;
        adTagUri = adTagDataSpec.uri;
        handler.postDelayed(timeout, config.getTimeoutMillis());
        config.getHttpClient().loadSource(adTagUri, response -> handler.post(() -> onAdTag(response)));
    }

    private void onAdTag(AdsResponse response) {
        handler.removeCallbacks(timeout);
        if (released || imaLoader != null) return;
        if (response != null) adTagUri = response.getAdTagUri();
        PlaybackListener listener = config.getHttpClient();
        ImaAdsLoader.Builder builder = new ImaAdsLoader.Builder(context)
                .setAdEventListener(event -> {
                    listener.onAdEvent(event);
                    track(event);
                })
                .setAdErrorListener(listener)
                .setVastLoadTimeoutMs((int) config.getTimeoutMillis())
                // the config's read timeout, which the request carries as its maxBitrate
                .setMediaLoadTimeoutMs(config.getRequestConfig().getMaxBitrate());
        long bitrate = options == null ? 0 : options.getBitrateEstimate();
        if (bitrate > 0 && bitrate < Integer.MAX_VALUE) builder.setMaxMediaBitrate((int) bitrate);
        imaLoader = builder.build();
        imaLoader.setSupportedContentTypes(contentTypes);
        imaLoader.setPlayer(player);
        if (eventListener != null) {
            imaLoader.start(adsMediaSource, new DataSpec(adTagUri), adsId, adViewProvider, eventListener);
        }
    }

    /** Hands the playback events of the ads to the request's tracker sender. */
    private void track(AdEvent event) {
        TrackerSender sender = config.getRequestConfig().getPlayerSettings();
        TrackingEventType type = trackingType(event.getType());
        if (sender != null && type != null) {
            sender.sendEvent(new TrackingEvent(type, adTagUri.toString(), false), url -> url);
        }
    }

    private static TrackingEventType trackingType(AdEvent.AdEventType type) {
        switch (type) {
            case LOADED: return TrackingEventType.LOADED;
            case STARTED: return TrackingEventType.START;
            case FIRST_QUARTILE: return TrackingEventType.FIRST_QUARTILE;
            case MIDPOINT: return TrackingEventType.MIDPOINT;
            case THIRD_QUARTILE: return TrackingEventType.THIRD_QUARTILE;
            case COMPLETED: return TrackingEventType.COMPLETE;
            case PAUSED: return TrackingEventType.PAUSE;
            case RESUMED: return TrackingEventType.RESUME;
            case SKIPPED: return TrackingEventType.SKIP;
            case CLICKED: return TrackingEventType.VIDEO_CLICK;
            case AD_BREAK_STARTED: return TrackingEventType.BREAK_START;
            case AD_BREAK_ENDED: return TrackingEventType.BREAK_END;
            default: return null;
        }
    }

    @Override
    public void stop(AdsMediaSource adsMediaSource, EventListener eventListener) {
        if (imaLoader != null) imaLoader.stop(adsMediaSource, eventListener);
        if (this.eventListener == eventListener) this.eventListener = null;
    }

    @Override
    public void handlePrepareComplete(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup) {
        if (imaLoader != null) imaLoader.handlePrepareComplete(adsMediaSource, adGroupIndex, adIndexInAdGroup);
    }

    @Override
    public void handlePrepareError(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup, IOException exception) {
        if (imaLoader != null) imaLoader.handlePrepareError(adsMediaSource, adGroupIndex, adIndexInAdGroup, exception);
    }

    @Override
    public void release() {
        released = true;
        handler.removeCallbacks(timeout);
        if (imaLoader != null) imaLoader.release();
        imaLoader = null;
        config.getHttpClient().release();
        eventListener = null;
        player = null;
    }
}
