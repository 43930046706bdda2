package coroutines.android

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

internal object MainDispatcherLoader {

    @Volatile
    private var choreographer: Choreographer? = null

    /** Dispatcher on the main looper, or null if it could not be created. */
    val main: HandlerDispatcher? = runCatching {
        HandlerContext(
            createHandler(
                Looper.getMainLooper(),
                true
            )
        )
    }.getOrNull()

    /** Creates an asynchronous Handler if requested: through createAsync on API 28+, through the
     * Handler(Looper, Callback, boolean) constructor if it is available, or falls back to Handler(Looper). */
    fun createHandler(looper: Looper, async: Boolean): Handler {
        // Below API 16, or when async is false, the handler is always a plain Handler(looper).
        if (async && Build.VERSION.SDK_INT >= 16) {
            if (Build.VERSION.SDK_INT >= 28)
                // Reflective failures here are not caught in this method.
                return Handler::class.java.getDeclaredMethod(
                    "createAsync",
                    Looper::class.java
                ).invoke(null, looper) as Handler
            val constructor = try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                )
            } catch (ignored: NoSuchMethodException) {
                // Only a missing constructor falls back to a plain handler. Other reflective
                // errors propagate.
                return Handler(looper)
            }
            // Passes a null callback, and true asks for asynchronous messages.
            return constructor.newInstance(looper, null, true)
        }
        return Handler(looper)
    }
}
