package com.torvonex.videoplayer.tv.playback.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.TimeBar;

/**
 * The playback timeline of the transport row. ExoPlayer's DefaultTimeBar draws position,
 * buffer and ad markers and scrubs with the D-pad; its scrub events reach one
 * OnTimelineSeekListener.
 */
public class MxTimelineBar extends DefaultTimeBar {
	public interface OnTimelineSeekListener {
		void onSeekStarted();

		void onSeek(long positionMs, boolean fromUser);

		void onSeekFinished(boolean canceled);
	}

	private TimeBar.OnScrubListener scrubListener;

	public MxTimelineBar(Context context) {
		super(context);
	}

	public MxTimelineBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MxTimelineBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/** Replaces the previous listener; null removes it. */
	public void setOnTimelineSeekListener(final OnTimelineSeekListener listener) {
		if (scrubListener != null)
			removeListener(scrubListener);
		scrubListener = null;
		if (listener == null)
			return;
		scrubListener = new TimeBar.OnScrubListener() {
			@Override
			public void onScrubStart(TimeBar timeBar, long position) {
				listener.onSeekStarted();
			}

			@Override
			public void onScrubMove(TimeBar timeBar, long position) {
				listener.onSeek(position, true);
			}

			@Override
			public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
				if (!canceled)
					listener.onSeek(position, true);
				listener.onSeekFinished(canceled);
			}
		};
		addListener(scrubListener);
	}
}
