/*
 * Checks whether a WebView can be built in this process by constructing one from the ad
 * controller's context and destroying it at once. The answer is cached in the companion object and
 * shared by all callers. Passing forceCheck runs the probe again.
 */
package app.ads5

import android.webkit.WebView
import ads.sdk.AdController as AdManager

class WebViewChecker {
    companion object {
        private var webViewAvailable: Boolean? = null

        @JvmStatic
        fun isWebViewAvailable(forceCheck: Boolean): Boolean {
            if (webViewAvailable == null || forceCheck) {
                // Assumes success; only a throwing WebView constructor turns the result to false.
                webViewAvailable = true

                var webView: WebView? = null
                try {
                    webView = WebView(AdManager.getInstance().getContext())
                } catch (e: Exception) {
                    webViewAvailable = false
                    ExceptionLogger.logException(e)
                } finally {
                    if (webView != null) {
                        try {
                            webView.destroy()
                        } catch (e: Exception) {
                            // a failing destroy does not change availability
                        }

                    }
                }

            }
            return webViewAvailable!!
        }
    }
}
