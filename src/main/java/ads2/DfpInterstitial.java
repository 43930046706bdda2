/*
 * Ad Manager interstitial built on the cached-ad base. doLoad builds an AdManagerAdRequest from
 * the ad type, config and optional Bundle extras, and sends it through a PlacementLoader. The
 * result returns into the base class's caching path. mShouldReload gates new requests: it is set
 * after a close or failure, cleared when an ad loads, opens or is clicked, and canLoad refuses
 * while it is clear. Each callback also records an analytics event through the current event
 * tracker.
 */
package ads2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import ads.core.AdError2;

import java.util.Date;

import ads.interstitial.PlacementLoader;

import org.json.JSONObject;

import app.navigation2.DeepLink2;
import app.navigation2.DeepLinkUtils;

import app.ads5.AdConstants;
import app.ads5.BlockTimer;

import adfailure.AdErrorLogger;

import ads.core2.AdMobRequestFactory;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import ads.sdk.AdController;
import adconfig.AdConfig2;

import analytics.AnalyticsEvent;

import logging.Logger;

public class DfpInterstitial extends AbstractCachedAd {
    private final PlacementLoader mLoader;
    protected JSONObject mOptions;
    /**
     * Starts true, so the first load is allowed.
     */
    private boolean mShouldReload = true;

    public DfpInterstitial(Context context, String id, String type, Bundle extras, JSONObject options, DeepLink2 provider) {
        super(context, id, type, extras, provider);
        mOptions = options;
        mLoader = new PlacementLoader(context, id);
    }

    /**
     * Missing extras, a missing or non-positive value, or a read error all give null.
     */
    private Date getBirthday() {
        if (mExtras == null) return null;
        try {
            long birthdayMillis = mExtras.getLong("key_dfp_interstitial_birthday", -1L);
            if (birthdayMillis <= 0) return null;
            return new Date(birthdayMillis);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private int getIntParam(String key) {
        // -1 stands for absent: no extras, an empty key or a missing entry.
        return mExtras == null || TextUtils.isEmpty(key) ? -1 : mExtras.getInt(key, -1);

    }

    private String getStringParam(String key) {
        return mExtras == null || TextUtils.isEmpty(key) ? null : mExtras.getString(key, null);

    }

    private void failLoad() {
        // Goes through onAdFailed, so it counts as a failed load: block-code check, listener
        // notice, mShouldReload set, and a LOAD_FAIL event.
        onAdFailed(AdErrorLogger.DEFAULT_ERROR);
    }

    @Override
    public void setConfig(AdConfig2 config) {
        this.mConfig = config;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        mShouldReload = true;
        Logger.info(TAG2, "onAdClosed : " + getId());
        mEventTracker.track(AnalyticsEvent.CLOSED, mEventTracker.buildEvent(this, this.mLoadStart, DeepLinkUtils.getUriString(this.mProvider)));
    }

    @Override
    public JSONObject getExtrasJson() {
        return mOptions;
    }

    @Override
    public void onAdFailed(AdError2 error) {
        // super runs first, so the listener hears of the failure before mShouldReload is set and
        // the event is tracked.
        super.onAdFailed(error);
        mShouldReload = true;
        Logger.info(TAG2, "failed : " + getId() + " : " + error);
        mEventTracker.track(AnalyticsEvent.LOAD_FAIL, mEventTracker.buildErrorEvent(this, error.getCode(), this.mLoadStart));
    }

    @Override
    public void onAdImpression() {
        super.onAdImpression();
        Logger.info(TAG2, "onAdImpression : " + getId());
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        // An opened ad suppresses reloads until it is closed or a load fails.
        mShouldReload = false;
        Logger.info(TAG2, "onAdOpened : " + getId());
        mEventTracker.track(AnalyticsEvent.SHOWN, mEventTracker.buildEvent(this, this.mLoadStart, DeepLinkUtils.getUriString(this.mProvider)));
    }

    @Override
    public boolean canShow() {

        // Also true when the loader reports a loaded ad, not only while a request is running.
        return super.canShow() || mLoader.getLoaded();
    }

    @Override
    public void doLoad() {
        try {
            // Exceptions from building or sending the request become a delayed failure, so callers
            // never see them.
            mLoader.load(createAdRequest(), this);
        } catch (Exception error) {
            scheduleFailLoad();
        }
    }

    @Override
    public long getStartTime() {
        return mLoadStart;
    }

    @Override
    public BlockTimer getBlockTimer() {
        // Created once per instance from the "noFillTimeoutInSec" option, defaulting to the
        // controller's value. mOptions must not be null here, and later option changes have no
        // effect.
        if (mBlockTimer == null)
            mBlockTimer = BlockTimer.create(mId2, mOptions.optInt("noFillTimeoutInSec", AdController.getInstance().getNoFillTimeoutInSec()));
        return mBlockTimer;
    }

    @Override
    public boolean canLoad() {
        // A loaded ad refuses silently, and a true result from hasValidCache forces reloading.
        // Otherwise a refusal is reported as a failure with AdConstants.ERROR_AD_LOAD_FAILED. That
        // failure sets mShouldReload back to true through onAdFailed, so the next call is allowed.
        if (isLoaded()) return false;
        if (hasValidCache()) mShouldReload = true;

        if (mShouldReload) return true;

        onAdFailed(AdConstants.ERROR_AD_LOAD_FAILED);
        return false;
    }

    @Override
    protected void handleLoaded(Object result, boolean fromCache) {
        // Cleared before super, so both a cache hit and a fresh load stop further reloads until a
        // close or a failure.
        mShouldReload = false;
        super.handleLoaded(result, fromCache);
        Logger.info(TAG2, "loaded : " + getId());
        mEventTracker.track(AnalyticsEvent.LOAD_SUCCESS, mEventTracker.buildEvent(this, this.mLoadStart, DeepLinkUtils.getUriString(this.mProvider)));
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        mShouldReload = false;
        Logger.info(TAG2, "onAdClicked : " + getId());
        mEventTracker.track(AnalyticsEvent.CLICKED, mEventTracker.buildEvent(this, this.mLoadStart, DeepLinkUtils.getUriString(this.mProvider)));

    }

    public AdManagerAdRequest createAdRequest() {
        // The factory's builder already reflects the type and config; the extras only add optional
        // fields.
        AdManagerAdRequest.Builder builder = AdMobRequestFactory.getInstance().createRequest(mType2, mConfig);
        try {
            if (mExtras == null) return builder.build();
            // birthday and gender are read but not applied to the request
            getBirthday();

            String contentUrl = getStringParam("key_dfp_interstitial_content_url");
            // The content URL and the request agent are applied only when non-empty.
            if (!TextUtils.isEmpty(contentUrl)) builder.setContentUrl(contentUrl);

            getIntParam("key_dfp_interstitial_gender");

            String requestAgent = getStringParam("key_dfp_interstitial_request_agent");
            if (!TextUtils.isEmpty(requestAgent)) builder.setRequestAgent(requestAgent);

        } catch (Exception e) {
            // An exception while reading extras is printed, and the request is still built with
            // whatever was set.
            e.printStackTrace();
        }
        return builder.build();
    }

    void scheduleFailLoad() {
        // Posted 100 ms later on the main executor, so the failure arrives after doLoad has
        // returned.
        mHandler2.postDelayed(() -> failLoad(), 100L);
    }
}
