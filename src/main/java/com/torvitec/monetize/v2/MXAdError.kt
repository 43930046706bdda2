/*
 * Wraps an integer code and a message into an ad error value, putting a fixed text in place of a
 * null or empty message. The companion holds shared instances with negative codes, and most of its
 * factory functions return those same objects each time. Only the non-personalized-ads factory
 * builds a new instance on every call.
 */
package com.torvitec.monetize.v2

import android.text.TextUtils
import androidx.annotation.Keep
import com.facebook.ads.AdError
import java.util.Locale

@Keep
class MXAdError(val code: Int, message: String?) {
    /**
     * TextUtils.isEmpty treats null and "" alike, so both become "unknown error", and the !! is
     * reached only for a non-empty value.
     */
    val message: String = if (TextUtils.isEmpty(message)) {
        "unknown error"
    } else {
        message!!
    }

    /**
     * Builds a Facebook AdError whose text embeds the given code, so 7 gives "Internal error 7";
     * this instance's own code and message are not used.
     */
    fun internalError(errorCode: Int): AdError {
        return AdError(
            errorCode, String.format(
                Locale.US, "Internal error $errorCode", errorCode
            )
        )
    }

    companion object {
        private const val MESSAGE_LOAD_TOO_FREQUENTLY = "Ad was re-load too frequently"
        private const val MESSAGE_NET_WORK = "Network Error"

        private val NETWORK_ERROR = MXAdError(-10000, MESSAGE_NET_WORK)
        @get:JvmName("getLoadTooFrequently")
        val LOAD_TOO_FREQUENTLY = MXAdError(-10001, MESSAGE_LOAD_TOO_FREQUENTLY)
        @get:JvmName("getAdIsShowing")
        val AD_IS_SHOWING = MXAdError(-10002, "Ad is Showing")
        @get:JvmName("getNoFillRequestLimited")
        val NO_FILL_REQUEST_LIMITED = MXAdError(-10004, "Ads are not filled, requests are limited")

        /**
         * Ad already available
         */
        @get:JvmName("getAdAlreadyAvailable")
        val AD_ALREADY_AVAILABLE = MXAdError(-10005, "Ad already available")

        /** A request refused while the non-personalized-ads flag is set. */
        @JvmStatic
        fun createMXAdNpaError() = MXAdError(-10003, "Ads are paused: non-personalized ads requested")

        /**
         * Returns the shared AD_ALREADY_AVAILABLE object, so every call yields the same instance
         * with code -10005.
         */
        @JvmStatic
        fun createMXAdAlreadyLoadedError() = AD_ALREADY_AVAILABLE

        @JvmStatic
        fun createMXAdTooManyRequestedError() = LOAD_TOO_FREQUENTLY

        @JvmStatic
        fun createMXAdInBlockingError() = NO_FILL_REQUEST_LIMITED
    }
}
