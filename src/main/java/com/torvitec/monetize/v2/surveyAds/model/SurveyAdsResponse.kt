/*
 * Gson-mapped survey ad payload holding an id and question-and-answer entries, which are read from
 * the JSON key questionAndAnswers.
 */
package com.torvitec.monetize.v2.surveyAds.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SurveyAdsResponse(@Expose @SerializedName("id") val id: String?,
                        @Expose @SerializedName("questionAndAnswers") val queries: List<SurveyQuery>?) {
    companion object {
        const val MULTICHOICE = "MULTICHOICE"
        const val PARAGRAPH = "PARAGRAPH"
    }

    /**
     * Null when the list is null or empty; otherwise it is the first entry only.
     */
    val query: SurveyQuery?
        get() = if (queries != null && queries.isNotEmpty()) {
            queries[0]
        } else {
            null
        }

    fun isEmpty(): Boolean {
        return queries == null || queries.isEmpty()
    }
}
