package tp.callback

/** Result of a partner (operator) sign-in call. */
interface TpListener {
    fun onSuccess()
    fun onFailure(code: Int, message: String?)
}
