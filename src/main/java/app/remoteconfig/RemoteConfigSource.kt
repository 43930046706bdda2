/*
 * Supplies configuration values from Firebase Remote Config, layered over a map of defaults. A
 * fetch first installs the cached defaults on the Firebase instance for the configured app, then
 * fetches and activates. When that finishes, the callback, if there is one, gets the live values
 * on success. On failure it gets the cached defaults, or an error if none exist. Every callback
 * result is posted to the main thread through small Runnable notifiers.
 */
package app.remoteconfig

import app.config.ConfigSettings
import app.config.ConfigValues
import app.defaults.MapDefaults
import app.playback.api.RequestState
import app.playback.api.ResultCallback
import app.remoteconfig2.RemoteConfigMap
import app.util.MainThread
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

open class RemoteConfigSource(
    private val defaults: Map<String, Any?>,
    private val namespace: String? = null,
    private val settings: ConfigSettings = if (namespace == null) {
        ConfigSettings.defaultSettings()
    } else {
        ConfigSettings.settingsFor(namespace)
    }
) : RequestState {

    // Starts as the constructor defaults and is read only through getCachedValues, which
    // subclasses may override.
    private var cachedValues: Map<String, Any?>? = defaults

    companion object DEFAULT {
        fun create(map: Map<String, Any?>): RequestState =
            RemoteConfigSource(defaults = map)
    }

    override fun isCancelled(): Boolean = true

    // Fetches with no callback, so the outcome only changes Firebase's active values and nobody is
    // notified.
    override fun markDone() {
        fetchConfig(null)
    }

    override fun getRequest(): ConfigValues = buildConfigValues()

    override fun getParams(): Map<String, Any?> = getCachedValues() ?: MapDefaults.empty()

    open fun fetchConfig(callback: ResultCallback?) {
        val config = FirebaseRemoteConfig.getInstance(settings.app)
        // The fetch starts only after setting defaults completes, whether or not that succeeded,
        // because FetchListener ignores the task result.
        config.setDefaultsAsync(getCachedValues() ?: HashMap())
            .addOnCompleteListener(FetchListener(config, callback))
    }

    private fun buildConfigValues(): ConfigValues {
        // Copies all active Firebase values into a new map and hands them, with the cached
        // defaults from getParams, to RemoteConfigMap.
        val map = HashMap(FirebaseRemoteConfig.getInstance(settings.app).getAll())
        return RemoteConfigMap.create(map, getParams())
    }

    private fun performFetch(callback: ResultCallback) {
        val config = buildConfigValues()
        MainThread.runOnMainThread(SuccessNotifier(callback, config))
    }

    // Falls back to the cached values when the fetch did not succeed
    private fun notifyCachedOrFailure(callback: ResultCallback) {
        val map = getCachedValues()
        // An empty defaults map counts the same as none and reports failure; otherwise the
        // callback succeeds with the cached defaults.
        if (map == null || map.isEmpty()) {
            MainThread.runOnMainThread(FailureNotifier(callback))
        } else {
            getCachedValues()?.let { MainThread.runOnMainThread(ValuesNotifier(it, callback)) }
        }
    }

    open fun getCachedValues(): Map<String, Any?>? = cachedValues

    private inner class FetchListener(
        private val config: FirebaseRemoteConfig,
        private val callback: ResultCallback?
    ) : OnCompleteListener<Void> {

        override fun onComplete(task: Task<Void>) {
            config.fetchAndActivate()
                .addOnCompleteListener(ActivateListener())
        }

        /**
         * Without a callback the outcome is dropped; success reads the live values, and any failed
         * task falls back to the cache.
         */
        inner class ActivateListener : OnCompleteListener<Boolean> {
            override fun onComplete(task: Task<Boolean>) {
                if (callback != null) {
                    if (task.isSuccessful) {
                        performFetch(callback)
                    } else {
                        notifyCachedOrFailure(callback)
                    }
                }
            }
        }
    }

    private class SuccessNotifier(
        private val callback: ResultCallback,
        private val config: ConfigValues
    ) : Runnable {
        override fun run() {
            callback.onSuccess(config)
        }
    }

    private class ValuesNotifier(
        private val values: Map<String, Any?>,
        private val callback: ResultCallback
    ) : Runnable {
        override fun run() {
            callback.onSuccess(RemoteConfigMap.createWithDefaults(values))
        }
    }

    private class FailureNotifier(
        private val callback: ResultCallback
    ) : Runnable {
        override fun run() {
            callback.onFailure(NullPointerException("data fetch failed"))
        }
    }
}
