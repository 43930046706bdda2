/*
 * Plays one video feed on a leanback screen and manages the rows shown below the controls.
 * onAttach reads an initial PlaybackInfo from the arguments. Each ContentLoadedSuccess from the
 * activity-scoped PlayerActivityVM replaces it, may hold playback behind an age check, then builds
 * a PlayerController and wraps it in a ProgressTransportControlGlue. The glue calls back during
 * playback; checkAutoNext uses the credits mark or the remaining time to post Completed, with the
 * next episode, to PlaybackViewModel. Progress goes to PlayerActivityVM on the first pause after a
 * start, on player errors and on HDMI audio unplug. The player and glue are dropped together by
 * releasePlayer, which runs on stop, on restart and when a different feed loads.
 */
package com.torvonex.videoplayer.tv.leanbackplay

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentTransaction
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowPresenter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import ads.core.AdError2
import ad.tracking.AdEvent2
import app.adfree.AdFreeChecker
import app.adparams.AdParamsParser
import app.ads.AdData
import app.ads.AdUris
import app.ads.AdUrlFactory
import app.base.ScopedLazy
import app.detail.AdjacentEpisodesProvider
import app.detail.PlayDetailModel
import app.dialog.AgeVerificationDialog
import navigation.Navigation
import player.controls.TextDetailsPresenter
import tv.home.cards.CardPresenterSelector
import tv.home.cards.SeasonPresenter
import app.home.rows.CardListRow
import app.home.rows.PlayingCardListRow
import app.home.rows.SeasonCardListRow
import cdn.PlaybackInterceptor
import cdn.CdnManager
import logging.Logger
import app.media.info.ResourceTypes
import app.model.BasePlayer
import app.model.PlayerController
import app.model.PlayerManager
import app.model.PlaybackRange
import app.home.ResourceOpener
import app.home.ResourceOpenerApi
import com.google.android.exoplayer2.ui.AdOverlayInfo
import app.player.settings.SettingEventListener
import app.player.settings.PlayerSettingFragment
import app.player.settings.QualityFragment
import app.player.settings.VideoSubtitleFragment
import playback.PlaybackState
import playback.PlaybackStateListener
import app.resource2.ResourceWrapper2
import app.resource2.VideoResource
import app.season.SeasonInfo
import app.skip.ExoPlayerAdapter
import app.skip.PlaybackTransportGlue
import app.skip.ProgressTransportControlGlue
import app.skip.PlaybackInfo
import app.skip.PlaybackViewModel
import app.skip.PlayerActivityVM
import player.controls.PlayerAdapter
import app.stats.EventReporter
import app.tracking.PlaybackParams
import app.tracking.FromFactory
import app.tracking.FromInfo
import app.util3.AppInfo
import app.util3.MathUtils
import app.util3.ResourceUtils
import app.util3.ZDeviceUtils
import app.verify.AgeVerificationCallback
import com.torvonex.videoplayer.television.R
import com.torvonex.videoplayer.tv.TVApp
import com.torvonex.videoplayer.tv.base.VisibilityObserver
import com.torvonex.videoplayer.tv.home.model.bean.next.MoreStyleResourceFlow
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow
import com.torvonex.videoplayer.tv.home.model.bean.next.SeasonResourceFlow
import com.torvonex.videoplayer.tv.home.view.TVRatingView
import com.torvonex.videoplayer.tv.playback.view.LbNextAndPreviousView
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

/**
 * Leanback playback screen: drives the player, the rating badge and the rows
 * (episodes and related content) shown below the controls.
 */
