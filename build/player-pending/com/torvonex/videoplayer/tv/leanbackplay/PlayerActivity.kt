package com.torvonex.videoplayer.tv.leanbackplay

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.skip.PlaybackInfo
import app.skip.PlayerActivityVM
import com.torvonex.videoplayer.television.R
import detail.DetailFragment
import detail.DetailPlayHost
import kotlinx.coroutines.launch

/**
 * Detail and playback host that PlayerNavHelper launches. Its extras are read by
 * [PlayerActivityVM]: targetPage "detail" opens [DetailFragment] (unless hide_content_detail is
 * set); any other page, or Play on the detail page, opens [MxPlaybackFragment] for the loaded
 * video. Playback started from the detail page goes on the back stack, so Back returns to it.
 */
class PlayerActivity : FragmentActivity(), DetailPlayHost, MxPlaybackFragment.PlaybackExitHandler {

    private lateinit var viewModel: PlayerActivityVM
    private var playRequested = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        viewModel = ViewModelProvider(this, PlayerActivityVM.create(this, intent.extras ?: Bundle()))
            .get(PlayerActivityVM::class.java)
        if (savedInstanceState == null && showsDetail(intent)) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, DetailFragment.newInstance(), TAG_DETAIL)
                .commit()
        } else {
            playRequested = savedInstanceState == null
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.loadingState.collect { state ->
                    if (state is PlayerActivityVM.LoadState.ContentLoadedSuccess && playRequested) {
                        playRequested = false
                        showPlayback(state, supportFragmentManager.findFragmentByTag(TAG_DETAIL) != null)
                    }
                }
            }
        }
    }

    private fun showsDetail(intent: Intent): Boolean =
        intent.getStringExtra("targetPage") == "detail" &&
            !intent.getBooleanExtra("hide_content_detail", false)

    private fun showPlayback(state: PlayerActivityVM.LoadState.ContentLoadedSuccess, fromDetail: Boolean) {
        val info = PlaybackInfo(state.feed, state.initState.fromStack, state.initState.container)
        val transaction = supportFragmentManager.beginTransaction()
            .replace(R.id.container, MxPlaybackFragment.newInstance(info), TAG_PLAYBACK)
        if (fromDetail) transaction.addToBackStack(TAG_PLAYBACK)
        transaction.commit()
    }

    override fun setPlayFromDetail(play: Boolean) {
        if (!play) return
        playRequested = true
        // The replayed load state reaches the collector again, which then opens playback.
        viewModel.retry()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        playRequested = !showsDetail(intent)
        viewModel.onNewIntent(intent)
    }

    override fun onExit(reason: String) {
        finish()
    }

    companion object {
        private const val TAG_DETAIL = "detail"
        private const val TAG_PLAYBACK = "playback"
    }
}
