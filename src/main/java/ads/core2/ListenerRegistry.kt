/*
 * Keeps listeners that want to hear when ads become ready, plus lifecycle callbacks, and notifies
 * them through a MainExecutor. Listeners given to processResponse are held strongly; those given
 * to transformResponse, and callbacks given to prepareRequest, are held only through weak
 * references. When settings report both isDebug and isVisible, a new focus listener is notified at
 * once and not stored. onDestroy notifies and empties both focus-listener sets, while onPause
 * notifies the weak callbacks and keeps them.
 */
package ads.core2

import app.ads5.MainExecutor
import ads.BannerFocusListener
import admanager.BannerLifecycleListener
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArraySet

class ListenerRegistry private constructor(
    private val settings: AdSettings2
) : AdRequestHandler {

    private val handler: MainExecutor = MainExecutor.create()
    private val listeners = CopyOnWriteArraySet<BannerFocusListener>()
    /**
     * WeakReference compares by identity, so this set cannot remove duplicates itself; lookups
     * compare referents with === instead.
     */
    private val weakListeners = CopyOnWriteArraySet<WeakReference<BannerFocusListener>>()

    override fun processResponse(listener: BannerFocusListener): BannerFocusListener {
        // Already ready and visible: notify right away instead of queueing
        if (settings.isDebug() && settings.isVisible()) {
            handler.post {
                listener.onReady()
            }
            return listener
        }

        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }

        return listener
    }

    override fun onDestroy() {
        handler.post {
            listeners.forEach {
                it.onReady()
            }

            weakListeners.forEach {
                it.get()?.onReady()
            }

            // Clearing runs inside the posted task after notification, so a listener added before
            // the task runs is notified and then dropped as well.
            listeners.clear()
            weakListeners.clear()
        }
    }

    /**
     * Filled by prepareRequest and read by onPause.
     */
    private val weakCallbacks = CopyOnWriteArraySet<WeakReference<BannerLifecycleListener>>()

    override fun prepareRequest(callback: BannerLifecycleListener): BannerLifecycleListener {
        val set = weakCallbacks
        val found = set.find {
            it.get() === callback
        }

        if (found != null) return callback

        weakCallbacks.add(
            WeakReference(callback)
        )
        return callback
    }

    override fun transformResponse(listener: BannerFocusListener): BannerFocusListener {
        // Same shortcut as processResponse: the listener is notified and not kept.
        if (settings.isDebug() && settings.isVisible()) {
            handler.post {
                listener.onReady()
            }
            return listener
        }

        val set = weakListeners
        val found = set.find {
            it.get() === listener
        }

        if (found != null) return listener

        weakListeners.add(
            WeakReference(listener)
        )
        return listener
    }

    override fun onPause() {
        handler.post {
            weakCallbacks.forEach {
                // A callback whose referent has been collected returns null from get() and is
                // skipped.
                it.get()?.onChanged()
            }
        }
    }

    companion object {
        fun create(settings: AdSettings2): AdRequestHandler {
            return ListenerRegistry(settings)
        }

    }

}
