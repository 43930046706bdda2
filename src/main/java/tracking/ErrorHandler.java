/*
 * Callback that receives a reported throwable along with the current debug flag.
 */
package tracking;

public interface ErrorHandler {
    void handle(Throwable t, boolean isEnabled);
}
