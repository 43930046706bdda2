/*
 * Wraps an optional NativeAdEvents delegate and re-posts each event to it through a MainExecutor,
 * so the delegate receives callbacks from that executor rather than on the caller's thread. With a
 * null delegate, every event is dropped without posting anything. Equality and hash code depend
 * only on the delegate, so two wrappers around the same delegate count as one in sets or map keys.
 */
package ads.core2

import ads.nativead.NativeAd
import ads.nativead.NativeAdEvents
import app.ads5.MainExecutor

open class QueuedListener<T>(
    private val delegate: NativeAdEvents<T>?,
) : NativeAdEvents<T> {

    /**
     * Each wrapper creates its own executor, which all seven forwarding methods share.
     */
    val handler: MainExecutor = MainExecutor.create()

    override fun onClick(value: T, ad: NativeAd) {
        ifDelegate {
            handler.post {
                // The lambda captures the arguments, so the delegate later receives the values
                // from the moment of the call.
                delegate?.onClick(value, ad)
            }
        }
    }

    override fun onImpression(value: T, ad: NativeAd) {
        ifDelegate {
            handler.post {
                delegate?.onImpression(value, ad)
            }
        }
    }

    override fun onClose(value: T, ad: NativeAd) {
        ifDelegate {
            handler.post {
                delegate?.onClose(value, ad)
            }
        }
    }

    override fun onError(value: T, ad: NativeAd, code: Int, message: String) {
        ifDelegate {
            handler.post {
                delegate?.onError(value, ad, code, message)
            }
        }
    }

    override fun onExpand(value: T, ad: NativeAd) {
        ifDelegate {
            handler.post {
                delegate?.onExpand(value, ad)
            }
        }
    }

    override fun onReward(value: T, ad: NativeAd, amount: Int) {
        ifDelegate {
            handler.post {
                delegate?.onReward(value, ad, amount)
            }
        }
    }

    override fun onExpire(value: T) {
        ifDelegate {
            handler.post {
                delegate?.onExpire(value)
            }
        }
    }

    // Runs the block only when a delegate is present
    private inline fun ifDelegate(
        block: NativeAdEvents<T>.() -> Unit
    ) {
        delegate?.block()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is QueuedListener<*>) return false

        if (delegate != other.delegate) return false

        return true
    }

    override fun hashCode(): Int {
        // A null delegate hashes to 0, which matches equals treating two null-delegate wrappers as
        // equal.
        return delegate?.hashCode() ?: 0
    }

}
