/*
 * Lazily creates two process-wide, fixed-size pools, one prefixed network and one prefixed io.
 * Their threads are named by prefix and running count and exit after one idle second. AdManager's
 * getAdSdk takes the network pool.
 */
package app.ads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {
    /**
     * Floors the processor count at 1, so the pool-size formulas below never start from zero.
     */
    private static final int CPU_COUNT = Math.max(Runtime.getRuntime().availableProcessors(), 1);

    private static ExecutorService ioExecutor;
    private static ExecutorService networkExecutor;


    private static ThreadFactory newThreadFactory(String namePrefix) {
        return new NamedThreadFactory(namePrefix);
    }

    public static ExecutorService getNetworkExecutor() {
        if (ThreadPools.networkExecutor == null) {
            ThreadFactory threadFactory = newThreadFactory("network-");
            // Twice the cores plus one, capped at 8: 2 cores give 5 threads, and 4 cores give 9,
            // capped to 8.
            int threads = Math.min(8, CPU_COUNT * 2 + 1);
            // Core and maximum size are equal and the queue is unbounded, so extra tasks wait in
            // the queue instead of adding threads.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(threads, threads, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory);
            // Lets even core threads exit after the 1-second keep-alive, so an idle pool holds no
            // threads.
            executor.allowCoreThreadTimeOut(true);
            ThreadPools.networkExecutor = executor;
        }
        return ThreadPools.networkExecutor;
    }


    public static ExecutorService getIoExecutor() {
        if (ThreadPools.ioExecutor == null) {
            ThreadFactory threadFactory = newThreadFactory("io-");
            // Same formula capped at 4: 1 core gives 3 threads, and 2 or more cores give 4.
            int threads = Math.min(4, CPU_COUNT * 2 + 1);
            ThreadPoolExecutor executor = new ThreadPoolExecutor(threads, threads, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory);
            executor.allowCoreThreadTimeOut(true);
            ThreadPools.ioExecutor = executor;
        }
        return ThreadPools.ioExecutor;
    }


    /**
     * Names threads with a prefix and a running number.
     */
    private static class NamedThreadFactory implements ThreadFactory {
        private final String namePrefix;

        /**
         * Starts at 1 and belongs to one factory, so each pool numbers its threads from network-1
         * or io-1.
         */
        AtomicInteger threadCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, namePrefix + threadCount.getAndIncrement());
        }

        private NamedThreadFactory(String namePrefix) {
            this.namePrefix = namePrefix;
        }
    }
}
