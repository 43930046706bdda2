/*
 * Pager adapter that mixes banner pages and ad pages from one mutable list, choosing the holder by
 * view type and binding each position. Banner holders receive the opener and the shared playback
 * params; ad holders receive their ResourceWrapper. refreshBanners rewrites the play labels on
 * attached banner holders. removeAd drops the first ad wrapper from the list, and clearItems
 * empties the holder pool.
 */
package tv.banner

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ads.AdConfigProvider
import app.home.ResourceOpener
import app.resource2.ResourceWrapper
import app.tracking.PlaybackParams
import com.torvonex.videoplayer.television.R
import com.torvonex.videoplayer.tv.home.model.bean.next.BannerItem
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceCollection
import com.torvonex.videoplayer.tv.homev2.ui.BasePagerAdapter
import com.torvonex.videoplayer.tv.homev2.ui.BasePagerAdapter.PageHolder
import logging.Logger

class BannerAdapter(private val items: MutableList<OnlineResource>, private val presenter: PlaybackParams, private val listener: ResourceOpener? = null) : BasePagerAdapter<PageHolder>() {
    fun refreshBanners() {
        // Any failure, such as a holder position past the end of items or an empty resource list,
        // is logged and ends the rest of the refresh.
        try {
            for (h in getAttachedHolders()) {
                if (h is BannerViewHolder) {
                    val item = items.get(h.position)
                    val collection = if (item is BannerItem) item as ResourceCollection else null
                    if (collection != null) {
                        // Only the first resource of a banner is relabelled, matching what
                        // BannerViewHolder.bind displays.
                        h.bindActionLabel(collection.resourceList[0] as OnlineResource, h.itemView.getContext())
                    }
                }
            }
        } catch (e: Throwable) {
            Logger.shared.error(e, e.message)
        }
    }

    /**
     * Removes only the first ResourceWrapper and reports whether one was found; for items [banner,
     * ad, banner] it removes index 1 and returns true.
     */
    fun removeAd(): Boolean {
        var adIndex = -1
        var index = 0
        for (item in items) {
            if (item is ResourceWrapper) {
                adIndex = index
                break
            }
            index += 1
        }
        if (adIndex > -1) {
            items.removeAt(adIndex)
        }
        return adIndex > -1
    }

    override fun getItemCount(): Int = items.size

    /**
     * Any AdConfigProvider counts as AD. bindViewHolder then casts AD items to ResourceWrapper and
     * the rest to BannerItem, so those casts throw for any other item class.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items[position] is AdConfigProvider) {
            ViewType.AD.ordinal
        } else {
            ViewType.BANNER.ordinal
        }
    }

    override fun bindViewHolder(holder: PageHolder, pos: Int) {
        if (holder is BannerViewHolder) {
            holder.bind(items[pos] as BannerItem, listener, pos)
        } else if (holder is AdBannerHolder) {
            holder.bind(items[pos] as ResourceWrapper)
        }
    }

    /**
     * Both holder kinds inflate the same banner layout; every type other than BANNER produces an
     * ad holder.
     */
    override fun createViewHolder(parent: ViewGroup?, viewType: Int): PageHolder {
        return if (viewType == ViewType.BANNER.ordinal) {
            BannerViewHolder(LayoutInflater.from(parent!!.context).inflate(R.layout.lb_item_banner_view, parent, false), presenter)
        } else {
            AdBannerHolder(LayoutInflater.from(parent!!.context).inflate(R.layout.lb_item_banner_view, parent, false), presenter)
        }
    }

    /**
     * Empties only the pooled holders; the items list is left unchanged.
     */
    fun clearItems() {
        holderPools.clear()
    }

    enum class ViewType {
        AD, BANNER
    }
}
