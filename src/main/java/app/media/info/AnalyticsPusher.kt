/*
 * Copies the current user's profile and subscription state into fields of the engagement tracker's
 * user info. resetAndPushAll recreates that user info first and then fills it. Each single-field
 * push does nothing while userInfo is null, because of the safe call.
 */
package app.media.info

import app.analytics2.EngagementTracker
import app.util3.AppInfo

object AnalyticsPusher {
    private fun clearTracker() {
        EngagementTracker.createUserInfo()
    }

    private fun pushUserData() {
        pushEmail()
        pushSessionId()
        pushName()

        pushPhone()
        pushLoggedIn()
        pushUserId()
        pushSubscriptionGroupId()
        pushActiveSubscriber()
    }

    fun resetAndPushAll() {
        // Runs before the pushes so that they fill the freshly created user info.
        clearTracker()
        pushUserData()
    }

    fun pushName() {
        EngagementTracker.userInfo?.dsn = AppInfo.getName()
    }

    fun pushEmail() {
        EngagementTracker.userInfo?.deviceType = AppInfo.getEmail()
    }

    fun pushSubscriptionGroupId() {
        EngagementTracker.userInfo?.membership = AppUserManager.getSubscriptionGroupId()
    }

    fun pushActiveSubscriber() {
        EngagementTracker.userInfo?.isSvod = AppUserManager.hasActiveSubscription()
    }

    fun pushPhone() {
        EngagementTracker.userInfo?.isTpSubscriber = AppInfo.getTpUser()
    }

    fun pushLoggedIn() {
        EngagementTracker.userInfo?.isLoggedIn = AppUserManager.isLoggedIn()
    }

    fun pushReferrer() {
        EngagementTracker.userInfo?.tpSource = AppInfo.getReferrer()
    }

    fun pushSessionId() {
        // Writes tpSource, the same field pushReferrer writes, so whichever runs later wins.
        EngagementTracker.userInfo?.tpSource = AppInfo.getSessionId()
    }

    fun pushUserId() {
        EngagementTracker.userInfo?.userId = AppUserManager.getUserId()
    }

}
