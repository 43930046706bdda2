/*
 * Base for single-slot ads. destroy2 starts a load, a subclass's doLoad makes the actual request,
 * and ad callbacks are turned into NativeAdEvents calls on one wrapped listener. Load state lives
 * in mLoading. It is raised when a load starts and cleared by success, by failure or by the
 * delayed error task. Load outcomes (onExpand for success, onReward with a code for failure) are
 * dropped once mCancelled is set. Open, close, click and open-failure events reach the listener
 * regardless of that flag.
 */
package ads2;

import android.content.Context;
import android.os.Bundle;

import ads.sdk.AdController;

import com.torvitec.monetize.v2.MXAdError;
import com.torvitec.monetize.v2.Reason;

import ads.nativead.AdDetails;
import ads.nativead.NativeAd;
import ads.nativead.NativeAdEvents;
import ads.nativead.NativeAdUtils;

import ads.core.AdError2;

import java.util.Locale;

import ads.interstitial.ResultCallback;

import app.ads5.BlockTimer;
import app.ads5.MainExecutor;

import app.wrappers.Wrappers;

import logging.Logger;

public abstract class AbstractAd extends ResultCallback implements Ad2, AdDetails {

    public static final String TAG = "c";
    public final String mId;
    public final MainExecutor mHandler;
    public Context mContext;
    public NativeAdEvents mListener;
    public Bundle mExtras;
    protected long mLastLoadTime;
    protected boolean mCancelled = false;
    protected BlockTimer mBlockTimer;
    protected boolean mLoading;
    protected String mType;
    private int mExpiry = -1;
    private boolean mReasonReceived;
    private Runnable mReloadTask;

    public AbstractAd(Context context, String id, String type, Bundle extras) {
        mId = id;
        mType = type;
        this.mExtras = extras;
        mContext = context;
        mHandler = MainExecutor.getInstance();
    }

    private static String formatAdFailed(MXAdError e) {
        return String.format(Locale.US, "notifyAdFailed: %1$s", e.getMessage());
    }

    private static String formatOpenFailed(int errorCode, String msg) {
        return String.format(Locale.US, "onAdOpenFailed error %1$d, %2$s", errorCode, msg);
    }

    /**
     * Reports a load that threw. After 100 ms on the main executor, the task clears mReloadTask
     * and mLoading. It then sends code 1000008 through onReward, unless the ad was cancelled in
     * the meantime; the flag is checked when the task runs, not when it is posted.
     */
    private void handleLoadError(Throwable t) {
        t.printStackTrace();
        mReloadTask = new Runnable() {
            @Override
            public void run() {
                mReloadTask = null;
                mLoading = false;
                NativeAdEvents listener = AbstractAd.this.mListener;
                if (listener != null && !mCancelled) {
                    listener.onReward(AbstractAd.this,AbstractAd.this, 1000008);
                }
            }
        };
        mHandler.postDelayed(mReloadTask, 100L);
    }

    @Override
    public void onAdClosed() {
        Logger.info(TAG, "onAdClosed : %s", getId());
        NativeAdEvents listener = this.mListener;
        if (listener != null) {
            listener.onImpression(this, this);

        }
    }

    @Override
    public void onAdFailed(AdError2 error) {

        Logger.info(TAG, "failed : %s : %s", getId(), error);
        // mLoading is cleared before the listener is notified, so canShow already reports false
        // when the listener runs.
        mLoading = false;
        NativeAdEvents nativeAdEvents = this.mListener;
        if (nativeAdEvents != null && !this.mCancelled) {
            nativeAdEvents.onReward(this,this, error.getCode());

        }
    }

    @Override
    public void onAdLoaded() {
        Logger.info(TAG, "loaded : %s", getId());
        mLoading = false;
        // The load time is stamped before notifyLoaded, so listeners reacting to onExpand see the
        // new value.
        mLastLoadTime = System.currentTimeMillis();
        notifyLoaded();
    }

    @Override
    public void onAdOpened() {
        Logger.info(TAG, "onAdOpened : %s", getId());
        NativeAdEvents nativeAdEvents = this.mListener;
        if (nativeAdEvents != null) {
            nativeAdEvents.onClose(this, this);

        }
    }

    @Override
    public boolean canShow() {
        // Returns mLoading: true from destroy2 until success, failure or the delayed error report.
        return mLoading;
    }

    @Override
    public void destroy2() {
        // For a blocked id, no request is made and notifyLoadFailed(400404) is called at once.
        // Otherwise the failWith flag is reset, mLoading is raised and doLoad runs. Anything
        // thrown, including by the block check itself, goes to handleLoadError instead of out to
        // the caller.
        try {
            if (getBlockTimer().isBlocked()) {
                if (AdController.getInstance().isDebugMode()) {
                    Logger.warn(TAG, "This id:%s is blocked for %s", mId, mBlockTimer.describe());
                }
                notifyLoadFailed(400404);
                return;
            }

            Logger.info(TAG, "load type:\t %s id: %s", getType(), getId());
            mReasonReceived = false;
            mLoading = true;
            doLoad();
        } catch (Throwable t) {
            handleLoadError(t);
        }
    }

    @Override
    public void setIndex(int index) {
        mExpiry = index;
    }

    @Override
    public void failWith(Reason reason) {
        mReasonReceived = true;

    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public String getType() {
        return mType;
    }

    @Override
    public <T extends NativeAd> void addListener(NativeAdEvents<T> listener) {
       // One listener is kept, stored through Wrappers.wrap; a later call replaces the earlier
       // one.
       mListener = Wrappers.wrap(listener);
    }

    @Override
    public String getPlacement() {
        return NativeAdUtils.extractId(this);
    }

    /**
     * Shared failure path for subclasses: it clears the loading flag and, unless cancelled, passes
     * the code to onReward.
     */
    protected void notifyLoadFailed(int error) {
        mLoading = false;
        NativeAdEvents nativeAdEvents = this.mListener;
        if (nativeAdEvents != null && !this.mCancelled) {
            nativeAdEvents.onReward(this,this, error);

        }
    }

    protected void handleAdError(MXAdError e) {
        Logger.debug(TAG, () -> formatAdFailed(e));
        // The error's own code becomes the code reported through onReward.
        notifyLoadFailed(e.getCode());

    }



    /**
     * Success notification only: it does not touch mLoading, so callers clear it first, as
     * onAdLoaded does.
     */
    protected void notifyLoaded() {
        NativeAdEvents nativeAdEvents = AbstractAd.this.mListener;
        if (nativeAdEvents != null && !this.mCancelled) {
            nativeAdEvents.onExpand(this, this);
        }
    }


    /**
     * Unlike load failures, open failures are passed to onError even after cancellation, with both
     * the code and the message.
     */
    protected void notifyOpenFailed(int errorCode, String msg) {
        Logger.debug(TAG, () -> formatOpenFailed(errorCode, msg));
        NativeAdEvents nativeAdEvents = this.mListener;
        if (nativeAdEvents != null) {
            nativeAdEvents.onError(this,this, errorCode, msg);
        }
    }

    @Override
    public void onAdClicked() {
        Logger.info(TAG,"clicked : %s",getId());
        // super runs first, so the base callback's click handling precedes the listener call.
        super.onAdClicked();
        NativeAdEvents nativeAdEvents = this.mListener;
        if (nativeAdEvents != null) {
            nativeAdEvents.onClick(this, this);
        }
    }

    /**
     * Subclasses make the request here, after destroy2 has set mLoading. The result must come back
     * through onAdLoaded/onAdFailed or notifyLoaded/notifyLoadFailed for mLoading to be cleared.
     */
    public abstract void doLoad();


}
