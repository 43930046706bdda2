/*
 * A focusable text button that offers to skip the intro or the credits. The owner first calls
 * setPlayerInfo and setRanges. It then shows the button with showSkipButton, which also starts a
 * 10 second countdown, or with showWithoutTimer or the show*IfInRange methods, which do not start
 * it. When the countdown ends, a 998 message to the handler calls finishSkip, which moves state to
 * STATE_FINISH, and then sets finished. A click seeks the player to just past the stored segment
 * end and hides the button. Up and down focus moves are routed into the VideoPlayerBottomView.
 */
package com.torvonex.videoplayer.tv.playback.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.skip.model.SkipSettings;
import com.torvonex.videoplayer.tv.player.core.control.PlayerControl;
import com.torvonex.videoplayer.tv.player.report.SkipReporter;
import com.torvonex.videoplayer.tv.util.AnimHelper;

public class SkipView extends AppCompatTextView implements View.OnClickListener {

    /**
     * Countdown phases. STATE_STOPPED is the start value and resetState restores it, startTimer
     * moves to STATE_STARTING, and finishSkip moves to STATE_FINISH.
     */
    public enum SkipState {
        STATE_STARTING,
        STATE_STOPPED,
        STATE_PAUSE,
        STATE_FINISH
    }

    private VideoPlayerBottomView bottomView;

    private SkipSettings skipSettings;

    private PlayerControl playerControl;

    /**
     * startTimer only acts while this is STATE_STOPPED, so after a finish or a cancel the
     * countdown cannot restart until resetState is called.
     */
    public SkipState state = SkipState.STATE_STOPPED;

    /**
     * Set true only when the handler processes the countdown's end message.
     */
    public boolean finished = false;

    /**
     * The four bounds below are compared directly with PlayerControl's getPlayPosition and
     * getDuration in isInSkipRange, so they must use the same unit as those calls.
     */
    private int introStart;

    private int introEnd;

    private int creditsStart;

    private int creditsEnd;

    public boolean introEnabled;

    public boolean creditsEnabled;

    /**
     * showSkipButton, showWithoutTimer and onClick treat any type other than INTRO_TYPE as
     * credits.
     */
    public int INTRO_TYPE = 0;

    public int CREDITS_TYPE = 1;

    /**
     * The start value 0 equals INTRO_TYPE, so a click before any show skips the intro.
     */
    private int currentType = 0;

