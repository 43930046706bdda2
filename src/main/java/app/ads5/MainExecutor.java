package app.ads5;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Handler on the main looper that also serves as an Executor. Tasks handed to execute are always
 * posted, never run on the caller's thread.
 */
public class MainExecutor extends Handler implements Executor {

    private static volatile MainExecutor instance;

    private MainExecutor() {
        super(Looper.getMainLooper());
    }

    public static MainExecutor getInstance() {
        if (instance == null) {
            synchronized (MainExecutor.class) {
                if (instance == null) {
                    instance = new MainExecutor();
                }
            }
        }
        return instance;
    }

    public static MainExecutor get() {
        return getInstance();
    }

    /** A separate executor on the main looper, so its callbacks can be dropped on their own. */
    public static MainExecutor create() {
        return new MainExecutor();
    }

    public static Handler getHandler() {
        return getInstance();
    }

    @Override
    public void execute(Runnable command) {
        post(command);
    }

    public void schedule(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }
}
