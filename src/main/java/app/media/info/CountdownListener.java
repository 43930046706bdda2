/*
 * Receives a CountdownTimer's formatted remaining time each second and its single finish call.
 */
package app.media.info;

public interface CountdownListener {

    void onCountdownFinished();

    void onCountdownTick(String time);
}
