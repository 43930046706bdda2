/*
 * Plays a queue of video trailers inside a container on the home screen, with one player per
 * queue. Queues arrive in one of two ways: from the view model's trailer flow after bindImage asks
 * it to load a request, or directly through showQueue. Both paths end in playTrailer. playTrailer
 * releases any earlier player, builds a new one for the head of the queue, adds a fresh video view
 * and cross-fades from the placeholder image. When playback ends, fails or nothing loads, the
 * player is released, the fragment view is hidden, and queueListener receives the queue or null.
 */
package com.torvonex.videoplayer.tv.homev2.ui

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.ads.AdData
import app.anim.AnimatorUtil
import app.base.BaseFragment
import app.glide.ScreenScaler
import app.home.HomeViewModelFactory
import app.home.ViewVisibility
import logging.Logger
import app.model.BasePlayer
import app.model.PlayInfoSelector
import app.model.PlaybackRange
import app.model.PlayerController
import app.model.PlayerManager
import app.resource2.VideoResource
import app.skip.PlayerEventAdapter
import app.tracking.PlaybackParams
import app.tracking.FromFactory
import app.util3.ResourceTypeCodes
import cdn.CdnManager
import com.torvonex.videoplayer.television.R
import com.torvonex.videoplayer.tv.TVApp
import com.torvonex.videoplayer.tv.base.VisibilityObserver
import java.util.Queue
import kotlinx.coroutines.launch
import ads.core.AdError2
import com.google.android.exoplayer2.ui.AdOverlayInfo
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource

class TrailerFragment() : BaseFragment() {

