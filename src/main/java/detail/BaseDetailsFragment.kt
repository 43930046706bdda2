package detail

import android.content.Context
import androidx.leanback.app.RowsSupportFragment
import app.base.ScopedLazy
import app.tracking.FromInfo
import app.tracking.PlaybackParams
import com.torvonex.videoplayer.tv.base.VisibilityObserver

abstract class BaseDetailsFragment : RowsSupportFragment() {

    private val visibilityObserver = VisibilityObserver(this)

    /**
     * createBinding's FromInfo is served through binding as PlaybackParams, so FromInfo must be
     * assignable to it.
     */
    private val lazyBinding = ScopedLazy(this) {
        createBinding()
    }

    abstract fun createBinding(): FromInfo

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
