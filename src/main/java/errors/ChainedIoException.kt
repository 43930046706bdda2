/*
 * Carries an IOException unchecked; each later cause is suppressed onto the original and becomes
 * current.
 */
package errors

import java.io.IOException

class ChainedIoException(val original: IOException) : RuntimeException(original) {

    var current: IOException = original
        private set

    fun updateCause(cause: IOException) {
        original.addSuppressed(cause)
        current = cause
    }
}