    companion object {

        /**
         * Params are stored in the arguments bundle, which the framework keeps across fragment
         * recreation.
         */
        fun newInstance(params: PlaybackParams): TrailerFragment {
            val bundle = Bundle()
            FromFactory.putListInBundle(bundle, params)
            val fragment = TrailerFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    lateinit var viewModel: TrailerViewModel
    lateinit var playerContainer: FrameLayout
    var queueListener: TrailerQueueListener? = null
    var player: PlayerController? = null
        private set
    /**
     * Fixed host settings for a background trailer: locked, no controls, no autoplay, not
     * fullscreen, no current resource or ad media, and prepare and switch callbacks ignored. Play
     * info is returned only for a VideoResource; any other resource gives null.
     */
    private val playerHost = object : BasePlayer.PlayerHost {
        override fun isLocked(): Boolean = true
        override fun isControlsVisible(): Boolean {
            return false
        }

        override fun isAutoPlay(): Boolean {
            return false
        }

        override fun getVideoContainer(): FrameLayout? {
            return null
        }

        override fun getPlayerConfig(): PlaybackParams {
            return fromStack()
        }

        override fun getPlayInfoList(resource: OnlineResource?) = (resource as? VideoResource)?.playInfoList()
        override fun getTrackList() = emptyList<AdOverlayInfo>()
        override fun getPlaybackMedia(): AdData? = null
        override fun getCurrentResource(): OnlineResource? = null
        override fun isFullscreen() = false

        override fun getCurrentTitle(): String = "trailer"

        override fun getRenderConfig() = null

        override fun onMediaPrepared(
            playbackRange: PlaybackRange?,
            info: AdData?
        ) {
        }

        override fun onMediaSwitched(
            error: AdError2?,
            info: AdData?
        ) {
        }
    }
    /**
     * The handle that the home UI drives. setPlaying and bindImage need onCreateView to have run,
     * because playerContainer and viewModel are lateinit. hideTrailer checks viewModel first, so
     * it can be called earlier.
     */
    val trailerAdapter: TrailerView2 = object : TrailerView2 {
        override fun setPlaying(playing: Boolean) {
            // While playing, the container grows to the full screen size. Otherwise it shrinks to
            // the scaled 1250 by 703 preview size, about 16:9.
            val params = playerContainer.layoutParams
            if (playing) {
                params.width = ResourceTypeCodes.screenWidth(context)
                params.height = ResourceTypeCodes.screenHeight(context)
            } else {

                params.width =
                    ScreenScaler.getScaledDimension(context, R.dimen.dimens_1250px)
                params.height =
                    ScreenScaler.getScaledDimension(context, R.dimen.dimens_703px)


            }
            playerContainer.layoutParams = params
        }

        override fun bindImage(request: TrailerRequest, view: ImageView) {
            viewModel.loadTrailer(request)
            // Kept so that playTrailer can fade this image out once the video starts.
            trailerImage = view
        }


        override fun showQueue(queue: Queue<VideoResource>) {
            // Launched in the fragment's scope and skipped if the fragment is no longer added,
            // because playTrailer calls requireActivity.
            lifecycleScope.launch {
                if (isAdded) {
                    playTrailer(queue)
                }
            }
        }

        override fun hideTrailer() {
            if (::viewModel.isInitialized) {
                viewModel.cancelTrailerLoad()
            }
            releasePlayer()
        }
    }

    /**
     * One listener is created per queue, so its callbacks report the same queue that started
     * playback.
     */
    inner class TrailerPlayerListener(private val queue: Queue<VideoResource>) :
        PlayerEventAdapter() {

        override fun onEnded(player: BasePlayer) {
            Logger.debug("onEnded Player")
            releasePlayer()
            notifyTrailerComplete(queue)
        }

        /**
         * An error ends the trailer the same way as finishing: the player is released and the
         * queue is handed back.
         */
        override fun onError(player: BasePlayer, e: Throwable) {
            releasePlayer()
            notifyTrailerComplete(queue)
        }

        override fun onReset() {
            super.onReset()
            // Hand the trailers after the first one to the player, numbered from 1
            queue.filterIndexed { index, _ -> index > 0 }.forEachIndexed { i, value ->
                player?.getFormatSupport(
                    PlayInfoSelector(value.playInfoList()).pickDefault(), i + 1
                )
            }
        }
    }

    var trailerImage: ImageView? = null

    /**
     * Held so that releasePlayer can unregister the exact listener instance that playTrailer
     * added.
     */
    private var playerListener: PlayerEventAdapter? = null
    /**
     * Pause, detach and remove the listener before release, so the old player sends no more
     * callbacks. The container is emptied so the next video view goes in alone. A second call does
     * nothing once player is null.
     */
    private fun releasePlayer() {
        Logger.debug("destroying trailer player")
        player?.let {
            it.pauseIfPlaying()
            it.detach()
            playerListener?.let { pl -> it.removeListener(pl) }
            it.release()
            playerContainer.removeAllViews()
            player = null
            playerListener = null
        }
    }

    private fun initViews(view: View) {
        playerContainer = view.requireViewById(R.id.viewDisplayLayout)
        viewModel = ViewModelProvider(
            this,
            HomeViewModelFactory(TVApp.getApp(), this)
        ).get(TrailerViewModel::class.java)
    }

    /**
     * Hiding the fragment view hands the screen back. The queue is null when loading failed or the
     * queue was empty; otherwise it is the finished queue.
     */
    private fun notifyTrailerComplete(queue: Queue<VideoResource>?) {
        Logger.debug("onTrailerComplete")
        view?.let { ViewVisibility.hide(it) }
        queueListener?.onQueueLoaded(queue)
    }

    /**
     * Collection runs in the view lifecycle scope, so it is cancelled when the view is destroyed.
     * A loaded queue is played in the fragment's own scope because playTrailer suspends. States
     * other than loaded or failed are ignored.
     */
    private fun registerFlow() {
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            viewModel.getTrailerFlow().collect {
                when (it) {
                    is TrailerState.TrailerLoaded -> {
                        lifecycleScope.launch { playTrailer(it.queue) }
                    }
                    is TrailerState.TrailerLoadFailed -> {
                        notifyTrailerComplete(null)
                    }
                    else -> {
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerFlow()
        // The trailer player is bound to this fragment, which PlayerManager knows only once registered.
        lifecycle.addObserver(VisibilityObserver(this))
    }

    // 1 selects a TextureView, any other value a SurfaceView
    private var surfaceType = 2
    /**
     * Adds a full-size video surface at index 0 of the container, so it is drawn behind any other
     * children.
     */
    fun createVideoView(): View {
        val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val productName = Build.DEVICE
        if (productName.equals("hsw4026atl", true) || productName.equals("usw4026tat", true)) {
            surfaceType = 2
        }
        val view = if (surfaceType == 1) {
            TextureView(requireContext())
        } else {
            SurfaceView(requireContext())
        }
        view.layoutParams = lp
        playerContainer.addView(view, 0)
        return view
    }

    /**
     * The queue is only peeked: the head plays but stays in the queue, so onReset and
     * queueListener still see every entry. An empty queue reports completion with null and returns
     * before the fade animations.
     */
    suspend fun playTrailer(queue: Queue<VideoResource>) {
        if (queue.isEmpty()) {
            notifyTrailerComplete(null)
            return
        }
        // Releasing first keeps at most one player and one video view in the container.
        releasePlayer()
        if (queue.isNotEmpty()) {
            val playQueue = PlayerManager.Builder()
                .setContext(requireActivity())
                .setListener(playerHost)
                .setFragment(this@TrailerFragment)
                .setPlayInfoSource(queue.peek())
                .setTag(FromFactory.findSourceId(fromStack()))
                .setOnlineResource(queue.peek())
                .build() as PlayerController

            playQueue.setSeekListener(
                CdnManager.createSwitcher(
                    context
                )
            )
            player = playQueue
            player?.setVideoView(createVideoView())
            val listener = TrailerPlayerListener(queue)
            playerListener = listener
            player?.addListener(listener)
            player?.play()
            player?.resumePlayback()
        }
        // The placeholder image eases out while the fragment view eases in; if the image or the
        // view is null, that half is skipped.
        trailerImage?.let { AnimatorUtil.easeOutAnimation(it) }
        view?.let { AnimatorUtil.easeInAnimation(it) }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // initViews must run before the view is returned, because registerFlow in onViewCreated
        // reads viewModel.
        val view = inflater.inflate(R.layout.lb_home_trailer_view, container, false)
        initViews(view)
        return view
    }
}
