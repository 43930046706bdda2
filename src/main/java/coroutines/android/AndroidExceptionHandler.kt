/*
 * Forwards exceptions handed to a0 to the platform's uncaught-exception pre-handler, but only on
 * API 26 and 27. The pre-handler getter is looked up on Thread by reflection once and cached in
 * _preHandler. On other API levels, a0 ignores the exception.
 */
package coroutines.android

import android.os.Build
import hi.f0_2
import qh.a_2
import qh.g_2
import java.lang.reflect.Method
import java.lang.reflect.Modifier

internal class AndroidExceptionHandler : a_2(f0_2.k0), f0_2 {

    @Volatile
    private var _preHandler: Any? = this // Uninitialized marker

    private fun findPreHandler(): Method? {
        val cur = _preHandler
        if (cur !== this) return cur as Method? // already found or known to be missing
        var result: Method? = null
        try {
            val preHandlerMethod = Thread::class.java.getDeclaredMethod("getUncaughtExceptionPreHandler")
            // Only a public static getter is kept, because it is later invoked with a null
            // receiver.
            if (Modifier.isPublic(preHandlerMethod.modifiers) && Modifier.isStatic(preHandlerMethod.modifiers)) {
                result = preHandlerMethod
            }
        } catch (e: Throwable) { /* ignore */
        }
        // A failed lookup stores null, so later calls return null at once instead of retrying
        // reflection.
        _preHandler = result
        return result
    }

    override fun a0(context: g_2, e: Throwable) {
        // On API 26 and 27 only, pass the exception to the platform's pre-handler
        if (Build.VERSION.SDK_INT in 26..27) {
            // The safe cast yields null if the getter returns no handler, and then nothing is
            // called.
            val handler = findPreHandler()?.invoke(null) as? Thread.UncaughtExceptionHandler
            handler?.uncaughtException(Thread.currentThread(), e)
        }
    }
}
