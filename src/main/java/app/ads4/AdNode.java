/*
 * Wraps one native ad as a link in a singly linked chain and relays that ad's events to a
 * listener, with the node itself passed in place of the ad. The constructor registers the node on
 * its ad, so each callback the ad raises arrives here. Most events are forwarded only when a
 * listener is set, and renderer callbacks only when that listener is also a renderer. Errors go to
 * a shared dispatcher instead.
 */
package app.ads4;

import android.view.View;

import ads.extras.ChainElement;
import ads.nativead.AdEventDispatcher;
import ads.nativead.NativeAd;
import ads.nativead.NativeAdEvents;
import ads.nativead.NativeAdRenderer;
import app.wrappers.Wrappers;

public class AdNode<T extends NativeAd> implements NativeAdRenderer<NativeAd>, ChainElement {
    public final T ad;
    /**
     * Successor in the chain; AdNodeChain.append resets it to null before linking the node.
     */
    public AdNode<T> next;
    public boolean active;
    private NativeAdEvents<AdNode<T>> listener;

    /**
     * Creates an inactive node.
     */
    public AdNode(T ad, NativeAdEvents<AdNode<T>> listener) {
        this(ad, listener, false);
    }

    /**
     * Unlike the constructor, which stores the listener as given, this stores what Wrappers.wrap
     * returns for it; AdNodeChain.clear passes null here to detach a node.
     */
    public void setListener(NativeAdEvents<AdNode<T>> listener) {
        this.listener = Wrappers.wrap(listener);
    }

    public T getAd() {
        return ad;
    }

    /**
     * ad must be non-null, since addListener is called on it.
     */
    public AdNode(T ad, NativeAdEvents<AdNode<T>> listener, boolean active) {
        this.ad = ad;
        this.listener = listener;
        this.active = active;
        ad.addListener(this);
    }

    @Override
    public void onExpand(NativeAd ad, NativeAd masterAd) {
        if (listener != null)
            listener.onExpand(this, masterAd);
    }

    @Override
    public void onError(NativeAd ad, NativeAd masterAd, int code, String message) {
        // Errors bypass the listener and are handed, together with this node, to
        // AdEventDispatcher.
        AdEventDispatcher.dispatch(this, ad, masterAd, code, message);
    }

    @Override
    public void onImpression(NativeAd ad, NativeAd masterAd) {
        if (listener != null)
            listener.onImpression(this, masterAd);
    }

    @Override
    public void onReward(NativeAd ad, NativeAd masterAd, int event) {
        if (listener != null)
            listener.onReward(this, masterAd, event);
    }

    @Override
    public void onClick(NativeAd ad, NativeAd masterAd) {
        if (listener != null)
            listener.onClick(this, masterAd);
    }

    @Override
    public void onAdDetached(NativeAd ad, NativeAd masterAd) {
        // Detached, bound, attached and recycled reach the listener only if it also implements
        // NativeAdRenderer. A null listener fails the instanceof test, so no null check is needed.
        if (listener instanceof NativeAdRenderer)
            ((NativeAdRenderer) listener).onAdDetached(this, masterAd);
    }

    @Override
    public void onClose(NativeAd ad, NativeAd masterAd) {
        if (listener != null)
            listener.onClose(this, masterAd);
    }

    @Override
    public void bindView(View adView, View container, NativeAd ad, NativeAd masterAd) {
        if (listener instanceof NativeAdRenderer)
            ((NativeAdRenderer) listener).bindView(adView, container, this, masterAd);
    }

    @Override
    public void onAdAttached(NativeAd ad, NativeAd masterAd) {
        if (listener instanceof NativeAdRenderer)
            ((NativeAdRenderer) listener).onAdAttached(this, masterAd);
    }

    @Override
    public void onAdRecycled(NativeAd ad, NativeAd masterAd) {
        if (listener instanceof NativeAdRenderer)
            ((NativeAdRenderer) listener).onAdRecycled(this, masterAd);
    }

    @Override
    public void onExpire(NativeAd ad) {
        // Nothing is forwarded for a removed ad.
    }

    @Override
    public String toString() {
        // An ad with hash 42, id a1 and type native prints as "Node:  INFO :42,a1,native", with
        // two spaces after the colon.
        return "Node: " + (ad == null ? " ERROR :" : " INFO :") +
                (ad == null ? "null" : ad.hashCode() + "," + ad.getId() + "," + ad.getType());
    }
}
