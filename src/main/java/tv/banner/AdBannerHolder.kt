/*
 * Binds an ad page of the banner pager. bind makes the ad container visible and then clears it.
 * When the wrapper's panel reports a loading ad and has a ready ad, it inflates that ad's view
 * into the container; otherwise the container stays empty. inflateAd only builds the view and
 * inserts it.
 */
package tv.banner

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.navigation2.PanelAd
import app.resource2.ResourceWrapper
import app.tracking.PlaybackParams
import com.torvonex.videoplayer.television.R
import com.torvonex.videoplayer.tv.homev2.ui.BasePagerAdapter.PageHolder

class AdBannerHolder(view: View, params: PlaybackParams) : PageHolder(view) {

    private val adContainer: ViewGroup = view.findViewById(R.id.ad_container)!!
    private val context: Context = view.context

    /**
     * Builds the panel view with the banner ad layout and reveals the icon only when it already
     * has a drawable. The view is inserted at index 0, ahead of any children; after bind's
     * removeAllViews it is the only child.
     */
    private fun inflateAd(context: Context, nativeAdLayout: ViewGroup, panelAd: PanelAd) {
        val adView = panelAd.createPanelView(nativeAdLayout, true, R.layout.lb_banner_ad)
        val nativeAdIcon = adView.findViewById<ImageView>(R.id.native_ad_icon)
        if (nativeAdIcon != null && nativeAdIcon.drawable != null) {
            nativeAdIcon.visibility = View.VISIBLE
        }
        nativeAdLayout.addView(adView, 0)
    }

    fun bind(wrapper: ResourceWrapper) {
        // A wrapper without a panel returns early, so the container keeps whatever visibility
        // and views it had before.
        wrapper.panelNative ?: return
        // The container is shown before the ad check, so it stays visible even when it ends up
        // with no children.
        adContainer.visibility = View.VISIBLE
        if (wrapper.panelNative.isLoadingAd) {//展示广告View
            // Clearing first keeps a recycled holder from stacking two ad views; a null readyAd
            // leaves the container empty.
            adContainer.removeAllViews()
            val panelAd = wrapper.panelNative.readyAd
            if (panelAd != null) {
                inflateAd(context, adContainer, panelAd)
            }
        } else {//不是广告或者没有广告ad，移除广告布局
            adContainer.removeAllViews()
        }
    }
}
