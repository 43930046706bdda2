package com.torvonex.videoplayer.tv.home.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import app.resource2.VideoResource;

/**
 * The age-rating note shown over the player at the start of playback: "Rated U/A" followed by the
 * video's rating descriptors. It stays hidden for a video without a rating.
 */
public class TVRatingView extends TextView {

    public TVRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setRatingText(VideoResource video) {
        String rating = video == null ? null : video.getRating();
        if (TextUtils.isEmpty(rating)) {
            setText("");
            return;
        }
        String descriptors = video.getDescriptors();
        setText(TextUtils.isEmpty(descriptors) ? "Rated " + rating : "Rated " + rating + "\n" + descriptors);
    }

    public void show() {
        if (getText().length() > 0) {
            setVisibility(VISIBLE);
        }
    }

    public void hide() {
        setVisibility(GONE);
    }
}
