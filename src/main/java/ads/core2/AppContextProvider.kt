/*
 * Supplies application-level services to code that builds ads, since AdCreator.build receives one:
 * the Application, settings and tracker objects, keyed int values, parser entries and bundles.
 * Only getContext is declared nullable; every other accessor returns a non-null value.
 */
package ads.core2

import android.app.Application
import android.os.Bundle
import ad.loader2.RequestSink
import ads.nativead.ConfigLoader
import adsource.AdRequestSource
import app.ads4.AdParser
import app.navigation2.AdLoaderFactory
import app.navigation2.TransitionListener

interface AppContextProvider {
    fun getAdSettings(): ConfigLoader

    fun getIntParam(key: String): Int

    fun getDeviceInfo(): RequestSink

    fun getIntSetting(key: String): Int

    fun getTracker(): AdRequestSource

    fun getApplication(): Application

    fun getEntry(key: String): AdParser

    fun getBundle(key: String): Bundle

    fun getLogger(): AdLoaderFactory

    fun getContext(): TransitionListener?
}
