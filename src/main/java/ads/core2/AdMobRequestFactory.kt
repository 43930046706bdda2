package ads.core2

import adconfig.AdConfig2
import android.os.Bundle
import com.google.android.gms.ads.admanager.AdManagerAdRequest

/**
 * Builds the Ad Manager requests of the native, interstitial, rewarded and app-open ads: the
 * placement's config params become custom targeting. [mediationConfig] records which ad item of
 * a tray was requested for which format, and goes with each request as mediation extras.
 */
class AdMobRequestFactory private constructor() {

    /** Ad item id to ad type of the tray ads loaded so far. */
    val mediationConfig: Bundle? = Bundle()

    fun createRequest(type: String?, config: AdConfig2?): AdManagerAdRequest.Builder {
        val builder = AdManagerAdRequest.Builder()
        config?.params?.forEach { (key, value) ->
            if (key.isNotEmpty() && value != null) builder.addCustomTargeting(key, value)
        }
        if (!type.isNullOrEmpty()) builder.addCustomTargeting(KEY_TYPE, type)
        return builder
    }

    /**
     * The extras for a mediation adapter: [extra] plus the recorded tray items and the ad type;
     * [extra] itself is left unchanged.
     */
    fun mergeBundle(type: String?, extra: Bundle, providerConfig: Any?): Bundle {
        val merged = Bundle()
        mediationConfig?.let { merged.putAll(it) }
        merged.putAll(extra)
        if (!type.isNullOrEmpty()) merged.putString(KEY_TYPE, type)
        return merged
    }

    /** Key of a tray slot at [row] and [col]. */
    fun formatKey(row: Int, col: Int): String = "$row:$col"

    /** Drops repeated slot indices; the others end in ascending order. */
    fun dedupeAndShuffle(indices: ArrayList<Int>) {
        val distinct = indices.distinct().sorted()
        indices.clear()
        indices.addAll(distinct)
    }

    companion object {
        private const val KEY_TYPE = "ad_type"

        @Volatile
        private var instance: AdMobRequestFactory? = null

        @JvmStatic
        fun getInstance(): AdMobRequestFactory =
            instance ?: synchronized(this) { instance ?: AdMobRequestFactory().also { instance = it } }
    }
}
