package com.torvitec.monetize.v2.surveyAds.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The question's text, shown as the survey title and as the paragraph answer's hint.
 */
data class SurveyQuestion(@Expose @SerializedName("value") val value: String)
