/*
 * Callback contract for receiving a piece of user-entered text.
 */
package app.ads;

public interface UserTextListener {
    void onUserTextReceived(String text);
}
