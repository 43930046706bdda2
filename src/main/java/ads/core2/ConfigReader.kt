/*
 * Reads integer settings stored per type name under a JSON object's "type" section.
 */
package ads.core2

import org.json.JSONObject

class ConfigReader(
    private val json: JSONObject
) {

    /**
     * Example: with {"type":{"video":{"n":5}}}, ("video","n",0) returns 5; a missing "type", type
     * name or key returns defaultValue.
     */
    fun getTypedInt(typeName: String, key: String, defaultValue: Int): Int {
        return json.optJSONObject("type")
            ?.optJSONObject(typeName)
            ?.optInt(key, defaultValue)
            ?: defaultValue
    }

}
