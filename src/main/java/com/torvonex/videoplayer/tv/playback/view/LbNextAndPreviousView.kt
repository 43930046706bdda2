/*
 * Inflates a small view that shows the image given by the android:icon attribute in XML, and can
 * fade itself out. The icon is read once at construction, and the image is set only when the
 * attribute is present.
 */
package com.torvonex.videoplayer.tv.playback.view

import android.animation.Animator
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.torvonex.videoplayer.television.R

/**
 * A null context throws at construction because of the non-null assertion.
 */
class LbNextAndPreviousView(context: Context?, attrs: AttributeSet?) :
    LinearLayout(context!!, attrs) {
    private var icon: Drawable? = null

    init {
        // The typed array is recycled even if reading the icon throws.
        val a =
            context!!.theme.obtainStyledAttributes(attrs, R.styleable.LbNextAndPreviousView, 0, 0)
        try {
            icon = a.getDrawable(R.styleable.LbNextAndPreviousView_android_icon)
        } finally {
            a.recycle()
        }
        initView()
    }

    private fun initView() {
        inflate(context, R.layout.lb_next_prev_view, this)
        val imageView = findViewById<ImageView>(R.id.imageView)
        if (icon != null) {
            imageView?.setImageDrawable(icon)
        }
    }

    /**
     * Forces the view visible, then fades alpha to 0 over 600 ms. At the end it sets the view GONE
     * and restores alpha to 1, so the view is fully opaque the next time it is shown.
     */
    fun fadeOutAndHide() {
        visibility = View.VISIBLE
        val alphaAnim = this.animate()
        alphaAnim.setListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                alpha = 1f
                visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        }).alpha(0f).setDuration(600).start()
    }
}
