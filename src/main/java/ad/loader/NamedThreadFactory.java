/*
 * Creates maximum-priority threads named from a fixed prefix and a counter.
 */
package ad.loader;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    private final AtomicInteger threadCount = new AtomicInteger(1);
    public final String namePrefix;

    public NamedThreadFactory(String prefix) {
        namePrefix = prefix;
    }

    @Override
    public Thread newThread(Runnable task) {
        // The counter starts at 1 and is incremented before use, so the first thread is named
        // prefix plus " 2".
        Thread thread = new Thread(task,namePrefix + " " + threadCount.incrementAndGet());
        thread.setPriority(Thread.MAX_PRIORITY);
        return thread;
    }
}
