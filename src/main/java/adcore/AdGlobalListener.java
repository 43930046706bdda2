package adcore;

import ads.nativead.NativeAd;

/**
 * Told of every panel ad's clicks and recycles, whatever placement it belongs to.
 */
public interface AdGlobalListener {
    void onClicked(NativeAd ad);

    void onRecycled(NativeAd ad);
}
