/*
 * Exposes readiness, task posting, dismissal and JSON and URI filter settings.
 */
package ads.core2

import org.json.JSONObject

interface WebBridge {

    fun getReady(): Boolean

    fun post(runnable: Runnable)

    fun getJsonFilter(): JSONObject

    fun dismiss()

    fun getUriFilter(): Set<String>

}
