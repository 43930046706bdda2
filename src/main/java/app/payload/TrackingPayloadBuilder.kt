/*
 * Builds a JSON string holding the token, the dsn and the AppInfo source. toJson defaults to the
 * values given at construction, and a JSONException during building is printed and leaves a partly
 * filled object.
 */
package app.payload

import app.util3.AppInfo
import org.json.JSONException
import org.json.JSONObject

class TrackingPayloadBuilder(private val token: String, private val dsn: String) {
    private fun buildPayload(token: String, dsn: String): JSONObject {
        val json = JSONObject()
        try {
            json.put("token", token)
            json.put("dsn", dsn)
            json.put("source", AppInfo.source())

        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return json
    }
    private fun toJsonString(json: JSONObject?): String{
        return json?.toString() ?: ""
    }
    fun toJson(token: String = this.token, dsn: String = this.dsn): String{
        return toJsonString(buildPayload(token, dsn))
    }
}
