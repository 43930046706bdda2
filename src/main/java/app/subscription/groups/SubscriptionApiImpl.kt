/*
 * Implements SubscriptionApi. The two network methods build a URL and let ApiUtil.requestObject
 * parse the response into the given class, while getUserModel reads the local user and rejects
 * logged-out sessions.
 */
package app.subscription.groups

import android.net.Uri
import com.torvonex.videoplayer.tv.subscriptions.response.ResSvodPlansPaymentCombined
import com.torvonex.videoplayer.tv.subscriptions.response.ResSvodSubscriptionStatus
import com.torvonex.videoplayer.tv.subscriptions.viewmodels.UserModel
import app.media.info.ApiUtil

internal class SubscriptionApiImpl : SubscriptionApi {
    override fun getSubscriptionStatus(checkPayment: Boolean): ResSvodSubscriptionStatus {
        val builder = Uri.parse("https://api.streaming.example/v1/svod/subscribe/status").buildUpon()
        // The flag is sent as the text true or false, for example ?checkPayment=true.
        builder.appendQueryParameter("checkPayment", java.lang.Boolean.toString(checkPayment))
        return ApiUtil.requestObject(builder.toString(), ResSvodSubscriptionStatus::class.java)
    }

    override fun getGroupPlans(): ResSvodPlansPaymentCombined {
        return ApiUtil.requestObject("https://api.streaming.example/v1/svod/subscribe/groups", ResSvodPlansPaymentCombined::class.java)
    }

    override fun getUserModel(): UserModel {
        val userModel = UserModel.newInstance()
        // A logged-out user raises SessionException, so this method never returns a model for a
        // logged-out user.
        if (!userModel.isLoggedIn){
            throw SessionException()
        }
        return userModel
    }
}
