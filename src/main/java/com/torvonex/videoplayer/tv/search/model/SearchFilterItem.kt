/*
 * Holds one search filter entry parsed from JSON: ids, type, the "name" value, movie and show ids,
 * and posters.
 */
package com.torvonex.videoplayer.tv.search.model

import app.media.info.JsonUtil
import com.torvonex.videoplayer.tv.home.model.bean.next.Poster
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable

class SearchFilterItem : Serializable {
    var id: String? = null
    var type: String? = null
    var category: String? = null
    var movie_id: String? = null
    var show_id: String? = null
    /**
     * initFromJson appends to this list without clearing it, so parsing twice into one item
     * doubles the posters.
     */
    var posterList: MutableList<Poster> = ArrayList()

    /**
     * Reads ids first. An entry whose category is movie_film sets movie_id, and one with
     * tvshow_show sets show_id, so the last matching entry of each kind wins. Entries that lack a
     * field are skipped with a stack trace.
     */
    fun initFromJson(json: JSONObject) {
        val ids = JsonUtil.optJSONArrayOrDefault(json, "ids", null)
        if (ids != null) {
            val length = ids.length()
            for (i in 0..<length) {
                try {
                    val item = ids.getJSONObject(i)
                    val category = item.getString("category")
                    if (category == "movie_film") {
                        movie_id = item.getString("id")
                    } else if (category == "tvshow_show") {
                        show_id = item.getString("id")
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }

        // The "name" key, not a "category" key, fills category.
        category = JsonUtil.optStringOrNull(json, "name")

        type = JsonUtil.optStringOrNull(json, "type")

        val poster = json.optJSONArray("poster")
        if (poster != null && poster.length() > 0) {
            val length = poster.length()
            for (i in 0..<length) {
                try {
                    val posterItem = poster.getJSONObject(i)
                    val posterObj = Poster.initFromJson(posterItem)
                    posterList.add(posterObj)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }

        id = JsonUtil.optStringOrNull(json, "id")
    }
}
