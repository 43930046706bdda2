/*
 * Builds and drives an ExoPlayer instance for one content URI, and can wrap that content in an
 * ad-insertion source. PlaybackCore.startPlayer creates a bandwidth meter, a track selector, a DRM
 * session manager and the player, then builds the content source from the PlayInfo. When the host
 * asks for autoplay, a WebView is available and the ad data has an ad URL, it wraps that source in
 * an AdsMediaSource driven either by AdsPlayer or by an IMA ads loader. Player analytics callbacks
 * go to the registered ControllerPlayer listeners and to the PlayerHost from the constructor or
 * addListener, while ad events come back through weak-reference wrappers. release tears down the
 * ad views, player and DRM manager, and subclasses supply the hook methods the callbacks call
 * into.
 */
package app.player3;

import app.ads.AdData;
import app.ads.AdRequestBundleProvider;
import app.ads.AdUnitRequest;
import app.ads.AdUrlFactory;
import app.ads.ThreadPools;
import app.ads.UserTextListener;
import app.ads5.WebViewChecker;
import app.ads6.AdRequestLoader;
import app.ads6.TrackingEventReporter;
import app.media.info.AppUserManager;
import app.model.BasePlayer;
import app.model.PlaybackRange;
import app.model.PlaybackTimeTracker;
import app.model.PlayerSession;
import app.player.AdConfig;
import app.player.AdsPlayer;
import app.player4.DataSourceFactory;
import app.player4.ExoMediaPlayer;
import app.player4.LoadControlFactory;
import app.util3.AppInfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.util.Util;

import app.ads.AdManager;
import ads.bidding.MediationLoader;

import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.TVApp;
import com.torvonex.videoplayer.tv.home.model.bean.next.PlayInfo;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ExoPlaybackException;

import com.google.android.exoplayer2.offline.FilteringManifestParser;

import com.google.android.exoplayer2.analytics.AnalyticsListener;

import device.DeviceInfoProvider;

import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import ads.playback.AdsBehaviour;
import ads.playback.AdsResponseSource;
import ads.playback.CompositeAdsBehaviour;
import ads.playback.PlaybackListener;
import adplayback.ResponseSource;

import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;

import java.lang.ref.WeakReference;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import com.google.android.exoplayer2.drm.UnsupportedDrmException;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;

import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;

import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;

import org.json.JSONObject;

import ads.core.AdError2;
import ad.tracking.AdEvent2;
import ads.core.AdRequest;

import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import logging.Logger;

/**
 * Holds the process-wide cookie manager and the PlaybackCore implementation; it has no state of
 * its own beyond the static cookie manager.
 */
public class PlayerController implements BasePlayer.PlayerFactory {

    /** Cookie manager installed as the default cookie handler when playback starts. */
    public static final CookieManager cookieManager;

