package detail

import android.content.Context
import androidx.leanback.app.h_2
import app.base.ScopedLazy
import app.tracking.FromInfo
import app.tracking.PlaybackParams
import com.torvonex.videoplayer.tv.base.VisibilityObserver

abstract class BaseDetailsFragment : h_2() {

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
        e().a(visibilityObserver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Visibility is reported only after super.w1 has run.
        visibilityObserver.notifyVisibility()
    }

}
