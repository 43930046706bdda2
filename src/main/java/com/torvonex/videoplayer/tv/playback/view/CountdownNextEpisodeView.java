/*
 * Panel shown near an episode's end that offers the next episode with a countdown button.
 * showNextEpisode makes it visible, starts the countdown and reports the item. A click on the
 * button or the end of the countdown calls OnNextClickListener.onNext and reports auto-play, with
 * 1 for a click and 0 for a timeout, while "watch credits" cancels and hides the panel.
 * haveBeenShown records whether the panel was offered, and the SkipOverlay callbacks set or clear
 * it after a skip. setData fills the cover image and the episode label.
 */
package com.torvonex.videoplayer.tv.playback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.model.bean.next.Poster;

import app.media.info.MediaInfoHelper;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import app.resource2.VideoResource;
import app.skip.SkipOverlay;

import app.stats.EventReporter;

import app.glide.GlideApp;

/**
 * The countdown of next episode.
 */

public class CountdownNextEpisodeView extends FrameLayout implements SkipOverlay {

    private CountDownButtonView nextEpisodeButton;
    private AppCompatTextView watchCreditsText;
    private ImageView coverImage;
    private TextView episodeText;
    private Context context;
    private String TAG = "CountdownNextEpisodeView";

    public interface OnNextClickListener {
        void onNext();
    }

    /**
     * Called without a null check on click and on countdown end, so it must be set before the
     * countdown can run.
     */
    private OnNextClickListener nextClickListener;

    /**
     * Stored by showNextEpisode and used by the later auto-play reports.
     */
    private String episodeUrl;

    private View focusView;

    public CountdownNextEpisodeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(@NonNull Context context) {
        inflate(context, R.layout.layout_episod_next, this);
        this.context = context;
        nextEpisodeButton = findViewById(R.id.next_episode);
        coverImage = findViewById(R.id.cover_image);
        episodeText = findViewById(R.id.episode);
        watchCreditsText = findViewById(R.id.watch_credits);

        // Cancels the countdown and hides the panel.
        watchCreditsText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelCountdown();
                setVisibility(View.GONE);
            }
        });

        nextEpisodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                nextClickListener.onNext();
                // A value of 1 marks a user click, while the countdown path below reports 0.
                EventReporter.reportAutoPlay(episodeUrl, "next", 1);
            }
        });

        nextEpisodeButton.setTimeOverListener(new CountDownButtonView.OnTimeOverListener() {
            @Override
            public void onTimeOver() {

                nextClickListener.onNext();
                EventReporter.reportAutoPlay(episodeUrl, "next", 0);
            }
        });
    }

    /**
     * Set when the panel is first shown in a cycle, and reset only by markBeforeEnd or
     * setHaveBeenShown.
     */
    private boolean haveBeenShown = false;

    /**
     * If the countdown animation is running.
     */
    public boolean isCountingDown() {
        return nextEpisodeButton.isStarting();
    }

    /**
     * Hide next episode button.
     */
    public void hideNextEpisode() {
        if (getVisibility() != View.GONE) {
            this.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A null event maps to 0, which matches no case and goes to the default dispatch.
        final int keyCode = event != null ? event.getKeyCode() : 0;
        switch (keyCode) {
            case KeyEvent.KEYCODE_ESCAPE:
            case KeyEvent.KEYCODE_BACK:
                // Back or escape while either button has focus acts like "watch credits": it
                // cancels, hides and consumes the key.
                if (nextEpisodeButton.isFocused() || watchCreditsText.isFocused()) {
                    cancelCountdown();
                    this.setVisibility(View.GONE);
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Left from watch credits and right from the next button are consumed, so those
                // presses do not move focus out of the panel.
                if (watchCreditsText.isFocused()) {
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (nextEpisodeButton.isFocused()) {
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Up and down are consumed while either button has focus, which keeps focus
                // between the two buttons.
                if (nextEpisodeButton.isFocused() || watchCreditsText.isFocused()) {
                    return true;
                }
                break;
        }

        return super.dispatchKeyEvent(event);
    }

    public void cancelCountdown() {
        if (nextEpisodeButton != null) {
            nextEpisodeButton.release();
        }
    }

    public void showNextEpisode(String url) {
        // Acts only when the panel turns visible, so repeated calls while shown neither restart
        // the countdown nor report again.
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            haveBeenShown = true;
            startCountdown();
            EventReporter.reportItemClick(url, "next");
            this.episodeUrl = url;
        }
    }

    public View getFocus() {
        return focusView;
    }

    public boolean getHaveBeenShown() {
        return haveBeenShown;
    }

    public CountDownButtonView getNextEpisode() {
        return nextEpisodeButton;
    }

    public void startCountdown() {
        nextEpisodeButton.startCountDown();
    }

    /**
     * Set the next episode data.
     */
    public void setData(VideoResource next) {
        // Nothing is loaded when there is no next resource.
        if (next == null || context == null) {
            return;
        }

        int width = context.getResources().getDimensionPixelSize(R.dimen.countdown_skip_to_next_image_width);
        int height = context.getResources().getDimensionPixelSize(R.dimen.countdown_skip_to_next_image_height);

        List<Poster> posterList = next.posterList();
        List<Poster> posters = new ArrayList<>();
        // Only posters whose type contains "landscape" are kept. The poster list and every poster
        // type must be non-null.
        for (Poster poster : posterList) {
            if (poster.getType().contains("landscape")) {
                posters.add(poster);
            }
        }
        String imageUrl = MediaInfoHelper.getPosterUrl(posters, width, height, true);

        // Both the placeholder and the error image are the icon background color, and the image is
        // decoded at the cover's dimension size.
        RequestOptions imageOption = new RequestOptions()
                .placeholder(R.color.icon_bg)
                .error(R.color.icon_bg)
                .override(width, height);
        GlideApp.with(context).apply(imageOption).load(imageUrl).into(coverImage);

        String episode = context.getString(R.string.episode, next.getEpisodeNum());
        // The label is the formatted episode string, a colon, then the name, with no space in
        // between.
        episodeText.setText(episode + ":" + next.getName());
    }

    public void setHaveBeenShown(boolean haveBeenShown) {
        this.haveBeenShown = haveBeenShown;
    }

    public void setOnClickNextListener(OnNextClickListener nextClickListener) {
        this.nextClickListener = nextClickListener;
    }

    /**
     * A skip that lands at the end leaves the episode, so the countdown is not offered after it.
     */
    @Override
    public void markAtEnd(boolean atEnd) {
        if (atEnd) {
            cancelCountdown();
            hideNextEpisode();
            haveBeenShown = true;
        }
    }

    /**
     * A skip that lands before the end plays on into the credits, where the countdown may show.
     */
    @Override
    public void markBeforeEnd(boolean beforeEnd) {
        if (beforeEnd) {
            haveBeenShown = false;
        }
    }
}