    static {
        cookieManager = new CookieManager();
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the host that sent them,
        // so stream, ad and license hosts cannot set cookies for one another.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * 播放 核心
     */
    public static class PlaybackCore implements BasePlayer.PlayerCore, AnalyticsListener, PlaybackTimeTracker.TimeListener, AdEvent2.AdEventDispatcher, AdsLoader.AdsLoaderListener, AdError2.AdErrorListener {

        /////////////////////////////////////////////////////////////////
        ////:// properties

        private Context context;
        /**
         * Rebuilt by every startPlayer call, which first unregisters and releases the previous
         * instance; null before the first start and after release.
         */
        protected SimpleExoPlayer player;
        /**
         * Built in the constructor with this core as its TimeListener; onPlayerStateChanged feeds
         * it every state change and onPlayerError pauses it.
         */
        private PlaybackTimeTracker playbackMonitor;
        /**
         * Replaced on every startPlayer; its samples reach onBandwidthSample through
         * PositionListener on the main looper.
         */
        private DefaultBandwidthMeter bandwidthMeter;
        protected DefaultTrackSelector trackSelector;
        /**
         * Built once, on the first startPlayer, from stored audio and subtitle preferences, and
         * then reused by every later start of this core.
         */
        private DefaultTrackSelector.Parameters trackSelectorParameters;
        /**
         * The source handed to player.prepare: the plain content source, a
         * ConcatenatingMediaSource when the host is locked, or the AdsMediaSource that wraps
         * either of them.
         */
        private MediaSource mediaSource;
        // 广告播放条件
        private AdData videoConfig;
        /**
         * Ad UI container created anew in createImaPlaybackSource and added to the host's video
         * container; set to null when building the ad source throws.
         */
        private ViewGroup adViewGroup;
        /**
         * Either an AdsPlayer or an ImaAdsLoader, depending on the ad player type; bound to the
         * player near the end of startPlayer and released in releaseAdsViews.
         */
        private AdsLoader adsLoader;
        /**
         * The host's video container; the ad container is added to it and removed from it again in
         * pause and releaseAdsViews.
         */
        private FrameLayout adOverlayLayout;
        /**
         * Released and cleared by releaseDrmManager during release.
         */
        private FrameworkMediaDrm drmSessionManager;
        /**
         * Reads content media; set in startPlayer before any content source is built, because
         * buildMediaSource and progressive ad items depend on it.
         */
        private DataSource.Factory dataSourceFactory;
        /**
         * Reads DASH and HLS ad media in buildMediaSourceItem; assigned only when startPlayer
         * takes the ad path.
         */
        private DataSource.Factory adDataSourceFactory;
        /**
         * The composite ad behaviour; it also acts as the IMA event and error listener, is
         * released before a new one is built, and is released again in release.
         */
        private PlaybackListener imaAdsManager;
        /**
         * The adaptive factory shared by the track selector and createImaPlaybackSource, which may
         * set its limit from the ad data.
         */
        private com.google.android.exoplayer2.trackselection.ExoTrackSelection.Factory trackSelectionFactory;

        /**
         * Listeners that receive the forwarded analytics callbacks in registration order; release
         * calls bindPlayer(this) on each and then clears the list.
         */
        private List<BasePlayer.ControllerPlayer> listeners = new ArrayList<>();

        protected PlayInfo playInfo;

        /**
         * Released and set to null in releaseAdsViews.
         */
        protected VideoAdPlayer exoPlayer;

        /**
         * 消息回调
         */
        protected PlayerSession.PlayerHost adsCallbacks;                // 播放时的回调

        /**
         * Bound to the main looper, so bandwidth samples are delivered on the UI thread.
         */
        private Handler mainHandler;
        /**
         * Static, so it is shared by all cores: the wall-clock time in milliseconds of the most
         * recent startPlayer in the process.
         */
        public static long lastStartTime;
        private int maxRetries = 100;


        /////////////////////////////////////////////////////////////////
        ////:// constructor

        public PlaybackCore(Context context, PlayerSession.PlayerHost adsCallbacks) {
            this.context = context;
            this.adsCallbacks = adsCallbacks;
            this.mainHandler = new Handler(Looper.getMainLooper());
            // The tracker calls back into onTimeChanged on this core.
            playbackMonitor = new PlaybackTimeTracker(this);
            // Ad data is read here and read again whenever addListener swaps the host; startPlayer
            // uses it to decide whether ads are inserted.
            videoConfig = adsCallbacks.getPlaybackMedia();
        }

        /**
         * Supplies the renderers factory for the player builder; startPlayer calls it once for
         * each start.
         */
        private DefaultRenderersFactory createBandwidthMeter(Context context) {

            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
            // 2: prefer extension renderers
            renderersFactory.setExtensionRendererMode(2);
            return renderersFactory;
        }

        /**
         * Builds the source for each ad media item that AdsMediaSource requests through
         * createMediaSourceProvider. The type comes from the item's URI and MIME type. DASH and
         * HLS read through adDataSourceFactory, progressive reads through the content
         * dataSourceFactory, and any other type throws IllegalStateException.
         */
        private MediaSource buildMediaSourceItem(MediaItem mediaItem, DrmSessionManager drmSessionManager) {


            // playbackProperties holds the item's URI and MIME type, which decide the source type
            // below.
            MediaItem.PlaybackProperties localConfiguration = mediaItem.playbackProperties;
            MediaSource source;
            int type = Util.inferContentTypeForMimeType(localConfiguration.uri, localConfiguration.mimeType);
            switch (type) {
                case 0: // DASH
                    source = new DashMediaSource
                            .Factory(adDataSourceFactory)
                            .setManifestParser(new FilteringManifestParser<>(new DashManifestParser(), getStreamKeys(mediaItem.playbackProperties.uri)))
                            .createMediaSource(mediaItem);
                    break;
                case 3: // progressive
                    source = new ProgressiveMediaSource
                            .Factory(dataSourceFactory)
                            .setDrmSessionManager(drmSessionManager)
                            .createMediaSource(mediaItem);
                    break;
                case 2: // HLS
                    // With chunkless preparation, HLS can prepare from the master playlist alone
                    // when the playlist declares enough format information, so no segments are
                    // downloaded first.
                    source = new HlsMediaSource
                            .Factory(adDataSourceFactory)
                            .setAllowChunklessPreparation(true)
                            .setDrmSessionManager(drmSessionManager)
                            .setPlaylistParserFactory(new DefaultHlsPlaylistParserFactory())
                            .createMediaSource(mediaItem);
                    break;
                default:
                    throw new IllegalStateException("Unsupported type: " + type);
            }

            return source;
        }

        private FrameLayout.LayoutParams createAdLayoutParams() {
            int verticalPadding = context.getResources()
                    .getDimensionPixelSize(R.dimen.overscan_padding_vertical);
            int horizontalPadding = context.getResources()
                    .getDimensionPixelSize(R.dimen.overscan_padding_horizontal);

            // The ad container fills its parent in both directions, so ads cover the whole video
            // container.
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            return layoutParams;
        }


        /**
         * Builds a DefaultDrmSessionManager for the given scheme UUID with the framework MediaDrm
         * provider. Licenses are fetched over HTTP from licenseUrl with any extra headers from
         * keyRequestPropertiesArray, and multiSession is passed straight to the builder.
         */
        private DrmSessionManager createDrmManager(UUID drmSchemeUuid,
                                                   String licenseUrl, String[] keyRequestPropertiesArray, boolean multiSession) throws UnsupportedDrmException {
            HttpMediaDrmCallback drmCallback = createHttpDataSource(licenseUrl, keyRequestPropertiesArray);
            return new DefaultDrmSessionManager.Builder()
                    .setUuidAndExoMediaDrmProvider(drmSchemeUuid, FrameworkMediaDrm.DEFAULT_PROVIDER)
                    .setMultiSession(multiSession)
                    .build(drmCallback);

        }


        /**
         * Builds the content source. A non-null createExternalMediaSource result takes priority
         * over everything, including the DRM manager passed in. Otherwise the type is inferred
         * from the URI and extension; for example, a null extension with a URI ending in .m3u8
         * gives HLS. Every type here reads through the content dataSourceFactory, so startPlayer
         * must set that field first.
         */
        private MediaSource buildMediaSource(PlayInfo playInfo,
                                             Uri uri, String extension, DrmSessionManager drmSessionManager) {
            int type;
            MediaSource source;

            source = createExternalMediaSource();
            if (null != source)
                return source;

            type = Util.inferContentType(uri, extension);
            switch (type) {
                case 0: // DASH
                    source = new DashMediaSource.Factory(dataSourceFactory)
                            .setDrmSessionManager(drmSessionManager)
                            .setManifestParser(new FilteringManifestParser<>(new DashManifestParser(), getStreamKeys(uri)))
                            .createMediaSource(uri);
                    break;
                case 2: // HLS
                    source = new HlsMediaSource.Factory(dataSourceFactory)
                            .setDrmSessionManager(drmSessionManager)
                            .setPlaylistParserFactory(new DefaultHlsPlaylistParserFactory())
                            .createMediaSource(uri);
                    break;
                case 3: // progressive
                    // Progressive sources go through createProgressiveFactory, which subclasses
                    // may override.
                    source = createProgressiveFactory(dataSourceFactory)
                            .setDrmSessionManager(drmSessionManager)
                            .createMediaSource(uri);
                    break;
                default:
                    throw new IllegalStateException("Unsupported type: " + type);
            }

            return source;
        }


        /**
         * Always returns a manager. With no scheme, an API level below 18, an unknown scheme UUID
         * or an UnsupportedDrmException, it logs the case and falls back to
         * DrmSessionManager.getInstance(). It reads playInfo, so startPlayer assigns that field
         * before calling it.
         */
        private DrmSessionManager createPlayerDrmManager() {
            DrmSessionManager manager = null;
            if (!TextUtils.isEmpty(playInfo.getDrmScheme())) {
                Logger.info("this video is DRM content.");
                String drmLicenseUrl = playInfo.getDrmLicenseUrl();

                // The framework MediaDrm APIs need API 18, so older devices play without a real
                // DRM manager.
                if (Util.SDK_INT < 18) {
                    Logger.warn("DRM isn't supported below API 18.");
                } else {
                    try {
                        java.util.UUID drmSchemeUuid = Util.getDrmUuid(playInfo.getDrmScheme());
                        if (null == drmSchemeUuid) {
                            Logger.warn("DRM scheme isn't supported on this device. uuid error.");
                        } else {
                            boolean multiSession = false;
                            // No key request headers are passed, so the license request carries
                            // only what the HTTP data source itself adds.
                            manager = createDrmManager(drmSchemeUuid, drmLicenseUrl, null, multiSession);
                        }
                    } catch (UnsupportedDrmException e) {
                        // reason 1: unsupported scheme
                        if (e.reason == 1) {
                            Logger.warn("DRM scheme isn't supported on this device.");
                        } else {
                            Logger.warn("DRM scheme isn't supported on this device. unKnown error.");
                        }
                    }
                }
            }

            return null == manager ? DrmSessionManager.getInstance() : manager;
        }

        /**
         * Factory handed to AdsMediaSource for ad media. Each item goes to buildMediaSourceItem
         * with the fixed manager from DrmSessionManager.getInstance(), so ad media never uses the
         * content's DRM setup.
         */
        private MediaSourceFactory createMediaSourceProvider() {
            return new MediaSourceFactory() {
                private DrmSessionManager drmSessionManager = DrmSessionManager.getInstance();

                @Override
                public int[] getSupportedTypes() {
                    // Declares content types 0 to 3, while buildMediaSourceItem builds 0, 2 and 3
                    // and throws for any other type, including 1.
                    return new int[]{0, 1, 2, 3};
                }

                @Override
                public MediaSource createMediaSource(MediaItem mediaItem) {
                    return buildMediaSourceItem(mediaItem, drmSessionManager);
                }
            };
        }

        /**
         * Returns null unless the ad metadata exists and is enabled. Otherwise it starts a
         * MediationLoader with the ad source parameters and wraps it in an AdRequestLoader for
         * contentURI. Both callers pass the result, null included, straight into
         * CompositeAdsBehaviour.
         */
        private AdRequestLoader createAdsMediaSource(Context context, AdData adData, Uri contentURI) {

            AdRequestLoader adsMediaSource = null;

            // 初始化ad 多平台调度器
            if (null != adData.getAdMetadata() && adData.getAdMetadata().isEnabled()) {
                Map<String, String> adRawData = adData.getAdSource().getParams();
                if (null != adRawData) {
                    // The content URL key is dropped from the parameters before the mediation
                    // loader gets them; a null map skips this step and is passed on as null.
                    adRawData.remove("key_dfp_content_url");
                }
                MediationLoader loader = new MediationLoader(adData.getAdMetadata(), adRawData);
                // Loading starts here, during startPlayer, before the ad source is prepared by the
                // player.
                loader.load(context);

                adsMediaSource = new AdRequestLoader(contentURI);
                adsMediaSource.addLoader(loader);

            }

            return adsMediaSource;
        }



        /**
         * Always empty, so FilteringManifestParser keeps every representation in the DASH
         * manifest.
         */
        private List<StreamKey> getStreamKeys(Uri uri) {
            return Collections.emptyList();
        }

        /**
         * Wraps the content source in an AdsMediaSource and picks the loader by player type:
         * PLAYER_TYPE_TYPED builds an AdsPlayer from an AdConfig, and every other type builds an
         * ImaAdsLoader. Both paths create a new adViewGroup, build a CompositeAdsBehaviour into
         * imaAdsManager, and register weak listeners that point back at this core. This core is
         * also passed as the last AdsMediaSource argument to supply the ad views. Any exception
         * clears adViewGroup and returns null, and startPlayer then keeps the plain source.
         */
        private MediaSource createImaPlaybackSource(Context context, MediaSource contentMediaSource, AdData adData, com.google.android.exoplayer2.trackselection.ExoTrackSelection.Factory trackSelectionFactory) {
            try {
                int vastLoadTimeoutMs = adData.getVastLoadTimeoutMs();
                int mediaLoadTimeoutMs = adData.getMediaLoadTimeoutMs();
                int priority = adData.getPriority();
                int initialBufferSizeMs = adData.getInitialBufferSizeMs();
                int trackSelectionLimit = adData.getTrackSelectionLimit();
                // Only an AdaptiveTrackSelection factory takes the limit from the ad data, through
                // d; startPlayer always passes one.
                if (trackSelectionFactory instanceof com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory) {
                    ((com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory) trackSelectionFactory).d(trackSelectionLimit);
                }

                if (adData.getPlayerType() == AdUrlFactory.PLAYER_TYPE_TYPED) {
                    String userToken = AppUserManager.getToken();
                    JSONObject adConfig = AdManager.getInstance().getConfig();
                    // A missing ad config throws here and lands in the catch below, so the whole
                    // ad path is skipped.
                    Objects.requireNonNull(adConfig);
                    String omSdkUrl = adConfig.optString("OmSdkURL");
                    String omPartnerName = adConfig.optString("OmPartnerName");
                    // User info combines the device id, the user token or the literal "UNKONWN"
                    // when the token is empty, the bundle provider's ready flag, and the
                    // advertising id.
                    AdRequest.UserInfo userInfo = new AdRequest.UserInfo(DeviceInfoProvider.getDeviceId(context),
                            TextUtils.isEmpty(userToken) ? "UNKONWN" : userToken,
                            AdRequestBundleProvider.ready,
                            AdRequestBundleProvider.getAdvertisingId()
                    );

                    AdRequest.TrackersConfig omWrapper = null;
                    // Open-measurement trackers are set only when the SDK URL, partner name and
                    // advertising id are all non-empty; the last two TrackersConfig values stay
                    // empty.
                    if (!TextUtils.isEmpty(omSdkUrl) && !TextUtils.isEmpty(omPartnerName) && !TextUtils.isEmpty(AdRequestBundleProvider.getAdvertisingId())) {
                        omWrapper = new AdRequest.TrackersConfig(omSdkUrl, omPartnerName, "", "");
                    }

                    adViewGroup = new FrameLayout(context);
                    // The typed path uses the empty response source, while the IMA path below
                    // builds an AdsResponseSource from the ad data.
                    ResponseSource adEventListener = ResponseSource.Empty.INSTANCE;

                    AdConfig.Builder builder = new AdConfig.Builder(context, ThreadPools.getNetworkExecutor(), userInfo)
                            .setVerbose(false)
                            .setTrackerSender(new TrackingEventReporter(adData));

                    if (null != omWrapper) {
                        builder.setTrackersConfig(omWrapper);
                    }

                    Uri configUri = Uri.parse(adData.getAdUrl());

                    AdRequestLoader requestLoader = createAdsMediaSource(context, adData, configUri);

                    AdsBehaviour adsBehaviour = new AdsBehaviour(vastLoadTimeoutMs, false);

                    builder.setConfigUri(configUri);

                    imaAdsManager = new CompositeAdsBehaviour(adsBehaviour, adEventListener, requestLoader);

                    // For each tuning value, -1 means unset and the builder keeps its default.
                    // Here priority sets the bitrate, while the IMA path uses it as a preload
                    // timeout in seconds.
                    if (priority != -1) {
                        builder.setBitrateKbps(priority);
                    }

                    if (mediaLoadTimeoutMs != -1) {
                        builder.setMediaLoadTimeoutMs(mediaLoadTimeoutMs);
                    }

                    if (vastLoadTimeoutMs != -1) {
                        builder.setVastLoadTimeoutMs(vastLoadTimeoutMs);
                    }

                    // initialBufferSizeMs is passed as the retry count without a -1 check, so -1
                    // reaches setRetryCount unchanged.
                    builder.setRetryCount(initialBufferSizeMs);

                    // Ad events and errors reach this core through weak references
                    ExoMediaPlayer.WeakEventListener innerAdEventListener = new ExoMediaPlayer.WeakEventListener(this);
                    imaAdsManager.addListener(innerAdEventListener);

                    ExoMediaPlayer.WeakOverlayListener innerAdsOverlayListener = new ExoMediaPlayer.WeakOverlayListener(this);
                    imaAdsManager.addListener(innerAdsOverlayListener);

                    // Preloading follows the custom-tab flag, and imaAdsManager receives the ad
                    // player's playback callbacks.
                    AdConfig config = builder.setPreload(adData.isCustomTabEnabled())
                            .setPlaybackListener(imaAdsManager)
                            .build("YOUR_AD_SDK_KEY");
                    // The bitrate supplier reads the application-wide singleton meter, not the
                    // per-start bandwidthMeter field.
                    adsLoader = new AdsPlayer(context,
                            config, new AdsPlayer.AdsPlayerOptions(() -> getEstimatedBitrate(context)));

                    DataSpec adTagDataSpec = new DataSpec(configUri);
                    MediaSourceFactory mediaSourceFactory = createMediaSourceProvider();
                    AdsMediaSource adsMediaSource = new AdsMediaSource(contentMediaSource,
                            adTagDataSpec,
                            contentMediaSource,
                            mediaSourceFactory,
                            adsLoader,
                            this);
                    return adsMediaSource;
                }

                // IMA path: a fresh ad container, with each timeout applied only when it is not
                // -1.
                adViewGroup = new FrameLayout(context);
                ImaAdsLoader.Builder imaAdsLoaderBuilder = new ImaAdsLoader.Builder(context);
                if (vastLoadTimeoutMs != -1) {
                    imaAdsLoaderBuilder.setVastLoadTimeoutMs(vastLoadTimeoutMs);
                }

                if (mediaLoadTimeoutMs != -1) {
                    imaAdsLoaderBuilder.setMediaLoadTimeoutMs(mediaLoadTimeoutMs);
                }

                if (priority != -1) {
                    // priority is read as seconds here; for example, 5 becomes a 5000 ms preload
                    // timeout.
                    imaAdsLoaderBuilder.setAdPreloadTimeoutMs(priority * 1000);
                }


                Uri adTagUri = Uri.parse(adData.getAdUrl());

                AdRequestLoader requestLoader = createAdsMediaSource(context, adData, adTagUri);

                AdsBehaviour adsBehaviour = new AdsBehaviour(vastLoadTimeoutMs, false);
                AdsResponseSource adResponseSource = new AdsResponseSource(
                        new AdUnitRequest("IMA_DEFAULT_AD_LOADER", adData),
                        AdsResponseSource.createDefault()
                );

                imaAdsManager = new CompositeAdsBehaviour(adsBehaviour, adResponseSource, requestLoader);

                // Ad events and errors reach this core through weak references
                WeakAdEventListener innerAdEventListener = new WeakAdEventListener(this);
                imaAdsManager.addListener(innerAdEventListener);
                // imaAdsManager is registered both as the IMA event listener and, below, as the
                // error listener, so it receives everything the loader reports and passes it on to
                // the weak wrappers added to it.
                imaAdsLoaderBuilder.setAdEventListener(imaAdsManager);

                WeakAdStateListener innerAdsOverlayListener = new WeakAdStateListener(this);
                imaAdsManager.addListener(innerAdsOverlayListener);

                imaAdsLoaderBuilder.setAdErrorListener(imaAdsManager);


                ImaSdkFactory structuredParameters = ImaSdkFactory.getInstance();
                ImaSdkSettings imaSdkSettings = structuredParameters.createImaSdkSettings();

                // The device id is set as the publisher-provided id in the IMA settings.
                String ppid = DeviceInfoProvider.getDeviceId(context);
                imaSdkSettings.setPpid(ppid);

                // Add the PPID in the ImaSdkSettings
                imaAdsLoaderBuilder.setImaSdkSettings(imaSdkSettings);

                adsLoader = imaAdsLoaderBuilder.build();
                DataSpec adTagDataSpec = new DataSpec(adTagUri);
                MediaSourceFactory mediaSourceFactory = createMediaSourceProvider();
                return new AdsMediaSource(contentMediaSource,
                        adTagDataSpec,
                        contentMediaSource,
                        mediaSourceFactory,
                        adsLoader,
                        this);

            } catch (Exception e) {
                // Clearing the container keeps startPlayer and addListener from attaching a view
                // for an ad source that was never built.
                adViewGroup = null;
                return null;
            }
        }

        /**
         * Reads the application-wide singleton meter, which lasts across starts, and returns its
         * current estimate in bits per second.
         */
        private static long getEstimatedBitrate(Context context) {
            return DefaultBandwidthMeter.getSingletonInstance(context.getApplicationContext()).getBitrateEstimate();
        }

        /**
         * Passes the values of ID3 TXXX frames to the host's text listener.
         */
        private void handleId3Metadata(Metadata metadata) {

            // Does nothing without a host, a render config, or metadata entries. Only
            // TextInformationFrame entries whose id is TXXX, ignoring case, are passed on, one
            // call per frame in order. For example, a TIT2 frame followed by two TXXX frames gives
            // two onUserTextReceived calls.
            UserTextListener playerConfig = null != adsCallbacks ? adsCallbacks.getRenderConfig() : null;

            if (null != metadata
                    && metadata.length() > 0
                    && null != playerConfig) {
                for (int i = 0; i < metadata.length(); i++) {
                    final Metadata.Entry entry = metadata.get(i);
                    if (entry instanceof TextInformationFrame) {
                        TextInformationFrame textInformationFrame = (TextInformationFrame) entry;
                        if ("TXXX"
                                .equalsIgnoreCase(textInformationFrame.id)) {

                            String data = textInformationFrame.value;
                            playerConfig.onUserTextReceived(data);
                        }
                    }
                }
            }
        }






        /**
         * Builds the license callback. Key request properties come as flat name/value pairs:
         * {"A","1","B","2"} sets A=1 and B=2. A trailing name with no value is ignored, because
         * the loop stops at length - 1.
         */
        private HttpMediaDrmCallback createHttpDataSource(String licenseUrl, String[] keyRequestPropertiesArray) {
            HttpDataSource.Factory playerDataSourceFactory = DataSourceFactory.createMxPlayerFactory(true);


            HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl, playerDataSourceFactory);
            if (null != keyRequestPropertiesArray) {
                for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                    drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
                }
            }
            return drmCallback;
        }


