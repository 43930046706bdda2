/*
 * Holds the settings for one ad request and reads ad-targeting values from the content Uri's query
 * string. A Builder collects the required context, user info and tracker config plus optional
 * overrides, then build() copies them into an AdRequest. Most Uri-derived values (iuPath, adType,
 * cmsId, customParams, sourceInfo) and the user agent are computed lazily once and cached; videoId
 * and descriptionUrl re-read the Uri on each access. User fields are passed through from UserInfo.
 */
package ads.core

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import json4.TrackerHelper

/**
 * Fields are copied from the builder once at construction, so changing the builder afterwards does
 * not affect an existing request.
 */
class AdRequest(builder: Builder, val adUnit: String) {
    val context = builder.context
    val maxRedirectDepth = 4
    val json4Tracker = TrackerHelper(context)
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main
    private val userAgentLazy: Lazy<String?> = lazy {
        readSystemUserAgent()
    }
    val packageName = context.packageName
    /**
     * Null builder values fall back to 4000 ms, 8000 ms and 1024 kbps respectively.
     */
    val vastLoadTimeoutMs = builder.vastLoadTimeoutMs ?: 4000
    val mediaLoadTimeoutMs = builder.mediaLoadTimeoutMs ?: 8000
    val bitrateKbps = builder.bitrateKbps ?: 1024
    var mimeTypes: List<String>? = builder.mimeTypes
    val friendlyObstructions: Collection<AdContainer2>? = builder.friendlyObstructions
    private val userInfo: UserInfo = builder.userInfo
    val trackersConfig: TrackersConfig = builder.trackersConfig
    val isTestMode: Boolean = builder.isTestMode
    private val debugEnabled: Boolean = builder.isDebugEnabled
    val trackerSender: TrackerSender? = builder.trackerSender
    val contentUri: Uri? = builder.contentUri
    val userAgent: String?
        get() = this.userAgentLazy.value

    // Digits of every "iu" path segment joined together, or the "adUnitId" parameter when "iu" is absent
    private val iuPathLazy: Lazy<String> = lazy {
        val sb: StringBuilder
        // Each segment is parsed as an Int and appended in its normalised form, so
        // "/1234/video/007" splits into "", "1234", "video", "007" and yields "12347"; segments
        // too large for an Int are dropped.
        if (contentUri?.getQueryParameter("iu") != null) {
            sb = StringBuilder()
            val iu = contentUri.getQueryParameter("iu")
            if (iu != null) {
                for (segment in iu.split("/")) {
                    val number = segment.toIntOrNull()
                    if (number != null) {
                        sb.append(number)
                    }
                }
            }
        } else {
            sb = StringBuilder()
            sb.append("")
            val uri = this@AdRequest.contentUri
            // With no Uri, or no adUnitId parameter, the result is an empty string.
            sb.append(uri?.getQueryParameter("adUnitId") ?: "")
        }
        sb.toString()
    }
    private val adTypeLazy: Lazy<String> = lazy {
        val uri = this@AdRequest.contentUri
        (if (uri != null) uri.getQueryParameter("adType") else null) ?: ""
    }
    private val cmsIdLazy: Lazy<String?> = lazy {
        val uri = this@AdRequest.contentUri
        uri?.getQueryParameter("cmsid")
    }
    /**
     * Parses the decoded cust_params value as &-separated key=value pairs into an
     * insertion-ordered map; empty when the Uri or parameter is missing.
     */
    private val customParamsLazy: Lazy<Map<String, String>> = lazy {
        val parameters: MutableMap<String, String> = LinkedHashMap<String, String>()
        val uri = this@AdRequest.contentUri
        if (uri != null) {
            val cust_params = uri.getQueryParameter("cust_params")
            if (cust_params != null) {
                for (pair in cust_params.split("&")) {
                    if (!TextUtils.isEmpty(pair)) {
                        val split = pair.split("=")
                        // Pairs without exactly one "=" are skipped, so "a=1&c&d=x=y" yields only
                        // a→1; a repeated key keeps its last value.
                        if (split.size == 2) {
                            parameters.put(split[0], split[1])
                        }
                    }
                }
            }
        }
        parameters
    }
    public val iuPath: String
        get() = iuPathLazy.value

    public val adType: String
        get() = adTypeLazy.value

    public val cmsId: String?
        get() = cmsIdLazy.value

    public val customParams: Map<String, String>
        get() = customParamsLazy.value

