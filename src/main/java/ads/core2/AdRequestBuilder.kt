/*
 * Turns an AdContext into Google Mobile Ads requests. Ad Manager requests go through
 * newRequestBuilder: it sets the publisher-provided id, the AdMob network extras and the context's
 * request modifier. It then calls applyRequestParams, which adds mxct targeting, the ad config
 * params, the per-unit extras bundle and a content URL. Plain AdRequests from buildRequest or
 * buildDcnRequest carry only network extras, and loadConfig chooses between those two by ad unit
 * name. The context's fields are read once, when the builder is constructed.
 */
package ads.core2

import android.app.Application
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateUtils

import adconfig.AdConfig2
import adparams.RequestModifier
import ads.nativead.ConfigLoader
import adsource.AdRequestSource
import logging.Logger
import app.navigation2.AdLoaderFactory
import app.ads5.AdPrefs
import app.ads5.SortedKeyUtils

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.mediation.MediationExtrasReceiver
import provider.BundleProvider

/**
 * A class that builds ad request objects.
 */
internal class AdRequestBuilder(private val adConfig: AdContext) : ConfigLoader, AdLoaderFactory,
    AdRequestSource {
    /**
     * Read once here, so every request from this builder uses the values the context held at
     * construction.
     */
    private val extrasProvider: BundleProvider? = adConfig.extras
    private val adapterClass: Class<out MediationExtrasReceiver>? = adConfig.activityClass
    private val adapterName: String? = adConfig.currentUrl
    private val requestModifier: RequestModifier? = adConfig.listener
    private val application: Application = adConfig.application

    /**
     * This methods adds the params from ad config
     * to the ad request
     *
     * @param builder    ad request builder
     * @param config ads config
     */
    private fun addCustomParams(builder: AdManagerAdRequest.Builder, config: AdConfig2?) {
        if (config == null) return
        if (config.params == null) return
        val set: Set<String> =
            config.params.keys
        for (key in set) {
            // Empty keys are dropped, cache_id is never sent, and key_dfp_content_url is not added
            // as targeting because applyRequestParams uses it as the content URL.
            if (TextUtils.isEmpty(key)) continue
            if ("cache_id" == key) continue
            if ("key_dfp_content_url" == key) continue
            if ("NeighboringContentUrls" == key) {
                // A comma list such as "a.com,b.com" becomes two neighboring URLs; an empty string
                // splits into no elements and is skipped.
                val values = TextUtils.split(config.params[key], ",")
                if ((values.size == 0)) continue
                builder.setNeighboringContentUrls(
                    listOf(
                        *values
                    )
                )
                // Skips the targeting call below, so the list is sent only as neighboring URLs.
                continue
            }
            builder.addCustomTargeting(key, config.params[key])
        }
    }

    /**
     * This method adds mxct param to ad request
     * @param builder ad request builder
     */
    private fun addMxctParam(builder: AdManagerAdRequest.Builder) {
        val housetargeting = AdPrefs.getHouseTargeting(application)
        val contentSaveTime = AdPrefs.getContentSaveTime(application)
        // mxct is added only when house targeting is non-empty and its save time falls on the
        // current day; a value saved on an earlier day is ignored.
        if (TextUtils.isEmpty(housetargeting)) return
        if (!DateUtils.isToday(contentSaveTime)) return
        val joinedkeys = SortedKeyUtils.joinSortedKeys(housetargeting)
        builder.addCustomTargeting("mxct", joinedkeys)
    }

    /**
     * Builds the request for the given ad unit; the "admobAOL" unit gets the request with the DCN extras.
     */
    override fun loadConfig(uri: String, isBackground: Boolean): AdRequest {
        return selectRequest(uri, isBackground)
    }

    private fun selectRequest(uri: String, isBackground: Boolean): AdRequest {
        // Only an exact, case-sensitive "admobAOL" gets the DCN request; any other unit, such as
        // "admobNative", goes to buildRequest with the background flag used as the offline flag.
        return if (("admobAOL" == uri)) buildDcnRequest(uri) else buildRequest(
            uri,
            isBackground
        )
    }

    private fun applyRequestParams(
        builder: AdManagerAdRequest.Builder,
        uri: String?,
        extras: BundleProvider?,
        config: AdConfig2?
    ): AdManagerAdRequest.Builder {
        addMxctParam(builder)
        addCustomParams(builder, config)
        // The config's content URL takes priority; the per-unit bundle only fills it in when the
        // config value is null or empty.
        var contentUrl = config?.params?.get("key_dfp_content_url")
        if (extras != null) {
            // A unit with no bundle is handled like an empty bundle.
            val bundle = extras.getBundle(uri) ?: Bundle()
            val keySet: Set<String> = bundle.keySet()
            for (key in keySet) {
                val value = bundle[key]
                // String values become single-value targeting and ArrayList values become
                // multi-value targeting; values of any other type are skipped.
                if (value is String) {
                    if ("key_dfp_content_url" == key) {
                        if (contentUrl.isNullOrEmpty()) contentUrl = value
                        continue
                    }
                    builder.addCustomTargeting(key, value)
                } else if (value is ArrayList<*>) {
                    builder.addCustomTargeting(key, value as ArrayList<String?>?)
                }
            }
        }
        if (!contentUrl.isNullOrEmpty()) {
            // Keeps the first 500 characters, so a 620-character URL is cut to characters 0
            // through 499.
            if ((contentUrl.length > 500)) contentUrl = contentUrl.substring(0, 500)
            Logger.log("ContentUrl = %s", contentUrl)
            builder.setContentUrl(contentUrl)
        }
        return builder
    }

    /**
     * Copies the unit's extras into the given bundle after removing key_dfp_content_url, so that
     * key goes out only as the content URL. putAll overwrites keys already present, such as npa.
     */
    private fun mergeExtras(uri: String?, bundle: Bundle, extras: BundleProvider?): Bundle {
        val adapterExtras = extras?.getBundle(uri)
        if (adapterExtras != null) {
            adapterExtras.remove("key_dfp_content_url")
            bundle.putAll(adapterExtras)
        }
        return bundle
    }

    /**
     * Builds the request for the given ad unit and ad config.
     */
    override fun createLoader(tag: String?, config: AdConfig2?, isOffline: Boolean): AdManagerAdRequest {
        return newRequestBuilder(tag, config, isOffline).build()
    }

    /**
     * Builds a request that carries only the AdMob extras.
     */
    override fun createCache(tag: String?, isOffline: Boolean): AdRequest {
        return buildRequest(tag, isOffline)
    }

    fun newRequestBuilder(tag: String?, config: AdConfig2?, isOffline: Boolean): AdManagerAdRequest.Builder {
        run {
            val builder = AdManagerAdRequest.Builder()
            val ppid = adConfig.ppid
            if (ppid != null) builder.setPublisherProvidedId(ppid)
            if (extrasProvider != null) {
                var extras = Bundle()
                // npa is set to "1" whenever the extras provider reports isReady.
                if (extrasProvider.isReady) extras.putString("npa", "1")
                extras = mergeExtras(tag, extras, extrasProvider)
                builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            }
            // The modifier runs before applyRequestParams, so the targeting and content URL added
            // there come after any changes it makes.
            requestModifier?.modify(builder)
            return applyRequestParams(builder, tag, extrasProvider, config)
        }
    }

    fun buildDcnRequest(uri: String): AdRequest {
        val builder = AdRequest.Builder()
        if (extrasProvider != null) {
            var extras = Bundle()
            if (extrasProvider.isReady) extras.putString("npa", "1")
            extras = mergeExtras(uri, extras, extrasProvider)
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }
        // The DCN extras for adapterClass are added only when both the class and a non-empty name
        // are set and the OS is at least JELLY_BEAN; otherwise the request carries only the AdMob
        // extras.
        return if ((adapterClass != null) && (adapterName != null) && !TextUtils.isEmpty(adapterName) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)) {
            var extras = Bundle()
            extras.putString("dcn", adapterName)
            // The unit's bundle is merged here as well, so its keys reach both the AdMob and the
            // DCN adapter extras.
            extras = mergeExtras(uri, extras, extrasProvider)
            builder.addNetworkExtrasBundle(adapterClass, extras).build()
        } else {
            builder.build()
        }
    }

    fun buildRequest(uri: String?, isOffline: Boolean): AdRequest {
        val builder = AdRequest.Builder()
        if (extrasProvider != null) {
            var extras = Bundle()
            if (extrasProvider.isReady) extras.putString("npa", "1")
            // The offline marker is added only when isOffline is true, and only if an extras
            // provider exists.
            if (isOffline) extras.putBoolean("is_offline_request", true)
            extras = mergeExtras(uri, extras, extrasProvider)
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }
        return builder.build()
    }
}
