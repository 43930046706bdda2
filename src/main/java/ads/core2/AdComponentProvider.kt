/*
 * Implements AppContextProvider over one AdContext. The application and placement come from that
 * context, and each of the three request-builder getters returns a fresh AdRequestBuilder over it.
 * The remaining getters return fixed defaults.
 */
package ads.core2

import android.app.Application
import android.os.Bundle

import ads.nativead.ConfigLoader
import adsource.AdRequestSource
import ad.loader2.AdLoadQueue
import ad.loader2.RequestSink
import app.navigation2.AdLoaderFactory
import app.navigation2.TransitionListener
import app.ads4.AdParser

/**
 * Supplies the application, the ad request builders and the default ad settings.
 */
internal open class AdComponentProvider(private val adContext: AdContext) :
    AppContextProvider {
    override fun getEntry(tag: String): AdParser {
        return AdParser.DEFAULT
    }

    override fun getTracker(): AdRequestSource {
        // A new builder is made on every call; getTracker, getLogger and getAdSettings share no
        // instance.
        return AdRequestBuilder(adContext)
    }

    override fun getLogger(): AdLoaderFactory {
        return AdRequestBuilder(adContext)
    }

    override fun getApplication(): Application {
        return adContext.application
    }

    override fun getContext(): TransitionListener? {
        return adContext.placement
    }

    /**
     * Ignores the tag and returns the same constant for every key.
     */
    override fun getIntSetting(tag: String): Int {
        return 3600000
    }

    override fun getBundle(tag: String): Bundle {
        return Bundle()
    }

    override fun getIntParam(tag: String): Int {
        return 0
    }

    override fun getDeviceInfo(): RequestSink {
        // Returns the shared AdLoadQueue object rather than a new instance.
        return AdLoadQueue
    }

    override fun getAdSettings(): ConfigLoader {
        return AdRequestBuilder(adContext)
    }

}
