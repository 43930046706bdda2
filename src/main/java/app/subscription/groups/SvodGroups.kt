/*
 * Reads two string lists, regular and ad-free group ids, from the "svod" object of a JSON payload.
 */
package app.subscription.groups

import app.resource2.VideoResource
import org.json.JSONObject

object SvodGroups {
    private val GROUP_IDS_KEY = "groupIds"
    private val ADFREE_GROUP_IDS_KEY = "adfreeGroupIds"
    private val SVOD_KEY = "svod"

    @JvmStatic
    fun parseGroupIds(obj: JSONObject?): Pair<List<String>, List<String>> {
        // A null payload or missing svod object falls back to an empty object, so both arrays are
        // then absent.
        val svod = obj?.optJSONObject(SVOD_KEY) ?: JSONObject()
        return Pair(
            VideoResource.parseStringList(svod.optJSONArray(GROUP_IDS_KEY)),
            VideoResource.parseStringList(svod.optJSONArray(ADFREE_GROUP_IDS_KEY))
        )
    }
}
