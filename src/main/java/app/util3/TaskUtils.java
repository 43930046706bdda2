/*
 * Small helpers that stop background work: one cancels an AsyncTask, the other releases any number
 * of API requests and keeps going past failures.
 */
package app.util3;

import android.os.AsyncTask;

import api.ApiRequest;

public final class TaskUtils {
    public static final void cancelTask(AsyncTask task) {
        // Null and already cancelled tasks are skipped; cancel(true) also lets a running task's
        // thread be interrupted.
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
    }

    /**
     * A null array does nothing and null entries are skipped.
     */
    public static final void releaseAll(ApiRequest... requests) {
        if (requests == null) {
        } else {
            ApiRequest[] all = requests;
            int count = requests.length;

            for(int index = 0; index < count; ++index) {
                ApiRequest request = all[index];
                if (request != null) {
                    // Each release has its own try block, so one failing request does not stop the
                    // rest from being released.
                    try {
                        request.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
