/*
 * Wraps an optional banner listener so two wrappers are equal and hash alike exactly when they
 * hold the same listener, both-null included.
 */
package app.ads2

import app.ads5.MainExecutor

class BannerListenerWrapper(
    private val listener: BannerCallbacks.Listener?,
) : BannerCallbacks.Listener {

    private val tracker = MainExecutor.get()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BannerListenerWrapper

        if (listener != other.listener) return false

        return true
    }

    override fun hashCode(): Int {
        // A null listener hashes to 0, which matches equals treating two null-holding wrappers as
        // equal.
        return listener?.hashCode() ?: 0
    }

}
