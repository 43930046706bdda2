package app.verify

/** What the age verification dialog reports back to the player that opened it. */
interface AgeVerificationCallback {
    /** The viewer was verified as adult; restart asks an existing player to prepare again. */
    fun onVerified(restart: Boolean)

    /** The viewer was not verified. */
    fun cancel()
}
