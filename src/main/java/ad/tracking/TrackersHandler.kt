/*
 * Routes ad, ad-break, creative, VAST-error and tracker events into one buffered shared flow,
 * where a single coroutine started at construction handles them in arrival order on the IO
 * dispatcher. Each event is dispatched by type: ad events and ad errors go to a per-ad
 * AdEventTracker, break state and config to a per-break AdBreakEventTracker, VastAdPair results to
 * a per-creative CompanionTracker, VAST errors to one shared DefaultEventTracker and tracker
 * events to VastTrackerHolder. Trackers are created on first use and kept in a concurrent map. A
 * count of pending events, raised on enqueue and lowered after handling, lets releaseTrackers wait
 * for the backlog to empty before cancelling the scope.
 */
package ad.tracking

import android.util.Log
import android.view.View
import ads.core.AdError2
import ad.tracking.AdEvent2
import ads.core.ObstructionInfo
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.vast.VastParser
import json4.EventSender
import json4.SenderConfig
import ads.util.AdMacroResolver
import ad.vast.BreakAdKey
import ad.vast.TrackedBreak
import ad.vast.VastAdPair
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import ad.vast.TrackingEvent as TrackerEvent

/**
 * Class that listens to the ad events and hands each one to the tracker of its ad, ad break or creative.
 */
