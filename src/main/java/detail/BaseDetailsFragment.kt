/*
 * Base for detail screens built on RowsSupportFragment. It attaches a VisibilityObserver to its
 * lifecycle when attached and notifies it after its view is destroyed. It also builds
 * PlaybackParams lazily, from the activity intent's trail plus the FromInfo a subclass supplies.
 */
package detail

import android.content.Context
import androidx.leanback.app.RowsSupportFragment
import app.base.ScopedLazy
import app.tracking.FromFactory
import app.tracking.FromInfo
import app.tracking.PlaybackParams
import com.torvonex.videoplayer.tv.base.VisibilityObserver

abstract class BaseDetailsFragment : RowsSupportFragment() {

    private val visibilityObserver = VisibilityObserver(this)

    /**
     * binding is the activity's from trail with createBinding's FromInfo appended.
     */
    private val lazyBinding = ScopedLazy(this) {
        // requireActivity throws when the fragment is not attached, so binding must only be read
        // while it is attached.
        FromFactory.fromIntent(requireActivity().intent).append(createBinding())
    }

    /**
     * May return null.
     */
    abstract fun createBinding(): FromInfo?

    val binding: PlaybackParams
        get() = lazyBinding.value

    override fun onAttach(context: Context) {
        super.onAttach(context)
        lifecycle.addObserver(visibilityObserver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Visibility is reported only after super.onDestroyView has run.
        visibilityObserver.notifyVisibility()
    }

}
