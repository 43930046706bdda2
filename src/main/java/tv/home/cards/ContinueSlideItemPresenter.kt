/*
 * Reuses all of the image card binding, including the HomeCard progress bar, and only swaps in the
 * lb_feed_continue_slide layout.
 */
package tv.home.cards

import android.content.Context
import com.torvonex.videoplayer.television.R

/**
 * Image presenter with data of: HomeCard.
 */
class ContinueSlideItemPresenter(private val context: Context) : ImageSlideItemPresenter(context) {
    override fun getLayoutResource(): Int {
        return R.layout.lb_feed_continue_slide
    }
}
