/*
 * Relays native-ad events to an LbTVBannerView: rewards go to handleAdReward, expansion refreshes
 * the image and inserts the ad, and expiry does nothing.
 */
package com.torvonex.videoplayer.tv.homev2.ui

import app.ads.AdListenerAdapter
import app.navigation2.PanelNative
import ads.nativead.NativeAd

class BannerEventListener(private val bannerView: LbTVBannerView) :
    AdListenerAdapter<PanelNative>() {

    override fun onReward(panel: PanelNative?, ad: NativeAd?, rewardAmount: Int) {
        bannerView.handleAdReward()
    }

    override fun onExpand(panel: PanelNative?, ad: NativeAd?) {
        // Expansion acts only when an image and a resource exist and the resource list holds more
        // than two entries.
        if (bannerView.bannerImage != null && bannerView.bannerResource != null && bannerView.bannerResource!!.resourceList.size > 2) {
            if (bannerView.bannerImage != null) {
                bannerView.bannerImage!!.refreshAd()
            }
            bannerView.setNativeAd(ad)
            bannerView.insertAdPlaceholder()
        }
    }

    override fun onExpire(panel: PanelNative?) {

    }
}
