/*
 * Lazily creates one shared thread pool with double-checked locking; AppConfig.DEFAULT hands it
 * out through ExecutorProvider.
 */
package app.net;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorHolder {
    private static Executor executor;
    public static Executor getExecutor() {
        if (executor == null) {
            synchronized (ExecutorHolder.class) {
                if (executor == null) {
                    int processorCount = Runtime.getRuntime().availableProcessors();
                    int corePoolSize = processorCount;
                    // With an unbounded LinkedBlockingQueue the pool never grows past
                    // corePoolSize, so maximumPoolSize has no effect; for example, 4 processors
                    // give 4 threads.
                    int maximumPoolSize = corePoolSize * 2;
                    long keepAliveTime = 1;
                    TimeUnit unit = TimeUnit.SECONDS;
                    BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
                    executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
                }
            }
        }
        return executor;
    }
}
