package com.torvonex.videoplayer.tv.retry;

import app.navigation.BackPressListener;

/**
 * The retry screen's listener as EpisodesActivity names it: Retry runs onRetry, Back onBackPressed.
 */
public interface RetryListener extends BackPressListener {
    void onRetry();

    @Override
    default void onAction() {
        onRetry();
    }
}
