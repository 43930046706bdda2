package tasks;

import android.os.Handler;
import android.os.Looper;

/** Defers start-up work to the main thread's queue, so it runs after the current step ends. */
public final class TaskScheduler {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private TaskScheduler() {
    }

    public static void schedule(Runnable task) {
        MAIN.post(task);
    }
}
