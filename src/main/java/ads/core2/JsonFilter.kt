/*
 * Single-method predicate that tells whether a JSONObject matches.
 */
package ads.core2

import org.json.JSONObject

interface JsonFilter {
    fun matches(data: JSONObject): Boolean
}
