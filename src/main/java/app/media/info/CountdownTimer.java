/*
 * Counts down a whole number of seconds and reports each second to a CountdownListener. A
 * java.util.Timer fires every second on its background thread. Each firing posts tickRunnable to a
 * Handler on the thread that built the CountdownTimer, so tick, the remaining count and the
 * listener calls all run on that one thread. stop cancels the timer and drops queued ticks, after
 * which start resumes from the remaining count.
 */
package app.media.info;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.Seconds;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class CountdownTimer {
    private Handler handler;
    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    private Timer timer;
    private int remainingSeconds;
    private CountdownListener listener;

    public CountdownTimer(int remainingSeconds) {
        this.remainingSeconds = remainingSeconds;
        // Must be constructed on a thread with a Looper, because ticks are delivered to it.
        handler = new Handler(Looper.myLooper());
    }

    private void notifyFinished() {
        if (listener != null) {
            listener.onCountdownFinished();
        }
    }

    private static final PeriodFormatter FORMATTER = new PeriodFormatterBuilder().printZeroIfSupported()
            .minimumPrintedDigits(2)
            .appendSeparator(":")
            .appendMinutes()
            .printZeroIfSupported()
            .minimumPrintedDigits(2)
            .appendSeparator(":")
            .appendSeconds()
            .minimumPrintedDigits(2)
            .toFormatter();

    private String formatDuration(int time) {
        Seconds seconds = Seconds.seconds(time);
        Period period = new Period(seconds);
        // normalizedStandard splits a plain seconds count into minutes and seconds: 125 seconds
        // become 2 minutes 5 seconds, printed as 02:05.
        return FORMATTER.print(period.normalizedStandard(PeriodType.time()));
    }

    private boolean isFinished() {
        return remainingSeconds == 0;
    }

    private void startTimer() {
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                postTick();
            }
        };
        // A delay of 0 makes the first tick run right away, so a 60-second timer first reports
        // 00:59.
        timer.schedule(timerTask, 0, 1000);
    }

    private void tick() {
        if (isFinished()) {
            return;
        }
        // The count is decremented before formatting, so the last tick reports 00:00 and the
        // finish call follows in the same tick.
        remainingSeconds--;
        String result = formatDuration(remainingSeconds);
        if (listener != null) {
            listener.onCountdownTick(result);
        }
        if (isFinished()) {
            notifyFinished();
            // The timer is cancelled but left non-null; start after a finish still does nothing
            // because isFinished is true.
            if (timer != null) {
                timer.cancel();
            }

        }
    }

    private void postTick() {
        // A firing that lands after stop cleared the timer posts nothing.
        if (timer != null) {
            handler.post(tickRunnable);
        }
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    public void start() {
        // A second start is ignored while a timer exists; a count that is already zero never
        // starts and never reports finished.
        if (timer == null && !isFinished()) {
            startTimer();
        }
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            handler.removeCallbacks(tickRunnable);
        }
    }
}
