package com.torvitec.monetize.v2.surveyAds.model

/**
 * Answer kinds, by the `type` string of a query's answer: one option, several options, or text.
 */
enum class SurveyAnswerType(val value: String) {
    MULTI_CHOICE(SurveyAdsResponse.MULTICHOICE),
    MULTI_CORRECT("MULTICORRECT"),
    PARAGRAPH(SurveyAdsResponse.PARAGRAPH)
}
