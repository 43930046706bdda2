package callback

import android.content.Intent

/** Sends the partner validation intent on the caller's behalf (an activity can start it). */
fun interface IntentSender {
    fun handleIntent(intent: Intent)
}
