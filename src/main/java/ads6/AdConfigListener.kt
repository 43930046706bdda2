/*
 * Callback contract that hands a timer callback for tick durations and placement load times.
 */
package ads6

interface AdConfigListener {
    fun onConfigReady(callback: TimerCallback)

    interface TimerCallback {
        fun onTick(duration: Long)
        fun onLoaded(placementId: String, timeMillis: Long)
    }
}
