package cache;

import java.util.concurrent.ExecutorService;

/**
 * Runs the app downloads on the environment's executor and reports them to its tracker; the install
 * manager builds one from each download environment it is given.
 */
public class CacheManager {
    private final ExecutorService executor;
    private final DownloadTracker tracker;

    public CacheManager(ExecutorService executor, DownloadTracker tracker) {
        this.executor = executor;
        this.tracker = tracker;
    }
}
