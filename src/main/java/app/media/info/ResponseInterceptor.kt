/*
 * OkHttp interceptor that passes every request through unchanged and, on a 401 response, launches
 * a logout on the main dispatcher without waiting for it.
 */
package app.media.info

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Interceptor
import okhttp3.Response

class ResponseInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val response = chain.proceed(request)

        when (response.code) {
            401 -> {
                CoroutineScope(Dispatchers.Main).launch {
                    AppUserManager.logOut()
                }
            }
        }

        return response
    }
}
