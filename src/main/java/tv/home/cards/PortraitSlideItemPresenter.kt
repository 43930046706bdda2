/*
 * Portrait version of the image card. It overrides the card size, the image options and the
 * layout, so the inherited onRelease requests portrait-sized posters and loads them with the
 * portrait options. The landscape size fields in the parent are never read, because the getters
 * are overridden.
 */
package tv.home.cards

import android.content.Context
import app.home.ImageSizes
import com.bumptech.glide.request.RequestOptions as ImageLoadOptions
import com.torvonex.videoplayer.television.R

/**
 * Image presenter with data of: VideoResource with MovieType.
 *
 * Default image transformation: the portrait options.
 */
open class PortraitSlideItemPresenter(private val context: Context) : ImageSlideItemPresenter(context) {
    override fun getImageTransformation(): ImageLoadOptions {
        return ImageSizes.portraitOptions
    }

    override fun getCardHeight(): Int {
        return ImageSizes.portraitCardHeight
    }

    override fun getCardWidth(): Int {
        return ImageSizes.portraitCardWidth
    }

    override fun getLayoutResource(): Int {
        return R.layout.lb_portrait_cover_slide
    }
}
