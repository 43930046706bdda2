package ads.dfp

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError

object AdErrorUtil {
    // internal error, no fill and mediation no fill codes
    @JvmStatic
    fun isRetryableError(error: LoadAdError?): Boolean {
        // A null error counts as not retryable.
        if (error == null) return false
        return error.code == AdRequest.ERROR_CODE_NO_FILL || error.code == AdRequest.ERROR_CODE_MEDIATION_NO_FILL ||
            error.code == AdRequest.ERROR_CODE_INTERNAL_ERROR
    }
}
