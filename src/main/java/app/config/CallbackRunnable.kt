package app.config

/**
 * Proxies a lambda as a [Runnable] instance.
 */
internal class CallbackRunnable(private val callback: () -> Unit) : Runnable {
    /**
     * Any exception thrown by the lambda propagates to whoever calls run.
     */
    override fun run() = callback()
}