class MxPlaybackFragment : MXPlaybackBaseFragment(), AdjacentEpisodesProvider,
    PlayerSettingFragment.DismissListener, ResourceOpenerApi {

    /**
     * openResource and bindActivity forward here; onAttach binds it, so resources open through
     * the delegate only after that.
     */
    private val delegate: ResourceOpener = ResourceOpener()

    // releases the player when the observed lifecycle leaves the screen
    private val visibilityObserver = object : VisibilityObserver(this) {
        // Added to the fragment's own lifecycle in onAttach, so every fragment stop leaves player
        // and playerController null until initPlayer runs again.
        override fun onStop(owner: LifecycleOwner) {
            releasePlayer()
            super.onStop(owner)
        }
    }

    /**
     * createFrom reads playbackInfo, so this value must not be requested before onAttach has set
     * playbackInfo.
     */
    private val presenterLazy = ScopedLazy(this) { createFrom() }

    /**
     * Runs at construction, so both settings are in place before any lifecycle callback.
     */
    init {
        setBackgroundType(1)
        setControlsAutoHide(true)
    }

    // state
    private var playbackEnded = false
    /**
     * Set in onAttach from the fragment arguments and replaced on each successful load; the
     * isInitialized checks guard callers that can run before either.
     */
    private lateinit var playbackInfo: PlaybackInfo
    /**
     * Detail model from the latest successful load. While it is null, setupRows adds no rows,
     * savePlaybackProgress and reportPlayStart do nothing, and getAdjacentEpisodes returns null.
     */
    private var playbackResource: PlayDetailModel? = null
    /**
     * Copied from hideContentDetail of the load state; when true, setupRows leaves out the
     * related-content row.
     */
    private var skipMoreStyles: Boolean = false

    /**
     * Non-null only between initPlayer and releasePlayer. initPlayer builds a new player only
     * while this is null, and showExtensionFragment and startPlaybackController dereference it
     * with !!.
     */
    private var player: PlayerController? = null
    /**
     * Created in onCreate and installed as the seek listener of each player that initPlayer
     * builds.
     */
    private var imageLoader: PlaybackInterceptor? = null
    /**
     * Both view models are set in onCreate, before onViewCreated registers listeners and starts
     * collecting.
     */
    private lateinit var playbackViewModel: PlaybackViewModel
    private lateinit var progressViewModel: PlayerActivityVM

    /**
     * Looked up with !! in onCreateView, so the inflated layout must contain inbox_content and
     * middle_bg_layer.
     */
    private lateinit var contentContainer: ViewGroup
    private lateinit var middleBgLayer: View
    /**
     * Panel currently shown in inbox_content. While it is non-null, the settings and quality
     * actions dismiss it instead of opening another; onDismiss clears it.
     */
    private var extensionFragment: PlayerSettingFragment? = null
    /**
     * Built in startPlaybackController and nulled by releasePlayer; initPlayer creates it only
     * when a player exists and this is still null.
     */
    private var playerController: ProgressTransportControlGlue? = null
    /**
     * Created on first use and then reused, so its callbacks keep the feed id from that first
     * call.
     */
    private var ageVerifyDialog: AgeVerificationDialog? = null

    /**
     * May be missing from the layout; every use goes through a safe call.
     */
    private var ratingView: TVRatingView? = null

    /**
     * Hidden with a fade by onFastForward and onRewind respectively.
     */
    private var forwardButton: LbNextAndPreviousView? = null
    private var backwardButton: LbNextAndPreviousView? = null

    /**
     * Kept after being added so that the next setupRows call can remove the old rows before adding
     * new ones.
     */
    private var episodesRow: CardListRow? = null
    private var moreStyleRow: CardListRow? = null

    /**
     * Lets onPause save progress once until onStart clears the flag again.
     */
    private var hasResumed = false

    private var hdmiReceiver: BroadcastReceiver? = null

    /**
     * Host handed to the player builder. It supplies the config stack, the ad container, pre-roll
     * ad data and overlays from the base class, and toggles the rating badge on ad events.
     */
    private val playerGlue = object : BasePlayer.PlayerHost {

        // Returns the stored stack as is, without the video entry that createFrom pushes.
        override fun getPlayerConfig(): PlaybackParams {
            return playbackInfo.fromStack
        }

        override fun getVideoContainer(): FrameLayout {
            return this@MxPlaybackFragment.getAdContainer()
        }

        override fun getPlaybackMedia(): AdData? {
            // return null for skipping playing pre-roll
            if (AdFreeChecker.getInstance().isAdFree(playbackInfo.feed)) {
                return null
            }

            // For feeds that are not ad-free, ad parameters are parsed from the video ads URI with
            // a videoRoll path segment appended. AdUrlFactory then builds the ad data for the
            // current feed.
            val params = AdParamsParser.parse(
                AdUris.VIDEO_ADS_URI.buildUpon()
                    .appendPath("videoRoll")
                    .build()
            )
            val resource = playbackInfo.feed
            return AdUrlFactory.buildAdData(resource, playbackInfo.feed.getId(), params)
        }

        // Not part of the host interface; playbackControlListener calls it to skip the rating
        // badge on limited devices.
        fun isLimitedDevice(): Boolean {
            return ZDeviceUtils.isLimitedDevice(TVApp.instance)
        }

        override fun getTrackList(): List<AdOverlayInfo> {
            return this@MxPlaybackFragment.getAdOverlays()
        }

        // The badge hides when content pauses for an ad and reappears when content resumes.
        // Progress events, other event types and a null event change nothing.
        override fun onMediaPrepared(event: PlaybackRange?, ad: AdData?) {
            if (event != null &&
                event.getItem().getType() != AdEvent2.AdEventType.AD_PROGRESS
            ) {
                when (event.getItem().getType()) {
                    AdEvent2.AdEventType.CONTENT_PAUSE_REQUESTED -> {
                        hideRating()
                    }

                    AdEvent2.AdEventType.CONTENT_RESUME_REQUESTED -> {
                        showRating()
                    }

                    else -> {}
                }
            }
        }

        override fun getCurrentTitle(): String {
            return "player"
        }

        override fun isLocked(): Boolean {
            return false
        }

        // Apart from the feed and its play info, the remaining answers are constants. A resource
        // that is not a VideoResource yields null play info.
        override fun onMediaSwitched(error: AdError2?, ad: AdData?) {}
        override fun isControlsVisible() = false
        override fun isAutoPlay() = true
        override fun isFullscreen() = true
        override fun getCurrentResource(): OnlineResource = playbackInfo.feed
        override fun getPlayInfoList(resource: OnlineResource?) = (resource as? VideoResource)?.playInfoList()
        override fun getRenderConfig() = null
    }

    private val playbackCallback = object : PlaybackStateListener {
        override fun onPlaybackStateChanged(state: PlaybackState) {
            val playing = state is PlaybackState.Playing
        }
    }

    /**
     * Installed in onCreate. It shows the title and an age tag filled from the current video's
     * rating; TextUtils.isEmpty treats a null rating as empty, so the tag is hidden then.
     */
    private val descriptionPresenter = object : TextDetailsPresenter(
        R.layout.lb_mx_playback_details_description
    ) {
        override fun onBindDescription(viewHolder: TextDetailsPresenter.DescriptionViewHolder, item: Any?) {
            // The item must be the title String, as set in startPlaybackController; any other type throws
            // ClassCastException.
            val content = item as String
            var ratingTag: TextView? = null
            viewHolder.titleView.text = content
            // If the holder has no view, ratingTag stays null and only the title is set.
            val detailsView: View? = viewHolder.view
            if (detailsView != null) ratingTag = detailsView.findViewById(R.id.video_age)
            if (!TextUtils.isEmpty(getCurrentVideo().getRating())) {
                ratingTag?.text = getCurrentVideo().getRating()
                ratingTag?.visibility = View.VISIBLE
            } else {
                ratingTag?.visibility = View.GONE
            }
        }
    }

    /**
     * Setting changes are reported against playbackInfo.feed and subtitle option changes against
     * getCurrentVideo(); the player argument is not consulted.
     */
    private val extensionListener = object : SettingEventListener {
        override fun onSettingChanged(player: BasePlayer, event: String) {
            EventReporter.trackSettingsEvent(playbackInfo.feed, event)
        }

        override fun onSubtitleReport(player: BasePlayer, category: String?, live: Boolean, event: String?) {
            EventReporter.trackOptionChanged(getCurrentVideo(), category, event)
        }
    }

    /**
     * Added to each new player in initPlayer and removed in releasePlayer before the player is
     * released.
     */
    private val playbackControlListener = object : BasePlayer.PlayerListener {
        override fun onPlayStarted(player: BasePlayer, position: Long, duration: Long) {
            super.onPlayStarted(player, position, duration)
            if (!playerGlue.isLimitedDevice()) {
                showRating()
            }
        }
    }

    // invoked by the glue while playing; skipped while the user is seeking
    private val autoNextAction: () -> Unit = {
        val controller = playerController
        if (controller != null && !controller.isSeeking()) {
            checkAutoNext()
        }
    }

    /**
     * Handed to the glue alongside autoNextAction; the glue decides when to call it.
     */
    private val reportPlayStartAction: () -> Unit = {
        reportPlayStart()
    }

    /**
     * test if time to start playing next episode.
     */
    private fun checkAutoNext() {
        // playbackEnded is set only by endPlayback and never cleared, and endPlayback is only
        // reached from here, so Completed is posted at most once per fragment instance.
        if (playbackEnded || player == null || !::playbackInfo.isInitialized) return
        val controller = playerController ?: return
        val actualEnd = controller.getCurrentPosition()
        // Position stays a Long while the duration is truncated to Int for the checks below.
        val realEnd = controller.getDuration().toInt()

        // Example: a credits mark of 1320 ends playback once the position passes 1 320 100 ms.
        if (playbackInfo.feed.getCreditsStartTime() != 0) {
            // credits mark is in seconds
            if (actualEnd > playbackInfo.feed.getCreditsStartTime() * 1000 + 100) endPlayback()
        } else {
            // Example without a credits mark: with a 40-minute duration and the position at 37
            // minutes, toMinutes gives 3 remaining minutes, which is under 4, so playback ends. A
            // clip of 4 minutes or less is never longEnough and can end only through the
            // percentage rule.
            val percent = MathUtils.percentage(actualEnd.toInt(), realEnd)
            val remainMinutes = TimeUnit.MILLISECONDS.toMinutes(realEnd - actualEnd)
            val longEnough = realEnd > TimeUnit.MINUTES.toMillis(4L)
            if (percent > 95.0f || (longEnough && remainMinutes < 4L)) endPlayback()
        }
    }

    /**
     * Requires playbackInfo and playbackViewModel to be set. Every call posts Open, even when the
     * player already existed, and creates the glue if it is missing.
     */
    private fun initPlayer() {
        if (player == null) {
            val newPlayer = PlayerManager.Builder()
                .setActivity(getActivity())
                .setContext(requireContext())
                .setListener(playerGlue)
                .setPlayInfoSource(playbackInfo.feed)
                .setTag(FromFactory.findSourceId(FromFactory.forPlayer(playbackInfo.fromStack)))
                .setAutoPlay(true)
                .build() as PlayerController
            // Seeking to the saved watchAt before resuming makes playback start from the stored
            // position rather than from zero.
            newPlayer.setSeekListener(imageLoader)
            newPlayer.seekTo(playbackInfo.feed.getWatchAt())
            newPlayer.resumePlayback()
            player = newPlayer
            player?.addListener(playbackControlListener)
        }
        playbackViewModel.onStateChanged(PlaybackState.Open(playbackInfo))

        // The glue is built only once a player exists, which the player!! in
        // startPlaybackController depends on.
        if (player != null && playerController == null) {
            startPlaybackController()
        }
    }

    /**
     * The glue wraps the player in an ExoPlayerAdapter with the shared update interval and
     * receives both callbacks. The glue then gets a transport host, the title becomes the
     * description item, and the rows are rebuilt from the current detail model.
     */
    private fun startPlaybackController() {
        val controller = ProgressTransportControlGlue(
            requireContext(),
            playbackInfo.feed,
            ExoPlayerAdapter(requireContext(), player!!, PROGRESS_UPDATE_INTERVAL, getFromInfo()),
            autoNextAction,
            reportPlayStartAction,
            lifecycleScope
        )
        controller.setHost(PlaybackTransportGlue(this))
        controller.setSeekEnabled(true)
        playerController = controller
        // This String is the item the description presenter casts in onBindDescription.
        setDescriptionItem(playbackInfo.feed.getName())
        setupRows(playbackResource)
    }

    /**
     * Pushes an entry for the current feed onto the stored stack; getFromInfo reaches this through
     * presenterLazy.
     */
    private fun createFrom(): PlaybackParams {
        return playbackInfo.fromStack.push(FromFactory.fromVideo(playbackInfo.feed))
    }

    private fun showRating() {
        ratingView?.show()
    }

    private fun hideRating() {
        ratingView?.hide()
    }

    /**
     * Saves only a position strictly between 0 and the duration. For example, 0 before playback
     * has started, or a position equal to the duration, is skipped. A saved position is written to
     * the resource's watchAt and sent to PlayerActivityVM with the duration and the age bucket.
     */
    private fun savePlaybackProgress() {
        if (playbackResource?.currentResource == null) return
        val contentTag = ResourceUtils.getAgeBuckets(playbackResource?.currentResource)
        val controller = playerController ?: return
        val position = controller.getCurrentPosition()
        if (position > 0L && position < (playerController?.getDuration() ?: -1L)) {
            playbackResource?.currentResource!!.setWatchAt(position)
            progressViewModel.savePlaybackPosition(
                playbackResource?.currentResource!!,
                playerController!!.getDuration(),
                position,
                contentTag
            )
        }
    }

    /**
     * onVerified starts a player if none exists, or resumes the existing one when restart is true.
     * Cancel asks the host activity to exit.
     */
    private fun showAgeVerification(auto: Boolean) {
        if (ageVerifyDialog == null) {
            ageVerifyDialog = AgeVerificationDialog(requireContext(), object : AgeVerificationCallback {
                override fun onVerified(restart: Boolean) {
                    // Both callbacks do nothing when getActivity() is null, finishing or destroyed.
                    if (getActivity() != null && getActivity()?.isFinishing != true && getActivity()?.isDestroyed != true) {
                        if (player == null) {
                            initPlayer()
                        } else if (restart) {
                            player?.resumePlayback()
                        }
                    }
                }

                override fun cancel() {
                    if (getActivity() != null && getActivity()?.isFinishing != true && getActivity()?.isDestroyed != true) {
                        val host = requireActivity()
                        // Exit is requested only when requireActivity() implements PlaybackExitHandler.
                        if (host is PlaybackExitHandler) {
                            host.onExit("User is not adult")
                        }
                    }
                }
            }, playbackInfo.feed.getId())
        }
        ageVerifyDialog!!.showVerification(auto)
    }

    /**
     * Works as a toggle: with no panel, a settings panel is built for the current player, placed
     * in inbox_content, the backdrop is shown and playback paused; with a panel open, it is
     * dismissed.
     */
    private fun showExtensionFragment() {
        val current = extensionFragment
        if (current == null) {
            val builder = PlayerSettingFragment.Builder()
                .setSource(getFromInfo())
            extensionFragment = builder
                .setResource(playbackInfo.feed)
                .setPlayerState(player!!)
                .setEventListener(extensionListener)
                .build(0)
            getChildFragmentManager().beginTransaction()
                .replace(R.id.inbox_content, extensionFragment!!, "VIDEO_EXTENSION_DIALOG")
                .commit()
            middleBgLayer.visibility = View.VISIBLE
            playerController?.pause()
        } else {
            onDismiss(current)
        }
    }

    /**
     * Same toggle as showExtensionFragment, but the panel is built with a different build argument
     * and tagged with VideoSubtitleFragment.TAG.
     */
    private fun showExtensionFragmentReusing() {
        val current = extensionFragment
        if (current == null) {
            val manager = getChildFragmentManager()
            val fragment = manager.findFragmentByTag(VideoSubtitleFragment.TAG)
            extensionFragment = if (fragment is VideoSubtitleFragment) fragment else null
            val builder = PlayerSettingFragment.Builder()
                .setSource(getFromInfo())
            extensionFragment = builder
                .setResource(playbackInfo.feed)
                .setPlayerState(player!!)
                .setEventListener(extensionListener)
                .build(2)
            getChildFragmentManager().beginTransaction()
                .replace(R.id.inbox_content, extensionFragment!!, VideoSubtitleFragment.TAG)
                .commit()
            middleBgLayer.visibility = View.VISIBLE
            playerController?.pause()
        } else {
            onDismiss(current)
        }
    }

    /**
     * runCatching swallows a commit that throws, for example after the state has been saved, so
     * the backdrop, resume and clearing below still happen.
     */
    override fun onDismiss(fragment: PlayerSettingFragment) {
        runCatching {
            getChildFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                .remove(fragment)
                .commit()
        }
        middleBgLayer.visibility = View.GONE
        val args = fragment.getArguments()
        // Playback resumes only when the panel's arguments record was_playing as true; otherwise
        // it stays paused.
        if (args != null && args.getBoolean("was_playing")) {
            playerController?.play()
        }
        if (fragment is QualityFragment) {
            playerController?.refreshControls()
        }
        // Cleared last, so the next settings or quality action opens a fresh panel.
        extensionFragment = null
    }

    /**
     * Only rows that are CardListRow instances can arrive here without a ClassCastException.
     */
    private fun setRowExpanded(row: ListRow, expand: Boolean) {
        (row as CardListRow).onSelected(lifecycleScope, expand)
    }

    /**
     * Only clicks in a CardListRow count. A ResourceWrapper2 is unwrapped, and the index is the
     * item's position in the row's flow (null without a flow, -1 when absent). Clicking the feed
     * already playing only hides the controls overlay; anything else pauses playback and opens the
     * resource at position 0.
     */
    private fun onItemClicked(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Any?
    ) {
        if (row is CardListRow) {
            var clicked = item
            if (clicked is ResourceWrapper2) {
                clicked = clicked.getResource()
            }
            val from = getFromInfo()
            val resource = clicked as OnlineResource
            val index = row.resourceFlow?.resourceList?.indexOf(resource)
            val itemFrom = from.push(FromFactory.fromItem(resource, index))

            // check if already playing
            if (::playbackInfo.isInitialized && playbackInfo.feed.getId() == resource.getId()) {
                hideControlsOverlay(true)
                return
            }
            playerController?.pause()
            openResource(resource, 0, itemFrom)
        }
    }

    /**
     * Removes the rows from the previous call and registers the padded presenters. It then adds an
     * episodes row for the first SeasonResourceFlow and a related row for the first related-card
     * MoreStyleResourceFlow; rows are added only when the rows adapter is an ArrayObjectAdapter.
     */
    private fun setupRows(detail: PlayDetailModel?) {
        if (episodesRow != null) {
            (getRowsAdapter() as? ArrayObjectAdapter)?.remove(episodesRow)
        }
        if (moreStyleRow != null) {
            (getRowsAdapter() as? ArrayObjectAdapter)?.remove(moreStyleRow)
        }
        // PlayingCardListRow has no entry of its own, so ClassPresenterSelector's walk up the
        // class hierarchy gives it the CardListRow presenter.
        if (getRowsAdapter().presenterSelector is ClassPresenterSelector) {
            (getRowsAdapter().presenterSelector as ClassPresenterSelector)
                .addClassPresenter(SeasonCardListRow::class.java, PaddedRowPresenter())
                .addClassPresenter(CardListRow::class.java, PaddedListRowPresenter())
        }
        if (detail == null) return

        val seasonFlow = detail.resources.firstOrNull { it is SeasonResourceFlow } as? SeasonResourceFlow
        if (seasonFlow != null) {
            val seasonInfo = SeasonInfo.from(seasonFlow, true)
            // season tabs are only shown when there is more than one season
            val seasonsAdapter = if (seasonInfo.getSeasons().size > 1) {
                val adapter = ArrayObjectAdapter(SeasonPresenter())
                for (season in seasonInfo.getSeasons()) {
                    adapter.add(season)
                }
                adapter
            } else {
                null
            }
            val episodesAdapter = ArrayObjectAdapter(CardPresenterSelector(requireContext()))
            episodesAdapter.addAll(0, seasonInfo.getEpisodes())
            if (getRowsAdapter() is ArrayObjectAdapter) {
                // With season tabs the row is a SeasonCardListRow driven by lifecycleScope; with a
                // single season it is a PlayingCardListRow holding only the episodes.
                episodesRow = if (seasonsAdapter != null) {
                    SeasonCardListRow(
                        HeaderItem(getString(R.string.play_video_episodes)),
                        seasonsAdapter,
                        episodesAdapter,
                        seasonInfo.getSeasonFlow(),
                        getFromInfo(),
                        lifecycleScope,
                        true
                    )
                } else {
                    PlayingCardListRow(
                        HeaderItem(getString(R.string.play_video_episodes)),
                        episodesAdapter,
                        seasonInfo.getSeasonFlow(),
                        getFromInfo()
                    )
                }
                (getRowsAdapter() as ArrayObjectAdapter).add(episodesRow)
            }
        }

        if (!skipMoreStyles) {
            val moreFlow = detail.resources.firstOrNull {
                it is MoreStyleResourceFlow && ResourceTypes.isRelatedCard(it.getType())
            } as? ResourceFlow
            if (moreFlow != null) {
                val adapter = ArrayObjectAdapter(CardPresenterSelector(requireContext()))
                adapter.addAll(0, moreFlow.getResourceList())
                val header = HeaderItem(moreFlow.getName())
                if (getRowsAdapter() is ArrayObjectAdapter) {
                    moreStyleRow = CardListRow(header, adapter, moreFlow, getFromInfo())
                    (getRowsAdapter() as ArrayObjectAdapter).add(moreStyleRow)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        if (!hasResumed) {
            savePlaybackProgress()
            hasResumed = true
        }
    }

    override fun onStart() {
        super.onStart()
        hasResumed = false
    }

    /**
     * Only hides the badge; releasing the player on stop is left to visibilityObserver.
     */
    override fun onStop() {
        super.onStop()
        hideRating()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnRowExpandedListener { row, expand ->
            setRowExpanded(row, expand)
        }
        setOnItemClickedListener { itemViewHolder, item, rowViewHolder, row ->
            onItemClicked(itemViewHolder, item, rowViewHolder, row)
        }
        // Removed again in onDestroyView.
        playbackViewModel.addListener(playbackCallback)

        // Collection starts each time the view reaches STARTED and is cancelled when it drops
        // below.
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                progressViewModel.loadingState.collect { state ->
                    when (state) {
                        is PlayerActivityVM.LoadState.Idle -> {
                            showLoading()
                        }

                        is PlayerActivityVM.LoadState.ContentLoadedSuccess -> {
                            // A different feed releases the old player, so initPlayer builds a new
                            // one. The same id keeps the existing player, and initPlayer only
                            // posts Open again.
                            if (this@MxPlaybackFragment::playbackInfo.isInitialized &&
                                playbackInfo.feed.getId() != state.feed.getId()
                            ) {
                                releasePlayer()
                            }
                            playbackInfo = PlaybackInfo(
                                state.feed,
                                state.initState.fromStack,
                                state.initState.container
                            )
                            skipMoreStyles = state.initState.hideContentDetail
                            playbackResource = state.dataModel
                            ratingView?.setRatingText(playbackInfo.feed)
                            val rating = playbackInfo.feed.getRating()
                            // Only the rating "A" without a prior adult confirmation holds
                            // playback behind the dialog; the player then starts in onVerified.
                            if (!TextUtils.isEmpty(rating) && rating == "A" &&
                                !AppInfo.isAdultConfirmed(getActivity())
                            ) {
                                showAgeVerification(false)
                            } else {
                                initPlayer()
                            }
                            // Loading is hidden in both branches, including while the dialog waits
                            // for an answer.
                            hideLoading()
                        }

                        is PlayerActivityVM.LoadState.LoadError -> {
                            hideLoading()
                        }

                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * Progress is saved after the base class has handled the error.
     */
    override fun onPlayerError(e: Throwable) {
        super.onPlayerError(e)
        savePlaybackProgress()
    }

    /**
     * First is the previous and second the next navigation; endPlayback passes second on as the
     * next episode.
     */
    override fun getAdjacentEpisodes(): Pair<Navigation?, Navigation?>? {
        return playbackResource?.getPlaybackPair()
    }

    /**
     * After the base handling, the back press is forwarded to the activity.
     */
    override fun onBackAction() {
        super.onBackAction()
        requireActivity().onBackPressed()
    }

    override fun onRewind() {
        super.onRewind()
        backwardButton?.fadeOutAndHide()
    }

    override fun onFastForward() {
        super.onFastForward()
        forwardButton?.fadeOutAndHide()
    }

    override fun onSettingsAction() {
        showExtensionFragment()
    }

    override fun onQualityAction() {
        showExtensionFragmentReusing()
    }

    /**
     * Saves the progress when the HDMI audio output is unplugged during playback.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The extra value 0 in AUDIO_PLUG_STATE means unplugged. The receiver saves progress only
        // if playbackInfo is set and the glue reports playing; it does not pause.
        if (hdmiReceiver == null) {
            hdmiReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    if ("android.media.action.HDMI_AUDIO_PLUG" == intent.action &&
                        intent.getIntExtra("android.media.extra.AUDIO_PLUG_STATE", 0) == 0 &&
                        this@MxPlaybackFragment::playbackInfo.isInitialized
                    ) {
                        if (playerController?.isPlaying() == true) {
                            Logger.e("PlaybackFragment", "HDMI Disconnected: Pausing Playback")
                            savePlaybackProgress()
                        }
                    }
                }
            }
        }
        // The receiver object is kept across calls; onDestroy unregisters it.
        requireActivity().registerReceiver(
            hdmiReceiver,
            IntentFilter("android.media.action.HDMI_AUDIO_PLUG")
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This initial value lets initPlayer and createFrom run before any load; each
        // ContentLoadedSuccess replaces it.
        playbackInfo = requireArguments().getSerializable("playback_info") as PlaybackInfo
        lifecycle.addObserver(visibilityObserver)
        attachActivity(requireActivity())
    }

    /**
     * Builds a fresh player and glue from the current playbackInfo, which seek again to the feed's
     * watchAt.
     */
    override fun restartPlayback() {
        releasePlayer()
        initPlayer()
    }

    /**
     * playerGlue.getTrackList reads these overlays for the player.
     */
    override fun getAdOverlays(): List<AdOverlayInfo> {
        return super.getAdOverlays()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This model is scoped to requireActivity() and built from its intent extras, or an empty Bundle when
        // there are none; playbackViewModel below is scoped to this fragment.
        progressViewModel = ViewModelProvider(
            requireActivity(),
            PlayerActivityVM.create(requireActivity(), requireActivity().intent.extras ?: Bundle())
        ).get(PlayerActivityVM::class.java)
        playbackViewModel = ViewModelProvider(
            this,
            PlaybackViewModel.create(requireActivity().application, this, requireArguments())
        ).get(PlaybackViewModel::class.java)
        // Created before any initPlayer call, so every player gets this seek listener.
        imageLoader = CdnManager.createSwitcher(getContext())
        setDescriptionPresenter(descriptionPresenter)
    }

    /**
     * The two !! lookups throw if their ids are missing. rating, forwardButtton and backwardButton
     * may be absent, and their fields are then null.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = super.onCreateView(inflater, container, savedInstanceState) as ViewGroup
        contentContainer = root.findViewById<ViewGroup>(R.id.inbox_content)!!
        middleBgLayer = root.findViewById<View>(R.id.middle_bg_layer)!!
        ratingView = root.findViewById(R.id.rating)
        forwardButton = root.findViewById(R.id.forwardButtton)
        backwardButton = root.findViewById(R.id.backwardButton)
        setControlsMode(1)
        return root
    }

    override fun onDestroy() {
        // A failed unregister still clears the field, and super.onDestroy still runs.
        runCatching {
            if (hdmiReceiver != null) {
                requireActivity().unregisterReceiver(hdmiReceiver)
            }
            hdmiReceiver = null
        }
        super.onDestroy()
    }

    /**
     * Cancels a pending age dialog, detaches the glue from its host, and drops the visibility
     * observer and the playback listener.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        ageVerifyDialog?.cancel()
        playerController?.setHost(null)
        lifecycle.removeObserver(visibilityObserver)
        playbackViewModel.removeListener(playbackCallback)
    }

    /**
     * False while no glue exists.
     */
    override fun isPlaying(): Boolean = playerController?.isPlaying() == true

    /**
     * Throws if playbackInfo has not been set yet.
     */
    fun getCurrentVideo(): VideoResource {
        return playbackInfo.feed
    }

    fun getFromInfo(): PlaybackParams {
        return obtainFromInfo()
    }

    private fun obtainFromInfo(): PlaybackParams {
        return presenterLazy.value
    }

    /**
     * A null next is posted when there is no detail model or no next episode.
     */
    private fun endPlayback() {
        playbackEnded = true
        val pair = getAdjacentEpisodes()
        val next = pair?.second
        playbackViewModel.onStateChanged(PlaybackState.Completed(playbackInfo.feed, next))
    }

    /**
     * Safe to call repeatedly: each step tolerates a null player or glue, and both end up null so
     * the next initPlayer rebuilds them.
     */
    private fun releasePlayer() {
        val basePlayer: BasePlayer? = player
        basePlayer?.removeListener(playbackControlListener)
        player?.release()
        player = null
        playerController?.setHost(null)
        playerController = null
    }

    /**
     * Needs a loaded detail model; before the first successful load nothing is reported.
     */
    private fun reportPlayStart() {
        if (::playbackInfo.isInitialized && playbackResource?.currentResource != null) {
            progressViewModel.onPlayStarted(playbackResource?.currentResource)
        }
    }

    override fun openResource(resource: OnlineResource, position: Int, fromInfo: PlaybackParams) {
        delegate.openResource(resource, position, fromInfo)
    }

    override fun attachActivity(activity: Activity) {
        delegate.attachActivity(activity)
    }

    /**
     * The activity implements this to be told, with a reason, that the user declined the age
     * check.
     */
    interface PlaybackExitHandler {
        fun onExit(reason: String)
    }

    companion object {
        /**
         * Passed to every ExoPlayerAdapter built in startPlaybackController and exposed through
         * getProgressUpdateInterval.
         */
        private val PROGRESS_UPDATE_INTERVAL = 70

        fun newInstance(info: PlaybackInfo): MxPlaybackFragment {
            val fragment = MxPlaybackFragment()
            val bundle = Bundle()
            // onAttach reads this key back and throws when it is absent.
            bundle.putSerializable("playback_info", info)
            fragment.setArguments(bundle)
            return fragment
        }

        fun getProgressUpdateInterval(): Int {
            return PROGRESS_UPDATE_INTERVAL
        }
    }
}
