/*
 * Gson-mapped single survey entry that joins an id, its question and the answer section with its
 * options.
 */
package com.torvitec.monetize.v2.surveyAds.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SurveyQuery(@Expose @SerializedName("id") val id: String,
                       @Expose @SerializedName("question") val question: SurveyQuestion,
                       @Expose @SerializedName("answer") val answer: SurveyAnswer)
