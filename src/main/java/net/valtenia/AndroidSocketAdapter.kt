/*
 * Lets OkHttp configure TLS sockets through the android.net.ssl.SSLSockets API on Android 10 and
 * later. create returns an adapter only on Android at API level 29 or above. matchesSocket limits
 * it to sockets SSLSockets supports. configureTlsExtensions turns on session tickets and sets the
 * ALPN protocol names, and getSelectedProtocol reads the negotiated protocol back.
 */
package net.valtenia

import android.annotation.SuppressLint
import android.net.ssl.SSLSockets
import android.os.Build
import java.io.IOException
import javax.net.ssl.SSLSocket
import okhttp3.Protocol
import okhttp3.internal.platform.Platform
import okhttp3.internal.platform.android.SocketAdapter

@SuppressLint("NewApi")
class AndroidSocketAdapter : SocketAdapter {
    override fun matchesSocket(sslSocket: SSLSocket): Boolean {
        return SSLSockets.isSupportedSocket(sslSocket)
    }

    @SuppressLint("NewApi")
    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        val applicationProtocol = sslSocket.applicationProtocol
        // Null and empty both mean no protocol was negotiated and map to null.
        return if ((applicationProtocol == null || "" == applicationProtocol)) null else applicationProtocol
    }

    @SuppressLint("NewApi")
    override fun configureTlsExtensions(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
        try {
            SSLSockets.setUseSessionTickets(sslSocket, true)

            val sslParameters = sslSocket.sslParameters
            // sslParameters hands back a copy, so changes take effect only once it is assigned
            // back to the socket.
            sslParameters.applicationProtocols = Platform.alpnProtocolNames(protocols).toTypedArray()
            sslSocket.sslParameters = sslParameters

        } catch (e: IllegalArgumentException) {
            // An IllegalArgumentException from SSLSockets or the parameters is rethrown as
            // IOException with the original as cause.
            throw IOException("Android internal error", e)

        }

    }

    override fun isSupported() : Boolean{
        return isAvailable()
    }

    companion object {
        fun create(): SocketAdapter? {
            return if (isAvailable()) AndroidSocketAdapter() else null
        }

        /**
         * Q is API level 29, the level SSLSockets needs.
         */
        fun isAvailable(): Boolean {
            return Platform.isAndroid &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        }
    }
}
