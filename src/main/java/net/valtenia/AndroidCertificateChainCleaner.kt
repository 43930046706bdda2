/*
 * Adapts Android's X509TrustManagerExtensions to OkHttp's CertificateChainCleaner, so the platform
 * trust manager builds and verifies the server chain for a host. clean passes the peer
 * certificates to checkServerTrusted and returns the chain it produces. A verification failure is
 * rethrown as SSLPeerUnverifiedException with the original as cause. build returns null when the
 * extensions cannot wrap the given trust manager.
 */
package net.valtenia

import android.net.http.X509TrustManagerExtensions
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager
import okhttp3.internal.tls.CertificateChainCleaner

internal class AndroidCertificateChainCleaner(
    private val trustManager: X509TrustManager,
    private val extensions: X509TrustManagerExtensions
) : CertificateChainCleaner() {
    @Suppress("UNCHECKED_CAST")
    override fun clean(
            chain: List<Certificate>,
            hostname: String
    ):
            List<Certificate> {

        val certificates = (chain as List<X509Certificate>).toTypedArray()

        try {
            // "RSA" is passed as the auth type; the returned list is the verified chain.
            return extensions.checkServerTrusted(certificates, "RSA", hostname)
        } catch (ce: CertificateException) {
            val ssle = SSLPeerUnverifiedException(ce.message)
            ssle.initCause(ce)
            throw ssle
        }

    }

    /**
     * Equality is by trust manager identity, matching the identity hash below, so two cleaners
     * over the same trust manager are equal.
     */
    override fun equals(other: Any?): Boolean =
        other is AndroidCertificateChainCleaner && other.trustManager === trustManager

    override fun hashCode(): Int {
        return System.identityHashCode(trustManager)
    }

    companion object {
        fun build(trustManager: X509TrustManager): AndroidCertificateChainCleaner? {
            var x509TrustManagerExtensions: X509TrustManagerExtensions? = null
            try {
                // A rejected trust manager surfaces as IllegalArgumentException, which is
                // swallowed so build returns null.
                x509TrustManagerExtensions = X509TrustManagerExtensions(trustManager)
            } catch (exception: IllegalArgumentException) {
            }

            return if (x509TrustManagerExtensions != null) AndroidCertificateChainCleaner(
                trustManager,
                x509TrustManagerExtensions
            ) else null
        }
    }
}
