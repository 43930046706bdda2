package app.subscription.groups

import android.os.SystemClock

/**
 * Clock synchronised with the server: the first server timestamp received (x-server-ts, epoch ms)
 * is kept with the elapsed-realtime at which it arrived, and later readings advance from it. Until
 * then the device clock is used.
 */
object TimeProvider {

    @Volatile
    private var serverTimeMs = 0L

    @Volatile
    private var elapsedAtSyncMs = 0L

    @JvmStatic
    fun isSynced(): Boolean = serverTimeMs != 0L

    /** Only the first nonzero value counts; later ones are ignored. */
    @JvmStatic
    @Synchronized
    fun setServerTime(serverTime: Long) {
        if (isSynced() || serverTime <= 0L) return
        elapsedAtSyncMs = SystemClock.elapsedRealtime()
        serverTimeMs = serverTime
    }

    @JvmStatic
    fun now(): Long =
        if (isSynced()) serverTimeMs + (SystemClock.elapsedRealtime() - elapsedAtSyncMs)
        else System.currentTimeMillis()

    @JvmStatic
    fun currentTimeMillis(): Long = now()

    @JvmStatic
    fun currentTime(): Long = now()
}
