package app.home

import com.torvonex.videoplayer.tv.TVApp
import i3.g_2
import o2.b_2

/**
 * Card pixel sizes are read from dimension resources once, when this object first loads.
 */
object ImageSizes {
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
     * d0.
     */
    val landscapeOptions: g_2 = g_2()
        .e0(com.torvonex.videoplayer.television.R.color.icon_bg)
        .m(com.torvonex.videoplayer.television.R.color.icon_bg)
        .n(b_2.PREFER_RGB_565)
        .p0(true)
        .d0(landscapeCardWidth, landscapeCardHeight)

    val portraitOptions: g_2 = g_2()
        .e0(com.torvonex.videoplayer.television.R.color.icon_bg)
        .m(com.torvonex.videoplayer.television.R.color.icon_bg)
        .n(b_2.PREFER_RGB_565)
        .p0(true)
        .d0(portraitCardWidth, portraitCardHeight)
}
