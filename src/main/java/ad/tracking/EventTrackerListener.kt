package ad.tracking

import ads.core.AdError2.AdErrorListener
import ad.tracking.AdEvent2.AdEventDispatcher
import ad.tracking.VastErrorEvent.VastErrorListener
import ui.control.ConfigListener
import ui.control.ResultListener
import ui.control.StateListener

/**
 * Joins every listener the tracker handles, so one object serves them all. onVerificationReady
 * does nothing unless overridden.
 */
interface EventTrackerListener : AdEventDispatcher, AdErrorListener, StateListener,
    ConfigListener, ResultListener, VastErrorListener, AdEvent2.AdEventListener, AdEvent2.EventDispatcher {

    /** Events handed on by the active ads reach the same handler as the player's events. */
    override fun dispatch(event: AdEvent2) = onAdEvent(event)

    /**
     * Invoked when verification ready.
     */
    fun onVerificationReady(sessionFactory: VerificationSessionFactory) {}

}
