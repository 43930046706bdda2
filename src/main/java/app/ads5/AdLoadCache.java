/*
 * Process-wide singleton that keeps loaded Offer results by string key, holding at most 30 entries
 * and dropping the oldest-inserted one beyond that.
 */
package app.ads5;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import app.ads.data.Offer;

import logging.Logger;

/**
 * 缓存 ad load 的结果
 */
public class AdLoadCache {

    private Map<String, Offer> cache = new LinkedHashMap<String, Offer>(){
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Offer> eldest) {
            // The map keeps insertion order, not access order, so reading a key or re-putting it
            // does not move it; the 31st distinct key evicts the first one inserted.
            return size() > 30;
        }
    };

    private static volatile AdLoadCache instance;
    private static final String TAG = "b";

    private AdLoadCache() {
    }

    public static AdLoadCache getInstance() {
        // Double-checked locking; the volatile field makes sure other threads see a fully built
        // instance.
        if (instance == null) {
            synchronized (AdLoadCache.class) {
                if (instance == null) {
                    instance = new AdLoadCache();
                }
            }
        }
        return instance;
    }

    public synchronized void putAd(String key, Offer offer) {
        // An empty key or a null offer is ignored silently, and nothing is stored.
        if (TextUtils.isEmpty(key) || offer == null) {
            return;
        }
        cache.put(key, offer);
        Logger.log(TAG, "AdLoadCache add %s size: %d %s", offer, cache.size(), cache.toString());
    }

    public synchronized Offer getAd(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return cache.get(key);
    }
}
