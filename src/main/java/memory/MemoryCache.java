package memory;

import android.util.LruCache;

/** The app's in-memory object cache; release empties it when the system asks for memory. */
public final class MemoryCache {
    private static final MemoryCache INSTANCE = new MemoryCache();

    private final LruCache<String, Object> cache = new LruCache<>(64);

    public static MemoryCache getInstance() {
        return INSTANCE;
    }

    public void release() {
        cache.evictAll();
    }
}
