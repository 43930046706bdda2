package app.io

import app.facade.ThrowableUtils
import java.io.Closeable

/**
 * Static utility methods pertaining to [Closeable] instances.
 */
object Closeables {
    /**
     * Closes [closeable] if it is not null. When [e] is given, a failure while closing is added
     * to it as suppressed instead of being thrown; otherwise the failure propagates.
     */
    fun closeQuietly(closeable: Closeable?, e: Throwable?) {
        if (closeable == null) {
            return
        }
        // With a primary failure, a close error is attached to it as suppressed, so the original
        // stays the one rethrown.
        if (e != null) {
            try {
                closeable.close()
            } catch (suppressed: Throwable) {
                ThrowableUtils.addSuppressed(e, suppressed)
            }
        } else {
            closeable.close()
        }
    }
}
