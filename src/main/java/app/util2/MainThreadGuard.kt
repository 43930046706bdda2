/*
 * Throws IllegalStateException when it is called on the Android main thread.
 */
package app.util2

import android.os.Looper

fun assertNotMainThread() {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        throw IllegalStateException("main thread execution not allowed")
    }
}