        ////////////////////////////////////////////////////////////////
        ///:// release

        private void releaseAdsViews() {

            // The ad container is taken out of the host's layout first. Then the ad video player
            // and the ads loader are released; setPlayer(null) unbinds the loader from the player
            // before release, and any exception there is swallowed so teardown goes on.
            if (null != adOverlayLayout && null != adViewGroup) {
                adOverlayLayout.removeView(adViewGroup);
            }

            if (exoPlayer != null) {
                exoPlayer.release();
                exoPlayer = null;
            }

            if (null != adsLoader) {
                try {
                    adsLoader.setPlayer(null);
                    adsLoader.release();
                } catch (Exception ignore) {
                }
                adsLoader = null;
            }

            // adViewGroup is set to null only inside this branch, when the view still has a
            // parent.
            if (null != adViewGroup) {
                ViewGroup vg = (ViewGroup) adViewGroup.getParent();
                if (null != vg) {
                    vg.removeView(adViewGroup);
                    adViewGroup = null;
                }
            }
        }

        private void releaseDrmManager() {
            // The field is set to null after release, so a second call does nothing.
            if (null != drmSessionManager) {
                drmSessionManager.release();
                drmSessionManager = null;
            }
        }






        /////////////////////////////////////////////////////////////////
        ////:// playback controller