    private val sourceInfoLazy: Lazy<String> = lazy {
        val sb = StringBuilder()
        sb.append("")
        // A missing or empty sourceType gives just the sourceName (or ""); otherwise the result is
        // "type/name", e.g. sourceType=live with no sourceName gives "live/".
        if(TextUtils.isEmpty(this@AdRequest.customParams.get("sourceType"))) {
            sb.append(this@AdRequest.customParams["sourceName"].orEmpty())
        } else {
            sb.append(this@AdRequest.customParams["sourceType"].toString())
            sb.append("/")
            sb.append(this@AdRequest.customParams["sourceName"].orEmpty())
        }
        sb.toString()
    }
    public val sourceInfo: String
        get() = sourceInfoLazy.value

    /**
     * Prefers the vid parameter, then video_doc_id, then an empty string; unlike the lazy values
     * above, this is read from the Uri on every access.
     */
    public val videoId: String
        get() {
            val uri = this.contentUri
            var videoId = uri?.getQueryParameter("vid")
            if(videoId == null) {
                videoId = uri?.getQueryParameter("video_doc_id")
            }
            return videoId.orEmpty()
        }

    val adSeekType: String
        get() = this.customParams["adSeekType"] ?:"exactTime"

    val descriptionUrl: String
        get() {
            val uri = this.contentUri
            return uri?.getQueryParameter("description_url") ?: ""
        }

    public val advertiserId: String?
        get() = userInfo.advertiserId

    public val userUiid: String?
        get() = userInfo.userUIID

    public val userToken: String?
        get() = userInfo.userToken

    public val nonPersonalizedAd: Boolean
        get() = userInfo.nonPersonalizedAd

    // Removes characters outside the U+001F..U+007F range from the system user agent
    private fun readSystemUserAgent(): String? {
        // Any exception while reading the http.agent property is swallowed and results in null, as
        // does an unset property.
        try {
            val property = System.getProperty("http.agent")
            if (property != null) {
                return Regex("[^\\u001f-\\u007F]").replace(property, "")
            }
        } catch (e: Exception) {
        }
        return null
    }

    companion object

    /**
     * Only context, userInfo and trackersConfig are required; the other settings stay null or
     * false unless assigned before build().
     */
    class Builder(
        val context: Context,
        val userInfo: UserInfo,
        val trackersConfig: TrackersConfig
    ) {
        var vastLoadTimeoutMs: Int? = null
        var mediaLoadTimeoutMs: Int? = null
        var bitrateKbps: Int? = null
        var mimeTypes: List<String>? = null
        var friendlyObstructions: Collection<AdContainer2>? = null
        var isTestMode = false
        var isDebugEnabled = false
        var trackerSender: TrackerSender? = null
        var contentUri: Uri? = null

        fun build(adUnit: String): AdRequest {
            return AdRequest(this, adUnit)
        }

        /**
         * Equality and hashCode use only the three constructor arguments, so builders that differ
         * only in optional settings compare equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Builder) return false

            if (context != other.context) return false
            if (userInfo != other.userInfo) return false
            if (trackersConfig != other.trackersConfig) return false

            return true
        }

        override fun hashCode(): Int {
            var result = context.hashCode()
            result = 31 * result + userInfo.hashCode()
            result = 31 * result + trackersConfig.hashCode()
            return result
        }

        override fun toString(): String {
            return "Builder(context=$context, userInfo=$userInfo, trackersConfig=$trackersConfig)"
        }
    }

    /**
     * Plain value holder whose fields AdRequest exposes through its own getters.
     */
    data class UserInfo(
        val userUIID: String?,
        val userToken: String?,
        val nonPersonalizedAd: Boolean,
        val advertiserId: String?
    )

    data class TrackersConfig(
        val omSdkUrl: String?,
        val omPartnerName: String?,
        val omContentUrl: String?,
        val customRefrenceData: String?
    ) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TrackersConfig) return false

            if (omSdkUrl != other.omSdkUrl) return false
            if (omPartnerName != other.omPartnerName) return false
            if (omContentUrl != other.omContentUrl) return false
            if (customRefrenceData != other.customRefrenceData) return false

            return true
        }

        override fun hashCode(): Int {
            // Nullable fields use Kotlin's Any?.hashCode(), which gives 0 for null, so a config
            // with all-null fields hashes without throwing.
            var result = omSdkUrl.hashCode()
            result = 31 * result + omPartnerName.hashCode()
            result = 31 * result + omContentUrl.hashCode()
            result = 31 * result + customRefrenceData.hashCode()
            return result
        }

        override fun toString(): String {
            return "TrackersConfig(omSdkUrl=$omSdkUrl, omPartnerName=$omPartnerName, omContentUrl=$omContentUrl, customRefrenceData=$customRefrenceData)"
        }
    }
}
