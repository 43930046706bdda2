/*
 * Answers OkHttp authentication challenges by asking the JVM-wide java.net.Authenticator for Basic
 * credentials and retrying with them. Only challenges with the Basic scheme are considered. A 407
 * response asks for proxy credentials keyed by the proxy's host and port, and any other code asks
 * for server credentials keyed by the URL. The first challenge that yields credentials produces a
 * copy of the request carrying the matching header, and null tells OkHttp no retry is offered.
 */
package app.net.auth

import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import okhttp3.Authenticator
import okhttp3.Credentials
import okhttp3.Dns
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class ProxyAuthenticator constructor(
    private val dns: Dns = Dns.SYSTEM
) : Authenticator {
    /**
     * For a direct connection, resolves the request host through dns and takes its first address,
     * which throws if the lookup is empty; otherwise returns the proxy socket's address, null when
     * that address is unresolved.
     */
    private fun resolveProxyAddress(proxy: Proxy, url: HttpUrl, dns: Dns): InetAddress? {
        val address: InetAddress = if (proxy.type() == Proxy.Type.DIRECT) {
            dns.lookup(url.host).first()
        } else {
            (proxy.address() as InetSocketAddress).address
        }
        return address
    }

    override fun authenticate(route: Route?, response: Response): Request? {
        val challenges = response.challenges()
        val request = response.request
        val url = request.url
        val isProxy = response.code == 407
        // Without a route, NO_PROXY is used, whose type is DIRECT, so the URL host is looked up
        // instead.
        val proxy = route?.proxy ?: Proxy.NO_PROXY
        for (challenge in challenges) {
            if (!"Basic".equals(challenge.scheme, ignoreCase = true)) continue
            // Prefers the DNS set on the route's address, falling back to the one passed to this
            // authenticator.
            val dns = route?.address?.dns ?: this.dns
            val passwordAuth = if (isProxy) {
                val proxyAddress = proxy.address() as InetSocketAddress
                java.net.Authenticator.requestPasswordAuthentication(
                    proxyAddress.hostName,
                    resolveProxyAddress(proxy, url, dns),
                    proxyAddress.port,
                    url.scheme,
                    challenge.realm,
                    challenge.scheme,
                    url.toUrl(),
                    java.net.Authenticator.RequestorType.PROXY
                )
            } else {
                java.net.Authenticator.requestPasswordAuthentication(
                    url.host,
                    resolveProxyAddress(proxy, url, dns),
                    url.port,
                    url.scheme,
                    challenge.realm,
                    challenge.scheme,
                    url.toUrl(),
                    java.net.Authenticator.RequestorType.SERVER
                )
            }
            // No credentials for this challenge, so the next one is tried.
            val credentials = passwordAuth ?: continue
            val key = if (isProxy) "Proxy-Authorization" else "Authorization"
            // Credentials.basic encodes user and password with the challenge's charset into a
            // Basic header value.
            return request.newBuilder()
                .header(key, Credentials.basic(credentials.userName, String(credentials.password), challenge.charset))
                .build()
        }
        return null
    }
}
