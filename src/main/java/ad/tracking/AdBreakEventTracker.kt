/*
 * Sends ad-break tracking events along two paths. Break state and error callbacks fire the break's
 * own trackers asynchronously through a shared flow collected in the given scope. They also fire a
 * second tracker map synchronously through the sender config's tracker sender. A callback enqueues
 * a message only when the break has trackers for that event type, counting it as pending, and the
 * collector sends each matching event and then decrements the count. canFinish uses that count to
 * hold completion until the queue drains, unless cancelled, and stops the collector once it allows
 * finishing.
 */
package ad.tracking

import ad.vast.AdBreak
import ad.vast.BreakAdKey
import ad.vast.TrackedBreak
import ad.vast.TrackingEvent
import ad.vast.TrackingEventType
import ads.util.AdMacroResolver
import android.util.Log
import json4.EventSender
import json4.SenderConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import ui.control.ConfigListener
import ui.control.StateListener

class AdBreakEventTracker(
    private val adBreak: AdBreak, private val eventSender: EventSender,
    config: SenderConfig,
    private val macroResolver: AdMacroResolver,
    trackersFactory: () -> Map<TrackingEventType, List<TrackingEvent>>?,
    private val sharedFlow: MutableSharedFlow<Any>,
    coroutineScope: CoroutineScope
) : TrackerBase(), StateListener, ConfigListener {
    /**
     * Trackers from the break itself; only the flow collector sends these, through the event
     * sender.
     */
    private val eventTrackers: Map<TrackingEventType, List<TrackingEvent>>? = adBreak.getAllTrackers()
    private fun expandMacros(url: String): String{
        return macroResolver.buildVideoAdUrl(adBreak, url)
    }

    /**
     * Second tracker map, sent synchronously from onState and onConfig through the tracker sender,
     * with no canFire check.
     */
    private val trackers: Map<TrackingEventType, List<TrackingEvent>>?
    // Events emitted to the flow that the collector has not handled yet
    private var activeEventCount = 0
    private val job: Job

    init {
        val key = "mxAdBreakTrackers"
        // The factory is used only when no trackers are stored under the key.
        trackers = if (adBreak.hasTrackers(key)) adBreak.getTrackers(key) else
            trackersFactory()
        // Collects every message on the shared flow: a BreakAdKey fires the trackers for its event
        // type, a TrackedBreak fires the BREAK_ERROR trackers, and any other type only decrements
        // the count.
        job = sharedFlow.onEach {
            if (it is BreakAdKey) {
                // An unknown event type yields null, and nothing is sent.
                val forValue = TrackingEventType.fromValue(it.eventType)
                if (forValue != null) {
                    val list = eventTrackers?.get(forValue)
                    list?.forEach { event ->
                        if (event.canFire()) {
                            // Marking before the send keeps the event marked even when send
                            // throws.
                            event.markFired()
                            try {
                                eventSender.send(
                                    event.url(),
                                    { s -> expandMacros(s) },
                                    { mutableMapOf() }
                                )
                            } catch (e: Exception) {
                                Log.e("AdEventTracker", "e ", e)
                            }
                        }
                    }
                }
            } else if (it is TrackedBreak) {
                val iterable = eventTrackers?.get(TrackingEventType.BREAK_ERROR)
                iterable?.forEach { event ->
                    if (event.canFire()) {
                        event.markFired()
                        try {
                            // Macros are expanded first, then the error code's value and name are added
                            // as error data.
                            eventSender.send(
                                event.url(),
                                { url ->
                                    macroResolver.buildErrorUrl(
                                        expandMacros(url),
                                        it.errorCode.value,
                                        it.errorCode.name
                                    )
                                },
                                { mutableMapOf() }
                            )
                        } catch (e2: java.lang.Exception) {
                            Log.e(
                                "AdEventTracker",
                                "error tracking event ${it.errorCode.value} ",
                                e2
                            )
                        }
                    }
                }
            }
            // Runs for every collected message and pairs with the increment in enqueue.
            activeEventCount--
        }.launchIn(coroutineScope)

    }
    /**
     * The count rises before the emit, so canFinish sees the message as pending as soon as it is
     * queued.
     */
    private fun enqueue(message: Any){
        activeEventCount++
        sharedFlow.tryEmit(message)
    }
    override fun onConfig(trackedBreak: TrackedBreak) {
        // Enqueues only when the break has BREAK_ERROR trackers, so the pending count covers only
        // messages that have work.
        if (eventTrackers != null && eventTrackers[TrackingEventType.BREAK_ERROR] != null) {
            enqueue(trackedBreak)
        }
        val list = trackers?.get(TrackingEventType.BREAK_ERROR)
        list?.forEach { event ->
            event.markFired()
            try {
                // With no tracker sender in the config the call is skipped, though the event is
                // already marked fired.
                val trackerSender = eventSender.config().trackerSender()
                trackerSender?.trackError(event) {
                    macroResolver.buildErrorUrl(
                        expandMacros(it),
                        trackedBreak.errorCode.value, trackedBreak.errorCode.name
                    )
                }
            } catch (e: java.lang.Exception) {
                Log.e("AdEventTracker", "e ", e)
            }
        }
    }

    override fun onState(breakAdKey: BreakAdKey) {
        val eventType: TrackingEventType? = TrackingEventType.fromValue(breakAdKey.eventType)
        if (eventType != null) {
            if (eventTrackers != null) {
                if (eventTrackers[eventType] != null) {
                    enqueue(breakAdKey)
                }
            }
            // Runs even when nothing was enqueued; these trackers are marked and sent regardless
            // of earlier firing.
            trackers?.get(eventType)?.forEach { event ->
                event.markFired()
                try {
                    eventSender.config().trackerSender()
                        ?.track(event, { s -> expandMacros(s)})
                } catch (e: java.lang.Exception) {
                     Log.e("AdEventTracker", "e ", e)
                }
            }
        }
    }

    override fun canFinish(cancelled: Boolean): Boolean {
        super.canFinish(cancelled)
        // Example: two messages enqueued and one collected leave a count of 1, so canFinish(false)
        // returns false while canFinish(true) cancels the job and returns true.
        if (!cancelled && activeEventCount != 0) {
            return false
        }
        job.cancel()
        return true
    }
}
