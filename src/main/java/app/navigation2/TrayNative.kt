package app.navigation2

import android.util.SparseArray
import ads.extras.ExtrasAd
import org.json.JSONObject

/**
 * A tray of native ad slots: one PanelNative per slot key, with the slot indices and the layout
 * (cue points, or the columns of each row) that TrayAdFactory read from the config.
 */
class TrayNative : ExtrasAd {
    var config: JSONObject? = null
    var preloadCount = 1
    var preloadTimeout = -1
    var carouselDuration = 0L
    var indices: List<Int> = emptyList()
    var cuePointMap: Map<Long, Int> = emptyMap()
    var rowColMap: SparseArray<ArrayList<Int>>? = null
    private val ads = LinkedHashMap<String, PanelNative?>()

    fun getAd(key: String): PanelNative? = ads[key]

    fun putAd(key: String, ad: PanelNative?) {
        ads[key] = ad
    }

    override fun getExtras(): JSONObject? = config

    override fun release() {
        ads.values.forEach { it?.release() }
    }
}
