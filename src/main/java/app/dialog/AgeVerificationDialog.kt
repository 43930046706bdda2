package app.dialog

import android.app.AlertDialog
import android.content.Context
import app.util3.AppInfo
import app.verify.AgeVerificationCallback
import com.torvonex.videoplayer.television.R

/**
 * Asks the viewer to confirm being an adult before an "A" rated video plays. Confirming is
 * remembered (AppInfo.isAdultConfirmed) and reported with onVerified; declining or backing out
 * reports cancel.
 */
class AgeVerificationDialog(
    private val context: Context,
    private val callback: AgeVerificationCallback,
    private val videoId: String?,
) {
    private var dialog: AlertDialog? = null

    /** restart is handed back to onVerified: whether an existing player is to be prepared again. */
    fun showVerification(restart: Boolean) {
        dialog?.dismiss()
        dialog = AlertDialog.Builder(context)
            .setTitle(R.string.age_verification_title)
            .setMessage(R.string.age_verification_message)
            .setPositiveButton(R.string.age_verification_confirm) { _, _ ->
                AppInfo.setAdultConfirmed(true)
                callback.onVerified(restart)
            }
            .setNegativeButton(R.string.age_verification_cancel) { _, _ -> callback.cancel() }
            .setOnCancelListener { callback.cancel() }
            .show()
    }

    fun cancel() {
        dialog?.setOnCancelListener(null)
        dialog?.dismiss()
        dialog = null
    }
}
