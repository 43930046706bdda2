/*
 * Keeps at most two ImaAdBreakHandler instances keyed by string, in least-recently-used order, and
 * destroys each handler when it is evicted or cleared.
 */
package ads4

import ad.vast.AdBreak

class RendererCache {
    class LruMap(initialCapacity: Int, loadFactor: Float, accessOrder: Boolean) : LinkedHashMap<String, ImaAdBreakHandler>(initialCapacity, loadFactor, accessOrder) {
        // Evicts the least recently used handler and destroys it
        override fun removeEldestEntry(eldest: Map.Entry<String?, ImaAdBreakHandler?>?): Boolean {
            // This check runs after each insert, so a third key evicts the least recently used
            // entry. Example: put A, put B, get A, put C destroys B.
            if (size > MAX_ENTRIES) {
                eldest?.value?.destroy()
                return true
            }
            return false
        }
    }

    /**
     * With accessOrder set to true, each get moves the entry to the newest end.
     */
    private val cache = LruMap(MAX_ENTRIES, 0.75f, true)

    // Reuses a cached handler only if it last played the pod right before nextBreak
    fun getCached(cacheKey: String?, nextBreak: AdBreak): ImaAdBreakHandler? {
        if(cacheKey==null) return null
        // This get refreshes the entry's recency even when the pod check below fails. Example: if
        // the last pod was 2, a next pod of 3 reuses the handler, and a next pod of 4 returns
        // null.
        val handler = cache.get(cacheKey)
        if(handler!=null){
            val lastAdBreak = handler.getLastAdBreak()
            if(lastAdBreak!=null && lastAdBreak.podIndex == nextBreak.podIndex - 1)
                return handler
        }
        return null
    }

    fun put(cacheKey: String, handler: ImaAdBreakHandler){
        cache.put(cacheKey, handler)
    }

    fun clear() {
        // Every handler is destroyed before the map is emptied.
        for (entry in cache.entries.iterator()) {
            entry.value.destroy();
        }
        cache.clear()
    }

    companion object {
        private const val MAX_ENTRIES: Int = 2
    }
}
