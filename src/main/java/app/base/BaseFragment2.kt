package app.base

import androidx.fragment.app.Fragment
import app.tracking.FromInfo
import app.tracking.PlaybackParams

/**
 * Base of the left-menu screens (login, search, watchlist, settings, kids mode). Its
 * playback params are the "fromList" trail handed to the screen (argument, else the activity's
 * extra) followed by the screen's own entry, createSourceProvider() (by default
 * createFromInfo()).
 */
open class BaseFragment2 : Fragment() {

    protected open fun createFromInfo(): FromInfo? = null

    open fun createSourceProvider(): FromInfo? = createFromInfo()

    fun getPlaybackParams(): PlaybackParams {
        val trail = (arguments?.getSerializable("fromList")
            ?: activity?.intent?.getSerializableExtra("fromList")) as? Collection<*>
        return PlaybackParams(trail.orEmpty().filterIsInstance<FromInfo>()).append(createSourceProvider())
    }
}
