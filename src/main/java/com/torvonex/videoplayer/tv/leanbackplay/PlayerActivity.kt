package com.torvonex.videoplayer.tv.leanbackplay

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.resource2.VideoResource
import app.skip.PlaybackInfo
import app.tracking.FromInfo
import app.tracking.PlaybackParams
import com.torvonex.videoplayer.television.R
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource
import detail.DetailFragment
import detail.DetailPlayHost

/**
 * Detail and playback host that PlayerNavHelper launches. targetPage "detail" (unless
 * hide_content_detail is set) opens the detail page; any other page, or Play on the detail page,
 * opens the playback screen. Both screens read the rest of the extras themselves (through
 * PlayerActivityVM). Playback started from the detail page goes on the back stack, so Back
 * returns to the detail page.
 */
class PlayerActivity : FragmentActivity(), DetailPlayHost, MxPlaybackFragment.PlaybackExitHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        if (savedInstanceState == null) {
            showPage(intent)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        showPage(intent)
    }

    private fun showPage(intent: Intent) {
        if (intent.getStringExtra("targetPage") == "detail" &&
            !intent.getBooleanExtra("hide_content_detail", false)
        ) {
            val detail = DetailFragment.newInstance()
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, detail, TAG_DETAIL)
                .commit()
        } else {
            showPlayback(false)
        }
    }

    private fun showPlayback(fromDetail: Boolean) {
        val container = intent.getSerializableExtra("container") as? OnlineResource
        val video = intent.getSerializableExtra("video") as? VideoResource
            ?: container as? VideoResource
            // The playback screen swaps in the loaded video once its load state arrives.
            ?: VideoResource()
        @Suppress("UNCHECKED_CAST")
        val from = (intent.getSerializableExtra("fromList") as? List<FromInfo>)?.let { PlaybackParams(it) }
            ?: PlaybackParams()
        val transaction = supportFragmentManager.beginTransaction()
            .replace(R.id.container, MxPlaybackFragment.newInstance(PlaybackInfo(video, from, container)), TAG_PLAYBACK)
        if (fromDetail) transaction.addToBackStack(TAG_PLAYBACK)
        transaction.commit()
    }

    override fun setPlayFromDetail(play: Boolean) {
        if (play) showPlayback(true)
    }

    /** The playback screen gives up (the viewer declined the age check): back to the detail page, or out. */
    override fun onExit(reason: String) {
        if (supportFragmentManager.backStackEntryCount > 0) supportFragmentManager.popBackStack() else finish()
    }

    companion object {
        private const val TAG_DETAIL = "detail"
        private const val TAG_PLAYBACK = "playback"
    }
}
