package app.download;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import analytics.Analytics;
import analytics.AnalyticsEvent;

/**
 * Single process-wide dispatcher that forwards state codes to every registered listener. It also
 * keeps the last code 2 and the analytics extras for each id.
 */
public class DownloadStateDispatcher implements DownloadStateListener {

    private static DownloadStateDispatcher instance = new DownloadStateDispatcher();
    private Set<DownloadStateListener> listeners = new HashSet<>();
    private HashMap<String, Integer> states = new HashMap<>();
    private HashMap<String, Map<String, Object>> extras = new HashMap<>();
    private Handler handler = new Handler(Looper.getMainLooper());

    public static DownloadStateDispatcher getInstance() {
        return instance;
    }

    private static void notifyListener(DownloadStateListener downloadStateListener, String str, Integer num) {
        downloadStateListener.onStateChanged(str, num);
    }

    // 1 reports an install, 2 is remembered for listeners added later, 3 reports a finished download
    private void updateState(String str, int i) {
        // Codes 0 and 3 both end by dropping the remembered state. Any code outside 0 to 3 changes
        // nothing.
        if (i != 0) {
            if (i != 1) {
                if (i == 2) {
                    states.put(str, i);
                    return;
                } else if (i != 3) {
                    return;
                } else {
                    // A download is reported only if code 2 was seen first and extras were
                    // supplied. The extras stay for the later install event.
                    if (states.get(str) != null && extras.containsKey(str)) {
                        Analytics.trackEvent(AnalyticsEvent.APP_DOWNLOADED, extras.get(str));
                    }
                }
            } else {
                // The extras are removed after reporting, so a repeated install broadcast is
                // reported only once.
                if (extras.containsKey(str)) {
                    Analytics.trackEvent(AnalyticsEvent.APP_INSTALLED, extras.get(str));
                    extras.remove(str);
                }
                return;
            }
        }
        states.remove(str);
    }

    @Override
    public void onStateChanged(String str, int i) {
        // Listeners run synchronously on the caller's thread while the set is locked.
        synchronized (this.listeners) {
            updateState(str, i);
            for (DownloadStateListener downloadStateListener : listeners) {
                downloadStateListener.onStateChanged(str, i);
            }
        }
    }

    public void putExtra(String str, Map<String, Object> map) {
        extras.put(str, map);
    }

    /**
     * Replays each remembered code 2 to the new listener on the main thread, after this call
     * returns.
     */
    public void addListener(DownloadStateListener downloadStateListener) {
        synchronized (this.listeners) {
            listeners.add(downloadStateListener);
            if (downloadStateListener != null) {
                for (String next : states.keySet()) {
                    Integer num = states.get(next);
                    if (num != null) {
                        handler.post(() -> notifyListener(downloadStateListener, next, num));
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
