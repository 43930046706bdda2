/*
 * Shows a survey's answer options as a grid of radio buttons and records one choice.
 * bindAnswerViews takes the view's context, hides the free-text answer view and fills the grid,
 * with each option built by createOptionView and given a click handler. onOptionSelected keeps
 * exactly one button checked by hand and stores its index. getAnswerResponse turns that index into
 * a one-item list of option ids, or shows a no-answer toast and returns null.
 */
package survey

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import com.torvonex.videoplayer.television.R
import com.google.android.gms.ads.nativead.NativeAd
import com.torvitec.monetize.v2.surveyAds.model.SurveyAdsResponse
import com.torvitec.monetize.v2.surveyAds.model.SurveyAnswer
import com.torvitec.monetize.v2.surveyAds.model.SurveyAnswerResponse

open class SingleChoiceSurvey(
        context: Context,
        response: SurveyAdsResponse,
        nativeAd: NativeAd,
        surveyId: String
) : SurveyAdView(context, response, nativeAd, surveyId) {

    private var currentContext: Context = context

    private val answer: SurveyAnswer? = response.query?.answer
    /**
     * -1 means no option has been picked yet; getAnswerResponse checks for it.
     */
    private var selectedIndex = -1
    /**
     * Kept so that the previous choice can be unchecked.
     */
    private var selectedButton: RadioButton? = null


    private fun createOptionView(index: Int, inflater: LayoutInflater): View =
            (inflater.inflate(R.layout.survey_option_item, null, false) as ViewGroup).also { view ->
                view.findViewById<RadioButton>(R.id.surveyOptionRadio)?.apply {
                    visibility = View.VISIBLE
                    val text = answer?.options?.get(index)?.name ?: ""
                    setText(text)
                    setOnClickListener { onOptionSelected(this, index, it) }
                }

                // The checkbox container is hidden, so each item shows only its radio button.
                view.findViewById<View>(R.id.surveyOptionCheckContainer)?.visibility = View.GONE
            }

    private fun onOptionSelected(button: RadioButton, index: Int, v: View) {
        // Each button sits in its own inflated item inside a GridLayout rather than in one
        // RadioGroup, so nothing unchecks the others automatically. The previous button is cleared
        // here, and the identity check skips it when the same option is tapped again.
        button.isChecked = true
        selectedButton?.takeIf { it !== button }?.run { isChecked = false }
        selectedButton = button
        selectedIndex = index
        // The submit state is refreshed only while isEnabled() is true.
        if (isEnabled()) updateSubmitState(isEnabled())
    }

    private fun populateOptions(layout: GridLayout, inflater: LayoutInflater) {
        layout.run {
            visibility = View.VISIBLE
            removeAllViews()
            val optionsCount = answer?.options?.size ?: 0
            val columnCount = getColumnCount()
            // With 7 options in 3 columns this sets 3 rows and places index 6 at row 2, column 0.
            setRowCount(optionsCount / columnCount + 1)
            var row = 0
            var column = 0
            repeat(optionsCount) { optionIndex ->
                if (column == columnCount) {
                    row++
                    column = 0
                }
                addView(createOptionView(optionIndex, inflater),
                        GridLayout.LayoutParams(GridLayout.spec(row, 1f),
                                GridLayout.spec(column, 1f)))
                column++
            }
        }
    }

    override fun getAnswerResponse(): SurveyAnswerResponse? {
        return if (selectedIndex >= 0 && answer != null) {
            // selectedIndex comes from the grid built from this same options list, so it indexes
            // options directly.
            val optionId = answer!!.options[selectedIndex].id
            SurveyAnswerResponse(listOf(optionId))
        } else {
            Toast.makeText(currentContext, currentContext.getString(R.string.surveyNoAnswer), Toast.LENGTH_SHORT).show()
            null
        }
    }

    override fun bindAnswerViews(view: View, inflater: LayoutInflater) {
        view.context?.let { currentContext = it }
        val gridLayout = view.findViewById<GridLayout>(R.id.surveyOptionsGrid)
        view.findViewById<TextView>(R.id.surveyAnswerText)?.visibility = View.GONE
        gridLayout?.run {
            visibility = View.VISIBLE
            populateOptions(this, inflater)
        }
    }
}