    // 998 is sent when the countdown ends, 999 on every tick
    private Handler handler = new Handler() {
        // Only what == 998 acts: finishSkip cancels the timer and sets STATE_FINISH, then finished
        // is set. The per-tick 999 messages fall through with no effect.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 998) {
                finishSkip();
                finished = true;
            }
        }
    };

    // Millisecond timing parameters
    long totalMillis = 10000;
    long tickMillis = 100;
    /**
     * Built once while the fields are initialised, from the two values above: a 10000 ms countdown
     * with a tick every 100 ms, about 100 ticks. Changing totalMillis afterwards does not change
     * this timer.
     */
    CountDownTimer timer = new CountDownTimer(totalMillis, tickMillis) {
        @Override
        public void onTick(long millisUntilFinished) {
            Log.d("ABC_onTick:", millisUntilFinished + "");
            Message msg = Message.obtain();
            msg.what = 999;
            msg.obj = millisUntilFinished;
            handler.sendMessage(msg);
        }

        @Override
        public void onFinish() {
            handler.sendEmptyMessage(998);
        }
    };

    /**
     * Delegates with defStyle 0 so both constructors end up registering the click listener.
     */
    public SkipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListeners();
    }

    private void initListeners() {
        setOnClickListener(this);
    }

    /**
     * While the bottom bar is hidden, up or down returns the bar itself. While it is visible, down
     * goes to its seek bar and up to its play button. Left and right, and any case without a
     * bottom bar, use the default search.
     */
    @Override
    public View focusSearch(int direction) {
        //给bottomView设置焦点
        if (
                (direction == View.FOCUS_DOWN || direction == View.FOCUS_UP) &&
                        bottomView != null &&
                        !isBottomViewVisible()
        ) {
            return bottomView;
        } else if (bottomView != null && isBottomViewVisible()) {
            if (direction == View.FOCUS_DOWN) {
                return bottomView.getSeekBar();
            } else if (direction == View.FOCUS_UP) {
                return bottomView.getPlaybtn();
            }
        }

        return super.focusSearch(direction);
    }

    public SkipState getState() {
        return state;
    }

    /**
     * Needs playerControl from setPlayerInfo. All bounds are strict. For example, with introStart
     * 5000, introEnd 60000 and duration 1200000, pos 30000 is in range, while pos 5000 and pos
     * 60000 are not. The segment end must also lie before the duration.
     */
    public boolean isInSkipRange() {
        int pos = playerControl.getPlayPosition();
        int duration = playerControl.getDuration();
        if (introEnabled && pos > introStart && pos < introEnd && introEnd < duration) {
            return true;
        } else if (creditsEnabled && pos > creditsStart && pos < creditsEnd && creditsEnd < duration) {
            return true;
        }

        return false;
    }

    /**
     * The first block runs only on the transition to visible, so the shown report is sent once per
     * appearance.
     */
    public void showSkipButton(int type) {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            currentType = type;
            AnimHelper.show(this);

            String t;
            if (type == INTRO_TYPE) {
                setText(R.string.skip_intro);
                t = "intro";
            } else {
                setText(R.string.skip_credits);
                t = "credits";
            }

            if (skipSettings != null) {
                SkipReporter.reportShown(skipSettings.getId(), t);
            }
        }

        // This runs even if the button was already visible. It gives focus and starts the
        // countdown whenever no countdown has run since the last resetState.
        if (state == SkipState.STATE_STOPPED) {
            setAlpha(1);
            requestFocus();
            startTimer();
        }
    }

    public boolean isBottomViewVisible() {
        if (bottomView == null) {
            return false;
        }

        return bottomView.getVisibility() == View.VISIBLE;
    }

    /**
     * Only animates the view out; the countdown and state are left as they are.
     */
    public void hideSkipButton() {
        if (getVisibility() != View.GONE) {
            AnimHelper.hide(this);
        }
    }

    public void setPlayerInfo(SkipSettings skipSettings, PlayerControl playerControl, VideoPlayerBottomView bottomView) {
        this.skipSettings = skipSettings;
        this.playerControl = playerControl;
        this.bottomView = bottomView;
    }

    /**
     * Reads skipSettings before its null check, so a click needs setPlayerInfo to have supplied
     * non-null settings and player.
     */
    @Override
    public void onClick(View v) {
        int targetPos;
        String t;
        if (currentType == INTRO_TYPE) {
            int introEndSeconds = skipSettings.getIntroEnd();
            // Converts the stored end by ×1000 and adds 100, so an end of 90 seeks to 90100, just
            // past the segment boundary.
            targetPos = introEndSeconds * 1000 + 100;
            t = "intro";
        } else {
            int creditsEndSeconds = skipSettings.getCreditsEnd();
            targetPos = creditsEndSeconds * 1000 + 100;
            t = "credits";
        }

        playerControl.seekTo(targetPos);
        // Hidden at once without AnimHelper, and the countdown is not stopped here.
        setVisibility(GONE);

        if (skipSettings != null) {
            SkipReporter.reportClicked(skipSettings.getId(), t, 0);
        }
    }

    public boolean isStarting() {
        return state == SkipView.SkipState.STATE_STARTING;
    }

    /**
     * Stops the countdown but leaves state at STATE_STARTING, so a later startTimer will not start
     * it again.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * After this the timer reference is gone, so startTimer and cancelTimer do nothing for the
     * rest of this view's life.
     */
    public void resetTimer() {
        if (timer != null) {
            finishSkip();
            timer = null;
        }
    }

    /**
     * The only path back to STATE_STOPPED, which lets the next showSkipButton restart the existing
     * countdown from its full 10000 ms.
     */
    public void resetState() {
        state = SkipState.STATE_STOPPED;
    }

    public void setRanges(
            boolean introEnabled,
            boolean creditsEnabled,
            int introStart,
            int introEnd,
            int creditsStart,
            int creditsEnd
    ) {
        this.introStart = introStart;
        this.introEnd = introEnd;
        this.creditsStart = creditsStart;
        this.creditsEnd = creditsEnd;
        this.introEnabled = introEnabled;
        this.creditsEnabled = creditsEnabled;
    }

    /**
     * Same text and report as showSkipButton's first block, but with no animation, no focus
     * request and no countdown.
     */
    public void showWithoutTimer(int type) {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            setAlpha(1f);

            currentType = type;

            String t;
            if (type == INTRO_TYPE) {
                setText(R.string.skip_intro);
                t = "intro";
            } else {
                setText(R.string.skip_credits);
                t = "credits";
            }

            if (skipSettings != null) {
                SkipReporter.reportShown(skipSettings.getId(), t);
            }
        }
    }

    /**
     * Uses the bounds passed in, not the fields. It shows and reports on every call that matches,
     * even when already visible. For example, pos 1150000 between 1100000 and 1200000 with
     * duration 1200000 shows the button.
     */
    public void showCreditsIfInRange(boolean skipSet, int pos, int creditsEnd, int creditsStart, int duration) {
        // Unlike isInSkipRange, duration may equal creditsEnd here. currentType is set to the
        // credits type, so a click skips the credits.
        if (skipSet && pos > creditsStart && pos < creditsEnd && duration >= creditsEnd) {
            setVisibility(View.VISIBLE);
            setAlpha(1f);
            currentType = CREDITS_TYPE;
            setText(R.string.skip_credits);

            if (skipSettings != null) {
                SkipReporter.reportShown(skipSettings.getId(), "credits");
            }
        }
    }

    /**
     * Intro counterpart of showCreditsIfInRange, but the intro end must be strictly below
     * duration. It also reports again on each matching call.
     */
    public void showIntroIfInRange(boolean skipSet, int pos, int introStart, int introEnd, int duration) {
        if (skipSet && pos > introStart && pos < introEnd && introEnd < duration) {
            setVisibility(View.VISIBLE);
            setAlpha(1f);
            currentType = INTRO_TYPE;
            setText(R.string.skip_intro);

            if (skipSettings != null) {
                SkipReporter.reportShown(skipSettings.getId(), "intro");
            }
        }
    }

    /**
     * Requires both STATE_STOPPED and a live timer; either missing makes this a no-op.
     */
    public void startTimer() {
        if (state == SkipState.STATE_STOPPED && timer != null) {
            state = SkipState.STATE_STARTING;
            timer.start();
        }
    }

    /**
     * Also reached from the countdown's end message; cancelling a finished or already cancelled
     * timer has no further effect.
     */
    public void finishSkip() {
        state = SkipState.STATE_FINISH;
        if (timer != null) {
            timer.cancel();
        }
    }
}
