/*
 * Shows a button that fills a progress bar over a six-second countdown and notifies a listener
 * when time runs out. startCountDown() moves the state from stopped to starting, builds a fresh
 * CountDownTimer and switches the background. stop() undoes all of that: it cancels the timer,
 * zeroes the bar and restores the skip background. stop() is called when the timer finishes, when
 * focus is lost and from release(). Because losing focus stops the countdown, the view must keep
 * focus while counting, which is why it requests focus when it starts.
 */
package com.torvonex.videoplayer.tv.playback.view

import android.content.Context
import android.graphics.Rect
import android.os.CountDownTimer
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.torvonex.videoplayer.television.R

class CountDownButtonView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var countDownTimer: CountDownTimer? = null

    private lateinit var progressBar: ProgressBar

    var state: CountDownState = CountDownState.STATE_STOPPED
        private set

    private var timeOverListener: OnTimeOverListener? = null

    var countDownFinish = false

    init {
        initView(context)
    }

    private fun createCountDownTimer(): CountDownTimer {
        // Ticks every 50 ms. With 4500 ms left, progress becomes 6000 - 4500 = 1500, which is a
        // quarter of the bar.
        return object : CountDownTimer(COUNT_DOWN_TIME.toLong(), 50) {
            override fun onTick(millisUntilFinished: Long) {
                // progress shows the elapsed part of the countdown
                progressBar.progress = (COUNT_DOWN_TIME - millisUntilFinished).toInt()
            }

            /**
             * stop() runs before the listener, so the listener sees a stopped, reset view.
             * countDownFinish is set only after the listener returns.
             */
            override fun onFinish() {
                stop()
                timeOverListener?.onTimeOver()
                countDownFinish = true
            }
        }
    }

    private fun initView(context: Context) {
        inflate(context, R.layout.layout_count_down_button, this)
        progressBar = findViewById<ProgressBar>(R.id.countdown_progress_bar)!!
        // The bar's max equals the countdown length in milliseconds, so each progress value is the
        // number of elapsed milliseconds.
        progressBar.max = COUNT_DOWN_TIME
    }

    fun isStarting() = state == CountDownState.STATE_STARTING

    fun release() {
        if (countDownTimer != null) {
            stop()
            countDownTimer = null
        }
    }

    fun resetProgress() {
        progressBar.progress = 0
        setBackgroundResource(R.drawable.selector_video_skip_button)
    }

    fun startCountDown() {
        // Ignored unless the state is stopped, so a second call during a running countdown does
        // not restart it.
        if (state == CountDownState.STATE_STOPPED) {
            state = CountDownState.STATE_STARTING
            countDownTimer?.cancel()
            countDownTimer = createCountDownTimer()
            countDownTimer!!.start()
            setBackgroundResource(R.drawable.selector_video_next_button)
            requestFocus()
        }
    }

    fun stop() {
        state = CountDownState.STATE_STOPPED
        countDownTimer?.cancel()
        resetProgress()
        countDownTimer = null
    }

    override fun onFocusChanged(
        gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?
    ) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        if (!gainFocus) {
            stop()
        }
    }

    fun setTimeOverListener(listener: OnTimeOverListener?) {
        timeOverListener = listener
    }

    enum class CountDownState {
        STATE_STARTING, STATE_STOPPED, STATE_PAUSE
    }

    interface OnTimeOverListener {
        fun onTimeOver()
    }

    companion object {
        const val COUNT_DOWN_TIME = 6000
    }
}
