/*
 * Binds landscape image cards and loads their posters only when the cover view calls back for a
 * release. Binding stores the resource in the holder and calls scheduleRelease on the cover. The
 * callback to onRelease then picks a poster URL for the card size and loads it. The open getters
 * let subclasses change the layout, size and image options that both steps use. Unbinding clears
 * the cover drawable.
 */
package tv.home.cards

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.home.ImageSizes
import com.bumptech.glide.request.RequestOptions as ImageLoadOptions
import app.media.info.MediaInfoHelper
import app.media.info.ResourceTypes
import app.resource2.PosterProvider
import app.subscription.groups.TimeProvider
import app.tv.bean.HomeCard
import app.util3.PosterImages
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.torvonex.videoplayer.television.R
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource
import com.torvonex.videoplayer.tv.home.model.bean.next.Poster
import com.torvonex.videoplayer.tv.home.model.bean.next.livetv.TVChannel
import com.torvonex.videoplayer.tv.widget.LeanBackAutoReleaseImageView

/**
 * Image presenter with data of: ResourceWrapper2, TVChannel, TVProgram, TvShow, TvSeason.
 */
open class ImageSlideItemPresenter(private val context: Context) : BaseCardItemPresenter<OnlineResource, ImageSlideItemPresenter.ImageSlideViewHolder>() {
    private val tag: String = "ImageSlideItemPresenter"
    /**
     * These start at the landscape sizes and are read only through the open getters, which the
     * portrait subclass overrides.
     */
    private var cardWidth: Int = ImageSizes.landscapeCardWidth
    private var cardHeight: Int = ImageSizes.landscapeCardHeight

    open fun getCardWidth(): Int {
        return cardWidth
    }

    open fun getCardHeight(): Int {
        return cardHeight
    }

    open fun getLayoutResource(): Int = R.layout.leanback_feed_cover_slide

    open fun getImageTransformation(): ImageLoadOptions = ImageSizes.landscapeOptions

    override fun createViewHolder(parent: ViewGroup): ImageSlideViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val rootView = layoutInflater.inflate(getLayoutResource(), parent, false)
        return ImageSlideViewHolder(rootView)
    }

    override fun bindResource(resource: OnlineResource, viewHolder: ImageSlideViewHolder) {
        resource?.let {
            viewHolder.bindResource(it)
        }
    }

    override fun unbindResource(viewHolder: ImageSlideViewHolder) {
        // The drawable is cleared so that a recycled card does not show the previous poster before
        // its new one loads.
        val coverImage = viewHolder.getCoverImage()
        coverImage?.setImageDrawable(null)
    }

    /**
     * Each holder is its own release listener, and it remembers the last bound resource so the
     * image can load later without the presenter.
     */
    open inner class ImageSlideViewHolder(view: View) : BaseCardViewHolder<OnlineResource>(view), LeanBackAutoReleaseImageView.LeanBackReleaseListener {
        private var progressBar: RoundCornerProgressBar? = null
        private val liveTag: TextView?
        private var coverImage: LeanBackAutoReleaseImageView? = null
        private var currentResource: OnlineResource? = null

        init {
            progressBar = view.findViewById(R.id.progress)
            coverImage = view.findViewById(R.id.cover_image)
            liveTag = view.findViewById(R.id.live_tag)
        }

        override fun onRelease(imageView: LeanBackAutoReleaseImageView?) {
            // The callback does nothing if no resource has been bound yet, if the cover view is
            // missing, or if the resource has no posters.
            val resource: OnlineResource = this.currentResource ?: return
            val cover = coverImage
            if (cover == null || resource !is PosterProvider) return
            val list: List<Poster>? = resource.posterList()

            // A null poster list becomes an empty list. Because the size comes from the open
            // getters, the portrait subclass asks for portrait-sized posters.
            val posterUrl: String = MediaInfoHelper.getPosterUrl(
                list ?: ArrayList(),
                getCardWidth(), getCardHeight(),
                true
            )
            // Any exception thrown by the load is caught and dropped, so a failed poster load does
            // not break the row.
            runCatching {
                PosterImages.loadUrl(cover, getImageTransformation(), context, posterUrl)
            }
        }

        override fun bindResource(resource: OnlineResource) {
            this.currentResource = resource

            if (resource is TVChannel) {
                liveTag?.visibility = View.VISIBLE
            } else {
                liveTag?.visibility = View.GONE
            }

            if (resource is HomeCard) {
                progressBar?.visibility = View.VISIBLE

                // Example: with the current time at 1000, a TV program with resumePosition 900 and
                // lastPlayTime 1100 counts as a record. It shows the live tag and no progress bar,
                // which overrides the live tag choice made above.
                val isRecord = ResourceTypes.isTvProgram(resource.type)
                        && resource.resumePosition < TimeProvider.currentTime()
                        && resource.lastPlayTime > TimeProvider.currentTime()
                if (isRecord) {
                    progressBar?.visibility = View.GONE
                    liveTag?.visibility = View.VISIBLE
                } else {
                    progressBar?.visibility = View.VISIBLE
                    liveTag?.visibility = View.GONE
                }
                // Max and progress are set even when the bar is hidden. Example: duration 3600 and
                // watchAt 900 fill a quarter of the bar.
                progressBar?.setMax(resource.duration.toInt().toFloat())
                progressBar?.setProgress(resource.watchAt.toInt().toFloat())
            } else {
                progressBar?.visibility = View.GONE
            }

            // This registers the holder as the listener, so onRelease later loads the poster for
            // the resource that was just stored.
            coverImage?.scheduleRelease(this)
        }

        fun getCoverImage(): LeanBackAutoReleaseImageView? {
            return coverImage
        }
    }
}
