/*
 * Turns IMA ad error events into AdError2 values and passes them, like AdError2 errors received
 * directly, to at most one listener set through setListener; when no listener is set, errors are
 * dropped.
 */
package ads.playback

import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import ads.core.AdError2
import ads.core.AdErrorDetails
import ads.core.AdUtils

class AdErrorForwarder : AdErrorEvent.AdErrorListener, AdError2.AdErrorListener {
    private var listener: AdError2.AdErrorListener? = null

    override fun onAdError(error: AdError2) {
        listener?.onError(error)
    }

    fun setListener(listener: AdError2.AdErrorListener?) {
        this.listener = listener
    }

    override fun onAdError(event: AdErrorEvent?) {
        // Null IMA events are ignored, and the wrapped AdError2 gets null as its second argument.
        if (event != null) {
            listener?.onError(
                AdError2(
                    AdErrorDetails(
                        errorType = AdUtils.toErrorType(event.error.errorType),
                        errorCode = AdUtils.toErrorCode(event.error.errorCode),
                        errorMessage = event.error.message
                    ),
                    null
                )
            )
        }
    }
}
