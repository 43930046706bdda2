package app.util2

import android.net.Uri

/** Uri helpers. */
object UriUtils {
    /** The uri's text, "" for null. */
    @JvmStatic
    fun stringOf(uri: Uri?): String = uri?.toString() ?: ""
}
