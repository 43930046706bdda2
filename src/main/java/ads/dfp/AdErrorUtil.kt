package ads.dfp

object AdErrorUtil {
    // internal error, no fill and mediation no fill codes
    @JvmStatic
    fun isRetryableError(error: e6.m_2?): Boolean {
        // A null error counts as not retryable.
        if (error == null) return false
        return error.b() == 3 || error.b() == 9 || error.b() == 0
    }
}
