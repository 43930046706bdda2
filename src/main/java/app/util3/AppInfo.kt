/*
 * All accessors go through prefs(), which uses the context last remembered by getPreferences, or
 * else the application context from AppContextHolder, and returns the default SharedPreferences.
 * Writes use apply, so readers in this process see new values at once while the disk write is
 * queued. Many getters are aliases that return another getter's stored value, so writing one key
 * changes every alias that reads it. Most string getters turn a missing value into an empty string
 * rather than null.
 */
package app.util3

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import app.media.info.AppContextHolder

/**
 * App and user state kept in the default SharedPreferences: kids mode and its age range and PIN,
 * the signed-in user's token and profile, the partner (TP) sign-in values, and a few one-time
 * flags. Several callers read the same stored value under their own name; those names are grouped
 * below next to the value they read.
 */
object AppInfo {
    private const val KIDS_MODE = "kids_mode"
    private const val KIDS_SETUP_DONE = "kids_setup_done"
    private const val AGE_RANGE = "kids_age_range"
    private const val PIN = "kids_pin"
    private const val USER_TOKEN = "user_token"
    private const val USER_PROFILE = "user_profile"
    private const val TP_TOKEN = "tp_token"
    private const val TP_TOKEN_TIME = "tp_token_time"
    private const val TP_STATE = "tp_state"
    private const val TP_EXPIRY = "tp_expiry"
    private const val TP_REFERRER = "tp_referrer"
    private const val TP_LOGGED_IN = "tp_logged_in"
    private const val TP_PROFILE = "tp_profile"
    private const val CACHE_CLEARED = "cache_cleared"
    private const val ADULT_CONFIRMED = "adult_confirmed"
    private const val LAUNCHED = "launched_before"
    private const val SUBTITLE_OPTION = "subtitle_option"

    /**
     * Volatile so a context stored on one thread is visible to prefs() on another; it is the
     * application context unless the given context has none.
     */
    @Volatile
    private var context: Context? = null

    /** Whether this process is the app's first launch; fixed at the first call. */
    private val firstLaunch: Boolean by lazy {
        // The first read writes LAUNCHED as true, so later processes see false while this process
        // keeps the value it computed.
        val p = prefs()
        val first = !p.getBoolean(LAUNCHED, false)
        p.edit().putBoolean(LAUNCHED, true).apply()
        first
    }

    @JvmStatic
    fun getPreferences(context: Context): SharedPreferences {
        // Each call replaces the remembered context, so prefs() then uses the latest caller's
        // context.
        this.context = context.applicationContext ?: context
        return PreferenceManager.getDefaultSharedPreferences(context)
    }

    @JvmStatic
    fun getSharedPreferences(context: Context): SharedPreferences = getPreferences(context)

    /**
     * Throws IllegalStateException when getPreferences was never called and AppContextHolder has
     * no context yet.
     */
    private fun prefs(): SharedPreferences =
        getPreferences(context ?: AppContextHolder.getAppContext()
            ?: throw IllegalStateException("AppInfo used before the application context was set"))

    /**
     * Gives callers keys beyond the constants above, in the same preferences file.
     */
    @JvmStatic
    fun getString(key: String): String? = prefs().getString(key, null)

    @JvmStatic
    fun putString(key: String, value: String?) = prefs().edit().putString(key, value).apply()

    // Kids mode.
    @JvmStatic
    fun isKidsMode(): Boolean = prefs().getBoolean(KIDS_MODE, false)

    @JvmStatic
    fun isKidsModeOn(): Boolean = isKidsMode()

    @JvmStatic
    fun isKidsModeEnabled(): Boolean = isKidsMode()

    @JvmStatic
    fun setKidsModeOn(on: Boolean) = prefs().edit().putBoolean(KIDS_MODE, on).apply()

    /** Header value sent with kids-mode requests: the chosen age buckets. */
    @JvmStatic
    fun getKidsMode(): String = getKidsAgeBuckets()

    @JvmStatic
    fun isKidsSetupDone(): Boolean = prefs().getBoolean(KIDS_SETUP_DONE, false)

    @JvmStatic
    fun setKidsSetupDone(done: Boolean) = prefs().edit().putBoolean(KIDS_SETUP_DONE, done).apply()

    /**
     * A missing value reads as an empty string, never null.
     */
    @JvmStatic
    fun getAgeRange(): String = prefs().getString(AGE_RANGE, "") ?: ""

    @JvmStatic
    fun setAgeRange(range: String?) = prefs().edit().putString(AGE_RANGE, range).apply()

    @JvmStatic
    fun getKidsAgeBuckets(): String = getAgeRange()

    @JvmStatic
    fun getPin(): String = prefs().getString(PIN, "") ?: ""

    @JvmStatic
    fun setPin(pin: String?) = prefs().edit().putString(PIN, pin).apply()

    // The signed-in user.
    @JvmStatic
    var token: String
        /**
         * JvmName makes Java see getUserToken and setUserToken, so they do not clash with the
         * partner getToken and setToken below, which use a different key.
         */
        @JvmName("getUserToken") get() = prefs().getString(USER_TOKEN, "") ?: ""
        @JvmName("setUserToken") set(value) = prefs().edit().putString(USER_TOKEN, value).apply()

