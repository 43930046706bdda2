package ads4

import ad.tracking.TrackersHandler
import ad.tracking.VerificationSessionFactory
import ads.core.AdContainer
import ads.core.AdError2
import ads.core.AdErrorDetails
import ads.core.AdEventPayload
import ads.core.AdInfo
import ads.core.AdRequest
import ads.core.AdsManager2
import ads.util.AdMacroResolver
import android.content.Context
import android.util.Log
import android.view.View
import app.vast.VastParser
import app.vast.XmlVastParser
import json4.EventSender
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Loads the ad response of a request (a VMAP, or a plain VAST taken as one pre-roll) and builds
 * the ads manager that plays its breaks in the container. The response is the AdInfo's inline
 * text (url) when set, else it is fetched from its ad tag (title). The built manager goes to the
 * video ad provider, with the AdInfo's payload as the request context; a failed load goes to the
 * error listeners. The state listener hears both outcomes (a failure with no manager and the
 * error as data).
 */
class ImaAdsManager(
    private val context: Context,
    private val request: AdRequest,
    private val container: AdContainer,
    private val vastParser: VastParser
) : AdsManager2 {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val sender = EventSender(context)
    private val errorListeners = CopyOnWriteArraySet<AdError2.AdErrorListener>()
    private var videoAdProvider: AdsManager2.AdEventListener? = null
    private var adStateListener: AdsManager2.AdEventListener? = null

    override fun loadAd(ad: AdInfo) {
        scope.launch {
            val pods = try {
                withContext(Dispatchers.IO) {
                    val xml = ad.adsResponse ?: sender.fetchText(ad.adTagUrl)
                    if (xml.isNullOrEmpty()) null
                    else with(vastParser) {
                        val parser = createParser()
                        parser.parseAdResponse(XmlVastParser(parser), xml, null)
                    }
                }
            } catch (e: Exception) {
                if (request.isTestMode) Log.e(TAG, "Ad response load failed", e)
                onFailed(AdErrorDetails.fromException(e), ad)
                return@launch
            }
            val progress = ad.contentProgressProvider
            if (pods == null || pods.pods.isEmpty() || progress == null) {
                onFailed(AdErrorDetails(AdErrorDetails.AdErrorType.LOAD,
                    AdErrorDetails.AdErrorCode.VMAP_EMPTY_RESPONSE, "Empty ad response"), ad)
                return@launch
            }
            val tracker = TrackersHandler(AdMacroResolver(request), sender, sender.config,
                container.obstructions, container.viewGroup ?: View(context))
            verificationSessions()?.let(tracker::onVerificationReady)
            val breakScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            val manager = AdsManagerImpl(
                context, container, pods.pods.toMutableList(), progress, ad.payload ?: Any(), tracker,
                AdBreakLoader(breakScope, request, sender, tracker),
                CreativeRendererFactory(breakScope, sender, tracker),
                request, request.isTestMode
            )
            val payload = AdEventPayload(manager, ad.payload)
            videoAdProvider?.onEvent(payload)
            adStateListener?.onEvent(payload)
        }
    }

    /**
     * The Open Measurement sessions' factory once the OM SDK's script named by the request's
     * trackers config is loaded; null when the request names none or the load fails.
     */
    private suspend fun verificationSessions(): VerificationSessionFactory? {
        if (request.trackersConfig.omSdkUrl.isNullOrEmpty()) return null
        return try {
            withContext(Dispatchers.IO) { VerificationSessionFactory(sender, request).apply { loadPartnerName() } }
        } catch (e: Exception) {
            if (request.isTestMode) Log.e(TAG, "OM SDK script load failed", e)
            null
        }
    }

    private fun onFailed(details: AdErrorDetails, ad: AdInfo) {
        val error = AdError2(details, null)
        for (listener in errorListeners) listener.onAdError(error)
        adStateListener?.onEvent(AdEventPayload(null, error))
        if (request.isTestMode) Log.d(TAG, "No ads for ${ad.adTagUrl}: $details")
    }

    override fun addAdEventListener(listener: AdError2.AdErrorListener) {
        errorListeners.add(listener)
    }

    override fun removeAdEventListener(listener: AdError2.AdErrorListener) {
        errorListeners.remove(listener)
    }

    override fun setVideoAdProvider(provider: AdsManager2.AdEventListener?) {
        videoAdProvider = provider
    }

    override fun setAdStateListener(listener: AdsManager2.AdEventListener?) {
        adStateListener = listener
    }

    /** Stops loads still running; managers already handed out stay with their owners. */
    override fun release() {
        scope.cancel()
        errorListeners.clear()
        videoAdProvider = null
        adStateListener = null
    }

    companion object {
        private const val TAG = "ImaAdsManager"
    }
}
