package app.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.leanback.app.BrowseSupportFragment
import app.tracking.FromInfo
import app.tracking.PlaybackParams

/**
 * Base of the left-menu screens (login, search, watchlist, settings, kids mode). Its
 * playback params are the "fromList" trail handed to the screen (argument, else the activity's
 * extra) followed by the screen's own entry, createSourceProvider() (by default
 * createFromInfo()).
 */
open class BaseFragment2 : Fragment(), BrowseSupportFragment.MainFragmentAdapterProvider {

    /** What the browse fragment hosting this screen as a tab's content talks to. */
    private val browseAdapter = BrowseSupportFragment.MainFragmentAdapter(this)

    override fun getMainFragmentAdapter(): BrowseSupportFragment.MainFragmentAdapter<*> = browseAdapter


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        browseAdapter.fragmentHost?.notifyViewCreated(browseAdapter)
        browseAdapter.fragmentHost?.notifyDataReady(browseAdapter)
    }

    protected open fun createFromInfo(): FromInfo? = null

    open fun createSourceProvider(): FromInfo? = createFromInfo()

    fun getPlaybackParams(): PlaybackParams {
        val trail = (arguments?.getSerializable("fromList")
            ?: activity?.intent?.getSerializableExtra("fromList")) as? Collection<*>
        return PlaybackParams(trail.orEmpty().filterIsInstance<FromInfo>()).append(createSourceProvider())
    }
}
