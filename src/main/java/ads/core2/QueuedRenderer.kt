package ads.core2

import android.view.View
import ads.nativead.NativeAd
import ads.nativead.NativeAdRenderer

/**
 * A [QueuedListener] for renderers: the view callbacks are posted through handler too, so the
 * delegate renderer runs there. With a null delegate nothing is posted.
 */
class QueuedRenderer<T>(
    private val renderer: NativeAdRenderer<T>?,
) : QueuedListener<T>(renderer), NativeAdRenderer<T> {

    override fun bindView(view: View, adView: View, value: T, ad: NativeAd) {
        renderer ?: return
        handler.post { renderer.bindView(view, adView, value, ad) }
    }

    override fun onAdAttached(value: T, ad: NativeAd) {
        renderer ?: return
        handler.post { renderer.onAdAttached(value, ad) }
    }

    override fun onAdDetached(value: T, ad: NativeAd) {
        renderer ?: return
        handler.post { renderer.onAdDetached(value, ad) }
    }

    override fun onAdRecycled(value: T, ad: NativeAd) {
        renderer ?: return
        handler.post { renderer.onAdRecycled(value, ad) }
    }
}
