/*
 * Declares calls for subscription status, group plans and the signed-in user model; create returns
 * SubscriptionApiImpl.
 */
package app.subscription.groups

import com.torvonex.videoplayer.tv.subscriptions.response.ResSvodPlansPaymentCombined
import com.torvonex.videoplayer.tv.subscriptions.response.ResSvodSubscriptionStatus
import com.torvonex.videoplayer.tv.subscriptions.viewmodels.UserModel

interface SubscriptionApi {

    fun getSubscriptionStatus(checkPayment: Boolean): ResSvodSubscriptionStatus

    /**
     * GetGroupDetailsWithCache calls this through runner.asyncIo.
     */
    fun getGroupPlans(): ResSvodPlansPaymentCombined

    fun getUserModel(): UserModel

    companion object {
        fun create(): SubscriptionApi {
            return SubscriptionApiImpl()
        }
    }

}
