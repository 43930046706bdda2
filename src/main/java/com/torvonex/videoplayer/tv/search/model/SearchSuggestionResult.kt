/*
 * Holds one search suggestion record with its resource items, converting to JSON via HttpUtils and
 * back via the shared Gson instance; both directions catch any exception, print its stack trace
 * and return null.
 */
package com.torvonex.videoplayer.tv.search.model

import android.text.TextUtils
import app.media.info.GsonHolder
import app.util3.HttpUtils

class SearchSuggestionResult {
    var id: String? = null
    var type: String? = null
    var name: String? = null
    var resources: List<SuggestionItem>? = null

    fun toJson(): String? = runCatching {
        HttpUtils.toJson(this)
    }.onFailure {
        it.printStackTrace()
    }.getOrNull()

    companion object {
        fun parseFrom(suggestions: String?): SearchSuggestionResult? {
            // Null or empty input returns null without invoking Gson.
            if (TextUtils.isEmpty(suggestions)) return null
            return runCatching {
                GsonHolder.getGson().fromJson(suggestions, SearchSuggestionResult::class.java)
            }.onFailure {
                it.printStackTrace()
            }.getOrNull()
        }
    }
}
