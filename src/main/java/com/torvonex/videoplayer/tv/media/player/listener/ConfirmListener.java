package com.torvonex.videoplayer.tv.media.player.listener;

import app.verify.AgeVerificationCallback;

/**
 * Answer of the adult-content confirmation: onConfirm tells whether playback is allowed, cancel
 * that the user left the dialog. As an AgeVerificationCallback, the age verification dialog's
 * onVerified(restart) arrives as onConfirm(restart).
 */
public interface ConfirmListener extends AgeVerificationCallback {
    void onConfirm(boolean isAllow);

    void cancel();

    @Override
    default void onVerified(boolean restart) {
        onConfirm(restart);
    }
}
