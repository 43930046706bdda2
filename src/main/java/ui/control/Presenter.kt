/*
 * Hooks for loading, starting, optionally stopping and releasing the display of one AdLoadResult.
 * Dimens converts dp to pixels.
 */
package ui.control

import android.content.Context
import android.util.TypedValue

interface Presenter {
    /** The companion slot and creative this presenter shows. */
    val slot: ads4.AdLoadResult

    fun load()
    fun start()
    fun stop() {}
    fun release()

    object Dimens {
        @JvmStatic
        fun dpToPx(presenter: Presenter, dp: Int, context: Context): Int {
            val metrics = context.resources.displayMetrics
            // toInt truncates, so 3 dp at density 1.75 gives 5.25 and returns 5.
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp.toFloat(),
                metrics,
            ).toInt()
        }
    }
}
