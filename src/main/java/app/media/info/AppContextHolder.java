/*
 * Process-wide static storage for the application Context and for arbitrary objects under string
 * keys.
 */
package app.media.info;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class AppContextHolder {

	/**
	 * Every access locks on this map, so callers on any thread see whole puts; a repeated key
	 * replaces the earlier value.
	 */
	private static Map<String, Object> objectStore = new HashMap<String, Object>();

	public static void putObject(String key, Object value) {
		synchronized (objectStore) {
			objectStore.put(key, value);
		}
	}

	public static Object getObject(String key) {
		synchronized (objectStore) {
			return objectStore.get(key);
		}
	}

	/**
	 * Null until setAppContext runs.
	 */
	private static Context appContext = null;

	public static Context getAppContext() {
		return appContext;
	}

	public static  void setAppContext(Context appContext) {
		AppContextHolder.appContext = appContext;
	}
}