    @JvmStatic
    var profileJson: String?
        get() = prefs().getString(USER_PROFILE, null)
        set(value) = prefs().edit().putString(USER_PROFILE, value).apply()

    /**
     * Removes only the user token and profile; kids-mode, partner and flag values stay.
     */
    @JvmStatic
    fun clearUserData() = prefs().edit().remove(USER_TOKEN).remove(USER_PROFILE).apply()

    // The partner (TP) sign-in: token (the device's DSN), its state, expiry, referrer (the partner
    // token), logged-in flag and profile (the source: TSATV or TSMOREFS).
    @JvmStatic
    fun getToken(): String = prefs().getString(TP_TOKEN, "") ?: ""

    /**
     * Stamps TP_TOKEN_TIME with the current wall-clock millis in the same edit, so the timestamp
     * follows every setToken, even one with null.
     */
    @JvmStatic
    fun setToken(token: String?) =
        prefs().edit().putString(TP_TOKEN, token).putLong(TP_TOKEN_TIME, System.currentTimeMillis()).apply()

    /**
     * Reads the referrer key, not TP_TOKEN; shouldSkipTabFilter relies on this value.
     */
    @JvmStatic
    fun getTpToken(): String = getReferrer()

    @JvmStatic
    fun getStoredToken(): String = getReferrer()

    @JvmStatic
    fun getTpDsn(): String = getToken()

    @JvmStatic
    fun getName(): String = getToken()

    /**
     * 0 when setToken has never been called.
     */
    @JvmStatic
    fun getTokenTimestamp(): Long = prefs().getLong(TP_TOKEN_TIME, 0L)

    @JvmStatic
    fun getState(): String = prefs().getString(TP_STATE, null) ?: ""

    @JvmStatic
    fun setState(state: String?) = prefs().edit().putString(TP_STATE, state).apply()

    @JvmStatic
    fun getDeviceType(): String = getState()

    @JvmStatic
    fun getTpDeviceType(): String = getState()

    @JvmStatic
    fun getEmail(): String = getState()

    /**
     * 0 when no expiry has been stored.
     */
    @JvmStatic
    fun getExpiry(): Long = prefs().getLong(TP_EXPIRY, 0L)

    @JvmStatic
    fun setExpiry(expiry: Long) = prefs().edit().putLong(TP_EXPIRY, expiry).apply()

    @JvmStatic
    fun getReferrer(): String = prefs().getString(TP_REFERRER, null) ?: ""

    @JvmStatic
    fun setReferrer(referrer: String?) = prefs().edit().putString(TP_REFERRER, referrer).apply()

    @JvmStatic
    fun getSourceType(): String = getProfile()

    @JvmStatic
    fun getTpSource(): String = getProfile()

    @JvmStatic
    fun getDeviceSource(): String = getReferrer()

    @JvmStatic
    fun getSessionId(): String = getReferrer()

    @JvmStatic
    fun source(): String = getProfile()

    @JvmStatic
    fun isLoggedIn(): Boolean = prefs().getBoolean(TP_LOGGED_IN, false)

    @JvmStatic
    fun setLoggedIn(flag: Boolean) = prefs().edit().putBoolean(TP_LOGGED_IN, flag).apply()

    @JvmStatic
    fun getTpUser(): Boolean = isLoggedIn()

    @JvmStatic
    fun isSubscribed(): Boolean = isLoggedIn()

    @JvmStatic
    fun getProfile(): String = prefs().getString(TP_PROFILE, "") ?: ""

    @JvmStatic
    fun setProfile(profile: String?) = prefs().edit().putString(TP_PROFILE, profile).apply()

    // One-time flags and player choices.
    @JvmStatic
    fun isCacheCleared(): Boolean = prefs().getBoolean(CACHE_CLEARED, false)

    @JvmStatic
    fun setCacheCleared(cleared: Boolean) = prefs().edit().putBoolean(CACHE_CLEARED, cleared).apply()

    /**
     * A non-null context also becomes the remembered context through getPreferences.
     */
    @JvmStatic
    fun isAdultConfirmed(context: Context?): Boolean =
        (context?.let { getPreferences(it) } ?: prefs()).getBoolean(ADULT_CONFIRMED, false)

    @JvmStatic
    fun setAdultConfirmed(confirmed: Boolean) = prefs().edit().putBoolean(ADULT_CONFIRMED, confirmed).apply()

    /**
     * True only in the first process that asks, and that same answer for the rest of the process.
     */
    @JvmStatic
    fun isFirstLaunch(): Boolean = firstLaunch

    /** The tab filter applies to partner (TP) devices only: those with a stored partner token. */
    @JvmStatic
    fun shouldSkipTabFilter(): Boolean = getTpToken().isEmpty()

    /**
     * Unlike the other string getters, returns null when nothing is stored.
     */
    @JvmStatic
    fun getSubtitleOption(): String? = prefs().getString(SUBTITLE_OPTION, null)
}
