/*
 * Counts how many shows happened today, keeping the count and the start of its day in AdPrefs
 * under one key so both survive restarts. recordShown and isCapped each call resetIfNewDay first.
 * That method compares today's local midnight with the stored day and zeroes the count when they
 * differ, so the count rolls over at the first call after midnight, not at midnight itself.
 */
package ads.nativead;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import app.ads5.AdPrefs;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DailyCounter implements Counter {
    private final Context appContext;
    private final Calendar calendar;
    private final int maxPerDay;
    private final String prefKey;

    private DailyCounter(Application application, String prefKey, int maxPerDay) {
        this.appContext = application;
        this.prefKey = prefKey;
        this.maxPerDay = maxPerDay;
        this.calendar = Calendar.getInstance(Locale.ENGLISH);
    }

    /**
     * Returns null rather than throwing when the application or key is missing, so callers must
     * check for null.
     */
    public static Counter create(Application application, String prefKey, int maxPerDay) {
        if (application == null || prefKey == null) {
            return null;
        }
        return new DailyCounter(application, prefKey, maxPerDay);
    }

    /**
     * Gives local midnight of the current day in epoch milliseconds: any two times on the same day
     * give the same value, so equal values mean the same day.
     */
    private long startOfDayMillis() {
        this.calendar.setTime(new Date());
        this.calendar.set(Calendar.HOUR_OF_DAY, 0);
        this.calendar.set(Calendar.MINUTE, 0);
        this.calendar.set(Calendar.SECOND, 0);
        this.calendar.set(Calendar.MILLISECOND, 0);
        return this.calendar.getTimeInMillis();
    }

    private void resetIfNewDay() {
        long lastDay = AdPrefs.getLastShowTime(this.appContext, this.prefKey, 0L);
        long today = startOfDayMillis();
        // A stored 0 means no day has been saved yet; both branches reset the same way.
        if (lastDay == 0) {
            saveCount(0);
            saveDay(today);
        } else if (today - lastDay != 0) {
            saveCount(0);
            saveDay(today);
        }
    }

    @SuppressLint({"ApplySharedPref"})
    private void saveCount(int count) {
        AdPrefs.saveDailyCount(this.appContext, this.prefKey, count);
    }

    @SuppressLint({"ApplySharedPref"})
    private void saveDay(long day) {
        AdPrefs.saveLastShowTime(this.appContext, this.prefKey, day);
    }

    @Override
    public void recordShown() {
        resetIfNewDay();
        // The reset must run before reading, or a count left from an earlier day would be
        // incremented instead of starting again at 1.
        saveCount(getCount() + 1);
    }

    /**
     * Whether today's shows reached maxPerDay; a maximum of 0 or less sets no daily limit.
     */
    @Override
    public boolean isCapped() {
        resetIfNewDay();
        return maxPerDay > 0 && getCount() >= maxPerDay;
    }

    public int getCount() {
        return AdPrefs.getDailyCount(this.appContext, this.prefKey, 0);
    }
}
