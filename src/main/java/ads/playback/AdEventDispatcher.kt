/*
 * Fans ad events out to every registered listener, converting IMA AdEvent objects into AdEvent2
 * values first and passing AdEvent2 events through unchanged. Converted Ad2 objects are kept in a
 * small access-ordered cache keyed by the IMA Ad, which release empties.
 */
package ads.playback

import com.google.ads.interactivemedia.v3.api.Ad
import com.google.ads.interactivemedia.v3.api.AdEvent
import ads.core.Ad2
import ad.tracking.AdEvent2
import ads.core.AdUtils

class AdEventDispatcher : AdEvent2.Listener, AdEvent.AdEventListener {
    private val listeners = ArrayList<AdEvent2.Listener>()
    private val adCache: MutableMap<Ad, Ad2> = createLruCache(3)

    fun <K, V> createLruCache(i: Int): MutableMap<K, V> {
        // For i = 3 this gives an initial capacity of (3 * 4) / 3 = 4 with access ordering, so the
        // map holds at most three ads and drops the least recently used one.
        return LruMap(i, ((i * 4) / 3), 0.75f, true)
    }

    // Access-ordered map that evicts the eldest entry once capacity is exceeded
    private class LruMap<K, V>(
        private val capacity: Int,
        initialCapacity: Int,
        loadFactor: Float,
        accessOrder: Boolean
    ) : LinkedHashMap<K, V>(initialCapacity, loadFactor, accessOrder) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>?): Boolean {
            return size > capacity
        }
    }

    fun addListener(listener: AdEvent2.Listener?) {
        if (listener != null) {
            listeners.add(listener)
        }
    }

    override fun onEvent(event: AdEvent2) {
        listeners.forEach { it.onEvent(event) }
    }

    override fun onAdEvent(event: AdEvent?) {
        for (listener in listeners) {
            if (event != null) {
                // An event with no type stops the whole loop, so no listener receives it.
                if (event.type == null) {
                    break
                }
                val ad = event.ad
                val cachedAd = if (ad != null) adCache[ad] else null
                // Each IMA Ad is converted once while cached, and later events for the same Ad
                // reuse that Ad2.
                val mappedAd = cachedAd ?: if (ad == null) null else AdUtils.toAd2(ad).also { adCache[ad] = it }
                listener.onEvent(AdUtils.toAdEvent(event, mappedAd, event.adData))
            }
        }
    }

    fun release() {
        adCache.clear()
    }
}
