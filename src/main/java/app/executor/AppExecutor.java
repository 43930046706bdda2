package app.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs work off the main thread. A Callback does its background step (execute, by default
 * doInBackground) on a worker, then its result hooks on the main thread with the exception the
 * step threw, or null. A cancelled callback gets no result hooks.
 */
public abstract class AppExecutor {
    private static final AtomicInteger COUNT = new AtomicInteger();
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "app-executor-" + COUNT.incrementAndGet());
        t.setDaemon(true);
        return t;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }

    public static Future<?> submit(Runnable runnable) {
        return POOL.submit(runnable);
    }

    public static void execute(Callback callback) {
        if (callback == null) {
            return;
        }
        callback.future = POOL.submit(() -> {
            Exception error = null;
            try {
                callback.execute();
            } catch (Exception e) {
                error = e;
            }
            final Exception result = error;
            MAIN.post(() -> callback.finish(result));
        });
    }

    public static void executeTask(Callback callback) {
        execute(callback);
    }

    public abstract static class Callback {
        private volatile boolean cancelled;
        private volatile boolean finished;
        private volatile Future<?> future;

        /** The background step; by default doInBackground. */
        public void execute() throws Exception {
            doInBackground();
        }

        public void doInBackground() throws Exception {
        }

        /** Main thread, after the step, with its exception or null. */
        public void onPostExecute(Exception exception) {
        }

        public void onComplete(Exception exception) {
        }

        public void onFinished(Exception exception) {
        }

        /** Main thread, only when the step threw. */
        public void onError(Exception exception) {
        }

        public void onFailure(Exception exception) {
        }

        public boolean cancel(boolean mayInterrupt) {
            cancelled = true;
            Future<?> f = future;
            return f == null || f.cancel(mayInterrupt);
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public boolean isFinished() {
            return finished;
        }

        private void finish(Exception exception) {
            finished = true;
            if (cancelled) {
                return;
            }
            onPostExecute(exception);
            onComplete(exception);
            onFinished(exception);
            if (exception != null) {
                onError(exception);
                onFailure(exception);
            }
        }
    }

    public abstract static class LoaderCallback extends Callback {
    }
}
