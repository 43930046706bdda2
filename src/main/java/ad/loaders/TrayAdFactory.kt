/*
 * Turns a deep link's JSON extras into a TrayNative of PanelNative ads placed at grid slots, using
 * one of three layouts: cue points, explicit row/column indices, or a fixed interval. build picks
 * the layout. The chosen builder returns null unless "enable" is "1", copies the preload settings
 * onto the wrapper, and builds each slot's ad through PanelNativeAdFactory with a
 * TrayRequestContext whose bundle carries the slot's path as the ad key. Ads are stored under
 * slots.formatKey(row, col), and the index lists pass through slots.dedupeAndShuffle before being
 * set on the wrapper.
 */
package ad.loaders

import android.net.Uri
import android.os.Bundle
import android.util.SparseArray
import ads.core2.AdCreator
import ads.core2.AdMobRequestFactory
import ads.core2.AppContextProvider
import ads.core2.ContextDelegate
import logging.Logger
import app.navigation2.DeepLink2
import app.navigation2.PanelNative
import app.navigation2.SimpleDeepLink
import app.navigation2.TrayNative
import org.json.JSONObject
import kotlin.math.max

class TrayAdFactory @JvmOverloads constructor(private val slots: AdMobRequestFactory = AdMobRequestFactory.getInstance()) :
    AdCreator<TrayNative?> {
    /**
     * Wraps the caller's context so that PanelNativeAdFactory, when it asks for the "panelNative"
     * bundle, receives this slot's multiple-keys flag and path.
     */
    private fun createRequestContext(
        context: AppContextProvider,
        multipleKey: Boolean,
        adKey: String
    ): ContextDelegate {
        return TrayRequestContext(context, multipleKey, adKey)
    }

    /**
     * extras must be non-null, or the `!!` throws. A null uri is replaced by an empty parsed Uri,
     * so slot paths then consist only of the row/col query.
     */
    private fun buildCuePointAds(
        deepLink: DeepLink2,
        context: AppContextProvider
    ): TrayNative? {
        val jsonObject = deepLink.extras!!
        val uri = if (deepLink.uri == null) Uri.parse("") else deepLink.uri
        // optString yields "" for a missing key, so "enable" must be present and equal to "1"; any
        // other value gives no tray at all.
        if ("1" != jsonObject.optString("enable")) {
            return null
        }
        val adWrapper = TrayNative()
        val cuePoints = jsonObject.optJSONArray("cuePoints")
        val colIndex = jsonObject.optJSONArray("colIndex")
        val map = HashMap<Long, Int>()
        var maxIndex = 0

        // The loop runs colIndex.length() times when colIndex exists, and cuePoints.length() times
        // otherwise. Positions default to -1 and are skipped. Example: cuePoints [0, 30000, 60000]
        // with colIndex [1, 2, 3] gives map {0→1, 30000→2, 60000→3} and maxIndex 3. Without
        // colIndex every col is 0, so maxIndex stays 0.
        for (i in 0..<(colIndex?.length() ?: (cuePoints?.length() ?: 0))) {
            val position = if (cuePoints == null) -1 else cuePoints.optLong(i, -1)
            val col = colIndex?.optInt(i, 0) ?: 0
            if (position >= 0) {
                maxIndex = max(col, maxIndex)
                map[position] = col
            }
        }
        // Defaults when keys are absent: multipleKey true, preloadCount 1, preloadTimeoutInSeconds
        // -1, carousel duration 10000 ms.
        val multipleKey: Boolean = jsonObject.optBoolean("multipleKey", true)
        val preloadCount = jsonObject.optInt("preloadCount", 1)
        val preloadTimeoutInSeconds = jsonObject.optInt("preloadTimeoutInSeconds", -1)
        val carouselDuration = jsonObject.optLong("carouselDurationMillis", 10000)
        adWrapper.config = jsonObject
        adWrapper.preloadCount = (preloadCount)
        adWrapper.preloadTimeout = (preloadTimeoutInSeconds)
        adWrapper.carouselDuration = (carouselDuration)
        if (cuePoints != null) {
            val keys = ArrayList<Int>()
            // The range excludes maxIndex, so maxIndex 3 builds slots 0, 1 and 2 at col 0; with
            // maxIndex 0 no ads are built and indices is empty. A slot is built only when getAd
            // returns null for its path.
            for (i in 0..<maxIndex) {
                val path = this.buildPath(uri!!, i, 0)
                keys.add(i)
                if (adWrapper.getAd(path) == null) {
                    val ad: PanelNative? = PanelNativeAdFactory().build(
                        SimpleDeepLink("panelNative", uri, jsonObject),
                        this.createRequestContext(context, multipleKey, path)
                    )
                    if (ad != null) {
                        Logger.info(
                            "TrayNative: created at path: %s with type: %s - ad-wrapper:'%s",
                            uri,
                            "panelNative",
                            ad
                        )
                    } else {
                        Logger.error(
                            "TrayNative: not created at path: %s with type: %s - ad-wrapper:%s",
                            uri,
                            "panelNative",
                            "ERROR: ad is null"
                        )
                    }
                    // The slot key comes from slots.formatKey rather than the path string passed
                    // to getAd above.
                    adWrapper.putAd(this.slots.formatKey(i, 0), ad)
                }
            }
            // keys goes through dedupeAndShuffle before being stored as the wrapper's indices,
            // alongside the position→col map.
            this.slots.dedupeAndShuffle(keys)
            adWrapper.indices = keys
            adWrapper.cuePointMap = map
        }
        return adWrapper
    }

    /**
     * Shares the enable check, null-uri handling and preload defaults with the cue-point builder,
     * but places ads from 1-based rowIndex/colIndex pairs and sets no carousel duration.
     */
    private fun buildRowIndexAds(deepLink: DeepLink2, context: AppContextProvider): TrayNative? {
        val jsonObject = deepLink.extras!!
        val uri = (if (deepLink.uri == null) Uri.parse("") else deepLink.uri)!!
        if ("1" != jsonObject.optString("enable")) {
            return null
        }
        val adWrapper = TrayNative()
        val rows = jsonObject.optJSONArray("rowIndex")
        val cols = jsonObject.optJSONArray("colIndex")
        val multipleKey = jsonObject.optBoolean("multipleKey", true)
        val preloadCount = jsonObject.optInt("preloadCount", 1)
        val preloadTimeoutInSeconds = jsonObject.optInt("preloadTimeoutInSeconds", -1)
        adWrapper.preloadCount = (preloadCount)
        adWrapper.config = jsonObject
        adWrapper.preloadTimeout = (preloadTimeoutInSeconds)
        if (rows != null) {
            val indices = ArrayList<Int>()
            val map = SparseArray<ArrayList<Int>>()

            for (i in 0..<rows.length()) {
                // Config rows and cols are 1-based, and a missing element defaults to 1, which
                // becomes 0. Entries that become negative (for example rowIndex 0) are skipped.
                // Example: rowIndex [3, 5] with colIndex [2] gives (2,1) and (4,0), since the
                // missing second col defaults to 1. Without colIndex every col is 0.
                var row = rows.optInt(i, 1) - 1
                var col = if (cols == null) 0 else cols.optInt(i, 1) - 1
                if (row < 0 || col < 0) {
                    continue
                }
                val assetPath = this.buildPath(uri, row, col)
                indices.add(row)

                // caching a list of cols for each row
                var rowCols = map.get(row)
                if (rowCols == null) {
                    rowCols = ArrayList<Int>()
                    map.put(row, rowCols)
                }
                rowCols.add(col)
                // The row's column list is passed to dedupeAndShuffle after each append, not once
                // at the end.
                this.slots.dedupeAndShuffle(rowCols)
                if (adWrapper.getAd(assetPath) == null) {
                    val ad: PanelNative? = PanelNativeAdFactory().build(
                        SimpleDeepLink("panelNative", uri, jsonObject),
                        this.createRequestContext(context, multipleKey, assetPath)
                    )

                    if (ad != null) {
                        Logger.info(
                            "TrayNative: created at path: %s with type: %s - ad-wrapper:'%s",
                            uri,
                            "panelNative",
                            ad
                        )
                    } else {
                        Logger.error(
                            "TrayNative: not created at path: %s with type: %s - ad-wrapper:%s",
                            uri,
                            "panelNative",
                            "ERROR: ad is null"
                        )
                    }
                    // The key uses the 0-based row and col, matching the path built for the same
                    // slot.
                    adWrapper.putAd(this.slots.formatKey(row, col), ad)
                }
            }
            // indices receives one row per accepted entry, so a repeated row appears more than
            // once before this call.
            this.slots.dedupeAndShuffle(indices)
            adWrapper.indices = indices
            adWrapper.rowColMap = map
        }
        return adWrapper
    }


    /**
     * Takes the uri and settings already resolved by build. Unlike the other builders, it sets
     * only preloadCount and config on the wrapper.
     */
    private fun buildIntervalAds(
        uri: Uri,
        adSetting: JSONObject,
        context: AppContextProvider
    ): TrayNative? {
        if ("1" != adSetting.optString("enable")) {
            return null
        }
        val adWrapper = TrayNative()
        var start = adSetting.optInt("start")
        // The config "interval" counts the items between ads, so 1 is added to get the step.
        // Example: start 3, interval 4, maxItems 100 steps by 5 through 3, 8, …, 98, which is 20
        // slots, because maxItems is inclusive. An interval of -1 gives step 0 and no slots; a
        // missing start (0) also gives none.
        val interval = adSetting.optInt("interval") + 1
        val maxItems = adSetting.optInt("maxItems", 100)
        val multipleKey: Boolean = adSetting.optBoolean("multipleKey", true)
        val preloadCount = adSetting.optInt("preloadCount", 1)
        adWrapper.preloadCount = (preloadCount)
        adWrapper.config = adSetting
        if (start > 0 && interval > 0) {
            val indices = ArrayList<Int>()
            while (start <= maxItems) {
                val assetPath = this.buildPath(uri, start, 0)
                indices.add(start)
                if (adWrapper.getAd(assetPath) == null) {
                    val ad: PanelNative? = PanelNativeAdFactory().build(
                        SimpleDeepLink("panelNative", uri, adSetting),
                        this.createRequestContext(context, multipleKey, assetPath)
                    )
                    if (ad != null) {
                        Logger.info(
                            "TrayNative: created at path: %s with type: %s - ad-wrapper:'%s",
                            uri,
                            "panelNative",
                            ad
                        )
                    } else {
                        Logger.error(
                            "TrayNative: not created at path: %s with type: %s - ad-wrapper:%s",
                            uri,
                            "panelNative",
                            "ERROR: ad is null"
                        )
                    }
                    adWrapper.putAd(this.slots.formatKey(start, 0), ad)
                }
                start += interval
            }
            adWrapper.indices = indices
        }
        return adWrapper
    }

    /**
     * Appends row and col as query parameters, so a uri with no query becomes "<uri>?row=2&col=1".
     * Different uris or slots therefore give distinct paths.
     */
    private fun buildPath(uri: Uri, row: Int, col: Int): String {
        return uri.buildUpon().appendQueryParameter("row", row.toString()).appendQueryParameter(
            "col",
            col.toString()
        )
            .toString()
    }

    /**
     * The checks run in order, so cuePoints takes precedence over rowIndex, and rowIndex over
     * interval settings. The interval guard repeats the builder's own start > 0 and step > 0 test.
     * When none of these match, the result is null. extras must be non-null.
     */
    override fun build(deepLink: DeepLink2, context: AppContextProvider): TrayNative? {
        val adSetting: JSONObject = deepLink.extras!!
        val u = (if (deepLink.uri == null) Uri.parse("") else deepLink.uri)!!
        if (adSetting.optJSONArray("cuePoints") != null) {
            return this.buildCuePointAds(deepLink, context)
        } else if (adSetting.optJSONArray("rowIndex") != null) {
            return this.buildRowIndexAds(deepLink, context)
        } else if (adSetting.optInt("start") > 0 && adSetting.optInt("interval") + 1 > 0) {
            return this.buildIntervalAds(u, adSetting, context)
        }
        return null
    }

    // Adds the multiple-keys flag and the ad key to the bundle of "panelNative" requests.
    class TrayRequestContext(
        context: AppContextProvider,
        private val allowMultipleKeys: Boolean,
        private val adKey: String
    ) : ContextDelegate(context) {
        /**
         * Only "panelNative" requests are altered. When super returns null, a new Bundle is used;
         * otherwise the two keys are put into the returned bundle, overwriting any existing
         * values. PanelNativeAdFactory reads these same keys to decide the tag.
         */
        override fun getBundle(type: String): Bundle {
            return if ("panelNative" == type) {
                val data = super.getBundle(type)
                val bundle = data ?: Bundle()
                bundle.putBoolean("data_key_to_allow_multiple_keys", this.allowMultipleKeys)
                bundle.putString("data_key_for_ad", this.adKey)
                bundle
            } else {
                super.getBundle(type)
            }
        }
    }
}
