package cache;

/**
 * Hears of the downloads a CacheManager runs; the download environment supplies it (or none).
 */
public interface DownloadTracker {
}
