/*
 * Forwards every AppContextProvider call unchanged to a wrapped provider. The class is open, so a
 * subclass can override only the calls it wants to change and still inherit forwarding for the
 * rest. It holds no state besides the wrapped provider, so each result is whatever the delegate
 * returns.
 */
package ads.core2

import ads.nativead.ConfigLoader
import ad.loader2.RequestSink
import android.app.Application
import android.os.Bundle
import adsource.AdRequestSource
import app.ads4.AdParser
import app.navigation2.AdLoaderFactory
import app.navigation2.TransitionListener

/**
 * A null from getContext passes straight through; any non-null result is the delegate's own
 * object.
 */
open class ContextDelegate(
    private val delegate: AppContextProvider
) : AppContextProvider {

    override fun getAdSettings(): ConfigLoader {
        return delegate.getAdSettings()
    }

    override fun getIntParam(key: String): Int {
        return delegate.getIntParam(key)
    }

    override fun getDeviceInfo(): RequestSink {
        return delegate.getDeviceInfo()
    }

    override fun getIntSetting(key: String): Int {
        return delegate.getIntSetting(key)
    }

    override fun getTracker(): AdRequestSource {
        return delegate.getTracker()
    }

    override fun getApplication(): Application {
        return delegate.getApplication()
    }

    override fun getEntry(key: String): AdParser {
        return delegate.getEntry(key)
    }

    override fun getBundle(key: String): Bundle {
        return delegate.getBundle(key)
    }

    override fun getLogger(): AdLoaderFactory {
        return delegate.getLogger()
    }

    override fun getContext(): TransitionListener? {
        return delegate.getContext()
    }

}
