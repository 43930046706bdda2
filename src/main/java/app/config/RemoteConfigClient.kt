/*
 * Builds its handle lazily under the object's lock: init either runs setup inline or on the
 * executor, and any resolve or getEntriesAsString that arrives first builds the handle from
 * getParams instead. Only the first build is kept, wrapped in CachingConfigSource. attach and
 * notifyListeners share the lock over notified and listeners, so a listener attached once is told
 * once, whichever side gets the lock first.
 */
package app.config

import android.os.Handler
import android.os.Looper
import app.playback.api.ClientSession
import app.playback.api.ParamsProvider
import app.playback.api.RunnerConfig
import app.playback.api.SessionHandle
import app.playback.api.SessionListener
import app.util.MainThread
import app.config.ConfigValues
import app.config.Response
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Serves config entries from a [SessionHandle] that is set up once, either right
 * away or on [RunnerConfig.executor], or on first access if that comes earlier.
 *
 * [attach] registers a [SessionListener] that is told when the source is ready,
 * at once if it already is.
 */
class RemoteConfigClient private constructor(
    val config: RunnerConfig
) : ParamsProvider, ClientSession {

    private var source: SessionHandle? = null
    private var notified = false
    private val requestState = config.requestHandler
    private val listeners = CopyOnWriteArraySet<SessionListener>()
    private val handler = Handler(Looper.getMainLooper())

    init {
        val action = {
            val values = config.requestHandler.getRequest()
            initSource(values)
            notifyListeners()
            config.requestHandler.markDone()
        }
        // When the request state reports cancelled, setup runs on the constructing thread, so the
        // source is built before the constructor returns.
        if (config.requestHandler.isCancelled()) {
            action()
        } else {
            config.executor.execute(CallbackRunnable(action))
        }
    }

    private fun notifyListeners() {
        val snapshot = synchronized(this) {
            notified = true
            listeners.toList()
        }
        // The snapshot is taken under the lock and the listeners are called outside it.
        MainThread.runOnMainThread {
            for (listener in snapshot) {
                listener.onReady(this)
            }
        }
    }

    @Synchronized
    private fun initSource(values: ConfigValues?) {

        // Whoever gets here first wins; a later call from init returns at once, so request values
        // that arrive after an early read are not used.
        if (source != null) return

        // Both a null request result and every call through getSource build from getParams; only
        // values from the request go through the session factory.
        val handle = if (values == null) {
            MapConfigSource.create(getParams())
        } else {
            config.sessionFactory.create(values)
        }
        source = CachingConfigSource(handle)
    }

    private fun getSource(): SessionHandle {
        initSource(null)
        return source!!
    }

    override fun resolve(key: String): Response? = getSource().resolve(key)

    override fun attach(listener: SessionListener) {
        val ready = synchronized(this) {
            listeners.add(listener)
            notified
        }
        // Called outside the lock, on the caller's thread, when readiness was already announced.
        if (ready) listener.onReady(this)
    }

    override fun getEntriesAsString(pattern: String): String? =
        getSource().getEntriesAsString(pattern)

    companion object ClientFactory {
        fun create(config: RunnerConfig): ClientSession = RemoteConfigClient(config)
    }

    override fun getParams(): Map<String, Any?> = requestState.getParams()
}
