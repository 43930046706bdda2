/*
 * Gson-mapped reply to a survey, carrying chosen option ids and paragraph text, both defaulting to
 * null when absent.
 */
package com.torvitec.monetize.v2.surveyAds.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SurveyAnswerResponse(@Expose @SerializedName("multiChoiceAnswerIds") val multiChoiceAnswers: List<String>? = null,
                                @Expose @SerializedName("paragraphAnswer") val paragraphAnswer: String? = null)
