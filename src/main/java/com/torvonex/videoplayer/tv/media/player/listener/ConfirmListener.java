package com.torvonex.videoplayer.tv.media.player.listener;

/**
 * Answer of the adult-content confirmation: onConfirm tells whether playback is allowed, cancel
 * that the user left the dialog.
 */
public interface ConfirmListener {
    void onConfirm(boolean isAllow);

    void cancel();
}
