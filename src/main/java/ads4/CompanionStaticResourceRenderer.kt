/*
 * Shows a static image companion creative in its companion slot, through an ImageView made from
 * the slot container's context. load downloads the image in the given coroutine scope, scales it
 * to the creative's declared size, then on the main thread sets it on the ImageView along with a
 * click handler. start puts the ImageView into the container and reports CREATIVE_VIEW. Because
 * the ImageView exists from construction, start and load can run in either order, and the image
 * appears whenever the download finishes. A click opens the creative's adId as a link and reports
 * COMPANION_CLICKED to the registered listeners.
 */
package ads4

import ad.tracking.EventTrackerListener
import ad.vast.VastCreative as CompanionAdData
import ad.vast.VastAdPair
import ad.tracking.AdEvent2
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.serviceconn.CustomTabHelper
import json4.EventSender
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import ui.control.Presenter
import ui.control.ResultListener
import java.util.Collections
import java.util.HashSet

class CompanionStaticResourceRenderer(
    override val slot: AdLoadResult,
    private val scope: CoroutineScope,
    private val clickHandler: CustomTabHelper?,
    private val resourceLoader: EventSender,
    listener: EventTrackerListener?,
) : Presenter {
    /**
     * notifyListeners also locks this set while iterating, as synchronizedSet requires for
     * iteration.
     */
    private val listeners: MutableSet<ResultListener> = Collections.synchronizedSet(HashSet())
    private val context: Context
    val imageView: ImageView
    private fun notifyListeners(creativeEventAd: VastAdPair) {
        synchronized(listeners) {
            for (listener in listeners) {
                listener.onResult(creativeEventAd)
            }
        }
    }

    /**
     * The context and ImageView are fixed here, so start and load always refer to the same view.
     */
    init {
        if (listener != null) listeners.add(listener)
        context = slot.companionSlot.container.context
        imageView = ImageView(context)
    }

    override fun start() {
        // The cast throws ClassCastException if the creative is not a VastCreative.
        val companionData = slot.creative as CompanionAdData
        val container: ViewGroup = slot.companionSlot.container
        // Clearing the slot first makes the ImageView its only child.
        container.removeAllViews()
        container.addView(imageView)
        notifyListeners(
            VastAdPair(
                AdRecord(AdEvent2.AdEventType.CREATIVE_VIEW, slot.mainAd, null),
                companionData
            )
        )
    }

    override fun load() {
        // The coroutine runs in the caller's scope, so cancelling that scope stops the download.
        scope.launch {
            try {
                // Downloads the image, scales it to the slot size and shows it on the main thread
                withTimeout(8000) {
                    // use closes the response even when decoding fails or the timeout fires.
                    resourceLoader.load(slot.creative.getResourceValue().orEmpty()).use { res ->
                    if (res.isSuccessful && isActive) {
                        val companionData = slot.creative as CompanionAdData
                        // The target pixel size comes from the creative's declared width and
                        // height, not from the slot's measured size.
                        val adWidth =
                            Presenter.Dimens.dpToPx(this@CompanionStaticResourceRenderer, companionData!!.width, context)
                        val adHeight =
                            Presenter.Dimens.dpToPx(this@CompanionStaticResourceRenderer, companionData!!.height, context)
                        // decodeStream returns null for a body it cannot decode;
                        // createScaledBitmap then throws, and the catch below logs it.
                        val bitmap = BitmapFactory.decodeStream(res.body?.byteStream())
                        val bitmapResized: Bitmap
                        // Filtering is off, so scaling does no bilinear smoothing.
                        bitmapResized = Bitmap.createScaledBitmap(bitmap, adWidth, adHeight, false)
                        val drawable: BitmapDrawable = BitmapDrawable(context.getResources(), bitmapResized)
                        val context = context
                        // Views may only be touched on the main thread, so only this block
                        // switches to Dispatchers.Main.
                        withContext(Dispatchers.Main) {

                            imageView!!.setImageDrawable(drawable)
                            // CENTER_INSIDE keeps the whole bitmap visible, scaling it down if the
                            // view is smaller.
                            imageView!!.setScaleType(ImageView.ScaleType.CENTER_INSIDE)
                            imageView!!.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    // A click does nothing when adId is null; otherwise adId is
                                    // opened as the link.
                                    val url = companionData.adId
                                    if (url != null) {
                                        if (clickHandler != null) {
                                            clickHandler!!.openUrl(context, url)
                                        } else {
                                            val intent = Intent(Intent.ACTION_VIEW)
                                            intent.setData(Uri.parse(url))
                                            intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                            intent.setComponent(null)
                                            intent.setSelector(null)
                                            // Starting an activity from a context that is not an
                                            // Activity needs FLAG_ACTIVITY_NEW_TASK, or Android
                                            // throws.
                                            if (context !is Activity) {
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            }
                                            context.startActivity(intent)
                                        }
                                        // The click is reported only after a link has been opened.
                                        notifyListeners(
                                            VastAdPair(
                                                AdRecord(
                                                    AdEvent2.AdEventType.COMPANION_CLICKED,
                                                    slot.mainAd,
                                                    null
                                                ), companionData
                                            )
                                        )
                                    }
                                }
                            })
                        }
                    }
                    }
                }
            } catch (ex: Exception) {
                // Any failure, including the 8-second timeout's exception, is only logged, and the
                // slot is left without an image.
                ex.printStackTrace()
            }
        }
    }
    override fun release() {
        slot.companionSlot.container.removeAllViews()
    }
}
