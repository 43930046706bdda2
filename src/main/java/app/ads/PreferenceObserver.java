/*
 * Fans SharedPreferences changes out to registered listeners. Adding and removing go through this
 * Handler as messages (what 0 adds, what 1 removes, listener in obj), so the list changes only on
 * the main thread. The observer registers with the preferences when it gets its first listener and
 * unregisters once the list is empty. Each change clears the shared allowed-key set and calls
 * every live listener with the changed key.
 */
package app.ads;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedSet;

/**
 * An {@link Handler} intended to be used to observe {@link SharedPreferences}.
 * Listeners are held through weak references.
 */
public class PreferenceObserver extends Handler
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    public interface PreferenceListener {

        void onPreferenceChanged(PreferenceObserver observer, String key);
    }

    /**
     * Shared by all instances; it is replaced through the synchronized setter and cleared to null
     * on every preference change.
     */
    private static SortedSet<String> allowedKeys;

    private final SharedPreferences prefs;

    /**
     * Created lazily by the first add and null until then; removeListener returns early in that
     * case.
     */
    private ArrayList<WeakReference<PreferenceListener>> listeners;

    /**
     * Tracks whether the observer is currently registered with prefs, so registration happens once
     * per period in which the list is non-empty.
     */
    private boolean registered;

    public PreferenceObserver(SharedPreferences prefs) {
        // Binding to the main looper makes handleMessage, and so every list change, run on the
        // main thread whatever thread sends the message.
        super(Looper.getMainLooper());
        this.prefs = prefs;

    }

    /**
     * Prunes cleared references while scanning. A listener that is already present returns before
     * adding, so each listener appears only once.
     */
    private void addListener(PreferenceListener l) {
        if (listeners == null) {
            listeners = new ArrayList<WeakReference<PreferenceListener>>();
        }
        for (Iterator<WeakReference<PreferenceListener>> iter = listeners.iterator(); iter.hasNext(); ) {
            PreferenceListener cur = iter.next().get();
            if (cur == null) {
                /* weak reference got trimmed */
                iter.remove();
            } else if (cur == l) {
                return;
            }
        }
        listeners.add(new WeakReference<PreferenceListener>(l));
        if (!registered) {
            prefs.registerOnSharedPreferenceChangeListener(this);
            registered = true;
        }
    }

    /**
     * Stops at the first match, so cleared references after it stay until a later scan. Once the
     * list is empty the observer unregisters.
     */
    private void removeListener(PreferenceListener l) {
        if (listeners == null) {
            return;
        }
        for (Iterator<WeakReference<PreferenceListener>> iter = listeners.iterator(); iter.hasNext(); ) {
            PreferenceListener cur = iter.next().get();
            if (cur == null) {
                /* weak reference got trimmed */
                iter.remove();
            } else if (cur == l) {
                iter.remove();
                break;
            }
        }
        if (registered && listeners.size() == 0) {
            prefs.unregisterOnSharedPreferenceChangeListener(this);
            registered = false;
        }
    }

    public static synchronized void setAllowedKeys(SortedSet<String> allowedKeys) {
        PreferenceObserver.allowedKeys = allowedKeys;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    /**
     * Any other what value is ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                addListener((PreferenceListener) msg.obj);
                break;
            case 1:
                removeListener((PreferenceListener) msg.obj);
                break;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        setAllowedKeys(null);
        // Iterates over a copy so that dead references can be removed from listeners without
        // disturbing the loop.
        ArrayList<WeakReference<PreferenceListener>> localListeners = new ArrayList<WeakReference<PreferenceListener>>(listeners);
        for (WeakReference<PreferenceListener> ref : localListeners) {
            PreferenceListener cur = ref.get();
            if (cur == null) {
                /* weak reference got trimmed */
                listeners.remove(ref);
                continue;
            }
            cur.onPreferenceChanged(this, key);
        }
    }

}
