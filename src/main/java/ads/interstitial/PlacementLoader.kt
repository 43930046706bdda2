package ads.interstitial

import android.content.Context
import e6.f_2
import e6.m_2
import o6.a_2
import o6.b_2

/**
 * Loads an ad for [placementId] and reports the outcome to a [ResultCallback].
 */
class PlacementLoader(
    private val context: Context?,
    val placementId: String?
) {
    var loaded: Boolean? = false
        private set

    fun load(analytics: f_2?, callback: ResultCallback<Any>?) {
        // If any argument is null, nothing is requested and loaded keeps its value.
        context ?: return
        placementId ?: return
        analytics ?: return
        a_2.a(context, placementId, analytics, LoadCallback(callback))
        // Set once the request is started; both callbacks below set it back to false.
        loaded = true
    }

    private inner class LoadCallback(private val callback: ResultCallback<Any>?) :
        b_2() {

        override fun a(error: m_2) {
            super.a(error)
            // Failure and success both clear loaded, so it stays true only while a request is
            // outstanding.
            loaded = false
            callback?.H0(error)
        }

        override fun b(ad: a_2) {
            super.b(ad)
            loaded = false
            callback?.onResult(ad)
        }
    }
}
