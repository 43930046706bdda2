/*
 * Parses a filter definition JSON string into a type plus lists of genre and language
 * SearchFilterItems. parseFromJson() builds the object and returns null for null or malformed
 * input. initFromJson() fills both lists from their arrays.
 */
package com.torvonex.videoplayer.tv.search.model

import app.media.info.JsonUtil
import org.json.JSONException
import org.json.JSONObject

class SearchFilterSource {
    var type: String? = null
    var genreItem: MutableList<SearchFilterItem> = ArrayList()
    var languageItem: MutableList<SearchFilterItem> = ArrayList()

    fun initFromJson(json: JSONObject) {
        this.type = JsonUtil.optStringOrNull(json, "type")

        val genres = JsonUtil.optJSONArrayOrDefault(json, "genres", null)
        val languages = JsonUtil.optJSONArrayOrDefault(json, "languages", null)

        if (genres != null) {
            val length = genres.length()
            // An entry that is not a JSON object still adds an unfilled SearchFilterItem, because
            // the add sits outside the try. List positions therefore match the array.
            for (i in 0..<length) {
                val filterItem = SearchFilterItem()
                try {
                    filterItem.initFromJson(genres.getJSONObject(i))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                this.genreItem.add(filterItem)
            }
        }
        if (languages != null) {
            val length = languages.length()
            for (i in 0..<length) {
                val filterItem = SearchFilterItem()
                try {
                    filterItem.initFromJson(languages.getJSONObject(i))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                this.languageItem.add(filterItem)
            }
        }
    }

    companion object {
        fun parseFromJson(data: String?): SearchFilterSource? {
            try {
                var json: JSONObject? = null
                if (data != null) {
                    json = JSONObject(data)
                }
                val filterSource = SearchFilterSource()
                // Null data leaves json null, and the elvis return yields null before any parsing.
                filterSource.initFromJson(json ?: return null)
                return filterSource
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return null
        }
    }
}
