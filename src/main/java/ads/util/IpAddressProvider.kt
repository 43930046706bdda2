package ads.util

import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * The device's own IP address for the [IP] ad macro.
 */
object IpAddressProvider {

    /**
     * The first non-loopback address of an interface that is up; IPv4 when [useIPv4], else
     * IPv6 (without the zone suffix). Empty when there is none.
     */
    @JvmStatic
    fun getIPAddress(useIPv4: Boolean): String {
        try {
            for (nif in NetworkInterface.getNetworkInterfaces()?.toList() ?: emptyList()) {
                if (!nif.isUp || nif.isLoopback) continue
                for (address in nif.inetAddresses.toList()) {
                    if (address.isLoopbackAddress) continue
                    val isV4 = address is Inet4Address
                    if (useIPv4 && isV4) return address.hostAddress ?: ""
                    if (!useIPv4 && !isV4) return address.hostAddress?.substringBefore('%') ?: ""
                }
            }
        } catch (e: Exception) {
        }
        return ""
    }
}
