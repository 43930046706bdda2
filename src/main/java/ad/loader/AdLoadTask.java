/*
 * Wraps one AdNode and re-emits its ad's callbacks with the task itself as the entry. After
 * setListener registers the task on the ad, each event is forwarded to the task's listener. Layout
 * events (attach, bind, detach, recycle) reach only a listener that is also a NativeAdRenderer,
 * and errors go through AdEventDispatcher. A state field records expand or reward, a per-ad delay
 * is read from extras at construction, and running the task destroys the ad.
 */
package ad.loader;

import android.view.View;

import ads.nativead.AdEventDispatcher;
import ads.nativead.NativeAd;
import ads.nativead.NativeAdEvents;
import ads.nativead.NativeAdRenderer;
import app.ads4.AdNode;

import org.json.JSONObject;

public class AdLoadTask<T extends NativeAd> implements Runnable, NativeAdRenderer<T> {
    /**
     * 0 means not started and is restored by resetState; onExpand sets 1 and onReward sets 2.
     * isStarted accepts both, but isDone only 1, so a rewarded task is started yet not done.
     */
    private int state;
    private AdNode<T> entry;
    private NativeAdEvents<AdLoadTask<T>> listener;
    private final int minDelay;
    private long delay;

    AdLoadTask(AdNode<T> entry) {
        minDelay = 0;
        state = 0;
        this.entry = entry;
        this.delay = readDelay();
    }

    /**
     * Reads the integer under key "getDelay" from the ad's extras, giving 0 when the JSON or the
     * key is missing. The constructor calls this, so entry must be non-null there.
     */
    private long readDelay() {
        JSONObject jsonObject = entry.getAd().getExtrasJson();
        if (jsonObject == null) return 0;
        return jsonObject.optInt("getDelay", 0);
    }

    @Override
    public void onClose(T ad, NativeAd nativeAd) {
        if (listener != null) {
            listener.onClose(this, nativeAd);
        }
    }

    void resetState() {
        state = 0;
    }

    /**
     * The task is registered on the ad here, so ad callbacks reach the task only after this call.
     */
    public void setListener(NativeAdEvents<AdLoadTask<T>> listener) {
        this.listener = listener;
        entry.getAd().addListener(this);
    }

    long getDelay() {
        return this.delay;
    }

    public AdNode<T> getEntry() {
        return entry;
    }

    public boolean isStarted() {
        return state > 0;
    }

    public boolean isDone() {
        return state == 1;
    }

    @Override
    public void onAdAttached(T ad, NativeAd nativeAd) {
        // A null listener fails instanceof, so renderer-only callbacks need no separate null
        // check.
        if (listener instanceof NativeAdRenderer) {
            ((NativeAdRenderer) listener).onAdAttached(this, nativeAd);
        }
    }

    @Override
    public void onClick(T ad, NativeAd nativeAd) {
        if (listener != null) {
            listener.onClick(this, nativeAd);
        }

    }

    @Override
    public void bindView(View view, View specialViewContainer, T ad, NativeAd nativeAd) {
        if (listener instanceof NativeAdRenderer) {
            ((NativeAdRenderer) listener).bindView(view, specialViewContainer, this, nativeAd);
        }
    }

    @Override
    public void onImpression(T ad, NativeAd nativeAd) {
        if (listener != null) {
            listener.onImpression(this, nativeAd);
        }
    }

    @Override
    public void onExpire(T nativeAd) {
        if (listener != null) {
            listener.onExpire(this);
        }

    }

    @Override
    public void onAdDetached(T ad, NativeAd nativeAd) {
        if (listener instanceof NativeAdRenderer) {
            ((NativeAdRenderer) listener).onAdDetached(this, nativeAd);
        }
    }

    @Override
    public void run() {
        // Lets the task be handed to an executor that tears down the wrapped ad.
        entry.getAd().destroy2();
    }

    @Override
    public void onReward(T ad, NativeAd nativeAd, int status) {
        state = 2;
        if (listener != null) {
            listener.onReward(this, nativeAd, status);
        }
    }

    @Override
    public void onAdRecycled(T ad, NativeAd nativeAd) {
        if (listener instanceof NativeAdRenderer) {
            ((NativeAdRenderer) listener).onAdRecycled(this, nativeAd);
        }
    }

    @Override
    public void onExpand(T ad, NativeAd nativeAd) {
        state = 1;
        if (listener != null) {
            listener.onExpand(this, nativeAd);
        }
    }

    @Override
    public void onError(T ad, NativeAd nativeAd, int code, String msg) {
        // Errors skip the listener and go to the dispatcher with this task as source.
        AdEventDispatcher.dispatch(this, ad, nativeAd, code, msg);
    }
}
