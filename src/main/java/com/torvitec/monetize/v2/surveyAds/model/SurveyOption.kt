/*
 * Gson-mapped selectable survey option, identified by its id and labelled by its name.
 */
package com.torvitec.monetize.v2.surveyAds.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SurveyOption(@Expose @SerializedName("id") val id: String,
                        @Expose @SerializedName("name") val name: String)
