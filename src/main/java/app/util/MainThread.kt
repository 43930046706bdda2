/*
 * Runs code on the Android main thread: at once when already on it, otherwise by posting to a
 * main-looper handler.
 */
package app.util

import android.os.Handler
import android.os.Looper

object MainThread {

    private val mainHandler: android.os.Handler = Handler(Looper.getMainLooper())

    /** The handler bound to the main looper. */
    @JvmStatic
    fun handler(): Handler = mainHandler

    fun runOnMainThread(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            mainHandler.post(runnable)
        }
    }
}
