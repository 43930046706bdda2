/*
 * Renders the ad overlay: a label with pod position and remaining time, a skip button with
 * countdown, and a call-to-action. setCallback binds an ActiveAd, inflating the layout on first
 * use, attaching it to the container's view group and installing the ActiveAd as click listener.
 * onProgress updates the label and skip button only for the bound ad's token. dismiss detaches and
 * clears the binding. The bound ActiveAd is stored in view tags, which ActiveAd.onClick reads
 * back.
 */
package ads4

import ad.vast.LinearAd
import ad.vast.VastAdNode
import ads.core.AdContainer
import ads.core.AdProgressInfo
import ads.util.DurationParser
import ads.util.TvDeviceCheck
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import app.auth.AuthToken
import app.auth.PlaybackProgress
import com.torvonex.videoplayer.television.R
import app.resources2.ResIdAlt
import app.resources2.ResIdSingle
import app.resources2.ResIdTriple
import java.util.Locale

class AdOverlayView(
    private val context: Context, private val container: AdContainer
) : AdOverlay {

    /**
     * Inflated once and reused after dismiss. The child view fields below stay non-null once
     * setCallback has run, which the !! accesses depend on.
     */
    private var overlayView: View? = null
    private var infoView: TextView? = null
    private var skipButton: Button? = null
    private var ctaView: View? = null
    private var activeAd: ActiveAd? = null

    private fun inflateView(): View =
        LayoutInflater.from(context).inflate(ResIdAlt.overlayLayout, container.viewGroup, false)

    private fun buildInfoText(info: AdProgressInfo, progress: PlaybackProgress): SpannableString {
        // Each value is truncated to seconds before subtracting. For example, duration 30500 and
        // position 12900 give 30 − 12 = 18.
        val remaining = DurationParser.formatTime(progress.duration / 1000 - progress.position / 1000)
        val labelText = if (info.totalAds > 1) {
            context.getString(R.string.adPositionWithTime, info.adPosition, info.totalAds, remaining)
        } else {
            context.getString(R.string.adWithTime, remaining)
        }

        val prefix = context.getString(R.string.adLabel)
        val separator = context.getString(R.string.separator)
        val spannable = SpannableString("$prefix$separator$labelText")
        // Only the separator is coloured
        spannable.setSpan(
            ForegroundColorSpan(context.resources.getColor(ResIdSingle.separatorColor)),
            prefix.length,
            prefix.length + separator.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }

    override fun dismiss() {
        val view = overlayView
        // A null tag means nothing is attached, so repeated dismiss calls do nothing.
        if (view == null || view.tag == null) return
        view.tag = null
        view.setOnClickListener(null)
        container.viewGroup?.removeView(view)
        infoView!!.visibility = View.GONE
        skipButton!!.visibility = View.GONE
        skipButton!!.tag = null
        ctaView!!.visibility = View.GONE
        ctaView!!.tag = null
        // Clearing the binding makes later onProgress calls return early.
        activeAd = null
    }

    override fun onProgress(token: AuthToken?, progress: PlaybackProgress) {
        val ad = activeAd
        if (ad == null) return
        if (ad.getAd().authToken != token) return

        infoView!!.visibility = View.VISIBLE
        infoView!!.text = buildInfoText(ad.getAd().adPodInfo, progress)

        // INVISIBLE keeps the button's space. The button is hidden when the ad is not skippable or
        // is not longer than the offset, for example duration 5 s with offset 5.
        if (!ad.getAd().isSkippable || progress.duration / 1000 <= ad.getAd().skipTimeOffset) {
            skipButton!!.visibility = View.INVISIBLE
            return
        }

        val delay = ad.getAd().skipTimeOffset
        if (progress.position / 1000 >= delay) {
            // isEnabled doubles as a once-flag, so SKIPPABLE_STATE_CHANGED fires once per binding.
            // setCallback resets it to false for a new ad.
            if (!skipButton!!.isEnabled) {
                ad.sendSkippableStateChanged(delay)
                skipButton!!.text = context.getString(R.string.skipAd)
                skipButton!!.isEnabled = true
                skipButton!!.textSize = 14f
                skipButton!!.requestFocus()
            }
        } else {
            // For example, offset 5 and position 3200 ms give 5 − 3 = 2 seconds left.
            val remaining = (delay - progress.position / 1000).toInt()
            skipButton!!.text =
                String.format(Locale.US, "You can skip this ad in %d", remaining).toString()
            skipButton!!.isEnabled = false
            skipButton!!.textSize = 10f
        }
        skipButton!!.visibility = View.VISIBLE
    }

    override fun setCallback(ad: ActiveAd) {
        activeAd = ad
        if (overlayView == null) {
            val view = inflateView()
            overlayView = view

            infoView = view.findViewById<TextView>(R.id.infoView)!!.apply {
                visibility = View.GONE
            }

            skipButton = view.findViewById<Button>(R.id.skipButton)!!.apply {
                visibility = View.GONE
                tag = ad
            }

            val cta = view.findViewById<View>(R.id.ctaView)
            ctaView = (cta as TextView).apply {
                visibility = View.GONE
                tag = ad
            }

            val container = view.findViewById<ViewGroup>(R.id.container)!!
            // On television, side and bottom padding are applied and the skip button's right
            // margin matches the side padding.
            if (TvDeviceCheck.isTelevision(context)) {
                val padding = context.resources.getDimensionPixelSize(ResIdTriple.secondId)
                container.setPadding(
                    padding, 0, padding,
                    context.resources.getDimensionPixelSize(ResIdTriple.thirdId)
                )
                skipButton?.let { btn ->
                    val lp = btn.layoutParams as? FrameLayout.LayoutParams
                    if (lp != null) {
                        lp.rightMargin = padding
                    }
                    btn.layoutParams = lp
                }
            } else {
                val padding = context.resources.getDimensionPixelSize(ResIdTriple.firstId)
                container.setPadding(padding, 0, padding, 0)
            }
        }

        val ad2 = ad.getAd()
        // Text preference is the mxParameters CtaText, then the advertiser name, then the default
        // advertiser string.
        var clickThrough = ad2.advertiserName
        if (ad2 is VastAdNode) {
            val cta = ad2.getMediaFileAttribute("mxParameters", "CtaText")
            if (!TextUtils.isEmpty(cta)) {
                clickThrough = cta
            }
        }
        if (TextUtils.isEmpty(clickThrough)) {
            clickThrough = context.getString(R.string.defaultAdvertiser)
        }
        (ctaView as? TextView)?.text = clickThrough

        val container = overlayView!!
        // Rebinding happens only for a different ad. For the same ad, only the CTA text above is
        // refreshed.
        if (container.tag == null || container.tag != ad) {
            container.tag = ad
            (container.parent as? ViewGroup)?.removeView(container)
            this.container.viewGroup?.addView(container)
            infoView!!.visibility = View.GONE
            skipButton!!.visibility = View.GONE
            skipButton!!.isEnabled = false
            skipButton!!.tag = ad
            skipButton!!.setOnClickListener(ad)

            val linearAd = ad.getAd() as LinearAd
            // The CTA appears only when this URL exists, the same one ActiveAd.handleClick opens.
            val clickUrl = linearAd.primaryLinear?.wrapper?.vastUrl
            if (clickUrl == null) {
                ctaView!!.visibility = View.GONE
            } else {
                ctaView!!.visibility = View.VISIBLE
                ctaView!!.tag = ad
                // On television the CTA gets no click listener. The whole overlay is still wired
                // to the ActiveAd below.
                if (!TvDeviceCheck.isTelevision(context)) {
                    ctaView!!.setOnClickListener(ad)
                }
            }
            container.setOnClickListener(ad)
        }
    }

    override fun refresh() {
        // Only hides the overlay. The binding and tags stay, so show restores it unchanged.
        overlayView?.visibility = View.GONE
    }

    override fun show() {
        overlayView?.visibility = View.VISIBLE
    }
}
