package app.media.info

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ni.c0_2
import ni.w_2

class ResponseInterceptor : w_2 {
    override fun a(chain: w_2.a_2): c0_2 {
        val request = chain.a()

        val response = chain.c(request)

        // A 401 starts a logout without blocking; the response is still returned unchanged.
        when (response.i()) {
            401 -> {
                // A new scope per response; the launch is not awaited or cancelled here.
                CoroutineScope(Dispatchers.Main).launch {
                    AppUserManager.logOut()
                }
            }
        }

        return response
    }
}
