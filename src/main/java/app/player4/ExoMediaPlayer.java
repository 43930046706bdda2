/*
 * Wraps a SimpleExoPlayer for a TV player. It builds DASH, HLS or progressive sources with
 * optional DRM, can wrap them in an AdsMediaSource driven by an ads SDK, lists selectable video,
 * audio and subtitle tracks, and reacts to audio focus changes. Public control calls such as play,
 * pause, seekTo, stop and setDisplay only queue message codes through sendDelayedMessage to a
 * PlayerMessageHandler built on the main looper, while protected methods such as createPlayer,
 * preparePlay, seekPlayerTo and releasePlayer act on the player directly. Playback bookkeeping
 * lives in one shared PlaybackStats object: name holds the URL, dropCount the position in ms,
 * stallCount the duration in ms, and enabled whether playback is wanted. initialize() must run
 * before any command, because messages are dropped while the handler thread is missing or dead,
 * and releasePlayer quits that thread.
 */
package app.player4;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.ads.AdData;
import app.ads.AdRequestBundleProvider;
import app.ads.AdUrlFactory;
import app.ads.ThreadPools;
import ads.core.AdError2;
import ad.tracking.AdEvent2;
import ads.core.AdRequest;
import app.ads6.AdRequestLoader;
import app.ads6.TrackingEventReporter;
import ads.sdk.AdController;
import ads.playback.AdPlaybackListener;
import ads.playback.AdsBehaviour;
import ads.playback.CompositeAdsBehaviour;
import ads.playback.PlaybackListener;
import app.player.AdConfig;
import app.player.AdsPlayer;
import app.media.info.AppContextHolder;
import app.media.info.AppUserManager;
import device.DeviceInfoProvider;
import logging.Logger;
import ads.bidding.MediationLoader;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.torvonex.videoplayer.tv.TVApp;
import com.torvonex.videoplayer.tv.home.model.bean.next.PlayInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONObject;

import player.CueListener;
import player.PlaybackStats;
import player.PlayerEventHandler;
import player.PlayerState;
import player.PlayStatusListener;
import player.TrackInfo;

import app.util3.DeviceUtils;
import app.util3.FormatLabels;
import app.util3.ResourceTypeCodes;

/**
 * The player is an analytics listener through PlayerEventHandler, since createPlayer registers
 * this object with addAnalyticsListener. It also serves as the AdsMediaSource event listener and
 * as its ad view provider, handing over the FrameLayout built in buildAdsMediaSource.
 */