class TrackersHandler(
    private val macroResolver: AdMacroResolver,
    private val eventSender: EventSender,
    private val senderConfig: SenderConfig,
    private val companions: List<ObstructionInfo>,
    private val view: View) : EventTrackerListener {

    // Incoming events, processed one after another by subscribeEventPostFlow
    private val eventFlow = MutableSharedFlow<Any>(extraBufferCapacity = 30)

    // Shared with the trackers
    private val eventChannel = MutableSharedFlow<Any>(extraBufferCapacity = 20)

    /**
     * Set by onVerificationReady and passed into each AdEventTracker when it is created, so
     * trackers created before that call receive null.
     */
    private var sessionFactory: VerificationSessionFactory? = null
    /**
     * Events enqueued but not yet handled; releaseTrackers releases only when this is zero unless
     * forced. Every change is made while holding the handler's monitor.
     */
    @Volatile
    private var eventCount = 0

    /**
     * Keyed by the ad, the ad break or the creative object, so one map holds all three tracker
     * kinds; each lookup casts the stored value back to the kind that event type creates.
     */
    private val trackersByAd: MutableMap<Any, TrackerBase> = ConcurrentHashMap()

    /**
     * Lazy, so it reads scope only when first used, after scope (declared further down) has been
     * initialized; it is first built by a VAST error or by the last check in releaseTrackers.
     */
    private val progressTracker = lazy {
        DefaultEventTracker(eventSender, macroResolver, eventChannel, scope)
    }

    private val vastTracker = VastTrackerHolder(macroResolver, senderConfig, eventSender.client())
    /**
     * Each custom tracking file is opened and parsed at most once, and only when a tracker first
     * calls the lambda it was given.
     */
    private val mxadTrackers = lazy {
        VastParser.parseCustomTracking(
            VastParser.createParser(), senderConfig.openFile("mxad_trackers.xml")
        )
    }
    private val vmapTrackers = lazy {
        VastParser.parseCustomTracking(
            VastParser.createParser(), senderConfig.openFile("vmap_trackers.xml")
        )
    }
    private val companionTrackers = lazy {
        VastParser.parseCustomTracking(
            VastParser.createParser(), senderConfig.openFile("mx_companion_ad_trackers.xml")
        )
    }

    /**
     * A fresh random id for each handler, handed to the macro resolver in init.
     */
    private val sessionId = UUID.randomUUID().toString()
    /**
     * A SupervisorJob keeps one failing child coroutine from cancelling the scope and with it the
     * event collector.
     */
    private val job = SupervisorJob()

    private val scope = CoroutineScope(job + Dispatchers.IO)

    private var releaseJob: Job? = null



    /**
     * Init runs after the property initializers above it, so scope and eventFlow already exist
     * when the collector starts.
     */
    init {
        macroResolver.setSessionId(sessionId)
        subscribeEventPostFlow()
    }

    /**
     * Affects only AdEventTrackers created after this call.
     */
    override fun onVerificationReady(sessionFactory: VerificationSessionFactory) {
        this.sessionFactory = sessionFactory
    }

    override fun onState(event: BreakAdKey) {
        enqueue(event)
    }

    override fun onAdError(event: AdError2) {
        enqueue(event)
    }

    override fun onConfig(event: TrackedBreak) {
        enqueue(event)
    }

    override fun onResult(event: VastAdPair) {
        enqueue(event)
    }
    override fun onVastError(event: VastErrorEvent) {
        enqueue(event)
    }

    fun onTrackerEvent(event: TrackerEvent) {
        enqueue(event)
    }

    override fun onAdEvent(adEvent2: AdEvent2) {
        // Progress events are not forwarded to the trackers
        if (adEvent2.getType() == AdEvent2.AdEventType.AD_PROGRESS) return
        enqueue(adEvent2)
    }

    private fun enqueue(event: Any) {
        // Counted before emitting. tryEmit never suspends; once the 30 buffer slots are full the
        // event is emitted from a coroutine instead.
        synchronized(this) { eventCount++ }
        if (!eventFlow.tryEmit(event)) scope.launch { eventFlow.emit(event) }
    }

    /**
     * Releases the trackers once all of them can finish and no received event is still pending.
     * Otherwise it tries again after a delay, this time with [force] set.
     */
    fun releaseTrackers(force: Boolean = false) {
        // Example: with two ad trackers, one not yet able to finish, isApiDone is false and a
        // retry runs 2 s later with force = true; a nonzero eventCount then no longer blocks.
        val trackers = trackersByAd.values
        val isApiDone = trackers.all { tracker -> tracker.canFinish(force) }
        // Short-circuits, so the progress tracker is created here only when the other trackers can
        // already finish and no backlog blocks the release.
        val isEventsDone = isApiDone && (eventCount == 0 || force) && progressTracker.value.canFinish(force)

        // Cancelling the scope also stops the collector and any coroutine the trackers launched in
        // it, since all are its children.
        if (isEventsDone) {
            trackersByAd.clear()
            releaseJob?.cancel()
            scope.cancel()
        } else {
            // Each failed forced attempt schedules another, so retries repeat every 2 s on the
            // main thread until the release succeeds.
            scope.launch {
                delay(2000)
                withContext(Dispatchers.Main) {
                    releaseTrackers(force = true)
                }
            }
        }
    }

    private fun subscribeEventPostFlow() {
        // One collector handles events strictly in order. An exception in one event is logged and
        // later events are still handled.
        releaseJob = scope.launch(start = CoroutineStart.UNDISPATCHED) {
            // Started UNDISPATCHED so the collector subscribes before init returns; a shared flow
            // without replay discards events emitted while it has no subscriber.
            eventFlow
                .map { event ->
                    try {
                        handleEvent(event)
                    } catch (error: CancellationException) {
                        // Rethrown so that cancelling the scope ends the collector instead of
                        // being logged and skipped.
                        throw error
                    } catch (error: Exception) {
                        Log.e("TrackersHandler", "Error in tracking", error)
                        // handleEvent lowers the count only when it returns normally, so a failed
                        // event is counted down here.
                        synchronized(this@TrackersHandler) { eventCount-- }
                    }
                }
                .catch { error ->
                    Log.e("TrackersHandler", "Error in tracking", error)
                }
                .collect()
        }
    }

    /**
     * Finds or creates the tracker for the event's key, passes the event on and then lowers
     * eventCount; an event of any other type is only counted down.
     */
    private suspend fun handleEvent(event: Any) {

        when (event) {
            is AdEvent2 -> {

                // An event without an ad reaches no tracker but is still counted down.
                if (event.getAd() != null) {
                    val eventTracker: AdEventTracker = trackersByAd[event.getAd()!!] as AdEventTracker? ?:
                    AdEventTracker(event.getAd()!!, sessionFactory, eventSender, macroResolver, companions, view, { mxadTrackers.value }, eventChannel, scope).apply {
                        trackersByAd[event.getAd()!!] = this
                    }

                    eventTracker.onAdEvent(event)
                    // The collector waits for this main-thread call before taking the next event,
                    // so per-event order is kept across the thread switch.
                    withContext(Dispatchers.Main) {
                        eventTracker.dispatchVideoEvent(event)
                    }
                }

                drainEventQueue()

            }
            is AdError2 -> {

                if (event.ad != null) {
                    val eventTracker: AdEventTracker = trackersByAd[event.ad] as AdEventTracker? ?:
                    AdEventTracker(event.ad!!, sessionFactory, eventSender, macroResolver, companions, view, { mxadTrackers.value }, eventChannel, scope).apply {
                        trackersByAd[event.ad!!] = this
                    }

                    eventTracker.onAdError(event)
                    withContext(Dispatchers.Main) {
                        eventTracker.trackVerificationNotExecuted(event)
                    }
                }

                drainAdQueue()

            }
            is VastErrorEvent -> {
                progressTracker.value.trackEvent(event)
            }
            is BreakAdKey -> {
                // A BreakAdKey and a TrackedBreak for the same adBreak share one
                // AdBreakEventTracker.
                val eventTracker: AdBreakEventTracker = trackersByAd[event.adBreak] as AdBreakEventTracker? ?:
                AdBreakEventTracker(event.adBreak, eventSender, senderConfig, macroResolver, { vmapTrackers.value }, eventChannel, scope).apply {
                    trackersByAd[event.adBreak] = this
                }

                eventTracker.onState(event)
            }
            is TrackedBreak -> {
                val eventTracker: AdBreakEventTracker = trackersByAd[event.adBreak] as AdBreakEventTracker? ?:
                AdBreakEventTracker(event.adBreak, eventSender, senderConfig, macroResolver, { vmapTrackers.value }, eventChannel, scope).apply {
                    trackersByAd[event.adBreak] = this
                }

               eventTracker.onConfig(event)
            }
            is VastAdPair -> {
                val eventTracker: CompanionTracker = trackersByAd[event.creative] as CompanionTracker? ?:
                CompanionTracker(event.adEvent.getAd()!!, event.creative, { companionTrackers.value }, eventSender, macroResolver).apply {
                    trackersByAd[event.creative] = this
                }

                eventTracker.onResult(event)
            }

            is TrackerEvent -> {

                // Tracker events go to the one holder and add nothing to trackersByAd, so they
                // never enter the canFinish check.
                vastTracker.onTrackerEvent(event)
            }

          }

        // Reached only when the branch above completes without throwing.
        synchronized(this) { eventCount-- }

    }

    fun drainEventQueue() {
    }
    fun drainAdQueue() {
    }
}
