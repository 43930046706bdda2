/*
 * Supplies Android TLS behaviour by handing each socket to the first adapter in a fixed,
 * pre-filtered list that accepts it, both when configuring TLS and when reading the negotiated
 * protocol. Certificate chain cleaning prefers the Android-specific cleaner and falls back to the
 * base platform's. Cleartext checks go to the system NetworkSecurityPolicy. Instances come only
 * from the companion, which returns null when not on Android or below API level 29.
 */
package net.ralmero

import android.annotation.SuppressLint
import android.os.Build
import android.security.NetworkSecurityPolicy
import net.certs.CertificateChainCleaner
import net.protocol.TlsProtocol
import net.valtenia.AndroidCertificateChainCleaner
import net.valtenia.AndroidSocketAdapter
import net.valtenia.BouncyCastleSocketAdapter
import net.valtenia.ConscryptSocketAdapterFactory
import net.valtenia.Jdk9SocketAdapter
import net.valtenia.SocketAdapter
import net.valtenia.StandardSocketAdapter
import util.collections.ListUtils
import javax.net.ssl.SSLSocket
import javax.net.ssl.X509TrustManager

class AndroidTlsPlatform : TlsPlatform() {
    /**
     * Order matters because find returns the first match, so an earlier adapter wins when several
     * accept the same socket. Unsupported adapters are dropped once, at construction.
     */
    private val providers: List<SocketAdapter> =
        ListUtils.asList(AndroidSocketAdapter.create(), StandardSocketAdapter(
                ConscryptSocketAdapterFactory.instance.createAdapter()), StandardSocketAdapter(BouncyCastleSocketAdapter.create()),
                StandardSocketAdapter(Jdk9SocketAdapter.create()))
                .filter { it.isSupported() }

    override fun buildCertificateChainCleaner(trustManager: X509TrustManager): CertificateChainCleaner {
        // Falls back to the base implementation when build returns null.
        return AndroidCertificateChainCleaner.build(trustManager) ?: super.buildCertificateChainCleaner(trustManager)
    }

    /**
     * When no adapter matches, the socket is left unchanged and no error is raised.
     */
    override fun configureTls(sslSocket: SSLSocket, hostname: String?, protocols: List<TlsProtocol>) {

        // Find a suitable socket adapter for the socket.
        val provider = providers.find { it.isSupportedSocket(sslSocket) }

        // Configure TLS on the socket, if a socket adapter was found.
        provider?.configureTls(sslSocket, hostname, protocols)
    }

    /**
     * A null result means either no adapter accepted the socket or the adapter reported no
     * protocol.
     */
    override fun selectProtocol(sslSocket: SSLSocket): String? {

        // Find a suitable socket adapter for the socket.
        val provider = providers.find { it.isSupportedSocket(sslSocket) }

        // Read the selected protocol from the socket, if a socket adapter was found.
        return provider?.getSelectedProtocol(sslSocket)
    }

    @SuppressLint("NewApi")
    override fun isCleartextPermitted(hostname: String): Boolean {
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname)
    }

    companion object {

        /**
         * Evaluated once, when the companion is initialized.
         */
        private val platformSupported = isAndroid && Build.VERSION.SDK_INT >= 29
        
        fun create(): TlsPlatform? = when {
            isSupported -> AndroidTlsPlatform()
            else -> null
        }

        val isSupported: Boolean
            get() = platformSupported
    }
}
