package com.torvonex.videoplayer.tv.retry;

/**
 * The retry screen's listener as NewPlayActivity names it; the same as RetryListener.
 */
public interface RetryCallback extends RetryListener {
}
