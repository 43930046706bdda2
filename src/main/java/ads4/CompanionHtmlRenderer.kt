/*
 * Shows an HTML companion creative in its companion slot, using a WebView built from the slot
 * container's context. load sets up the WebView and loads the creative's resource text as HTML.
 * start puts the WebView into the container and reports CREATIVE_VIEW. release empties the
 * container and destroys the WebView, which must not be used again after that. Taps on links in
 * the page open outside the ad and report COMPANION_CLICKED; each event reaches every registered
 * ResultListener on the thread that raised it.
 */
package ads4

import ad.tracking.EventTrackerListener
import ad.vast.VastCreative as CompanionAdData
import ad.vast.VastAdPair
import ad.tracking.AdEvent2
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import app.serviceconn.CustomTabHelper
import json4.EventSender
import kotlinx.coroutines.CoroutineScope
import ui.control.Presenter
import ui.control.ResultListener
import java.util.Collections
import java.util.HashSet

class CompanionHtmlRenderer(
    override val slot: AdLoadResult,
    private val scope: CoroutineScope,
    val clickHandler: CustomTabHelper?,
    private val resourceLoader: EventSender,
    listener: EventTrackerListener?,
) : Presenter {
    /**
     * This is a synchronized set, but iterating it still needs the set's own lock, which
     * notifyListeners takes.
     */
    private val listeners = Collections.synchronizedSet<ResultListener>(HashSet())
    private val webView = WebView(slot.companionSlot.container.context)
    private fun notifyListeners(creativeEventAd: VastAdPair) {
        // Collections.synchronizedSet requires this lock to be held for the whole loop; each
        // listener runs synchronously while the lock is held.
        synchronized(listeners) {
            for (listener in listeners) {
                listener.onResult(creativeEventAd)
            }
        }
    }

    /**
     * The optional listener passed to the constructor is the only listener ever added.
     */
    init{
        if (listener != null) {
            listeners.add(listener)
        }
    }

    override fun start() {
        // The cast throws ClassCastException if the slot's creative is not a VastCreative.
        val companionData = slot.creative as CompanionAdData
        val container = slot.companionSlot.container
        // Clearing the slot first makes the WebView its only child.
        container.removeAllViews()
        container.addView(webView)
        notifyListeners(VastAdPair(AdRecord(AdEvent2.AdEventType.CREATIVE_VIEW, slot.mainAd, null), companionData))
    }

    override fun load() {
        val companionData = slot.creative as CompanionAdData
        val container = slot.companionSlot.container
        val text = companionData.getResourceValue()
        val wv = webView
        wv.getSettings().setJavaScriptEnabled(true)
        wv.getSettings().setBlockNetworkImage(false)
        val webSettings = wv.getSettings()
        // The mixed-content setting exists only from Lollipop on, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW)
        }
        wv.getSettings().setAppCacheEnabled(true)
        wv.getSettings().setDatabaseEnabled(true)
        wv.getSettings().setDomStorageEnabled(true)
        wv.getSettings().setSupportZoom(true)
        // Initial scale 1, together with overview mode and a wide viewport, lets the page lay out
        // at its own width and be zoomed out to fit the container.
        wv.setInitialScale(1)
        wv.getSettings().setLoadWithOverviewMode(true)
        wv.getSettings().setUseWideViewPort(true)
        wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true)
        wv.getSettings().setBuiltInZoomControls(false)
        wv.setWebChromeClient(ChromeClient())
        wv.setWebViewClient(object : WebViewClient() {
            // The page, error and intercept overrides only pass through to the default
            // WebViewClient behaviour.
            public override fun onPageFinished(
                view: WebView,
                url: String
            ) {
                super.onPageFinished(view, url)
            }

            public override fun onPageStarted(
                view: WebView,
                url: String,
                favicon: Bitmap?
            ) {
                super.onPageStarted(view, url, favicon)
            }

            public override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                super.onReceivedError(view, request, error)
            }

            public override fun shouldInterceptRequest(
                view: WebView,
                request: WebResourceRequest
            ): WebResourceResponse? {
                return super.shouldInterceptRequest(view, request)
            }

            // Opens clicked links outside the ad and reports the companion click
            public override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                // Returning false for a null or empty URL lets the WebView handle the load itself.
                if(url == null || url.length == 0)
                    return false

                // If a custom-tab helper is given, it opens the link; otherwise an implicit
                // browsable VIEW intent is sent.
                if (clickHandler != null) {
                    clickHandler.openUrl(container.getContext(), url)
                } else {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setData(Uri.parse(url))
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    // Clearing the component and selector leaves the intent to be resolved only by
                    // its action, data and category.
                    intent.setComponent(null)
                    intent.setSelector(null)
                    // Starting an activity from a context that is not an Activity needs
                    // FLAG_ACTIVITY_NEW_TASK, or Android throws.
                    if (container.getContext() !is Activity) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    container.getContext().startActivity(intent)
                }
                notifyListeners(
                    VastAdPair(AdRecord(AdEvent2.AdEventType.COMPANION_CLICKED, slot.mainAd, null), companionData)
                )
                // Returning true stops the WebView from navigating, so the ad page stays loaded in
                // the slot.
                return true
            }

            public override fun shouldInterceptRequest(
                view: WebView,
                url: String
            ): WebResourceResponse? {
                return super.shouldInterceptRequest(view, url)
            }
        })
        // With a null base URL the HTML loads without an origin, and a null resource value loads
        // as an empty page.
        wv.loadDataWithBaseURL(null, text.orEmpty(), "text/html", "utf-8", null)
    }

    override fun release() {
        // The WebView is detached before it is destroyed.
        slot.companionSlot.container.removeAllViews()
        webView.destroy()
    }

    class ChromeClient : WebChromeClient() {
        public override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
        }
    }
}
