package callback

/** Outcome of a partner sign-in check: whether to launch, whether the app is ready, and the caller's flag. */
fun interface ResultListener {
    fun onResult(shouldLaunch: Boolean, isReady: Boolean, sourceFlag: Boolean)
}
