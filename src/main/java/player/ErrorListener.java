/*
 * Callback pair reporting a failure with message and cause, or completion.
 */
package player;

public interface ErrorListener {
    void onError(String error, Throwable throwable);
    void onComplete();
}
