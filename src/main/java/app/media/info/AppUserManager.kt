/*
 * Holds the signed-in user's token and profile JSON and answers questions about them: readers
 * parse fields from the profile and consult the subscription store for membership. The store is
 * chosen on each call. In mock mode, or when the app is not launching, it is the persisted AppInfo
 * values; otherwise it is the in-memory caches. saveProfile writes one of the two stores and then
 * pushes login and subscription state to analytics. logOut clears persisted data and history,
 * pushes the state again, and posts a message event.
 */
package app.media.info

import android.text.TextUtils
import app.history2.HistoryManager
import logging.Logger
import app.resource2.MessageEvent
import app.subscription.SubscriptionStore
import app.subscription.groups.ConfigManager
import app.subscription.groups.UserInfo
import app.util3.AppInfo
import app.util3.DeviceUtils
import com.torvonex.videoplayer.tv.TVApp
import org.greenrobot.eventbus.EventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

object AppUserManager {
    @JvmField
    val instance = this

    /**
     * In-memory token, read only while the app is launching outside mock mode; empty there means
     * logged out.
     */
    private var cachedToken = ""

    private var cachedProfileJson = ""

    private fun readToken(): String =
        when {
            DeviceUtils.isMockMode() || !TVApp.isLaunching ->
                AppInfo.token
            else -> cachedToken
        }

    private fun readProfileJson(): String? =
        when {
            DeviceUtils.isMockMode() || !TVApp.isLaunching ->
                AppInfo.profileJson
            else -> cachedProfileJson
        }

    @JvmStatic
    fun getToken() = readToken()

    /**
     * A missing or blank profile gives an empty string, and malformed JSON is caught and also
     * gives an empty string.
     */
    fun getEmail(): CharSequence {
        return try {
            readProfileJson()
                ?.takeIf { it.isNotBlank() }
                ?.let { JSONObject(it) }
                ?.optString("email").orEmpty()
        } catch (e: JSONException) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Returns null when no profile is stored or it fails to parse; optString fills any absent
     * field with an empty string.
     */
    @JvmStatic
    fun getUserInfo(): UserInfo? {
        return try {
            readProfileJson()
                ?.takeIf { it.isNotBlank() }
                ?.let { JSONObject(it) }
                ?.let { json ->
                    UserInfo(
                        name = json.optString("name"),
                        email = json.optString("email"),
                        phone = json.optString("phone"),
                        avatar = json.optString("avatar"),
                        userId = json.optString("id"),
                        svod = json.optString("svod"),
                    )
                }
        } catch (e: JSONException) {
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    fun getName(): String =
        try {
            readProfileJson()?.takeIf { it.isNotBlank() }?.let {
                JSONObject(it).optString("name")
            }.orEmpty()
        } catch (e: JSONException) {
            e.printStackTrace()
            ""
        }

    @JvmStatic
    fun getUserName(): String = getName()

    /**
     * Empty whenever there is no token, even if the subscription store still holds a subscription.
     */
    fun getSubscriptionGroupId(): String =
        if(isLoggedIn()) {
            SubscriptionStore.getSubscription()?.subscriptionGroup?.id.orEmpty()
        } else { "" }

    fun getPhone(): CharSequence = try {
        readProfileJson()?.takeIf { it.isNotBlank() }?.let {
            JSONObject(it).optString("phone")
        }.orEmpty()
    } catch (e: JSONException) {
        e.printStackTrace()
        ""
    }

    fun getSelectedProductId(): String =
        if(isLoggedIn()) {
            SubscriptionStore.getSubscription()?.subscriptionGroup?.showSelected?.id.orEmpty()
        } else { "" }

    fun getUserId(): String =
        try {
            readProfileJson()?.takeIf { it.isNotBlank() }?.let {
                JSONObject(it).optString("id")
            }.orEmpty()
        } catch (e: JSONException) {
            e.printStackTrace()
            ""
        }

    /**
     * True only when a subscription exists, is marked active and subscriptions are enabled in
     * config; unlike getSubscriptionGroupId, it does not check login.
     */
    fun hasActiveSubscription() =
        SubscriptionStore.getSubscription()?.let {
            it.isActiveSubscriber && ConfigManager.getInstance().isSubscriptionEnabled()
        } ?: false

    /**
     * Logged in means a non-empty token from whichever store readToken selects.
     */
    fun isLoggedIn() = !TextUtils.isEmpty(readToken())

    fun saveProfile(json: JSONObject, persist: Boolean = true) {
        try {
            // getJSONObject throws when "profile" is missing; the catch logs it, and neither store
            // nor analytics is touched.
            val profile = json.getJSONObject("profile")
            // optJSONObject gives null when "svod" is absent, and putting null removes the "svod"
            // key from the profile.
            val svodJson = json.optJSONObject("svod")
            profile.put("svod", svodJson)

            if (persist) {
                AppInfo.profileJson = profile.toString()
                AppInfo.token = profile.getString("token")

                // Emptied so that the in-memory store keeps no earlier session's token or profile.
                cachedProfileJson = ""
                cachedToken = ""
            } else {
                // Saves that are not persisted live only in memory, and readers see them only
                // while the app is launching outside mock mode.
                cachedProfileJson = profile.toString()
                cachedToken = profile.getString("token")
            }

            // Pushed after the new token and profile are stored, so analytics read the new values.
            notifyLoginState()
            notifyUserState()
        } catch (e: JSONException) {
            Logger.err(e.message, e)
        }
    }

    fun notifyLoginState() {
        AnalyticsPusher.pushLoggedIn()
        AnalyticsPusher.pushUserId()
    }

    fun notifyUserState() {
        AnalyticsPusher.pushSubscriptionGroupId()
        AnalyticsPusher.pushActiveSubscriber()
    }

    @JvmStatic
    suspend fun logOut() {
        // While the app is launching outside mock mode, logout returns at once and leaves the
        // in-memory caches unchanged.
        if (!DeviceUtils.isMockMode() && TVApp.isLaunching) return

        AppInfo.clearUserData()
        // Clearing history runs on the IO dispatcher, and the caller suspends until it finishes
        // before the state is pushed again.
        withContext(Dispatchers.IO) { HistoryManager.clearAll() }

        notifyLoginState()
        notifyUserState()
        EventBus.getDefault().post(MessageEvent(13))
    }
}
