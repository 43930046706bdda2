/*
 * Lazily builds the single pool that OkHttp's dispatcher in HttpClient runs calls on, with threads
 * named network-1, network-2 and so on.
 */
package app.net;

import executors.ThreadPool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class NetworkExecutors {

    /**
     * At least 1, even if the runtime reports fewer processors.
     */
    private static final int cpuCount = Math.max(Runtime.getRuntime().availableProcessors(), 1);
    private static final Object ioLock = new Object();
    private static final Object sharedLock = new Object();
    private static final Object executorLock = new Object();
    /**
     * Volatile, so the double-checked read in getNetworkExecutor sees a fully built pool.
     */
    private static volatile ThreadPoolExecutor executor;


    private static ThreadFactory createThreadFactory(String namePrefix) {
        return new NamedThreadFactory(namePrefix);
    }


    public static ExecutorService getNetworkExecutor() {
        if (executor == null) {
            synchronized (executorLock) {
                if (executor == null) {
                    // 2 * CPU + 1 threads, capped at 8
                    int corePoolSize = 2 * cpuCount + 1;

                    int maxPoolSize = corePoolSize;
                    int maxmCount = 8;
                    // Core and max are both min(8, 2 * CPU + 1); for example, 2 CPUs give 5
                    // threads and 4 or more give 8. Equal sizes match the unbounded queue, which
                    // never triggers growth past core.
                    corePoolSize = Math.min(maxmCount, corePoolSize);
                    maxPoolSize = Math.min(maxmCount, maxPoolSize);

                    long keepAliveTime = 1;
                    TimeUnit unit = TimeUnit.SECONDS;
                    BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
                    ThreadPoolExecutor pool = new ThreadPool(corePoolSize, maxPoolSize, keepAliveTime, unit, workQueue, createThreadFactory("network-"));
                    // Lets even core threads exit after one idle second, so an idle app keeps no
                    // network threads.
                    pool.allowCoreThreadTimeOut(true);
                    executor = pool;
                }
            }
        }
        return executor;
    }


    private static class NamedThreadFactory implements ThreadFactory {

        private final String prefix;
        /**
         * Starts at 1 and increments for each thread; shared by all threads this factory creates.
         */
        AtomicInteger threadCount = new AtomicInteger(1);


        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, prefix + threadCount.getAndIncrement());
        }

        private NamedThreadFactory(String defaultPrefix) {
            prefix = defaultPrefix;
        }
    }


}
