/*
 * Manages one app-start interstitial placement. load(json) parses its config. When "enable" is a
 * positive integer and AdController approves the config, it builds an AdRequest with this object
 * as listener, creates an MxAdLoader over the config, and creates per-uri session and daily caps.
 * loadOnAppStart gates ad.load() on the noAdTime delay and both caps, and show() displays the
 * first loaded ad in the loader's chain. Loader events come in through the NativeAdEvents bridge
 * methods, pass to the typed handlers, and are re-posted through MainExecutor to every added
 * listener under the same event name.
 */
package ads.interstitial;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import config.AdAware;
import adconfig.AdConfig2;
import ads.sdk.AdController;

import ads.extras.AdExtrasUtils;
import ads.extras.ExtendedAd;

import ads.nativead.AdEventDispatcher;
import ads.nativead.ConfigLoader;
import ads.nativead.Counter;
import ads.nativead.DailyCounter;
import ads.nativead.FrequencyCap;
import ads.nativead.NativeAd;
import ads.nativead.NativeAdEvents;
import ads.nativead.SessionFrequencyCap;

import ads2.AbstractAdLoader;
import ads2.Ad2;
import ads2.MxAdLoader;

import ad.loader2.RequestSink;

import app.ads4.AdNode;
import app.ads4.AdNodeChain;
import app.ads4.AdParser;
import app.ads5.MainExecutor;
import logging.Logger;
import app.navigation2.AdLoaderFactory;
import app.navigation2.DeepLink2;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class AppStartInterstitial implements NativeAdEvents, AdAware, ExtendedAd {

    private final Application                 application;
    private final int                         height;
    private final ConfigLoader                adUnit;
    private final Bundle                      extras;
    private final AdLoaderFactory            settings;
    private       AdParser                    format;
    private       int                         width;
    private       Counter                     dailyCap;
    private       FrequencyCap                frequencyCap;
    private       Uri                         uri;
    private       RequestSink                 placement;

    /**
     * Listeners are iterated inside each runnable posted to MainExecutor, so they are called from
     * there and not on the loader's thread.
     */
    private       List<NativeAdEvents<AppStartInterstitial>> listeners = new LinkedList<>();
    /**
     * True only after the most recent parse enabled the placement. loadOnAppStart refuses while it
     * is false.
     */
    private       boolean                     loaded;
    /**
     * Seconds, from the config's "noAdTime". loadOnAppStart multiplies it by 1000 to compare
     * against milliseconds.
     */
    private       long                        noAdTime;

    /**
     * The loader made by the last enabling parse. It stays null until then, and all accessors
     * below check for that.
     */
    AbstractAdLoader                         ad;

    private       MainExecutor                executor;
    private boolean                           skipCache;
    private DeepLink2 settingsFormat;
    private JSONObject config;

    public AppStartInterstitial(Application application, Uri uri, ConfigLoader adUnit, int height, AdLoaderFactory settings, DeepLink2 settingsFormat, AdParser format, int width, Bundle extras, RequestSink placement) {
        this.application      = application;
        this.uri              = uri;
        this.adUnit           = adUnit;
        this.height           = height;
        this.settings         = settings;
        this.settingsFormat   = settingsFormat;
        this.format           = format;
        this.width            = width;
        this.extras           = extras;
        this.placement        = placement;
        this.executor         = MainExecutor.getInstance();
        
        // A null format is replaced with AdParser.DEFAULT, so the request never carries a null
        // format.
        if (format == null) {
            this.format       = AdParser.DEFAULT;
        }

        // False when extras is null or lacks "skip_cache_check".
        this.skipCache        = extras != null && extras.getBoolean("skip_cache_check", false);
    }

    /**
     * With a session cap, it reads isCapped, then records a show, and returns the isCapped value.
     * Every call therefore advances the cap. With no cap yet it returns true. loadOnAppStart and
     * onAdFailedToLoad both call it.
     */
    private boolean canShowAd() {
        // App Start Cap
        if(frequencyCap != null) {
            boolean isCapped = frequencyCap.isCapped();
            frequencyCap.recordShown();
            if (!isCapped) {
                return false;
            }
        }

        return true;
    }

    private void parseConfig(JSONObject json) {
        if(json == null) {
            return;
        }
        
        // loaded is reset before parsing, so a config that disables the placement leaves loaded
        // false. The ad and caps from an earlier enabling parse are kept. config is kept even when
        // the placement is disabled.
        loaded           = false;
        config           = json;

        try {
            // For example, "enable":"2" gives 2 and loading proceeds. "abc", "" or a missing key
            // gives 0 and nothing is built.
            int version  = parseEnable(json);

            if(version > 0 && AdController.getInstance().shouldLoad(json)) {
                // loaded is set before the loader and caps are created, so an exception further
                // down leaves loaded true with the caps possibly unset. The catch below only logs.
                loaded     = true;
                // This object is the request's listener, so loader events come back through the
                // bridge methods at the end of the class.
                AdRequest request = new AdRequest.AdRequestBuilder()
                        .setExtras(extras)
                        .setListener(this)
                        .setWidth(width)
                        .setHeight(height)
                        .setContext(application)
                        .setFormat(format)
                        .setSettings(settings)
                        .setAdUnit(adUnit)
                        .setSkipCache(skipCache)
                        .build();
                
                ad         = new MxAdLoader(request, settingsFormat, placement);

                ad.loadAdsFromJson(json);

                // For example, noAdTime 30 makes loadOnAppStart refuse until 30000 ms after
                // AdController's last load time.
                noAdTime           = json.optLong("noAdTime", 0);
                // Both caps are keyed by the uri string, so placements that share a uri share cap
                // state.
                frequencyCap       = SessionFrequencyCap.create(application, uri.toString(), json.optInt("interval", 0));
                dailyCap           = DailyCounter.create(application,        uri.toString(), json.optInt("maxShownPerDay", 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("######## ", e, "%sParse interstitialForAppStart JSON error ", "AD ERROR - ");
        }
    }

    /**
     * Returns 0 for a null config, a missing or empty "enable", or a non-integer value. Otherwise
     * it returns the parsed number, for example "1" gives 1.
     */
    private int parseEnable(JSONObject json) {
        if(json == null) {
            return 0;
        }

        String enable     = json.optString("enable");

        if (TextUtils.isEmpty(enable)) {
            return 0;
        }

        int version       = 0;

        try {
            version       = Integer.parseInt(enable);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return version;
    }



    public void onAdClicked(final AbstractAdLoader loader, final NativeAd nativeAd) {
        // Each listener receives onClick with this placement, not the loader, as the source.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (NativeAdEvents listener : listeners) {
                    listener.onClick(AppStartInterstitial.this, nativeAd);
                }
            }
        });
    }

    /**
     * Hands the config on to the current loader
     */
    @Override
    public void setAdConfig(AdConfig2 adConfig) {
        if(ad != null) {
            ad.applyConfig(adConfig);
        }
    }

    public void onAdClosed(final AbstractAdLoader loader, final NativeAd nativeAd) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (NativeAdEvents listener : listeners) {
                    listener.onImpression(AppStartInterstitial.this, nativeAd);
                }
            }
        });
    }

    public void onAdFailedToLoad(final AbstractAdLoader loader, final NativeAd nativeAd, final int errorCode) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.info("Interstitial2", "onAdFailedToLoad : %s\terrorCode:%d", nativeAd.getId(), errorCode);

                // The session cap also advances when a load fails. The return value is ignored.
                canShowAd();

                for (NativeAdEvents listener : listeners) {
                    listener.onReward(AppStartInterstitial.this, nativeAd, errorCode);
                }
            }
        });
    }

    public void onAdLoaded(final AbstractAdLoader loader, final NativeAd nativeAd) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.info("Interstitial2", "onAdLoaded : %s", nativeAd.getId());

                for (NativeAdEvents listener : listeners) {
                    listener.onExpand(AppStartInterstitial.this, nativeAd);
                }
            }
        });
    }

    public void onAdOpened(final AbstractAdLoader loader, final NativeAd nativeAd) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                
                // Shows are counted in the daily cap when onClose arrives. loadOnAppStart checks
                // this count against maxShownPerDay.
                if(dailyCap != null) {
                    dailyCap.recordShown();
                }

                for (NativeAdEvents listener : listeners) {
                    listener.onClose(AppStartInterstitial.this, nativeAd);
                }
            }
        });
    }

    @Override
    public void onError(Object loader, NativeAd nativeAd, int errorCode, String errorMessage) {
        // Errors go to AdEventDispatcher and are not sent directly to the listeners.
        AdEventDispatcher.dispatch(this, loader, nativeAd, errorCode, errorMessage);
    }

    @Override
    public void onExpire(Object loader) {
        // The cast throws ClassCastException if the loader is not an AbstractAdLoader.
        onExpire((AbstractAdLoader)loader);
    }

    @Override
    public boolean isPrefetchEnabled() {
        return AdExtrasUtils.isPrefetchEnabled(this);
    }

    public void onExpire(AbstractAdLoader loader) {
    }
    
    /**
     * Null when there is no loader or its chain has no head node.
     */
    public NativeAd getCurrentResponse() {
        return ad != null && ad.getHead() != null ? ad.getHead().ad : null;
    }

    @Override
    public boolean isSameAs(ExtendedAd other) {
        return AdExtrasUtils.haveSameExtras(this, other);
    }

    @Override
    public ExtendedAd copy() {
        return AdExtrasUtils.cloneAd(this);
    }

    @Override
    public void setListener(AdNodeChain target) {
        AdExtrasUtils.notifyTarget(this, target);
    }

    @Override
    public void release() {
        // AbstractAdLoader is passed as the AdNodeChain target, which setListener hands to
        // AdExtrasUtils.notifyTarget along with this object.
        if (ad != null) {
            this.setListener(ad);
        }
    }

    /**
     * Adds a listener of the placement's events; an ad that loaded comes as onExpand.
     */
    public void addListener(NativeAdEvents<AppStartInterstitial> listener) {
        listeners.add(listener);
    }

    /**
     * The app's start: an enabled placement loads its ads when noAdTime seconds have passed since
     * the session's ads were set up, today's shows are below maxShownPerDay and this start is one
     * to show on (canShowAd counts it). False when nothing is loaded.
     */
    public boolean loadOnAppStart() {
        // The checks short-circuit in order, so canShowAd, and with it the session-cap record,
        // runs only when every earlier check passes. For example, noAdTime 10 with the last load
        // 4000 ms ago gives 4000 < 10000, which returns false.
        if (!loaded || ad == null
                || System.currentTimeMillis() - AdController.getInstance().getLastLoadMs() < noAdTime * 1000
                || (dailyCap != null && dailyCap.isCapped()) || !canShowAd()) {
            return false;
        }
        return ad.load();
    }

    /**
     * Shows the chain's first loaded ad over the activity; false when none is loaded.
     */
    public boolean show(Activity activity) {
        // Walks the chain through next. The first node whose ad reports loaded is shown and its
        // result returned, and later nodes are not tried even if that show fails.
        for (AdNode<Ad2> node = ad != null ? ad.getHead() : null; node != null; node = node.next) {
            if (node.ad.isLoaded()) {
                return node.ad.show(activity);
            }
        }
        return false;
    }

    /**
     * Can be called again with a new config, which reruns the whole parse.
     */
    public void load(JSONObject json) {
        parseConfig(json);
    }

    @Override
    public String toString() {
        return "Head: " + ((ad != null && ad.getHead() != null) ? ad.getHead().toString() : "Error: NULL");
    }

    @Override
    public JSONObject getExtras() {
        // Returns the last non-null config passed to load, whether or not it enabled the
        // placement.
        return config;
    }

    /*****************************************************************
     * Bridge to the typed event handlers
     */

    @Override
    public void onClick(Object loader, NativeAd nativeAd) {
        // Each bridge method casts the loader and calls a typed handler, which posts the
        // same-named event back out to the listeners.
        onAdClicked((AbstractAdLoader) loader, nativeAd);
    }
    
    @Override
    public void onImpression(Object loader, NativeAd nativeAd) {
        onAdClosed((AbstractAdLoader) loader, nativeAd);
    }
    
    @Override
    public void onReward(Object loader, NativeAd nativeAd, int code) {
        onAdFailedToLoad((AbstractAdLoader) loader, nativeAd, code);
    }

    @Override
    public void onExpand(Object loader, NativeAd nativeAd) {
        onAdLoaded((AbstractAdLoader) loader, nativeAd);
    }

    @Override
    public void onClose(Object loader, NativeAd nativeAd) {
        onAdOpened((AbstractAdLoader) loader, nativeAd);
    }


}
