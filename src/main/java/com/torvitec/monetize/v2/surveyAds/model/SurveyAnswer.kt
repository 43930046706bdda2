/*
 * Gson-mapped answer section of a survey query, pairing a type string with its selectable options.
 */
package com.torvitec.monetize.v2.surveyAds.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SurveyAnswer(@Expose @SerializedName("type") val type: String,
                        @Expose @SerializedName("options") val options: List<SurveyOption>)
