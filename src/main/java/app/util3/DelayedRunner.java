/*
 * Runs a DelayedTask after a delay on a Handler created with the instance. Its no-argument
 * constructor binds it to the Looper of the constructing thread, so tasks run on that thread.
 */
package app.util3;

import android.os.Handler;
import android.os.Message;

public class DelayedRunner {
    private MainHandler handler = new MainHandler();

    public interface DelayedTask {
        void run();
    }

    private class MainHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
        }
    }

    public void postDelayed(long delayMs, final DelayedTask task){
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                task.run();
            }
        }, delayMs);
    }

    public void cancelPending() {
        handler.removeMessages(0);
    }
}
