/*
 * Builds ExoPlayer data source factories for the app and keeps the shared pieces in lazily created
 * statics. getClient wraps an HTTP factory in a CacheDataSourceFactory that reads from and writes
 * to one SimpleCache, whose size is bounded by a least-recently-used evictor. One bandwidth meter
 * is shared by every factory that asks for it. Each piece is created on first use and reused
 * afterwards.
 */
package app.player4;

import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import com.google.android.exoplayer2.util.Util;

import java.io.File;

import app.media.info.AppContextHolder;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;

public class DataSourceFactory {
    private static com.google.android.exoplayer2.upstream.cache.CacheEvictor cacheEvictor;
    private static SimpleCache cache;
    /**
     * The first client built is returned by every later getClient call, so the isSupported
     * argument of later calls has no effect on it.
     */
    private static DataSource.Factory client;
    /**
     * One meter is shared by all factories built with isSupported true, so their transfers feed a
     * single bandwidth estimate.
     */
    private static DefaultBandwidthMeter transferListener;

    // 30 MB cache limit
    private static LeastRecentlyUsedCacheEvictor createCacheEvictor() {
        // The cast makes the product a long: 30 * 1024 * 1024 = 31,457,280 bytes, past which the
        // least recently used cache content is evicted.
        return new LeastRecentlyUsedCacheEvictor((long) 30 * 1024 * 1024);
    }

    private static DataSource.Factory createClient(boolean isSupported) {
        // DefaultDataSourceFactory serves local and asset URIs itself and sends network URIs
        // through the MXPlayer HTTP factory. It receives the meter only when isSupported is true
        // and gets null otherwise.
        com.google.android.exoplayer2.upstream.DefaultDataSourceFactory upstreamFactory = new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(AppContextHolder.getAppContext(), getTransferListener(isSupported), createMxPlayerFactory(true));
        SimpleCache sharedCache = getCache();
        // Reads try the shared cache first through a FileDataSource, and misses fall through to
        // upstreamFactory. Fetched data is written back to the same cache through CacheDataSink,
        // and the final null means no cache event listener.
        return new CacheDataSourceFactory(
                sharedCache, upstreamFactory,
                new FileDataSource.Factory(), new com.google.android.exoplayer2.upstream.cache.CacheDataSink.Factory().setCache(sharedCache),
                2, null);
    }

    public static DataSource.Factory createMxPlayerClient() {
        String userAgent = Util.getUserAgent(AppContextHolder.getAppContext(), "MXPlayer");
        return new DefaultHttpDataSourceFactory(userAgent, getTransferListener(true));
    }

    /**
     * Gives the same factory as createMxPlayerClient, but typed as HttpDataSource.Factory, which
     * createClient needs for its upstream; the shared meter is always attached.
     */
    public static HttpDataSource.Factory createMxPlayerFactory(boolean isSupported) {
        String userAgent = Util.getUserAgent(AppContextHolder.getAppContext(), "MXPlayer");
        return new DefaultHttpDataSourceFactory(userAgent, getTransferListener(true));
    }

    private static SimpleCache createCache(com.google.android.exoplayer2.upstream.cache.CacheEvictor cacheEvictor) {
        // SimpleCache allows only one instance per directory, which is why getCache builds it once
        // and shares it.
        return new SimpleCache(new File(CacheDirProvider.getCacheDir(AppContextHolder.getAppContext())), cacheEvictor);
    }

    public static DataSource.Factory getClient(boolean isSupported) {
        if (client == null) {
            client = createClient(isSupported);
        }
        return client;
    }

    /**
     * Callers must accept null when isSupported is false; otherwise the meter is created on the
     * first call and the same one is returned afterwards.
     */
    public static DefaultBandwidthMeter getTransferListener(boolean isSupported) {
        if (isSupported) {
            if (transferListener == null) {
                transferListener = new DefaultBandwidthMeter();
            }
            return transferListener;
        }
        return null;
    }

    public static SimpleCache getCache() {
        if (cache == null) {
            // The first call also stores the evictor in cacheEvictor before the cache is
            // built with it.
            cache = createCache(cacheEvictor = createCacheEvictor());
        }
        return cache;
    }
}
