/*
 * Static accessors over one private SharedPreferences file. The file holds a comma-joined list of
 * house-targeting ids that only lives for the current day, interstitial counters and last-show
 * times per placement, and a stored quality figure per network type. Every write goes through
 * apply(), so it is asynchronous, but the in-memory values can be read back at once.
 * recordHouseTargeting reads the stored list and its save time, merges the new id, and writes both
 * keys back.
 */
package app.ads5;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;

public class AdPrefs {
    private static final String NAME = "mx_ads_shared_pref";
    private static final String KEY_CONTENT_HOUSE_TARGETING = "content_house_targeting";
    private static final String KEY_CONTENT_SAVE_TIME = "content_save_time";

    private static final String PREFIX_FREQ_COUNT = "interstitials_freq_count_";
    private static final String PREFIX_LAST_SHOW_TIME = "interstitials_last_show_time_";
    private static final String PREFIX_DAILY_SHOW_COUNT = "interstitials_daily_count_";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }


    /**
     * 记录 houseTargeting id
     */
    public static void recordHouseTargeting(Context context, String houseTargetId) {
        // An empty id changes neither the list nor its save time.
        if (TextUtils.isEmpty(houseTargetId)) {
            return;
        }
        StringBuilder contentBuilder = new StringBuilder();
        //先读取已经保存的 id
        String recordedTargeting = getHouseTargeting(context);
        long saveTime = getContentSaveTime(context);
        // A list saved on an earlier day, or never saved (save time 0), is replaced by the new id
        // alone. isToday uses the device's local time zone, so the list resets at local midnight.
        if(!TextUtils.isEmpty(recordedTargeting) && DateUtils.isToday(saveTime)){
            // 已经包含并且是今天保存的,直接返回
            if(("," + recordedTargeting + ",").contains("," + houseTargetId + ",")){
                return;
            }

            // append id
            contentBuilder.append(recordedTargeting);
            contentBuilder.append(",");
            contentBuilder.append(houseTargetId);
        }else{
            contentBuilder.append(houseTargetId);
        }

        // The time is saved on every append as well, so a list that keeps growing today still
        // counts as today's. The two keys are written by separate apply() calls.
        saveHouseTargeting(context, contentBuilder.toString());
        saveContentSaveTime(context, System.currentTimeMillis());
    }



    public static String getHouseTargeting(Context context){
       return prefs(context).getString(KEY_CONTENT_HOUSE_TARGETING, null);
    }

    public static long getContentSaveTime(Context context) {
        return prefs(context).getLong(KEY_CONTENT_SAVE_TIME, 0L);
    }

    /**
     * freq is only the fallback returned when this placement has no stored count. The other two
     * getters treat their last argument the same way.
     */
    public static int getFreqCount(Context context,String placementId, int freq) {
        return prefs(context).getInt(getFreqCountKey(placementId), freq);
    }

    /**
     * The boxed Long comes from a primitive getLong, so it is never null.
     */
    public static Long getLastShowTime(Context context,String placementId, long lastShowTime) {
        return prefs(context).getLong(getLastShowTimeKey(placementId), lastShowTime);
    }

    public static int getDailyCount(Context context, String placementId, int dailyCount) {
        return prefs(context).getInt(getDailyCountKey(placementId), dailyCount);
    }

    /**
     * For placement "p1" the key is "interstitials_freq_count_p1". A null placement id becomes the
     * literal "null" through string concatenation, so every null placement shares one key.
     */
    private static  String getFreqCountKey(String placementId) {
        return PREFIX_FREQ_COUNT + placementId;
    }

    private static String getLastShowTimeKey(String placementId) {
        return PREFIX_LAST_SHOW_TIME + placementId;
    }

    private static String getDailyCountKey(String placementId) {
        return PREFIX_DAILY_SHOW_COUNT + placementId;
    }

    /**
     * Stored per network type; returns defaultQuality when nothing is stored for that type.
     */
    public static long getNetworkQuality(Context context, int networkType, long defaultQuality) {
        // For network type 13 the key is "network_quality_13".
        return prefs(context).getLong("network_quality_" + networkType, defaultQuality);
    }


    /**
     * Overwrites the whole comma list; recordHouseTargeting depends on this to store its merged
     * result.
     */
    public static void saveHouseTargeting(Context context, String houseTargeting) {
        prefs(context).edit().putString(KEY_CONTENT_HOUSE_TARGETING, houseTargeting).apply();
    }

    public static void saveContentSaveTime(Context context, long saveTime) {
        prefs(context).edit().putLong(KEY_CONTENT_SAVE_TIME, saveTime).apply();
    }

    public static void saveFreqCount(Context context,String placementId, int freqCount) {
        prefs(context).edit().putInt(getFreqCountKey(placementId), freqCount).apply();
    }

    public static void saveLastShowTime(Context context, String placementId, long lastShowTime) {
        prefs(context).edit().putLong(getLastShowTimeKey(placementId), lastShowTime).apply();
    }

    public static void saveDailyCount(Context context, String placementId, int dailyCount) {
        prefs(context).edit().putInt(getDailyCountKey(placementId), dailyCount).apply();
    }
}
