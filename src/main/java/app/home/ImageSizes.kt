/*
 * Reads the card pixel sizes from dimension resources once, on first use of this object, and
 * builds Glide request options for landscape and portrait cards from them. Both sets of options
 * show the icon_bg color as placeholder and on error, decode as RGB_565 at two bytes per pixel,
 * skip Glide's memory cache, and resize images to the card size. The values are fixed for the life
 * of the process.
 */
package app.home

import com.torvonex.videoplayer.tv.TVApp
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions

object ImageSizes {
    /**
     * Read when ImageSizes is first touched, so TVApp.instance must be set by then.
     */
    val landscapeCardWidth: Int = TVApp.instance.getResources()
        .getDimensionPixelSize(com.torvonex.videoplayer.television.R.dimen.default_landscape_image_card_width)
    val landscapeCardHeight: Int = TVApp.instance.getResources()
        .getDimensionPixelSize(com.torvonex.videoplayer.television.R.dimen.default_landscape_image_card_height)
    val portraitCardWidth: Int = TVApp.instance.getResources()
        .getDimensionPixelSize(com.torvonex.videoplayer.television.R.dimen.default_portrait_image_card_width)
    val portraitCardHeight: Int = TVApp.instance.getResources()
        .getDimensionPixelSize(com.torvonex.videoplayer.television.R.dimen.default_portrait_image_card_height)

    /**
     * Landscape and portrait options are identical except for the card width and height passed to
     * override.
     */
    val landscapeOptions: RequestOptions = RequestOptions()
        .placeholder(com.torvonex.videoplayer.television.R.color.icon_bg)
        .error(com.torvonex.videoplayer.television.R.color.icon_bg)
        .format(DecodeFormat.PREFER_RGB_565)
        .skipMemoryCache(true)
        .override(landscapeCardWidth, landscapeCardHeight)

    val portraitOptions: RequestOptions = RequestOptions()
        .placeholder(com.torvonex.videoplayer.television.R.color.icon_bg)
        .error(com.torvonex.videoplayer.television.R.color.icon_bg)
        .format(DecodeFormat.PREFER_RGB_565)
        .skipMemoryCache(true)
        .override(portraitCardWidth, portraitCardHeight)
}
