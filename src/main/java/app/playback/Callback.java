/*
 * Completion callback with no arguments, signalled through onDone.
 */
package app.playback;

public interface Callback {

    void onDone();
}