        @Override
        public DefaultTrackSelector getTrackSelector() {
            // Null until the first startPlayer.
            return trackSelector;
        }

        @Override
        public void pause() {
            playbackMonitor.resume();
            // Detaching the host means later ad events and errors are dropped until addListener
            // attaches a host again; the ad container also leaves the host's layout.
            adsCallbacks = null;
            if (null != adOverlayLayout && null != adViewGroup) {
                adOverlayLayout.removeView(adViewGroup);
            }
            adOverlayLayout = null;
        }

        @Override
        public void onVideoSizeChanged(AnalyticsListener.EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            // Forwarded to each listener in registration order.
            for (BasePlayer.ControllerPlayer listener : getListeners()) {
                listener.onVideoSizeChanged(eventTime, width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
            }
        }
        @Override
        public void onAdError(AdError2 error) {
            // Arrives through WeakAdStateListener; the error is dropped while no host is attached,
            // for example after pause.
            if (null != adsCallbacks && null != videoConfig) {
                adsCallbacks.onMediaSwitched(error, videoConfig);
            }
        }
        @Override
        public void onAdEvent(AdEvent2 adEvent) {
            if (null != adsCallbacks && null != videoConfig) {
                // Each event is wrapped in a PlaybackRange. For AD_PROGRESS events with a live
                // player, the range gets the player's duration as start and the current position
                // as end before the host sees it.
                PlaybackRange adMetadata = new PlaybackRange(adEvent);
                if (null != player && null != adMetadata.getItem() && adMetadata.getItem().getType() == AdEvent2.AdEventType.AD_PROGRESS) {
                    adMetadata.setStartPosition(player.getDuration());
                    adMetadata.setEndPosition(player.getCurrentPosition());

                }
                adsCallbacks.onMediaPrepared(adMetadata, videoConfig);
            }
        }
        @Override
        public void onPlayerError(AnalyticsListener.EventTime eventTime, ExoPlaybackException error) {
            // The time tracker pauses first, then the subclass hook sees the error, then the
            // listeners are told.
            playbackMonitor.pause();
            onPlaybackInfoUpdated(error);
            for (BasePlayer.ControllerPlayer listener : getListeners()) {
                listener.onPlayerError(eventTime, error);
            }
        }

        @Override
        public void onStateValueChanged(AnalyticsListener.EventTime eventTime, int value) {}

        @Override
        public void start() {
            // Acts only when the current source is a ConcatenatingMediaSource, that is, when the
            // host was locked at startPlayer and no ad source replaced it. The source is then
            // handed to the player again with its position reset.
            final MediaSource source = (MediaSource) this.mediaSource;
            final ConcatenatingMediaSource mediaSource = (source instanceof ConcatenatingMediaSource) ? (ConcatenatingMediaSource) source : null;
            if (null == mediaSource) return;

            player.setMediaSource(mediaSource, true);
        }

        @Override
        public void addListener(PlayerSession.PlayerHost listener) {
            // Replaces the host rather than adding one. Ad data and the video container are read
            // again from the new host, and an existing ad container is added to it. A View can
            // have only one parent, so the container must already be detached, as pause does.
            adsCallbacks = listener;
            videoConfig = listener.getPlaybackMedia();
            adOverlayLayout = adsCallbacks.getVideoContainer();
            if (null != adViewGroup) {
                adOverlayLayout.addView(adViewGroup, createAdLayoutParams());
            }
        }

        @Override
        public void prepare(PlayInfo playInfo, int duration) {
            // Subclass state is reset first; playback then starts at position 0 with playWhenReady
            // true.
            resetPlaybackState();

            boolean playWhenReady = true;
            long startPositionMs = 0;
            startPlayer(playInfo, playWhenReady, startPositionMs, duration);
        }


        /**
         * 播放配置初始化
         */
        public void startPlayer(PlayInfo playInfo,
                                boolean playWhenReady, long startPositionMs, int durationMs) {
            Logger.infoFormat("ExoCore", "initPlayer: %s", playInfo.getUri());
            // Installs the shared cookie manager for the whole process, so HttpURLConnection-based
            // requests share cookies; the identity check avoids setting it again on every start.
            if (CookieHandler.getDefault() != cookieManager) {
                CookieHandler.setDefault(cookieManager);
            }

            bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
            bandwidthMeter.addEventListener(mainHandler, new PositionListener());

            // playInfo must be set before createPlayerDrmManager, which reads the DRM scheme and
            // license URL from it.
            this.playInfo = playInfo;
            this.dataSourceFactory = createDataSourceFactory(bandwidthMeter);

            DrmSessionManager drmManager = createPlayerDrmManager();


            trackSelectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();// 轨道选择器

            this.trackSelector = new DefaultTrackSelector(context, trackSelectionFactory);


            // Saved audio and subtitle languages apply, and AppInfo's subtitle option, when
            // non-null, overrides the saved subtitle language.
            if (null == trackSelectorParameters) {
                SharedPreferences preferences = AppInfo.getPreferences(TVApp.getApp());
                DefaultTrackSelector.ParametersBuilder builder = new DefaultTrackSelector.ParametersBuilder(TVApp.getApp());
                builder.setPreferredAudioLanguage(preferences.getString("video_audio", null));
                builder.setPreferredTextLanguage(preferences.getString("video_subtitle", null));
                if (AppInfo.getSubtitleOption() != null) builder.setPreferredTextLanguage(AppInfo.getSubtitleOption());

                this.trackSelectorParameters = builder.build();
            }
            trackSelector.setParameters(trackSelectorParameters);


            DefaultRenderersFactory renderersFactory = createBandwidthMeter(context);
            // The previous player is unregistered and released before a new one is built, so a
            // repeated start does not leave two players running.
            if (null != player) {
                player.removeAnalyticsListener(this);
                player.release();
            }
            SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(context, renderersFactory);
            builder.setTrackSelector(trackSelector);
            builder.setLoadControl(new LoadControlFactory());
            this.player = builder.build();
            // 添加回调函数
            player.addAnalyticsListener(this);
            player.setPlayWhenReady(playWhenReady);

            // One-element arrays: exactly one content source is built, from the PlayInfo URI and
            // extension.
            Uri[] uris = new Uri[1];
            uris[0] = Uri.parse(playInfo.getUri());
            String[] extensions = new String[1];
            extensions[0] = playInfo.getExtension();
            MediaSource[] mediaSources = new MediaSource[uris.length];
            for (int i = 0; i < mediaSources.length; i++) {
                mediaSources[i] = buildMediaSource(playInfo, uris[i], extensions[i], drmManager);
            }
            // A locked host gets the source inside a ConcatenatingMediaSource, so getFormatSupport
            // and start can work with it later; otherwise the single source is used as is.
            mediaSource = adsCallbacks != null && adsCallbacks.isLocked()
                    ? new ConcatenatingMediaSource(mediaSources)
                    : mediaSources[0];
            boolean autoPlay = adsCallbacks != null && adsCallbacks.isAutoPlay();
            // Ads are added only when the host asks for autoplay, a WebView is available, and the
            // ad data has a non-empty ad URL.
            if (autoPlay && WebViewChecker.isWebViewAvailable(false) && null != videoConfig && !TextUtils.isEmpty(videoConfig.getAdUrl())) {

                adDataSourceFactory = DataSourceFactory.createMxPlayerClient();
                // Drops the previous ad loader, player, view and ad manager before new ones are
                // built for this start.
                releaseAdsViews();
                if (null != imaAdsManager) {
                    imaAdsManager.release();
                    imaAdsManager = null;
                }
                // On success the ad source replaces mediaSource and its container goes into the
                // host's video container; on null the content plays without ads.
                MediaSource imaSource = createImaPlaybackSource(context, mediaSource, videoConfig, trackSelectionFactory);
                if (null != imaSource) {
                    mediaSource = imaSource;

                    if (null != adsCallbacks) {
                        adOverlayLayout = adsCallbacks.getVideoContainer();
                        adOverlayLayout.addView(adViewGroup, createAdLayoutParams());
                    }
                }
            }

            // The loader can only be bound once the new player exists, so this comes after the
            // player and sources are built.
            if (null != adsLoader) {
                adsLoader.setPlayer(player);
            }


            // Subclass hook, called once for each start with the content URI string.
            this.onVideoUriChanged(playInfo.getUri());

            if (playWhenReady) {
                player.setPlayWhenReady(true);
            } else {
                player.setPlayWhenReady(false);
            }

            lastStartTime = System.currentTimeMillis();

            // With a positive start position the player seeks first and prepare keeps that
            // position (resetPosition false); otherwise prepare resets to the default position.
            // For example, prepare passes 0, which gives resetPosition true.
            final boolean hasStartPosition = startPositionMs > 0;
            if (hasStartPosition) {
                player.seekTo(player.getCurrentWindowIndex(), startPositionMs);
            }

            player.prepare(mediaSource, !hasStartPosition, false);
            // 设置metadata监听
            player.addMetadataOutput(this::handleId3Metadata);
        }

        @Override
        public void release() {
            // Teardown order: tracker, subclass hook, ad views and loader, player, DRM manager,
            // listeners, then the ad manager.
            playbackMonitor.release();
            onPlayerReleased();
            releaseAdsViews();


            if (null != player) {
                player.removeAnalyticsListener(this);
                player.release();
                player = null;
            }
            releaseDrmManager();

            // release listener
            for (BasePlayer.ControllerPlayer listener : getListeners()) {
                listener.bindPlayer(this);
            }
            listeners.clear();
            if (null != imaAdsManager) {
                imaAdsManager.release();
            }
        }

        /**
         * Returns the live list, not a copy, so adding to it registers a listener.
         */
        public List<BasePlayer.ControllerPlayer> getListeners() {
            return listeners;
        }


        @Override
        public int getFormatSupport(PlayInfo playInfo, int which) {
            final MediaSource source = (MediaSource) this.mediaSource;
            final ConcatenatingMediaSource mediaSource = (source instanceof ConcatenatingMediaSource) ? (ConcatenatingMediaSource) source : null;

            if (null == mediaSource) return -1;


            // Inserts a new content source for playInfo into the concatenating source and returns
            // its index. A value of which >= 0 inserts at that index; a negative value appends, so
            // with 2 sources and which -1 the result is 2. Returns -1 when the current source is
            // not concatenating. The new source uses no DRM and takes its type from the URI alone.
            final int size = mediaSource.getSize();
            MediaSource newSource = buildMediaSource(playInfo, Uri.parse(playInfo.getUri()), null, DrmSessionManager.getInstance());
            int index = -1;
            if (which >= 0) {
                mediaSource.addMediaSource(which, newSource);
                index = which;
            } else {
                mediaSource.addMediaSource(newSource);
                index = size;
            }


            return index;
        }

        @Override
        public void onTimeChanged(long totalPlayTime) {
        }



        /////////////////////////////////////////////////////////////////
        ////:// playback events


        @Override
        public SimpleExoPlayer getExoPlayer() {
            // Null before the first startPlayer and after release.
            return player;
        }


        @Override
        public void onTracksChanged(AnalyticsListener.EventTime eventTime, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // The subclass hook is the only handler of track changes.
            handleTrackGroups(trackGroups, trackSelections);
        }

        @Override
        public List<com.google.android.exoplayer2.ui.AdOverlayInfo> getAdOverlayInfos() {
            // Returns a new list copied from the host's track list; it is empty when there is no
            // host or the host's list is null.
            List<com.google.android.exoplayer2.ui.AdOverlayInfo> adOverlayInfos = new ArrayList<>();
            if (adsCallbacks == null) {
                return adOverlayInfos;
            }
            List<com.google.android.exoplayer2.ui.AdOverlayInfo> list = adsCallbacks.getTrackList();
            if (list != null) {
                adOverlayInfos.addAll(list);
            }
            return adOverlayInfos;
        }

        @Override
        public ViewGroup getAdViewGroup() {
            return adViewGroup;
        }




        /////////////////////////////////////////////////////////////////
        ////:// playback controller extension

        protected DataSource.Factory createDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
            // The default ignores the meter and returns a client-based factory; subclasses may
            // override it to use the meter.
            return DataSourceFactory.getClient(false);
        }

