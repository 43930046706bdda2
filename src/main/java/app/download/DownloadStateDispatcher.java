/*
 * Single shared hub that receives download and install state changes as a DownloadStateListener
 * and forwards each one to every registered listener. It remembers state 2 per id, so listeners
 * added later are told about it. It sends analytics events for ids that have extras set through
 * putExtra.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import analytics.Analytics;
import analytics.AnalyticsEvent;

public class DownloadStateDispatcher implements DownloadStateListener {

    private static DownloadStateDispatcher instance = new DownloadStateDispatcher();
    private Set<DownloadStateListener> listeners = new HashSet<>();
    private HashMap<String, Integer> states = new HashMap<>();
    private HashMap<String, Map<String, Object>> extras = new HashMap<>();
    private Handler handler = new Handler(Looper.getMainLooper());

    public static DownloadStateDispatcher getInstance() {
        return instance;
    }

    private static void notifyListener(DownloadStateListener downloadStateListener, String id, Integer state) {
        downloadStateListener.onStateChanged(id, state);
    }

    // 1 reports an install, 2 is remembered for listeners added later, 3 reports a finished download
    private void updateState(String id, int state) {
        // State 0, and state 3 once its event is sent, clear any remembered state for the id.
        // States 1 and 2 return early, and any other value changes nothing.
        if (state != 0) {
            if (state != 1) {
                if (state == 2) {
                    states.put(id, state);
                    return;
                } else if (state != 3) {
                    return;
                } else {
                    // The download event fires only if state 2 was recorded for the id earlier and
                    // extras exist. The extras are kept for a later install event.
                    if (states.get(id) != null && extras.containsKey(id)) {
                        Analytics.trackEvent(AnalyticsEvent.APP_DOWNLOADED, extras.get(id));
                    }
                }
            } else {
                if (extras.containsKey(id)) {
                    Analytics.trackEvent(AnalyticsEvent.APP_INSTALLED, extras.get(id));
                    extras.remove(id);
                }
                return;
            }
        }
        states.remove(id);
    }

    @Override
    public void onStateChanged(String id, int state) {
        // Updating and forwarding both run under the listeners lock, so adds and removes cannot
        // change the set during the loop. Listeners are called on the caller's thread.
        synchronized (this.listeners) {
            updateState(id, state);
            for (DownloadStateListener downloadStateListener : listeners) {
                downloadStateListener.onStateChanged(id, state);
            }
        }
    }

    public void putExtra(String id, Map<String, Object> map) {
        extras.put(id, map);
    }

    public void addListener(DownloadStateListener downloadStateListener) {
        synchronized (this.listeners) {
            listeners.add(downloadStateListener);
            if (downloadStateListener != null) {
                for (String id : states.keySet()) {
                    Integer state = states.get(id);
                    if (state != null) {
                        // Replays are posted to the main thread, so they arrive after addListener
                        // returns and outside the lock.
                        handler.post(() -> notifyListener(downloadStateListener, id, state));
                    }
                }
            }
        }
    }

    public void removeListener(DownloadStateListener downloadStateListener) {
        synchronized (this.listeners) {
            listeners.remove(downloadStateListener);
        }
    }
}