public class ExoMediaPlayer extends PlayerEventHandler
  implements AdsLoader.EventListener,
         AdEvent2.AdEventDispatcher,
         AdError2.AdErrorListener,
         com.google.android.exoplayer2.ui.AdViewProvider
{
  /**
   * Used as the log tag and also as the name of the HandlerThread created in initialize().
   */
  private static String TAG = "MediaPlayer.Exo";

  /**
   * Command codes for the message handler. Each value is distinct, and sendDelayedMessage removes
   * any pending message with the same code before it queues a new one, so at most one message per
   * code is ever waiting.
   */
  private static final int MSG_CODE_INIT = 0;
  private static final int MSG_CODE_PAUSE = 4;
  private static final int MSG_CODE_PREPARE = 2;
  private static final int MSG_CODE_PLAY_WHEN_READY = 3;
  private static final int MSG_CODE_STOP = 5;
  private static final int MSG_CODE_STOP_PLAYER = 1;
  private static final int MSG_CODE_SEEK_TO = 6;
  private static final int MSG_CODE_START = 7;
  private static final int MSG_CODE_SET_DISPLAY = 8;
  private static final int MSG_CODE_SET_VOLUME = 9;
  private static final int MSG_CODE_UPDATE_PROGRESS = 10;
  private static final int MSG_CODE_PLAY = 11;
  private static final int MSG_CODE_ADD_TRACK = 12;

  /**
   * Tap and click callbacks from the ads SDK are only logged; neither of them changes playback
   * state.
   */
  @Override
  public void onAdTapped() {
    Log.e(TAG,"onAdTapped");
  }

  @Override
  public void onAdClicked() {
    Log.e(TAG,"onAdClicked");
  }

  @Override
  public void onAdError(AdError2 adError2) {
  }

  /**
   * Hides the ad layout when one is present, so a failed ad load leaves no empty ad area on
   * screen, and logs the loader's message.
   */
  @Override
  public void onAdLoadError(AdsMediaSource.AdLoadException adLoadException, DataSpec dataSpec) {
    if(adLayout != null){
      adLayout.setVisibility(View.GONE);
    }
    Log.e(TAG,"onAdLoadError:"+adLoadException.getMessage());
  }

  @Override
  public void onAdEvent(AdEvent2 adEvent2) {
  }

  /**
   * Logs only the number of ad groups in the new ad playback state.
   */
  @Override
  public void onAdPlaybackState(AdPlaybackState adPlaybackState) {
    Log.e(TAG,"onAdPlaybackState:"+adPlaybackState.adGroupCount);
  }

  /**
   * Holds the real dispatcher through a WeakReference, so registering this wrapper with the ads
   * controller does not keep the player reachable. Once the player is collected, events are
   * dropped silently. onEvent and onAdEvent take the same path.
   */
  public static class WeakEventListener implements AdEvent2.AdEventDispatcher, AdEvent2.Listener {
    private final WeakReference<AdEvent2.AdEventDispatcher> listenerRef;

    public WeakEventListener(AdEvent2.AdEventDispatcher listener) {
      listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onAdEvent(AdEvent2 adEvent2) {
      AdEvent2.AdEventDispatcher listener = listenerRef.get();
      if (listener == null) {
        return;
      }
      listener.onAdEvent(adEvent2);
    }

    @Override
    public void onEvent(AdEvent2 adEvent2) {
      onAdEvent(adEvent2);
    }
  }
  /**
   * The same weak wrapper for ad errors: errors are forwarded only while the target listener is
   * still reachable.
   */
  public static class WeakOverlayListener implements AdError2.AdErrorListener {
    private final WeakReference<AdError2.AdErrorListener> listenerRef;

    public WeakOverlayListener(AdError2.AdErrorListener listener) {
      listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onAdError(AdError2 adError2) {
      AdError2.AdErrorListener listener = listenerRef.get();
      if (listener == null) {
        return;
      }
      listener.onAdError(adError2);
    }
  }

  /**
   * Read by createMediaSourceForItem for every ad media item. It is assigned only in preparePlay's
   * ads branch, just before the ads source is built, so it is set whenever that factory can run.
   */
  private DataSource.Factory adsDataSourceFactory;

  /**
   * Gates every focus reaction in audioFocusListener: pausing, ducking, stopping, and resuming on
   * focus gain.
   */
  private boolean resumeOnFocusGain = true;
  /**
   * Handler on the main looper. Status, progress, cue and size callbacks are posted through it so
   * listeners run on the UI thread.
   */
  private Handler mainHandler;
  /**
   * Its liveness gates sendDelayedMessage. releasePlayer quits it, after which commands are
   * ignored until initialize() starts a new one.
   */
  private HandlerThread handlerThread;
  private SimpleExoPlayer player;
  private DefaultTrackSelector trackSelector;
  /**
   * rendererIndex and trackGroups remember the target of the last override made by
   * applyTrackSelection, so a later call with a null track can clear that same override.
   */
  private int rendererIndex;
  private TrackGroupArray trackGroups;
  /**
   * Built once in createPlayer and kept across releasePlayer, so a recreated player starts from
   * the same preset and not from overrides applied later.
   */
  private DefaultTrackSelector.Parameters trackSelectorParameters;
  private com.google.android.exoplayer2.trackselection.ExoTrackSelection.Factory trackSelectionFactory;
  /**
   * Framework MediaDrm handle released by releaseDrmManager. It is separate from the
   * drmSessionManager field that the media sources use.
   */
  private FrameworkMediaDrm drmManager;
  /**
   * Receives every command code. initialize() rebuilds it together with mainHandler whenever the
   * handler thread has to be restarted.
   */
  private PlayerMessageHandler eventHandler;
  private AudioManager audioManager;
  /**
   * Ad overlay container, rebuilt on each buildAdsMediaSource call and returned by getAdViewGroup.
   * It is reset to null when building the ads source fails.
   */
  private  FrameLayout adContainer;
  /**
   * EventLogger registered as a second analytics listener so that track selections and player
   * events are logged.
   */
  private EventLogger trackSelectorHelper;
  /**
   * The live flag picks the data source factory for the content: live streams use the
   * createMxPlayerClient factory, on-demand streams use getClient(false). The audio manager comes
   * from the application context so the player keeps no activity alive.
   */
  public ExoMediaPlayer(PlayInfo playInfo, boolean live) {
    this.playInfo = playInfo;
    this.live = live;
    this.audioManager = (AudioManager) AppContextHolder.getAppContext().getSystemService(Context.AUDIO_SERVICE);
    if (!live) {
      dataSourceFactory = DataSourceFactory.getClient(false);
    } else {
      dataSourceFactory = DataSourceFactory.createMxPlayerClient();
    }

  }

  /**
   * Set by seekTo() before the seek message is handled, and cleared by seekPlayerTo. While it is
   * true, updatePlayProgress does not copy the player position, so the reported position stays at
   * the requested target.
   */
  private boolean seeking;
  private boolean sourceLoaded;
  /**
   * Start offset in ms for the next prepare. startPrepare copies it into the stats' dropCount,
   * which is the value the READY handling seeks to.
   */
  private int startPosition;
  /**
   * Last value passed to setPlayerVolume, stored before clamping. For example, a request of 150 is
   * stored as 150 while the player receives 1.0. The focus listener saves it before ducking.
   */
  private int volume = 100;
  private player.Player.VideoEventListener videoEventListener;
  private boolean adsEnabled;
  private AdData playbackConfig;
  private String sourceId = "";
  /**
   * Last output surface set through setDisplaySurface. It is cleared on release and passed back to
   * setDisplaySurface after a new source is prepared.
   */
  private Object display;
  /**
   * The ads player's config for the user, with the ad's error reporter. The Open Measurement
   * trackers (the ad config's OM SDK URL and partner name) are set only when both and the
   * advertising id are non-empty; otherwise no event listener is set on the config.
   */
  public static AdConfig.Builder createAdConfig(Context context, AdData data, JSONObject adConfig) {
    // An empty token is replaced by a fixed placeholder, so UserInfo always gets a non-empty
    // token.
    String token = AppUserManager.getToken();
    // optString returns an empty string for a missing key, so an absent OM setting falls through
    // the isEmpty checks below and no trackers config is set.
    String omSdkUrl = adConfig.optString("OmSdkURL");
    String omPartnerName = adConfig.optString("OmPartnerName");

    AdRequest.UserInfo userInfo = new AdRequest.UserInfo(
        DeviceInfoProvider.getDeviceId(context),
        TextUtils.isEmpty(token) ? "UNKONWN" : token,
        AdRequestBundleProvider.ready,
        AdRequestBundleProvider.getAdvertisingId()
    );
    // Ad network work runs on the shared network executor. The tracker sender reports tracking
    // events for the given AdData.
    AdConfig.Builder config = new AdConfig.Builder(context, ThreadPools.getNetworkExecutor(), userInfo)
        .setVerbose(false)
        .setTrackerSender(new TrackingEventReporter(data));
    if (!TextUtils.isEmpty(omSdkUrl) && !TextUtils.isEmpty(omPartnerName) && !TextUtils.isEmpty(AdRequestBundleProvider.getAdvertisingId())) {
      config.setTrackersConfig(new AdRequest.TrackersConfig(omSdkUrl, omPartnerName, "", ""));
    }
    return config;
  }

  /**
   * Returns null unless the ad metadata exists and is enabled. In that case CompositeAdsBehaviour
   * receives a null loader. Otherwise mediation loading starts right away, before the loader is
   * attached to the returned AdRequestLoader.
   */
  public static AdRequestLoader createAdsMediaConfig(final Context context, AdData data, Uri videoUri) {
    AdRequestLoader configLoader = null;

    if (data.getAdMetadata() != null && data.getAdMetadata().isEnabled()) {
      Map<String, String> sourceExtras = data.getAdSource().getParams();

      // The extras map can be null, so the content-URL entry is removed only when a map exists,
      // before the extras reach the MediationLoader.
      if(sourceExtras != null) {
        sourceExtras.remove("key_dfp_content_url");
      }

      final MediationLoader mediationLoader = new MediationLoader(
          data.getAdMetadata(),
          sourceExtras
      );
      mediationLoader.load(context);
      configLoader = new AdRequestLoader(videoUri);
      configLoader.addLoader(mediationLoader);
    }

    return configLoader;
  }

  /**
   * Always empty. FilteringManifestParser returns the manifest unchanged when it gets no stream
   * keys, so every DASH representation stays available.
   */
  private List<StreamKey> getStreamKeys(Uri uri) {
    return Collections.emptyList();
  }

  private DefaultRenderersFactory createRenderersFactory(Context context) {
    DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
    // With PREFER mode, extension decoders are tried ahead of the platform decoders whenever both
    // can handle a format.
    renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);

    return renderersFactory;
  }

  private DrmSessionManager createDrmManager() {

    DrmSessionManager drmManager = null;
    // A resource without a stream (its screen says "Content not available") has no play info.
    if (playInfo != null && !TextUtils.isEmpty(playInfo.getDrmScheme())) {
      Logger.info("this video is DRM content.");
      String url = playInfo.getDrmLicenseUrl();
      // DRM is skipped below API 18. Util.getDrmUuid returns null for a scheme name it does not
      // recognise, which is handled next.
      if (Util.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
        Logger.warn("DRM isn't supported below API 18.");
      } else {
        try {
          UUID drmSchemeUuid = Util.getDrmUuid(playInfo.getDrmScheme());
          if (drmSchemeUuid == null) {
            Logger.warn("DRM scheme isn't supported on this device. uuid error.");
          } else {
            // The license callback gets no extra key request properties, and the manager is built
            // in single-session mode.
            drmManager = buildDrmSessionManager(drmSchemeUuid, url, null, false);
          }
        } catch (com.google.android.exoplayer2.drm.UnsupportedDrmException e) {
          if (e.reason == com.google.android.exoplayer2.drm.UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME) {
            Logger.warn("DRM scheme isn't supported on this device.");
          } else {
            Logger.warn("DRM scheme isn't supported on this device. unKnown error.");
          }
        }
      }
    }

    // When no session manager was built, the DrmSessionManager.DUMMY fallback is returned instead of the null
    // local. That covers no scheme, API below 18, an unknown UUID and the caught exception.
    return drmManager != null ? drmManager : DrmSessionManager.DUMMY;
  }

  /**
   * Minimal factory handed to AdsMediaSource for building ad media. Only the DRM manager setter is
   * kept, with null mapped to DUMMY. The provider, HTTP factory, user agent and error policy
   * setters are accepted and ignored, and each returns this for chaining.
   */
  private MediaSourceFactory createMediaSourceFactory() {
    return new MediaSourceFactory() {
      private DrmSessionManager drmSessionManager = DrmSessionManager.DUMMY;
      @Override
      public MediaSourceFactory setDrmSessionManagerProvider(com.google.android.exoplayer2.drm.DrmSessionManagerProvider provider) {
        return this;
      }

      @Override
      public MediaSourceFactory setDrmSessionManager(DrmSessionManager manager) {
        drmSessionManager = manager != null ? manager : DrmSessionManager.DUMMY;
        return this;
      }

      @Override
      public MediaSourceFactory setDrmHttpDataSourceFactory(HttpDataSource.Factory factory) {
        return this;
      }

      @Override
      public MediaSourceFactory setDrmUserAgent(String userAgent) {
        return this;
      }

      @Override
      public MediaSourceFactory setLoadErrorHandlingPolicy(com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy policy) {
        return this;
      }

      @Override
      public int[] getSupportedTypes() {
        return new int[]{C.TYPE_DASH, C.TYPE_SS, C.TYPE_HLS, C.TYPE_OTHER};
      }

      @Override
      public MediaSource createMediaSource(MediaItem mediaItem) {
        // Each ad item is built with whichever DRM manager was last set on this factory, DUMMY by
        // default.
        return createMediaSourceForItem(mediaItem, drmSessionManager);
      }
    };
  }

  /**
   * Ad items are built with adsDataSourceFactory. The DRM manager is applied to the HLS and
   * progressive factories; the DASH branch sets only the filtering manifest parser.
   */
  private MediaSource createMediaSourceForItem(MediaItem mediaItem,
                                               DrmSessionManager drmSessionManager) {
    MediaItem.PlaybackProperties localConfiguration = mediaItem.playbackProperties;
    // The type comes from the item's URI and MIME type. Anything outside DASH, HLS and OTHER
    // throws, including the SS type that getSupportedTypes() advertises.
    int type = Util.inferContentTypeForUriAndMimeType(localConfiguration.uri, localConfiguration.mimeType);
    switch (type) {
      case C.TYPE_DASH:
        return new DashMediaSource.Factory(adsDataSourceFactory)
            .setManifestParser(new com.google.android.exoplayer2.offline.FilteringManifestParser<>(
                new com.google.android.exoplayer2.source.dash.manifest.DashManifestParser(), getStreamKeys(mediaItem.playbackProperties.uri)))
            .createMediaSource(mediaItem);
      case C.TYPE_HLS:
        return new HlsMediaSource.Factory(adsDataSourceFactory)
            .setAllowChunklessPreparation(true)
            .setDrmSessionManager(drmSessionManager)
            .setPlaylistParserFactory(new com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory())
            .createMediaSource(mediaItem);
      case C.TYPE_OTHER:
        return new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(adsDataSourceFactory)
            .setDrmSessionManager(drmSessionManager)
            .createMediaSource(mediaItem);
      default:
        throw new IllegalStateException("Unsupported type: " + type);
    }
  }

  /**
   * Builds a DefaultDrmSessionManager on the framework MediaDrm provider. License requests go
   * through the HTTP callback to the given URL. Only a null URL from PlayInfo would reach the
   * callback unchanged.
   */
  private DrmSessionManager buildDrmSessionManager(UUID uuid, String url, String[] keyRequestPropertiesArray, boolean multiSession) throws com.google.android.exoplayer2.drm.UnsupportedDrmException {
    HttpMediaDrmCallback drmCallback = createHttpDrmCallback(url, keyRequestPropertiesArray);
    return new DefaultDrmSessionManager.Builder()
        .setUuidAndExoMediaDrmProvider(uuid, FrameworkMediaDrm.DEFAULT_PROVIDER)
        .setMultiSession(multiSession)
        .build(drmCallback);
  }
  private HttpMediaDrmCallback createHttpDrmCallback(String licenseUrl, String[] keyRequestPropertiesArray) {
    HttpDataSource.Factory httpDataSourceFactory = DataSourceFactory.createMxPlayerFactory(true);
    HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl, httpDataSourceFactory);

    if (keyRequestPropertiesArray != null) {
      // The array is read as key/value pairs, and the bound length - 1 skips a trailing key
      // without a value. For example, {"A","1","B"} sets only A=1.
      for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
        drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
      }
    }
    return drmCallback;
  }


  /**
   * Content type is inferred from the URI alone, with no MIME override, and all three factories
   * use the drmSessionManager built in createPlayer. SS or unknown types throw, and preparePlay's
   * catch turns that into a prepare_failed error.
   */
  private MediaSource buildMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
    int type = Util.inferContentType(uri, null);
    switch (type) {
      case C.TYPE_DASH:
        Log.d(TAG, "buildMediaSource TYPE_DASH");
        return new DashMediaSource.Factory(dataSourceFactory)
            .setDrmSessionManager(drmSessionManager)
            .setManifestParser(new com.google.android.exoplayer2.offline.FilteringManifestParser<>(
                new com.google.android.exoplayer2.source.dash.manifest.DashManifestParser(), getStreamKeys(uri)))
            .createMediaSource(MediaItem.fromUri(uri));
      case C.TYPE_HLS:
        Log.d(TAG, "buildMediaSource TYPE_HLS");
        return new HlsMediaSource.Factory(dataSourceFactory)
            .setDrmSessionManager(drmSessionManager)
            .setPlaylistParserFactory(new com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory())
            .createMediaSource(MediaItem.fromUri(uri));
      case C.TYPE_OTHER:
        Log.d(TAG, "buildMediaSource TYPE_OTHER");
        return new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(dataSourceFactory)
            .setDrmSessionManager(drmSessionManager)
            .createMediaSource(MediaItem.fromUri(uri));
      default:
        throw new IllegalStateException("Unsupported type: " + type);
    }
  }

  /**
   * Returns null on any exception, and preparePlay then falls back to the plain content source.
   * The ad timeouts, the retry count and the maximum video height all come from the AdData. On
   * success it also replaces adContainer, adsController and adsLoader.
   */
  private MediaSource buildAdsMediaSource(final Context context, MediaSource source, final AdData data, com.google.android.exoplayer2.trackselection.ExoTrackSelection.Factory trackSelectionFactory) {

    try {
      int adsTimeout = data.getVastTimeoutMs();
      int mediaLoadTimeOut = data.getMediaLoadTimeoutMs();
      int initialRetryCount = data.getInitialBufferSizeMs();

      int initialMaxResolution = data.getInitialMaxResolution();
      // Only the adaptive factory caps the video height at the AdData's initial maximum. The width
      // stays unlimited, and the cap is written onto the live track selector's parameters.
      if (trackSelectionFactory instanceof com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory) {
        com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory bandwidthTrackSelectionFactory = (com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory) trackSelectionFactory;
        trackSelector.setParameters(trackSelector.buildUponParameters().setMaxVideoSize(Integer.MAX_VALUE, initialMaxResolution));
      }
      JSONObject jsonObject = AdController.getInstance().getConfig();
      // A missing SDK config throws here. The catch below then clears adContainer and returns
      // null.
      Objects.requireNonNull(jsonObject);

      adContainer = new FrameLayout(context);

      AdPlaybackListener.NoOpListener listener = AdPlaybackListener.NoOpListener.INSTANCE;
      AdConfig.Builder config = createAdConfig(context, data, jsonObject);

      // The same parsed ad URL serves as the config URI, as the uri given to the AdRequestLoader,
      // and as the ad tag DataSpec of the AdsMediaSource.
      Uri configUri = Uri.parse(data.getAdUrl());


      AdRequestLoader configLoader = createAdsMediaConfig(context, data, configUri);
      AdsBehaviour adsBehaviour = new AdsBehaviour(adsTimeout, false);

      config.setConfigUri(configUri);
      adsController = new CompositeAdsBehaviour(adsBehaviour, listener, configLoader);
      config.setVastLoadTimeoutMs(adsTimeout)
          .setMediaLoadTimeoutMs(mediaLoadTimeOut)
          .setRetryCount(initialRetryCount);
      // The controller gets a weak wrapper, so it never keeps the player itself reachable.
      WeakEventListener weakEventListener = new WeakEventListener(this);
      adsController.addListener(weakEventListener);

      WeakOverlayListener overlayListener = new WeakOverlayListener(this);
      adsController.removeListener(overlayListener);

      AdConfig adConfig = config
          .setPreload(data.isCustomTabEnabled())
          .setPlaybackListener(adsController)
          .build("YOUR_AD_APP_KEY");

      // The supplier is called by the ads player whenever it needs a value, and each call reads
      // the shared bandwidth meter's current bitrate estimate.
      adsLoader = new AdsPlayer(context, adConfig,
          new AdsPlayer.AdsPlayerOptions(() -> getCacheSize(context))
      );

      // The content source is also passed as the ads id. This player serves as the AdViewProvider,
      // so getAdViewGroup's container hosts the ad UI.
      return new AdsMediaSource(source, new DataSpec(configUri), source, createMediaSourceFactory(), adsLoader, this);
    } catch (Exception e) {
      adContainer = null;
      return null;
    }
  }

  /**
   * Returns the singleton DefaultBandwidthMeter's current estimate in bits per second, taken from
   * the application context.
   */
  private static long getCacheSize(Context context) {
    return com.google.android.exoplayer2.upstream.DefaultBandwidthMeter.getSingletonInstance(context.getApplicationContext())
        .getBitrateEstimate();
  }



  /**
   * Chooses the data source factory in the constructor and the start seek: live streams go to the
   * default position, on-demand streams to startPosition, or to 0 on a restart.
   */
  private boolean live;
  private PlayInfo playInfo;
  private final DataSource.Factory dataSourceFactory;
  /**
   * Current stats object. preparePlay replaces it for a new source. onVideoSizeChanged stores the
   * video width in bufferCount and the height in seekCount.
   */
  private PlaybackStats mediaData;
  /**
   * Posts the status listener's onStopped and video event 8 to the main thread.
   */
  private void notifyBuffering() {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (playStatusListener != null) {
          playStatusListener.onStopped();
        }
        if(videoEventListener != null){
          videoEventListener.onEvent(8);
        }
      }
    });
  }

  private void notifyCompleted() {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        // Focus is abandoned through reset() only when a status listener is set, and that happens
        // before the listener's onStarted runs.
        if (playStatusListener != null) {
          reset();
          playStatusListener.onStarted();
        }
        if(videoEventListener != null){
          videoEventListener.onEvent(4);
        }
      }
    });
  }
  /**
   * Volatile because getters such as getState, isBuffering and isPaused read it from callers'
   * threads while commands and player callbacks write it.
   */
  private volatile PlayerState state = PlayerState.IDLE;
  /**
   * Forwards an event code unchanged to the video event listener on the main thread.
   */
  private void notifyVideoEventChanged(int event){
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (videoEventListener != null) {
          videoEventListener.onEvent(event);
        }
      }
    });
  }

  /**
   * Posts the status listener's onPrepared and video event 8.
   */
  private void notifyPrepared() {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (playStatusListener != null) {
          playStatusListener.onPrepared();
        }
        if(videoEventListener != null){
          videoEventListener.onEvent(8);
        }
      }
    });
  }

  /**
   * Runs right after player.prepare, before the player reaches READY, and posts the status
   * listener's onResumed and video event 8.
   */
  private void notifyReady() {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (playStatusListener != null) {
          playStatusListener.onResumed();
        }
        if(videoEventListener != null){
          videoEventListener.onEvent(8);
        }
      }
    });
  }

  /**
   * Reports the current position, dropCount, through onBufferProgress. It reads mediaData when it
   * runs, and it is posted only from paths that have already checked that mediaData is non-null.
   */
  private final Runnable progressRunnable = new Runnable() {
    @Override
    public void run() {
      if (progressListener != null) {
        progressListener.onBufferProgress(mediaData.dropCount);
      }
    }
  };

  private void postProgressUpdate() {
    mainHandler.post(progressRunnable);
  }

  /**
   * reset() only abandons audio focus. Any exception from the audio manager is logged and
   * swallowed.
   */
  @Override
  public void reset() {
    try {
      audioManager.abandonAudioFocus(audioFocusListener);
    } catch (Exception e) {
      Log.d(TAG,"abandonAudioFocus error: "+e.toString());
    }
  }

  private void notifySeekCompleted() {
    // Cleared on the calling thread before posting, so the next progress tick already copies live
    // positions again.
    seeking = false;
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (playStatusListener != null) {
          playStatusListener.onBuffering();
        }
      }
    });
  }

  /**
   * Posts the status listener's onPaused and video event 1 whenever the state moves to STARTED.
   */
  private void notifyStarted() {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (playStatusListener != null) {
          playStatusListener.onPaused();
        }
        if(videoEventListener != null){
          videoEventListener.onEvent(1);
        }
      }
    });
  }

  /**
   * Posts the status listener's onCompleted once the track list has been rebuilt.
   */
  private void notifyTracksUpdated() {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (playStatusListener != null) {
          playStatusListener.onCompleted();
        }
      }
    });
  }

  /**
   * Returned directly by getTrackInfos. updateTrackInfos clears and refills it, and releasePlayer
   * clears it.
   */
  private List<TrackInfo> trackInfos = new ArrayList<>();

  /**
   * Puts the auto-quality entry at index 0 and, when any subtitle was listed, appends a
   * subtitle-off entry at the end. Both entries start selected and carry no track dimensions.
   */
  private void addDefaultTrackInfos(boolean hasText) {
    TrackInfo autoTrackInfo = new TrackInfo();
    autoTrackInfo.setLabel(AppContextHolder.getAppContext().getResources().getString(com.torvonex.videoplayer.television.R.string.play_quality_auto));
    autoTrackInfo.setSelected(true);
    autoTrackInfo.setGroupIndex(10000);
    autoTrackInfo.setMimeType("video");

    trackInfos.add(0, autoTrackInfo);

    if (hasText) {
      TrackInfo offSubTrackInfo = new TrackInfo();
      offSubTrackInfo.setLabel(AppContextHolder.getAppContext().getResources().getString(com.torvonex.videoplayer.television.R.string.play_subtitle_turnoff));
      offSubTrackInfo.setMimeType("text");
      offSubTrackInfo.setSelected(true);

      trackInfos.add(offSubTrackInfo);
    }
  }

  private FrameLayout adLayout;
  private CueListener componentListener;


  private void releaseAdsLoader() {
    if (adsLoader != null) {
      try {
        // Release failures are ignored so that the loader reference and the AdUrlFactory flag are
        // always reset. isPlaying() reports that flag.
        adsLoader.release();
      } catch (Exception e) {
      }

      adsLoader = null;
      AdUrlFactory.initialized = false;
    }
  }
  /**
   * Releases the framework MediaDrm when present and nulls it, so repeated calls do nothing.
   */
  private void releaseDrmManager() {
    if (drmManager != null) {
      drmManager.release();
      drmManager = null;
    }
  }
  private void sendCommand(int message) {
    sendDelayedMessage(message, null, 0, 0, 0);
  }
  private void sendCommandWithObject(int message, Object obj) {
    sendDelayedMessage(message, obj, 0, 0, 0);
  }

  /**
   * Silently drops the command when initialize() has not run or the handler thread has been quit.
   * Because a pending message with the same code is removed first, two quick seekTo calls to 10000
   * and then 20000 deliver only 20000.
   */
  private void sendDelayedMessage(int message, Object obj, int arg1, int arg2, long delay) {
    if (eventHandler == null || handlerThread == null || !handlerThread.isAlive()) {
      return;
    }
    eventHandler.removeMessages(message);
    Message currentMessage = eventHandler.obtainMessage();
    currentMessage.what = message;
    currentMessage.obj = obj;
    currentMessage.arg1 = arg1;
    currentMessage.arg2 = arg2;
    eventHandler.sendMessageDelayed(currentMessage, delay);
  }
  /**
   * The boolean is boxed into the message object for the PLAY_WHEN_READY code.
   */
  private void sendPlayWhenReady(boolean ready) {
    sendCommandWithObject(MSG_CODE_PLAY_WHEN_READY, ready);
  }
  private void startPrepare(PlaybackStats prepareStats) {
    Log.d(TAG, "startPrepare(): Current state = " + state.toString());

    // Reuse drop count value to mark the position to continue playing
    prepareStats.dropCount = startPosition;
    // The stats object itself becomes the message payload, so preparePlay receives the same
    // instance.
    sendCommandWithObject(MSG_CODE_PREPARE, prepareStats);
  }
  /**
   * Posts the buffered percentage to the progress listener's onProgress on the main thread.
   */
  private void notifyBufferProgress(int percent) {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (progressListener != null) {
          progressListener.onProgress(percent);
        }
      }
    });
  }

  private Player.EventListener playerListener = new Player.EventListener() {
    @Override
    public void onPlayerError(ExoPlaybackException error) {
      // A null error is ignored. Any other error sets state to ERROR and reports it once, through
      // notifyError.
      if(error != null){
        notifyError(error.getMessage(), error);
      }

    }
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
      Log.d(TAG, "onPlayerStateChanged Current state = " + stateName(playbackState) + " " + "playWhenReady = " + playWhenReady+ " currentState = "+ state);
      switch (playbackState) {
        case Player.STATE_BUFFERING:
          // Buffering is reported only on entry from a state other than paused, preparing or
          // already buffering, so repeated BUFFERING callbacks notify once.
          if (state != PlayerState.PAUSED && state != PlayerState.PREPARING && state != PlayerState.BUFFERING_START) {
            state = PlayerState.BUFFERING_START;
            notifyBuffering();
          }
          break;
        case Player.STATE_READY:
          // Each READY callback queues a progress update. Since the queue keeps only one pending
          // update message, this does not start a second loop.
          sendCommand(MSG_CODE_UPDATE_PROGRESS);
          // Returning from pause or buffering just reports STARTED. Coming from PREPARED also
          // seeks to the saved dropCount. Coming from PREPARING reports PREPARED first and then
          // handles playWhenReady.
          if (playWhenReady && (state == PlayerState.PAUSED || state == PlayerState.BUFFERING_START)) {
            state = PlayerState.STARTED;
            notifyStarted();
          } else if (playWhenReady && state == PlayerState.PREPARED) {
            state = PlayerState.STARTED;
            notifyStarted();
            if (mediaData.dropCount > 0) {
              player.seekTo(mediaData.dropCount);
            }
          } else if (state == PlayerState.PREPARING) {
            state = PlayerState.PREPARED;
            notifyPrepared();

            if (playWhenReady) {
              play();
              state = PlayerState.STARTED;
              notifyStarted();

              if (mediaData.dropCount > 0) {
                player.seekTo(mediaData.dropCount);
              }
            } else {
              // When the player reports READY without playWhenReady but the stats ask for
              // playback, the flag is turned on here, and a later READY callback then moves the
              // state on.
              if (mediaData != null && mediaData.enabled) {
                player.setPlayWhenReady(true);
              }
            }
          }
          break;
        case Player.STATE_ENDED:
          // Any ENDED callback sets COMPLETED. updatePlayProgress then pins the position to the
          // duration.
          state = PlayerState.COMPLETED;
          notifyCompleted();
          break;
        default:
          break;
      }
    }

    // Used only to make the state log readable.
    private String stateName(int state) {
      final String stateString;
      switch (state) {
        case Player.STATE_READY:
          stateString = "ready";
          break;
        case Player.STATE_BUFFERING:
          stateString = "buffering";
          break;
        case Player.STATE_IDLE:
          stateString = "idle";
          break;
        case Player.STATE_ENDED:
          stateString = "complete";
          break;
        default:
          stateString = "unknown";
          break;
      }
      return stateString;
    }

    @Override
    public void onPositionDiscontinuity( int reason) {
      // After an automatic transition between windows, for example when an ad finishes, a play
      // command is queued unless an ad is still playing.
      if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION && player != null && !player.isPlayingAd()) {
        play();
      }
    }

    @Override
    public void onSeekProcessed() {
      notifySeekProcessed();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
      if (timeline == null || player == null) {
        return;
      }

      Timeline.Window window = new Timeline.Window();
      int windowCount = timeline.getWindowCount();
      int primaryIndex = player.getCurrentWindowIndex();

      // Guards against a current window index beyond the timeline, for example an empty timeline
      // with zero windows.
      if (windowCount > primaryIndex) {
        timeline.getWindow(primaryIndex, window);

        // Keep the longest known duration
        if (window.getDurationMs() > 0 && mediaData != null) {
          // The int cast holds durations up to Integer.MAX_VALUE ms, about 24.8 days.
          mediaData.stallCount = Math.max(mediaData.stallCount, (int) window.getDurationMs());
        }
      }
    }
  };

  /**
   * Subtitle cues are posted to the main thread, and componentListener is read at that moment, so
   * a listener swapped out meanwhile no longer gets the cues.
   */
  private TextOutput cueOutputListener = new TextOutput() {
    private void dispatchCues(List<Cue> cues) {
      if (componentListener != null) {
        componentListener.onCues(cues);
      }
    }
    @Override
    public void onCues(List<Cue> cues) {
      mainHandler.post(() -> dispatchCues(cues));
    }
  };

  private player.Player.SeekListener seekListener;
  private PlayStatusListener playStatusListener;
  private AdsLoader adsLoader;

  /**
   * Uses the STOP_PLAYER code, which is separate from the STOP code sent by stop().
   */
  public void sendStopMessage() {
    sendCommand(MSG_CODE_STOP_PLAYER);
  }

  @Override
  public void destroy() {
    // destroy() only queues the STOP_PLAYER command, so it has no effect once the handler thread
    // has been quit.
    sendStopMessage();
  }

  @Override
  public boolean isBuffering() {
    return state == PlayerState.BUFFERING_START;
  }

  @Override
  public void selectTrack(TrackInfo trackInfo) {
    // Track selection goes through the ADD_TRACK message rather than touching the selector
    // directly.
    addTrack(trackInfo);
  }

  @Override
  public void removeDrmListener() {
    // Releases the framework MediaDrm handle; drmSessionManager is left unchanged.
    releaseDrmManager();
  }



  /**
   * Combined ads playback listener created by buildAdsMediaSource. It is handed to the ad config
   * and receives the weak event listener.
   */
  private PlaybackListener adsController;
  /**
   * Built by createDrmManager in createPlayer and never null: DUMMY when no DRM applies.
   * buildMediaSource reads it for every content source.
   */
  private DrmSessionManager drmSessionManager;
  /**
   * Creates the player once. Later calls return early until releasePlayer nulls the player. The
   * DRM manager, the track selector and the renderers factory are all built before the player,
   * because the builder and the sources take them.
   */
  protected void createPlayer() {

    if (player != null) {
      // no need to re-initialize player
      return;
    }

    TVApp tvApp = TVApp.instance;
    drmSessionManager = createDrmManager();

    Log.d(TAG, "doCreatePlayer(): Current state = " + state.toString());

    // Kept in a field because buildAdsMediaSource checks whether it is the adaptive factory before
    // capping resolution.
    trackSelectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
    trackSelector = new DefaultTrackSelector(tvApp, trackSelectionFactory);

    // First-time preset: no preferred audio language and a maximum height of 480, with no width
    // limit. The built parameters are reused when the player is recreated.
    if (trackSelectorParameters == null) {
      // preset values
      DefaultTrackSelector.ParametersBuilder builder = new DefaultTrackSelector.ParametersBuilder(tvApp);
      builder.setPreferredAudioLanguage(null);
      builder.setMaxVideoSize(Integer.MAX_VALUE, 480);
      trackSelectorParameters = builder.build();
    }

    trackSelector.setParameters(trackSelectorParameters);

    DefaultRenderersFactory rendererFactory = createRenderersFactory(tvApp);
    trackSelectorHelper = new EventLogger(trackSelector);
    // The custom LoadControlFactory decides buffering thresholds, and the track selector carries
    // the preset limits.
    player = new SimpleExoPlayer.Builder(tvApp, rendererFactory)
        .setTrackSelector(trackSelector)
        .setLoadControl(new LoadControlFactory())
        .build();
    player.addListener(playerListener);

    // getTextComponent can return null, and then no subtitle cues reach cueOutputListener.
    com.google.android.exoplayer2.ExoPlayer.TextComponent textComponent = player.getTextComponent();
    if (textComponent != null) {
      // subtitle
      textComponent.addTextOutput(cueOutputListener);
    }

    player.addAnalyticsListener(this);
    player.addAnalyticsListener(trackSelectorHelper);
    // The player is created paused. preparePlay or a later READY callback turns playback on when
    // the stats ask for it.
    player.setPlayWhenReady(false);
  }

  /**
   * Does nothing when already PAUSED. Clearing enabled stops a later READY or prepare from turning
   * playback back on. Exceptions are logged and swallowed.
   */
  protected void pausePlay() {
    if (mediaData == null || player == null) {
      Log.d(TAG, "doPausePlay(): No media data or no media player.");
    } else if (state != PlayerState.PAUSED) {

        try {
          state = PlayerState.PAUSED;
          mediaData.enabled = false;

          // Set false to turn off play WhenReady flag
          player.setPlayWhenReady(false);
          notifyVideoEventChanged(2);
        } catch (Exception e) {
          Log.d(TAG, "doPausePlay(): Occure exception " + e.toString());
        }

    }
  }
  /**
   * Reports true only while state is PAUSED.
   */
  @Override
  public boolean isPrepared(){
    return state == PlayerState.PAUSED;
  }
  /**
   * Prepares a new source, or updates the one already preparing or prepared. For a new source it
   * sets PREPARING, builds an ads or plain source, prepares the player, requests focus and starts
   * playback when enabled is set. Any exception is reported as prepare_failed.
   */
  protected void preparePlay(PlaybackStats prepareStats) {
    if (player == null) {
      Log.d(TAG, "doPreparePlay(): No player.");
    } else {
      // Only logs when called off the main looper; the work continues either way.
      if(Looper.myLooper() != Looper.getMainLooper()){
        Log.d(TAG,"当前线程为子线程");
      }
      // For the same URL, as compared by ResourceTypeCodes.areEqual, only the play intent and
      // position are taken over. Example: PREPARED with a new dropCount of 45000 seeks there at
      // once, while PREPARING leaves the seek to the READY callback.
      if ((state == PlayerState.PREPARING || state == PlayerState.PREPARED) && mediaData != null && ResourceTypeCodes.areEqual(mediaData.name, prepareStats.name)) {
        // Preparing /prepared same source
        mediaData.enabled = prepareStats.enabled;
        mediaData.dropCount = prepareStats.dropCount;
        if (state == PlayerState.PREPARED && mediaData.dropCount > 0) {
          player.seekTo(mediaData.dropCount);
        }
        if (mediaData.enabled) {
          player.setPlayWhenReady(true);
        }
        return;
      }

      // Live streams take player.seekToDefaultPosition(). On-demand streams are positioned at startPosition before
      // the new source is prepared.
      if (live) {
        player.seekToDefaultPosition();
      } else {
        player.seekTo(startPosition);
      }

      try {
        // The stats object becomes current before the source is built, so an exception below still
        // leaves it as mediaData in state PREPARING until notifyError sets ERROR.
        mediaData = prepareStats;
        state = PlayerState.PREPARING;

        // Preparing a new source.
        Uri videoUri = Uri.parse(mediaData.name);


        MediaSource source = null;
        boolean dfpEnabled = DeviceUtils.isDfpEnabled(TVApp.instance);
        // Ads are used only when ads are enabled, the device has DFP enabled and an ad config
        // exists. The content still goes through dataSourceFactory, and ad items go through a
        // fresh createMxPlayerClient factory.
        if (adsEnabled && dfpEnabled && playbackConfig != null) {
          adsDataSourceFactory = DataSourceFactory.createMxPlayerClient();
          MediaSource src = buildMediaSource(videoUri, dataSourceFactory);
          source = buildAdsMediaSource(TVApp.getApp(), src, playbackConfig, trackSelectionFactory);
        }

        // Reached when ads are off or buildAdsMediaSource returned null, so the content always
        // gets a source.
        if (source == null) {
          source = buildMediaSource(videoUri, dataSourceFactory);
        }


        // The ads loader must know its player before the AdsMediaSource is prepared.
        if(adsLoader != null){
          adsLoader.setPlayer(player);
        }
        // Both flags are false, so the position set by the seek above is kept and not reset.
        player.prepare(source, false, false);
        notifyReady();
        requestAudioFocus();

        if (display != null) {
          setDisplaySurface(display);
        }

        // Playback starts only when the stats ask for it, for example a PlaybackStats passed in
        // from setDataSource.
        if (mediaData.enabled) {
          // Set true to turn on play WhenReady flag
          player.setPlayWhenReady(true);
        }

        sourceLoaded = true;

      } catch (Exception e) {
        notifyError("prepare_failed", e);
        Log.d(TAG, "doPreparePlay(): Occure exception " + e.toString());
      }
    }
  }
  /**
   * Sets RELEASED first, then releases the player and drops its listeners, surface and selector.
   * It clears the track list, quits the handler thread, releases DRM and, when ads are enabled,
   * the ads loader. Any exception is only logged.
   */
  protected void releasePlayer() {
    try {
      Log.d(TAG, "doReleasePlayer(): Current state = " + state.toString());

      state = PlayerState.RELEASED;

      if (player != null) {
        player.removeListener(playerListener);
        player.removeTextOutput(cueOutputListener);
        player.release();
        player = null;
        // Focus is abandoned while audioFocusListener is still set, because the next lines null
        // it.
        reset();
        componentListener = null;
        audioFocusListener = null;
        display = null;
        trackSelectorHelper = null;
        trackSelector = null;
        trackGroups = null;
        sourceLoaded = false;
      }

      trackInfos.clear();

      if (handlerThread != null) {
        // After this, sendDelayedMessage ignores every command until initialize() starts a new
        // thread.
        handlerThread.quit();
        handlerThread = null;
      }

      releaseDrmManager();

      if (adsEnabled) {
        releaseAdsLoader();
      }

    } catch (Exception e) {
      Log.d(TAG, "doReleasePlayer(): Release occure exception " + e.toString());
    }
  }
  /**
   * Always requests focus and marks the stats as wanting playback, then acts by state. STOPPED,
   * RELEASED and COMPLETED prepare again through startPrepare, and ERROR goes through isLooping.
   */
  protected void resumePlay() {
    if (mediaData == null || player == null) {
      Log.d(TAG, "doResumePlay(): No media data or no media player.");
    } else {
      requestAudioFocus();

      Log.d(TAG, "doResumePlay(): Current state = " + state.toString());
      mediaData.enabled = true;

      switch (state) {
        case PREPARED:
          // Resume playing on start()
          sendPlayWhenReady(mediaData.dropCount > 0);
          break;
        case PAUSED:
          // Resume the paused player
          sendPlayWhenReady(false);
          break;
        case STOPPED:
        case RELEASED:
          // Restart from the beginning if the saved position is the end of the clip.
          if (mediaData.dropCount == mediaData.stallCount) {
            mediaData.dropCount = 0;
          }

          mediaData.enabled = true;
          startPosition = mediaData.dropCount;
          startPrepare(mediaData);
          break;
        case COMPLETED:
          // Alway play from the beginning of media data for the source completed
          startPosition = 0;
          mediaData.dropCount = 0;
          mediaData.enabled = true;
          startPrepare(mediaData);
          break;
        case ERROR:
          // isLooping() with state ERROR prepares again from the saved dropCount; its return value
          // is not used here.
          isLooping();
          break;
        default:
          // Do nothing
          Log.d(TAG, "doResumePlay(): Do nothing as invalid state = " + state.toString());
          break;
      }
    }
  }
  protected void seekPlayerTo(int position) {
    if(mediaData == null || player == null){
      Log.d(TAG, "doSeekTo(): No media data or no player.");
    }else {
      Log.d(TAG, "doSeekTo(): Current state = " + state.toString());

      // While preparing, the player is not moved. dropCount is set to the argument and is
      // applied when the player becomes ready.
      if (state == PlayerState.PREPARING) {
        Log.d(TAG, "doSeekTo(): prepareing " + startPosition);

        // The target is stored so the READY handling seeks to it. The progress runnable then
        // reports it at once, so the UI shows the new position.
        mediaData.dropCount = position;
        seeking = false;
        postProgressUpdate();
      } else {
        try {
          // Skip to the given postion
          mediaData.dropCount = position;
          player.seekTo(position);
          notifySeekCompleted();
        } catch (Exception e) {
          Log.d(TAG, "doSeekTo(): Occure exception " + e.toString());
        }
      }
    }
  }
  /**
   * Sets or clears the player's video output. Exceptions are logged, and nothing happens when no
   * player exists.
   */
  protected void setDisplaySurface(Object display) {
    if (player == null) {
      Log.d(TAG, "doSetDisplay(): No media player.");
    } else {
      try {
        Log.d(TAG, "doSetDisplay(): Current state = " + state.toString());

        if (this.display != null && display == null) {
          Log.d(TAG, "doSetDisplay(): clear video surface");

          // Here display is null, so casting it picks the player setter that matches the old
          // output's type and passes null, which detaches that output.
          if (this.display instanceof SurfaceHolder) {
            player.setVideoSurfaceHolder((SurfaceHolder) display);
          } else if (this.display instanceof Surface) {
            player.setVideoSurface((Surface) display);
          } else if (this.display instanceof TextureView) {
            player.setVideoTextureView((TextureView)display);
          }

          this.display = null;
        } else if (this.display != display) {
          // Change another display to output
          Log.d(TAG, "doSetDisplay(): set video surface " + display);
          this.display = display;

          if (display instanceof SurfaceHolder) {
            player.setVideoSurfaceHolder((SurfaceHolder) display);
          } else if (display instanceof Surface) {
            player.setVideoSurface((Surface) display);
          } else if (display instanceof TextureView) {
            player.setVideoTextureView((TextureView)display);
          }
        }

      } catch (Exception e) {
        Log.d(TAG, "doSetDisplay(): occur exception " + e.toString());
      }
    }
  }

  /**
   * Ignored when no player exists or the value equals the last stored one. Otherwise the value is
   * clamped to 0..100 and scaled by 0.01. Example: 40 gives 0.4 and -5 gives 0.
   */
  protected void setPlayerVolume(int playerVolume) {
    if(player != null && volume != playerVolume){
      Log.d(TAG, "doSetVolume(): Current volume = " + volume);
      volume = playerVolume;

      if(playerVolume < 0){
        playerVolume = 0;
      }else if (playerVolume > 100){
        playerVolume =100;
      }
      float logVolume = ((float)playerVolume) * 0.01f;
      player.setVolume(logVolume);
    }
  }
  @Override
  public void play() {
    sendCommand(MSG_CODE_PLAY);
  }
  /**
   * Requests focus and turns playWhenReady on. With seek set and a saved position above 0,
   * seekPlayerTo runs directly on this thread, not through the queue.
   */
  protected void startPlayer(boolean seek) {
    if (mediaData == null || player == null) {
      Log.d(TAG, "doStartPlay(): No media data or no media player.");
    } else {
      requestAudioFocus();
      try {
        Log.d(TAG, "doStartPlay(): Current state = " + state.toString());

        player.setPlayWhenReady(true);
        int positon = mediaData.dropCount;

        // Forward to the previous position
        if (positon > 0 && seek) {
          seekPlayerTo(positon);
        }
      } catch (Exception e) {
        notifyError("start_media_error", e);
        Log.d(TAG, "doStartPlay(): Occure exception " + e.toString());
      }
    }
  }
  @Override
  public void stop() {
    sendCommand(MSG_CODE_STOP);
  }
  /**
   * Stops only from the active states listed. IDLE, STOPPED and RELEASED are logged and left
   * alone. Focus is abandoned and enabled cleared before the player is stopped, so nothing
   * restarts playback on its own.
   */
  protected void stopPlay() {
    if (mediaData == null || player == null)
    {
      Log.d(TAG, "doStopPlay(): No media data or no media player.");
    }else {
      Log.d(TAG, "doStopPlay(): Current state = " + state.toString());

      if (state == PlayerState.PREPARING || state == PlayerState.PREPARED || state == PlayerState.STARTED ||
          state == PlayerState.PAUSED || state == PlayerState.COMPLETED || state == PlayerState.BUFFERING_START || state == PlayerState.ERROR) {
        reset();
        try {
          state = PlayerState.STOPPED;
          mediaData.enabled = false;

          // Stop the running player
          // Set false to turn off play willPlayWhenReady flag
          player.setPlayWhenReady(false);
          player.stop();
          notifyVideoEventChanged(3);
        } catch (Exception e) {
          Log.d(TAG, "doStopPlay(): Occure exception " + e.toString());
        }
      } else {
        Log.d(TAG, "doStopPlay(): Do nothing as state = " + state.toString());
      }
    }
  }
  /**
   * Runs on every progress tick. After completion it pins the position to the duration. While
   * STARTED and not seeking it copies the player position. While STARTED it also reports the
   * buffered percentage. It always queues the next tick 500 ms later.
   */
  protected void updatePlayProgress() {
    if (state == PlayerState.COMPLETED && mediaData != null) {
      mediaData.dropCount = mediaData.stallCount;
      postProgressUpdate();
    } else if (player != null && mediaData != null && state == PlayerState.STARTED && !seeking) {
      int currentPostion = (int) player.getCurrentPosition();
      mediaData.dropCount = currentPostion;
      postProgressUpdate();
    }

    if (player != null && state == PlayerState.STARTED) {
      notifyBufferProgress(player.getBufferedPercentage());
    }

    // Send second message to update progress
    sendDelayedMessage(MSG_CODE_UPDATE_PROGRESS, null, 0, 0, 500);
  }

  /**
   * Reacts to focus changes. A transient loss while playing pauses, or ducks to volume 10 for the
   * can-duck kind. A later gain restores the volume and restarts playback if the loss was under
   * three minutes ago. A permanent loss stops the player.
   */
  protected AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
    private boolean pausedByFocus = false;
    private long focusLostAt = 0;
    // Three minutes, 180000 ms. Example: focus lost at t and regained at t + 200000 leaves the
    // player paused.
    private long resumeWindowMs = 3 * 60 * 1000;
    private boolean ducked = false;
    private int volumeBeforeDuck;

    @Override
    public void onAudioFocusChange(int focusChange) {
      Log.v(TAG, "onAudioFocusChange() " + focusChange);
      switch (focusChange) {
        case AudioManager.AUDIOFOCUS_GAIN:
          if (ducked) {
            ducked = false;
            sendVolumeUpdate(volumeBeforeDuck);
          }
          if (resumeOnFocusGain && pausedByFocus) {
            if (System.currentTimeMillis() - focusLostAt < resumeWindowMs) {
              start();
            }
          }
          pausedByFocus = false;
          break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
          // isPaused() is true while state is STARTED, so this branch runs only when playback was
          // active at the moment of the loss.
          if (isPaused()) {
            pausedByFocus = true;
            focusLostAt = System.currentTimeMillis();

            if (resumeOnFocusGain) {
              if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                pause();
              } else {
                // The pre-duck volume is saved only on the first duck, so repeated duck events do
                // not overwrite it with 10.
                if (!ducked) {
                  volumeBeforeDuck = volume;
                  ducked = true;
                }
                sendVolumeUpdate(10);
              }
            }
          } else {
            pausedByFocus = false;
          }
          break;
        case AudioManager.AUDIOFOCUS_LOSS:
          PlayerState playerState = getState();

          // A permanent loss stops playback only when resuming on focus gain is enabled and the
          // player is started, prepared or preparing.
          if (resumeOnFocusGain && (playerState == PlayerState.STARTED || playerState == PlayerState.PREPARED || playerState == PlayerState.PREPARING)) {
            stop();
          }
          break;
      }
    }
  };
  /**
   * Asks for permanent focus on the music stream through the listener above. Exceptions are logged
   * and swallowed.
   */
  public void requestAudioFocus() {
    try {
      audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    } catch (Exception e) {
      Log.d(TAG,"requestAudioFocus error: "+e.toString());
    }
  }
  /**
   * Volume changes go through the SET_VOLUME message, the same path the focus listener uses for
   * ducking and restoring.
   */
  public void sendVolumeUpdate(int volume) {
    sendCommandWithObject(MSG_CODE_SET_VOLUME, volume);
  }
  /**
   * Rebuilds the list from the selector's mapped track info. It keeps only supported tracks: named
   * audio tracks, video tracks of height 1080, 720, 480 or 360, and subtitles with a name and a
   * language. It then adds the default entries and notifies listeners. An early return for a
   * missing player or mapped info skips the notification.
   */
  protected void updateTrackInfos() {
    if(player == null)return;
    try {
      DefaultTrackNameProvider tnp = new DefaultTrackNameProvider(AppContextHolder.getAppContext().getResources());
      MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
      if(mappedTrackInfo == null)return;
      DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
      Log.d(TAG, "doUpdateTrackInfos");
      trackInfos.clear();
      boolean hasText = false;
      for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {

        TrackGroupArray rendererTrackGroups = mappedTrackInfo.getTrackGroups(i);
        if (rendererTrackGroups.length == 0) {
          continue;
        }
        int trackType = player.getRendererType(i);



        for (int groupIndex = 0; groupIndex < rendererTrackGroups.length; groupIndex++) {
          TrackGroup group = rendererTrackGroups.get(groupIndex);
          for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
            Format format = group.getFormat(trackIndex);
            String trackName;
            // Tracks the renderer cannot handle are skipped before any TrackInfo is built, so they
            // never appear in the list.
            if (mappedTrackInfo.getTrackSupport(i, groupIndex, trackIndex)
                == RendererCapabilities.FORMAT_HANDLED) {
              trackName = FormatLabels.getTrackName(format);
            } else {
              Log.i(TAG, "doUpdateTrackInfos: skipping unsupported track. format=" + format);
              continue;
            }
            TrackInfo trackInfo = new TrackInfo();

            if(trackType == C.TRACK_TYPE_AUDIO){
              if(TextUtils.isEmpty(trackName)){
                continue;
              }
              trackInfo.setMimeType("audio");
            }else if(trackType == C.TRACK_TYPE_VIDEO){
              int height = FormatLabels.getHeight(format);
              if (height != 1080
                  && height != 720
                  && height != 480
                  && height != 360) {
                continue;
              }
              trackInfo.setMimeType("video");
            }else if(trackType == C.TRACK_TYPE_TEXT){
              // A subtitle needs both a name and a non-empty format.language to be listed.
              if(TextUtils.isEmpty(trackName) || TextUtils.isEmpty(format.language))continue;
              trackInfo.setMimeType("text");
              hasText = true;
            }else{
              trackInfo.setMimeType("unknow");
              continue;
            }
            Log.d(TAG, "trackName : " + trackName + " language : " + format.language +" height : "+ format.height);

            // The height is kept in the group index field; audio and text formats usually carry
            // Format.NO_VALUE here. Dimensions hold the (group, track) pair, and type holds the
            // renderer index that applyTrackSelection uses.
            trackInfo.setGroupIndex(format.height);
            trackInfo.setLabel(trackName);
            trackInfo.setDimensions(Pair.create(groupIndex, trackIndex));
            trackInfo.setType(i);
            boolean trackIsNew = true;
            // Deduplicates by label and MIME type, so the first track with a given name wins. For
            // example, two video tracks that get the same name produce a single entry pointing at
            // the first one.
            for (TrackInfo existing : trackInfos) {
              if (existing.getLabel().equals(trackName) && existing.getMimeType().equals(trackInfo.getMimeType())) {
                trackIsNew = false;
              }
            }
            if (trackIsNew) {
              trackInfos.add(trackInfo);
            }

          }
        }
      }
      // Added after the scan so the auto entry lands at index 0, ahead of the scanned tracks.
      addDefaultTrackInfos(hasText);
    } catch (Exception e) {
      Log.d(TAG, e.toString());
    }
    notifyTracksUpdated();
  }


  /**
   * A null track clears the override last set on the remembered renderer and groups. Otherwise it
   * overrides that renderer's selection with the track's (group, track) pair. Nothing changes when
   * there is no mapped info or the track has no dimensions.
   */
  protected void applyTrackSelection(TrackInfo trackInfo) {
    DefaultTrackSelector.ParametersBuilder parametersBuilder = trackSelector.buildUponParameters();
    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
    if (mappedTrackInfo == null) {
      return;
    }
    if (trackInfo == null) {
      if (this.trackGroups == null) {
        return;
      } else {
        parametersBuilder.clearSelectionOverride(this.rendererIndex, this.trackGroups);
      }
    } else {
      DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();

      Pair trackDimensions = trackInfo.getDimensions();
      if (trackDimensions == null) {
        return;
      }
      // The override target is remembered here so a later null call can clear exactly this
      // override.
      this.trackGroups = mappedTrackInfo.getTrackGroups(trackInfo.getType());

      this.rendererIndex = trackInfo.getType();
      DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride((Integer) trackDimensions.first, (Integer) trackDimensions.second);
      // Writes back the renderer's current disabled flag, so a renderer the selector has disabled
      // stays disabled after the override.
      parametersBuilder.setRendererDisabled(trackInfo.getType(), parameters.getRendererDisabled(trackInfo.getType()));
      if(TextUtils.equals(trackInfo.getMimeType(),"video")){
        parametersBuilder.setSelectionOverride(this.rendererIndex, this.trackGroups, override);
      }else {
        parametersBuilder.setSelectionOverride(this.rendererIndex, this.trackGroups, override);
      }

      Log.d(TAG, "doChangeTrack()  "
          + "type_" + trackInfo.getMimeType()
          + "_name:" + trackInfo.getLabel()
          + "_rendererIndex:" + this.rendererIndex
          + "_first:" + trackDimensions.first
          + "_second:" + trackDimensions.second
      );
    }

    // Passing the builder applies the built parameters at once and triggers a new selection.
    trackSelector.setParameters(parametersBuilder);
  }
  @Override
  public void setDataSource(String url, int currentPosition) {
    Log.d(TAG, "startPlay(): " + currentPosition + ", " + url);

    // Ignored when the URL is null or CacheDirProvider.isValid rejects it. Otherwise the position
    // becomes startPosition and a prepare is queued with new stats for the URL.
    if (url != null && CacheDirProvider.isValid(url)) {
      startPosition = currentPosition;
      startPrepare(new PlaybackStats(url, true));
    }
  }
  @Override
  public boolean isPlaying(){
    // Returns the AdUrlFactory flag, which releaseAdsLoader resets; the player's own state is not
    // consulted.
    return AdUrlFactory.initialized;
  }
  @Override
  public void start() {
    sendCommand(MSG_CODE_START);
  }

  @Override
  public boolean isPaused() {
    // True only in state STARTED; the focus listener relies on this to detect active playback.
    return state == PlayerState.STARTED;
  }
  /**
   * Posts the seek listener callback to the main thread; the log line runs on the calling thread.
   */
  protected void notifySeekProcessed() {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (seekListener != null) {
          seekListener.onSeekProcessed();
        }

      }
    });
    Log.d(TAG, "notifySeekProcessed");
  }

  @Override
  public ViewGroup getAdViewGroup(){
    return adContainer;
  }
  @Override
  public void pause() {
    sendCommand(MSG_CODE_PAUSE);
  }

  @Override
  public void addTrack(TrackInfo trackInfo) {
    sendCommandWithObject(MSG_CODE_ADD_TRACK, trackInfo);
  }


  @Override
  public Object getCurrentManifest() {
    return player != null ? player.getCurrentManifest() : null;
  }
  @Override
  public int getDuration() {
    // Duration in ms from the stats, taken from the timeline or from setDuration; 0 when no media
    // is set.
    return mediaData == null ? 0 : mediaData.stallCount;
  }

  @Override
  public PlayInfo getPlayInfo() {
    return playInfo;
  }
  @Override
  public int getPlayPosition() {
    // Position in ms from the stats. It is updated on each progress tick and set to the target at
    // once by seekTo().
    return mediaData == null ? 0 : mediaData.dropCount;
  }

  @Override
  public PlayerState getState() {
    return state;
  }
  @Override
  public List<TrackInfo> getTrackInfos() {
    // The live list is returned, not a copy, so callers see later rebuilds and clears.
    return trackInfos;
  }

  public static interface PlayerCallback {
    public void onReady();
  }

  public ExoMediaPlayer.PlayerCallback callback;


  @Override
  public void onVideoInputFormatChanged(AnalyticsListener.EventTime eventTime,
                                        Format format,
                                        DecoderReuseEvaluation decoderReuseEvaluation) {
    // Runs on the player's callback thread and passes the new format height straight to the
    // component listener, without posting to the main thread.
    super.onVideoInputFormatChanged(eventTime, format, decoderReuseEvaluation);
    if (componentListener != null) {
      componentListener.onComponentEvent(format.height);
    }
    Log.e(TAG,"format height == "+ format.height);
  }

  @Override
  public void onRenderedFirstFrame(AnalyticsListener.EventTime eventTime, Object surface, long renderTimeMs) {
    super.onRenderedFirstFrame(eventTime, surface, renderTimeMs);
    // The first-frame listener is also called directly on the player's callback thread.
    if(this.renderedFirstFrameListener != null){
      this.renderedFirstFrameListener.onRenderedFirstFrame();
    }
  }

  @Override
  public void onVideoSizeChanged(AnalyticsListener.EventTime eventTime,
                                 final int width,
                                 final int height,
                                 int unappliedRotationDegrees,
                                 final float pixelWidthHeightRatio) {
    super.onVideoSizeChanged(
        eventTime, width, height, unappliedRotationDegrees, pixelWidthHeightRatio);

    // The stats keep the video width in bufferCount and the height in seekCount.
    if (mediaData != null) {
      mediaData.bufferCount = width;
      mediaData.seekCount = height;
    }

    // A zero width or height queues the STOP_PLAYER command and reports invalid_video_size as the
    // error.
    if (width == 0 || height == 0) {
      sendStopMessage();
      notifyError("invalid_video_size", null);
    } else {
      // Display aspect ratio = width × pixel ratio / height. Example: 1440x1080 with a pixel ratio
      // of 1.333 gives about 1.777, the same as 1920x1080 with a ratio of 1.0.
      final float aspectRatio = (width == 0 || height == 0) ? 1.0f : (width * pixelWidthHeightRatio / (float) height);

      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          if (videoSizeListener != null) {
            videoSizeListener.onVideoSizeChanged(width, height, aspectRatio);
          }

        }
      });
    }
  }


  @Override
  public void seekTo(int progress) {
    // Ignored without media or a player. The target is stored right away and seeking is set, so
    // progress ticks leave the position alone until seekPlayerTo handles the queued message.
    if(mediaData == null || player == null)return;
    seeking = true;
    mediaData.dropCount = progress;
    sendCommandWithObject(MSG_CODE_SEEK_TO, progress);
  }
  @Override
  public void setDisplay(Surface display){
    // The surface is applied later, when the SET_DISPLAY message is handled.
    sendCommandWithObject(MSG_CODE_SET_DISPLAY, display);
  }
  @Override
  public void setDuration(long duration) {
    // Overwrites the duration outright, unlike onTimelineChanged, which keeps the longest value.
    // The value is cast to int ms.
    if (mediaData != null) {
      mediaData.stallCount = (int) duration;
    }
  }

  @Override
  public void setMXComponentListener(CueListener componentListener) {
    this.componentListener = componentListener;
  }

  @Override
  public void setOnProgressUpdateListener(player.Player.ProgressListener progressListener) {
    this.progressListener = progressListener;
  }
  private player.Player.FirstFrameListener renderedFirstFrameListener;

  @Override
  public void setOnRenderedFirstFrameListener(player.Player.FirstFrameListener onFirstFrameListener) {
    this.renderedFirstFrameListener = onFirstFrameListener;
  }

  @Override
  public void setOnVideoEventChangedListener(player.Player.VideoEventListener listener) {
    this.videoEventListener = listener;
  }


  @Override
  public void setOnVideoSizeChangedListener(player.Player.VideoSizeListener listener) {
    this.videoSizeListener = listener;
  }
  @Override
  public void setPlayStatusListener(PlayStatusListener listener) {
    this.playStatusListener = listener;
  }
  private player.Player.VideoSizeListener videoSizeListener;

  private player.Player.ProgressListener progressListener;
  @Override
  public void initialize() {
    // A missing or dead thread is replaced and both handlers are recreated on the main looper; a
    // live thread keeps its existing handlers. The INIT command is queued either way.
    if (handlerThread == null || !handlerThread.isAlive()) {
      handlerThread = new HandlerThread(TAG);
      handlerThread.start();
      mainHandler = new Handler(Looper.getMainLooper());
      eventHandler = new PlayerMessageHandler(mainHandler.getLooper(), this);
    }

    sendCommand(MSG_CODE_INIT);
  }

  /**
   * The first error switches state to ERROR synchronously and is reported on the main thread.
   * Later errors are dropped until the state leaves ERROR, for example through a restart or a new
   * prepare.
   */
  protected void notifyError(final String type, final Throwable error) {
    if (state == PlayerState.ERROR) {
      // Report an error only once
      return;
    }

    state = PlayerState.ERROR;

    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (playStatusListener !=null) {
          reset();
          playStatusListener.onError(type, error);
        }
        if(videoEventListener != null){
          videoEventListener.onEvent(5);
        }
      }
    });
    Log.d(TAG, "notifyError " + type);
  }

  /**
   * Returns false without media or a player, or in any state other than the three below.
   */
  @Override
  public boolean isLooping() {
    if (mediaData == null || player == null) {
      Log.d(TAG,"reStart(): No media data or no media player.");
    }else {
      Log.d(TAG,"reStart(): Current state = " + state.toString());
      // STOPPED or COMPLETED restart in place, STOPPED after preparing its kept source again. ERROR
      // prepares again from the saved position. The return value is true only when a restart was
      // issued.
      if(getState() == PlayerState.STOPPED || getState() == PlayerState.COMPLETED || getState() == PlayerState.ERROR){
        if(getState() != PlayerState.ERROR) {
          mediaData.enabled = true;

          if (!live){
            // On-demand media restart at 0 through seekTo(), which stores 0 and queues the seek.
            // Live media jump straight to the default position.
            seekTo(0);
          } else {
            player.seekToDefaultPosition();
          }
          if (getState() == PlayerState.STOPPED) {
            // After stop() the player holds no loaded media, so it is prepared again with the
            // source it still keeps.
            player.prepare();
          }
          player.setPlayWhenReady(true);
          state = PlayerState.STARTED;
          notifyStarted();
        }else {
          mediaData.enabled = true;
          startPosition = mediaData.dropCount;
          startPrepare(mediaData);
        }
        return true;
      }
    }
    return false;
  }
}