        protected ProgressiveMediaSource.Factory createProgressiveFactory(DataSource.Factory dataSourceFactory) {
            return new ProgressiveMediaSource.Factory(dataSourceFactory);
        }

        /**
         * Called at the start of prepare, before any player is built.
         */
        protected void resetPlaybackState() {
            // Must be overridden by subclasses.
            throw null;
        }

        /**
         * playInfo is null until the first startPlayer, so this needs a start first.
         */
        public String getPlayInfoUri() {
            return playInfo.getUri();
        }

        /**
         * Receives the samples relayed by PositionListener on the main thread.
         */
        protected void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate) {
            // Must be overridden by subclasses.
            throw null;
        }

        /**
         * Called from onPlayerError after the tracker pauses and before the listeners.
         */
        protected void onPlaybackInfoUpdated(ExoPlaybackException error) {
            // Must be overridden by subclasses.
            throw null;
        }

        /**
         * Called from onRenderedFirstFrame before the listeners.
         */
        protected void onSurfaceRendered() {
            // Must be overridden by subclasses.
            throw null;
        }

        /**
         * The default does nothing; startPlayer calls it after the ad source is set up and before
         * prepare.
         */
        protected void onVideoUriChanged(String uri) {

        }

        protected void handleTrackGroups(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // Must be overridden by subclasses.
            throw null;
        }

        /**
         * Called from release after the tracker is released but before the ads and the player are
         * torn down, so the player still exists.
         */
        protected void onPlayerReleased() {
            // Must be overridden by subclasses.
            throw null;
        }

        /**
         * Receives playWhenReady and the playback state, passed as reason, from
         * onPlayerStateChanged.
         */
        protected void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            // Must be overridden by subclasses.
            throw null;
        }

        /**
         * A non-null result makes buildMediaSource skip type inference and the DRM manager it was
         * given.
         */
        protected MediaSource createExternalMediaSource() {
            return null;
        }

        @Override
        public void onRenderedFirstFrame(AnalyticsListener.EventTime eventTime, Surface surface) {
            // The subclass hook runs before the listeners.
            onSurfaceRendered();

            for (BasePlayer.ControllerPlayer listener : getListeners()) {
                listener.onRenderedFirstFrame(eventTime, surface);
            }
        }

        @Override
        public void onPlayerStateChanged(AnalyticsListener.EventTime eventTime, boolean playWhenReady, int playbackState) {
            // The tracker sees each state change before the subclass hook and the listeners.
            playbackMonitor.onPlayerStateChanged(playWhenReady, playbackState);

            onPlayWhenReadyChanged(playWhenReady, playbackState);
            for (BasePlayer.ControllerPlayer listener : getListeners()) {
                listener.onPlayerStateChanged(eventTime, playWhenReady, playbackState);
            }
        }

        /**
         * Passes BandwidthMeter samples on to the core's overridable onBandwidthSample; the meter
         * calls it through mainHandler.
         */
        private class PositionListener implements BandwidthMeter.EventListener {

            @Override
            public void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate) {
                PlaybackCore.this.onBandwidthSample(elapsedMs, bytes, bitrateEstimate);
            }
        }



        /**
         * Holds the core weakly, so the ad manager's listener list does not keep it reachable;
         * once the core is collected, errors are dropped silently.
         */
        public static class WeakAdStateListener implements AdError2.AdErrorListener {
            private final WeakReference<AdError2.AdErrorListener> listenerRef;

            public WeakAdStateListener(AdError2.AdErrorListener listener) {
                this.listenerRef = new WeakReference<>(listener);
            }

            @Override
            public void onAdError(AdError2 error) {
                AdError2.AdErrorListener listener = listenerRef.get();
                if (null == listener) return;
                listener.onAdError(error);
            }
        }

        /**
         * Same weak forwarding for ad events: once the core is collected, events are dropped
         * without error.
         */
        public static class WeakAdEventListener implements AdEvent2.AdEventDispatcher {
            private final WeakReference<AdEvent2.AdEventDispatcher> listenerRef;

            public WeakAdEventListener(AdEvent2.AdEventDispatcher listener) {
                this.listenerRef = new WeakReference<>(listener);
            }

            @Override
            public void onAdEvent(AdEvent2 event) {
                AdEvent2.AdEventDispatcher listener = listenerRef.get();
                if (null == listener) return;
                listener.onAdEvent(event);
            }
        }
    }
}
