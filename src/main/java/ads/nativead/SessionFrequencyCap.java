/*
 * Show limiter whose count is stored in AdPrefs under one key. recordShown adds one to the count.
 * isCapped reports true whenever the count is a multiple of limit, and resets the count when it
 * was above zero. With limit 3: a count of 0 reads as capped, counts 1 and 2 do not, and at 3
 * isCapped returns true and resets to 0, which reads as capped again until the next recordShown.
 */
package ads.nativead;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import app.ads5.AdPrefs;

public class SessionFrequencyCap implements FrequencyCap {
    private final Context appContext;
    private final int limit;
    private final String prefKey;

    private SessionFrequencyCap(Application application, String prefKey, int limit) {
        this.appContext = application;
        this.prefKey = prefKey;
        this.limit = limit;
    }

    public static FrequencyCap create(Application application, String prefKey, int limit) {
        if (application == null || prefKey == null) {
            return null;
        }
        return new SessionFrequencyCap(application, prefKey, limit);
    }

    @SuppressLint({"ApplySharedPref"})
    private void saveCount(int count) {
        AdPrefs.saveFreqCount(this.appContext, this.prefKey, count);
    }

    @Override
    public void recordShown() {
        saveCount(readCount() + 1);
    }

    @Override
    public boolean isCapped() {
        boolean isCapped;
        // A limit of zero or below caps every call; returning here also avoids dividing by zero in
        // the modulo below.
        if (this.limit <= 0) {
            return true;
        }
        int count = readCount();
        if (count % this.limit == 0) {
            isCapped = true;
        } else {
            isCapped = false;
        }
        // A count of 0 is left alone, so a capped reading at zero writes nothing back.
        if (count > 0 && isCapped) {
            reset();
        }
        return isCapped;
    }

    public int readCount() {
        return AdPrefs.getFreqCount(this.appContext, this.prefKey, 0);
    }

    public void reset() {
        saveCount(0);
    }
}
