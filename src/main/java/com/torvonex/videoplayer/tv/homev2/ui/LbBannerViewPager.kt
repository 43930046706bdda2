/*
 * A ViewPager for a banner that replaces left and right D-pad paging with a fade, and moves focus
 * up and down between a page's play layout and text button. It expects a BannerAdapter: setAdapter
 * casts to it and caches the current page's views and page count. refreshPlayLayout refreshes that
 * cache, and each key event looks the views up again. Paging dims an optional background image
 * during the fade, and right from the last page wraps to the first.
 */
package com.torvonex.videoplayer.tv.homev2.ui

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.util3.AnimUtils
import com.torvonex.videoplayer.television.R
import com.torvonex.videoplayer.tv.home.view.TextButton
import tv.banner.BannerAdapter

class LbBannerViewPager(private var context: Context, attrs: AttributeSet) :
    ViewPager(context, attrs) {
    private var playLayout: LinearLayout? = null
    /**
     * Only setAdapter and refreshPlayLayout update this. The right-key wrap and the single-page
     * check read it.
     */
    private var pageCount = 0

    private var textButton: TextButton? = null

    /**
     * dispatchKeyEvent reads this, so a key event that arrives before setAdapter throws.
     */
    lateinit var bannerAdapter: BannerAdapter

    private var backgroundImage: ImageView? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    override fun scrollTo(x: Int, y: Int) {
        super.scrollTo(x, y)
    }

    /**
     * Looks up the play layout on the current page, focuses it, and re-reads the page count.
     */
    fun refreshPlayLayout() {
        val viewHolder = bannerAdapter.findHolderByPosition(currentItem)
        playLayout = viewHolder?.itemView?.findViewById(R.id.ll_playfull)
        playLayout?.requestFocus()
        pageCount = bannerAdapter.count
    }

    override fun setAdapter(adapter: PagerAdapter?) {
        super.setAdapter(adapter)
        // Passing null or any adapter that is not a BannerAdapter makes this cast throw.
        bannerAdapter = adapter as BannerAdapter
        val viewHolder = bannerAdapter.findHolderByPosition(currentItem)
        playLayout = viewHolder?.itemView?.findViewById(R.id.ll_playfull)
        textButton = viewHolder?.itemView?.findViewById(R.id.textButton)
        pageCount = bannerAdapter.count
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // With no items, every key goes to the default ViewPager handling.
        if (bannerAdapter.getItemCount() > 0) {
            val viewHolder = bannerAdapter.findHolderByPosition(currentItem)
            val currentPageView = viewHolder?.itemView
            playLayout = currentPageView?.findViewById(R.id.ll_playfull)
            textButton = currentPageView?.findViewById(R.id.textButton)
            // Only non-UP actions are handled here. Key-up events fall through to super.
            if (event.action != KeyEvent.ACTION_UP) {
                val keyCode = event.keyCode
                when (keyCode) {
                    // UP is always consumed. It moves focus to the text button only when the play
                    // layout holds focus.
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        Log.d("TVBannerViewPager", "up--->")
                        playLayout?.let {
                            if (it.hasFocus()) {
                                textButton?.requestDetailFocus()
                            }
                        }

                        return true
                    }

                    // DOWN is consumed only when the text button has focus. Otherwise it falls
                    // through to the default handling.
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        Log.d("TVBannerViewPager", "down--->")
                        textButton?.let {
                            if (it.hasFocus()) {
                                playLayout?.requestFocus()
                                return true
                            }

                        }
                    }

                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        Log.d("TVBannerViewPager", "left--->")
                        // Key presses during a running fade are dropped, so repeated presses
                        // cannot start overlapping page switches.
                        if (AnimUtils.isFading) {
                            return true
                        }
                        // On the first page, LEFT does not wrap; the default ViewPager handling
                        // takes it instead.
                        if (this.currentItem == 0) {
                            return super.dispatchKeyEvent(event)
                        }
                        // Dims the background from 1.0 to 0.5. The callback restores it after
                        // switching the page without smooth scrolling, so the fade replaces the
                        // slide.
                        AnimUtils.animateAlphaWithCallback(this.backgroundImage, null, 1.0f, 0.5f)
                        // Here currentPageView is the local page view; this.currentItem is the pager
                        // index.
                        AnimUtils.fadeOutFlagged(currentPageView
                        ) {
                            setCurrentItem(this.currentItem - 1, false)
                            AnimUtils.animateAlphaWithCallback(this.backgroundImage, null, 0.5f, 1.0f)
                        }
                        return true
                    }

                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        Log.d("TVBannerViewPager", "right--->")
                        // With a single page, RIGHT is consumed and nothing happens.
                        if (pageCount == 1) {
                            return true
                        }
                        if (AnimUtils.isFading) {
                            return true
                        }
                        AnimUtils.animateAlphaWithCallback(this.backgroundImage, null, 1.0f, 0.5f)
                        AnimUtils.fadeOutFlagged(currentPageView
                        ) {
                            // wrap around to the first page after the last one
                            if (this.currentItem == pageCount - 1) {
                                setCurrentItem(0, false)
                            } else {
                                setCurrentItem(this.currentItem + 1, false)
                            }
                            AnimUtils.animateAlphaWithCallback(this.backgroundImage, null, 0.5f, 1.0f)
                        }
                        return true
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Gives the paging fades a background to dim, using the 1.0 to 0.5 and back animation.
     */
    fun setBackgroundImage(view: ImageView?) {
        backgroundImage = view
    }

    /**
     * This replaces only the private field that lvViewPagerContext returns, not the View's own
     * context.
     */
    fun setContext(context: Context) {
        this.context = context
    }

    val lvViewPagerContext: Context
        get() = context

    companion object
}
