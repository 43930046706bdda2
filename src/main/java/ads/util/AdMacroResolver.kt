/*
 * Expands bracketed placeholders in ad URLs using values from an AdRequest, the device and the ad
 * being tracked, then sets the app_id query parameter to the request's adUnit. Request-wide values
 * are built once into a lazy map. appendDefaultParams applies a copy of that map plus a fresh
 * cache buster and timestamp, fillAdMacros or the build methods add per-ad and per-event values,
 * and extractAppId runs last. setSessionId writes into the shared map, so only URLs built after it
 * see [SESSION_ID]. A second lazy map of device, network and app parameters is exposed through
 * getCustomParams and is not used for substitution.
 */
package ads.util

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import ads.core.Ad2
import ads.core.AdRequest
import ads.core.CreativeInfo
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import ad.vast.AdBreak
import java.net.URLEncoder

/**
 * Resolves macros in ad URLs with appropriate values
 */
class AdMacroResolver(
    private val adConfig: AdRequest
) {
    // Default parameters
    private val customParams = lazy { buildDefaultParams() }

    // Cached data
    private val ipAddress = lazy { IpAddressProvider.getIPAddress(true) }
    /**
     * Looked up once, on first use by putDeviceInfo, and null if the package manager call throws.
     */
    private val installer = lazy { getInstallerPackageName(adConfig.context, adConfig.context.packageName) }

    private var sessionId = ""

    // Macro replacements for URL substitution
    private val macros = lazy {
        // Filled on the first getMacros call and reused afterwards. Keys keep their brackets, so
        // substitution is a literal text match. The ad unit, description URL, user agent and
        // referrer are URL-encoded, while the bundle and advertising ID go in as given.
        HashMap<String, String>().apply {
            put("[APPBUNDLE]", adConfig.packageName)
            put("[BUNDLEID]", adConfig.packageName)

            if (adConfig.trackersConfig.omPartnerName != null) {
                // Without an OM partner no entry is added, so [OMIDPARTNER] stays literally in
                // the URL.
                put("[OMIDPARTNER]", URLEncoder.encode(adConfig.trackersConfig.omPartnerName, "UTF-8"))
            }

            put("[ADUNIT]", URLEncoder.encode(adConfig.iuPath, "UTF-8"))
            put("[ADTYPE]", adConfig.adType)
            put("[VIDEO_ID]", adConfig.videoId)
            put("[DESCRIPTION_URL]", URLEncoder.encode(adConfig.descriptionUrl, "UTF-8"))

            // Advertising identifiers
            put("[ADVERTISING_IDENTIFIER_PLAIN]", adConfig.advertiserId.orEmpty())
            put("[ADVERTISING_IDENTIFIER_TYPE]", "AdID")

            put("[ADVERTISING_ID]", adConfig.advertiserId.orEmpty())
            put("[ADVERTISING_ID_TYPE]", "adid")

            // Privacy flags
            put("[ADVERTISING_IDENTIFIER_IS_LAT]", getTestFlag())
            // [NPA] repeats the flag from getTestFlag: "1" when nonPersonalizedAd is set, else
            // "0".
            put("[NPA]", getTestFlag())

            put("[ADSEEKTYPE]", adConfig.adSeekType)
            put("[USER_AGENT]", URLEncoder.encode(adConfig.userAgent.orEmpty(), "UTF-8"))

            // CMS ID if available
            adConfig.cmsId?.let { put("[CMS_ID]", it) }

            put("[REFERRER_URL_UNESC]", URLEncoder.encode(adConfig.sourceInfo, "UTF-8"))
        }
    }

    /**
     * Replace macros in text with values from the map
     */
    private fun replaceMacros(text: String, replacements: Map<String, String>): String {
        // Empty input is returned as is, without scanning the map.
        if (TextUtils.isEmpty(text)) {
            return text
        }
        var result = text
        // Each entry replaces every literal occurrence of its key across the whole string; tokens
        // with no entry stay in the text.
        for ((oldValue, newValue) in replacements.entries) {
            if (newValue != null) {
                result = result.replace(oldValue, newValue)
            }
        }
        return result
    }

    /**
     * Get custom parameters
     */
    fun getCustomParams(): Map<String, String> {
        return customParams.value
    }

    /**
     * Get application installer
     */
    private fun getInstaller(): String? {
        return installer.value
    }

    /**
     * Get IP address
     */
    private fun getIpAddress(): String {
        return ipAddress.value
    }

    private fun getMacros(): HashMap<String, String> {
        return macros.value
    }

    /**
     * Replace macros in ad creative URL
     */
    fun buildAdUrl(ad: Ad2?, template: String, extraData: Map<String, String>? = null): String {
        return extractAppId(fillAdMacros(ad, appendDefaultParams(template), extraData))
    }

    /**
     * Replace macros with default params
     */
    fun appendDefaultParams(url: String): String {
        return replaceMacros(url, buildRequestParams())
    }

    /**
     * Build macro replacements including cache buster and timestamp
     */
    private fun buildRequestParams(): Map<String, String> {
        // Copies the shared map so the per-call cache buster and timestamp never enter it; every
        // call gets new values.
        return HashMap(getMacros()).apply {
            putAll(buildTimestampParams())
        }
    }

    /**
     * Replace macros in creative URL
     */
    fun buildCreativeUrl(ad: Ad2?, creativeInfo: CreativeInfo, template: String?): String {
        // template must not be null, or this throws. [CREATIVEID] is filled from creativeInfo
        // before fillAdMacros runs, so the ad's own creative ID never reaches this URL.
        return extractAppId(fillAdMacros(ad, appendDefaultParams(template!!).replace("[CREATIVEID]", creativeInfo.creativeId ?: "")))
    }

    /**
     * Replace macros in error URL
     */
    fun buildErrorUrl(url: String, errorCode: Int, errorReason: String?): String {
        // Only the two error tokens are replaced, with no default macros; a null reason becomes an
        // empty string.
        return extractAppId(
            url.replace("[ERRORCODE]", errorCode.toString())
                .replace("[ERRORREASON]", errorReason ?: "")
        )
    }

    /**
     * Replace macros for video ad
     */
    fun buildVideoAdUrl(ad: AdBreak, template: String, extraData: Map<String, String>? = null): String {
        // Applies the default macros and only four break-level tokens; the per-ad tokens handled
        // by fillAdMacros are left as they are.
        var url = appendDefaultParams(template)

        // Get ad loader name and category
        val adSdkName = extraData?.get("AD_LOADER_NAME") ?: "ACME_AD_LOADER"
        // A loader name starting with "IMA", such as "IMA_SDK", selects "IMAVideoAds"; any other
        // name, including the default, selects the other category.
        val categoryName = if (adSdkName.startsWith("IMA")) "IMAVideoAds" else "AcmeVideoAds"

        // Get ad pod index
        val podIndex = ad.podIndex

        return extractAppId(url
            .replace("[TIMESTAMP_EPOCH]", System.currentTimeMillis().toString())
            .replace("[AD_POD_INDEX]", podIndex.toString())
            .replace("[AD_LOADER_NAME]", adSdkName!!)
            .replace("[CATEGORY_NAME]", categoryName!!)
        )
    }

    fun setSessionId(sessionId: String) {
        this.sessionId = sessionId
        // getMacros forces the lazy map if it has not been built yet, so the session ID stays for
        // all later calls. URLs built before this call keep [SESSION_ID] literally.
        getMacros().put("[SESSION_ID]", sessionId)
    }

    /**
     * Build cache buster value
     */
    private fun generateCacheBuster(): String {
        // Math.random is in [0, 1) and is scaled up to 1e16. Double.toString writes large values
        // in exponent form, so 0.5 gives "5.0E15".
        return (Math.random() * 1.0E16).toString()
    }

    /**
     * Generate timestamp parameters
     */
    private fun buildTimestampParams(): Map<String, String> {
        return mapOf(
            "[CACHEBUSTER]" to generateCacheBuster(),
            "[TIMESTAMP]" to TimestampProvider.getTimestamp()
        )
    }

    private fun getInstallerPackageName(context: Context, packageName: String): String? {
        return try {
            // API 30 and later use getInstallSourceInfo, and older levels use
            // getInstallerPackageName. Any throwable, such as one for an unknown package, yields
            // null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                context.packageManager.getInstallSourceInfo(packageName).installingPackageName
            } else {
                context.packageManager.getInstallerPackageName(packageName)
            }
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Non-personalized ads flag as "1" or "0"
     */
    private fun getTestFlag(): String {
        return if (adConfig.nonPersonalizedAd) "1" else "0"
    }

    /**
     * Build default request parameters
     */
    private fun buildDefaultParams(): Map<String, String> {
        // Keys here are plain parameter names, not bracketed macros; the user ID and token are
        // added only when non-null.
        return HashMap<String, String>().apply {
            // User identifiers
            adConfig.userUiid?.let { put("clientId", it) }
            adConfig.userToken?.let { put("clientToken", it) }

            // Application information
            put("platform", adConfig.context.packageName)
            put("bundle_name", adConfig.context.packageName)

            // OMID partner info
            put("x-rtb-omid-pn", adConfig.trackersConfig?.omPartnerName ?: "Acmemediain")
            put("x-rtb-omid-pv", "1.3.0")

            // Network and device info
            putNetworkInfo(this)
            putDeviceInfo(this)

            // Nothing earlier in this map sets "advertisingid". For personalized requests it is
            // added whenever advertiserId is non-empty; for non-personalized requests the key is
            // removed.
            if (adConfig.nonPersonalizedAd) remove("advertisingid")
            else if (TextUtils.isEmpty(get("advertisingid")) && !TextUtils.isEmpty(adConfig.advertiserId)) {
                put("advertisingid", adConfig.advertiserId.orEmpty())
            }

            put("sdkVersion", "1.1.68")
        }
    }

    @SuppressLint("MissingPermission")
    private fun putNetworkInfo(mutableMap: MutableMap<String, String>) {
        //network info
        var networkType = ""
        var networkSubType = ""
        try {
            val cm = adConfig.context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // activeNetworkInfo!! throws when there is no active network, and the outer catch then
            // leaves both type and subtype empty.
            networkType = cm.activeNetworkInfo!!.typeName
            try {
                networkSubType = cm.activeNetworkInfo!!.subtypeName
            } catch (t: Exception) {
                networkSubType = ""
            }
        } catch (exception: Exception) {
            networkType = ""
        }
        try {
            mutableMap.put("networkType", networkType)
            mutableMap.put("networkSubType", networkSubType)
        } catch (e: Exception) {
        }
    }

    @SuppressLint("HardwareIds")
    private fun putDeviceInfo(mutableMap: MutableMap<String, String>) {
        // Every value starts empty, so a failed lookup still leaves a default to store.
        var androidId: String? = ""
        var model = ""
        var make = ""
        var androidVersion = ""

        try {
            //device info
            androidId = Settings.Secure.getString(
                adConfig.context.contentResolver, Settings.Secure.ANDROID_ID
            )
            try {
                model = Build.MODEL
                try {
                    make = Build.MANUFACTURER
                    androidVersion = Build.VERSION.RELEASE
                } catch (e: Exception) {

                }
            } catch (e: Exception) {
                model = ""
            }
        } catch (e: Exception) {

        }

        //app info
        var versionCode = ""
        var versionName = ""

        try {
            val packageInfo = adConfig.context
                .packageManager
                .getPackageInfo(
                    adConfig.context.packageName, 0
                )
            versionCode = packageInfo.versionCode
                .toString()

            // versionName!! throws on a null name. The versionCode set just above keeps its value,
            // while versionName falls back to empty.
            versionName = packageInfo.versionName!!
        } catch (e: Exception) {
            versionName = ""
        }
        try {
            val installer = getInstaller()
            // installer is skipped when null, androidId when Settings returns null, and make when
            // empty.
            if (installer != null) mutableMap.put("installer", installer)
            if (androidId != null) mutableMap.put("androidId", androidId)
            mutableMap.put("versionCode", versionCode)
            mutableMap.put("versionName", versionName)
            if (model != null) mutableMap.put("model", model)
            if (!TextUtils.isEmpty(make)) mutableMap.put("make", make)
            if (androidVersion != null) mutableMap.put("androidVersion", androidVersion)
        } catch (e: Exception) {
        }

        //facilities info
        var cc = ""
        var mnc = ""
        var ccmnc = ""

        try {
            cc = "" + adConfig.context.getResources()
                .getConfiguration().mcc
            try {
                mnc = "" + adConfig.context.getResources()
                    .getConfiguration().mnc
                // Configuration reports 0 for an undefined code, so with none set the three
                // entries read "0", "0" and "0_0".
                ccmnc = "" + adConfig.context.getResources()
                    .getConfiguration().mcc + "_" + adConfig.context.getResources()
                    .getConfiguration().mnc
            } catch (e: Exception) {
            }
        } catch (e: Exception) {
        }
        mutableMap.put("mcc", cc)
        mutableMap.put("mnc", mnc)
        mutableMap.put("mccMnc", ccmnc)

        var lang = ""
        try {
            // Locale.toString gives forms such as "en_US"; an empty string is stored if reading
            // fails.
            lang = adConfig.context.getResources()
                .getConfiguration().locale.toString()
        } catch (e: Exception) {
        }
        mutableMap.put("locale", lang)

        // Resolved once through the lazy ipAddress and reused afterwards.
        mutableMap.put("IP", getIpAddress())

        // This is the same adUnit that extractAppId writes as app_id.
        mutableMap.put("APP_ID", adConfig.adUnit)
    }

    // Sets the app_id query parameter; the URL stays unchanged if it can't be parsed
    private fun extractAppId(url: String): String {
        return runCatching {
            url.toHttpUrlOrNull()?.newBuilder()?.removeAllQueryParameters("app_id")
                ?.addQueryParameter("app_id", adConfig.adUnit)?.build()?.toString()
        }.getOrNull() ?: url
    }

    /**
     * Replaces per-ad and per-event tokens literally across the template, and the pod index comes
     * from the ad when present, else from extraData. A missing extraData value is written as the
     * text "null", because toString runs on the null; without "adPodCount", for example,
     * [AD_POD_COUNT] becomes "null". Missing ad string fields become empty strings instead.
     */
    fun fillAdMacros(ad: Ad2?, template: String, extraData: Map<String, String>? = null): String {
        // Get ad loader name
        val adSdkName = extraData?.get("AD_LOADER_NAME") ?: "ACME_AD_LOADER"

        // Get ad pod index
        val podIndex = ad?.getAdPodInfo()?.podIndex ?: extraData?.get("adPodIndex")

        return template
            .replace("[TIMESTAMP_EPOCH]", System.currentTimeMillis().toString())
            .replace("[AD_POD_COUNT]", extraData?.get("adPodCount").toString())
            .replace("[AD_POD_INDEX]", podIndex.toString())
            .replace("[AD_INDEX_IN_POD]", ad?.getAdPodInfo()?.adPosition.toString())
            .replace("[CREATIVEID]", ad?.getCreativeId() ?: "")
            .replace("[ADID]", ad?.getAdId() ?: "")
            .replace("[ADVERTISER]", ad?.getAdvertiserName() ?: "")
            .replace("[ADV]", ad?.getAdvertiserName() ?: "")
            .replace("[MEDIA_URI]", URLEncoder.encode(ad?.getMediaUri()?.value ?: "", "UTF-8"))
            .replace("[AD_LOADER_NAME]", adSdkName)
            .replace("[CATEGORY_NAME]", "AcmeVideoAds")
            .replace("[ERRORCODE]", extraData?.get("code").toString())
            .replace("[ERRORREASON]", extraData?.get("reason").toString())
            .replace("[REDIRECT_COUNT]", extraData?.get("redirectCount").toString())
            .replace("[LATENCY]", extraData?.get("latency").toString())
            .let { url ->
                extraData?.takeIf { it.containsKey("buffering") }
                    ?.let { url.replace("[IS_BUFFERING]", it["buffering"].toString()) }
                    ?: url
            }
            .let { url ->
                extraData?.takeIf { it.containsKey("adPosition") }
                    ?.let { url.replace("[AD_POSITION]", it["adPosition"].toString()) }
                    ?: url
            }
            .let { url ->
                extraData?.takeIf { it.containsKey("volume") }
                    ?.let { url.replace("[VOLUME]", it["volume"].toString()) }
                    ?: url
            }
            .let { url ->
                extraData?.takeIf { it.containsKey("skipOffset") }
                    ?.let { url.replace("[SKIP_OFFSET]", it["skipOffset"].toString()) }
                    ?: url
            }
    }
}
