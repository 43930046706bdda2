/*
 * Receives forwarded key down and up events plus list item selection or dismissal by position.
 */
package app.player.ui;

import android.view.KeyEvent;

public interface PlayerKeyListener {
    void onKeyDown(int keyCode, KeyEvent event);
    void onKeyUp(int keyCode, KeyEvent event);
    void onItemSelected(int position);
    void onItemDismissed(int position);

}
