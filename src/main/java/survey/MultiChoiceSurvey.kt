/*
 * Shows a survey's answer options as a grid of checkboxes and lets the user pick any number of
 * them. bindAnswerViews is the entry point: it takes the view's context for later toasts, hides
 * the free-text answer view and fills the grid through populateOptions and createOptionView. Each
 * checkbox change flows through onCheckChanged into updateSelection, which keeps the set of chosen
 * indices and refreshes the submit state. getAnswerResponse maps that set back to option ids; if
 * nothing is chosen or the answer is absent, it shows a no-answer toast and returns null.
 */
package survey

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.GridLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import com.torvonex.videoplayer.television.R
import com.google.android.gms.ads.nativead.NativeAd
import com.torvitec.monetize.v2.surveyAds.model.SurveyAdsResponse
import com.torvitec.monetize.v2.surveyAds.model.SurveyAnswer
import com.torvitec.monetize.v2.surveyAds.model.SurveyAnswerResponse

class MultiChoiceSurvey(
        context: Context,
        response: SurveyAdsResponse,
        nativeAd: NativeAd,
        surveyId: String
) : SurveyAdView(context, response, nativeAd, surveyId) {

    /**
     * Replaced by the bound view's context in bindAnswerViews and used for the no-answer toast.
     */
    private var currentContext: Context = context

    private val answer: SurveyAnswer? = response.query?.answer

    /**
     * A set, so checking the same option twice keeps one entry; its order is not used, since
     * getAnswerResponse follows the option list.
     */
    private var selectedIndices: MutableSet<Int> = LinkedHashSet()


    private fun createOptionView(index: Int, inflater: LayoutInflater): View {
        // Inflated with no parent; its place in the grid comes from the LayoutParams given in
        // populateOptions.
        val view = inflater.inflate(R.layout.survey_option_item, null, false) as ViewGroup
        val radioButton = view.findViewById<RadioButton>(R.id.surveyOptionRadio)
        val bookmarkView = view.findViewById<View>(R.id.surveyOptionCheckContainer)
        val checkBox = view.findViewById<CheckBox>(R.id.surveyOptionCheckBox)
        val nameView = view.findViewById<TextView>(R.id.surveyOptionText)
        // The checkbox is wired only when both the container and the checkbox exist in the layout;
        // the radio button is hidden either way.
        if (bookmarkView != null && checkBox != null) {
            bookmarkView.visibility = View.VISIBLE
            if (nameView != null) {
                val text = answer?.options?.get(index)?.name ?: ""
                nameView.text = text
            }
            // A tap on the container flips the checkbox, which fires its change listener, so
            // container taps and direct checkbox taps both reach updateSelection through the same
            // path.
            bookmarkView.setOnClickListener { toggleCheckBox(checkBox, it) }
            checkBox.setOnCheckedChangeListener { button, isChecked ->
                onCheckChanged(index, button, isChecked)
            }
        }
        if (radioButton != null) {
            radioButton.visibility = View.GONE
        }
        return view
    }

    private fun toggleCheckBox(checkBox: CheckBox, view: View) {
        checkBox.isChecked = !checkBox.isChecked
    }

    private fun onCheckChanged(index: Int, button: CompoundButton, isChecked: Boolean) {
        updateSelection(isChecked, index)
    }

    private fun updateSelection(isChecked: Boolean, index: Int) {
        if (isChecked) {
            selectedIndices.add(index)
        } else {
            selectedIndices.remove(index)
        }
        // The submit state is refreshed only while isEnabled() is true, and then always with true,
        // even if the set has just become empty.
        if (isEnabled()) updateSubmitState(isEnabled())
    }

    private fun populateOptions(layout: GridLayout, inflater: LayoutInflater) {
        layout.run {
            visibility = View.VISIBLE
            removeAllViews()
            val optionCount = answer?.options?.size ?: 0
            val columnCount = getColumnCount()
            // The row count is optionCount / columnCount + 1, so 5 options in 2 columns give 3
            // rows, filled row by row as (0,0), (0,1), (1,0), (1,1), (2,0).
            setRowCount(optionCount / columnCount + 1)
            var row = 0
            var column = 0
            var optionIndex = 0
            while (optionIndex < optionCount) {
                // Moves to the next row once the current row holds columnCount items.
                if (column == columnCount) {
                    row++
                    column = 0
                }
                addView(createOptionView(optionIndex, inflater), GridLayout.LayoutParams(
                        GridLayout.spec(row, 1f), GridLayout.spec(column, 1f)))
                optionIndex++
                column++
            }
        }
    }

    override fun getAnswerResponse(): SurveyAnswerResponse? {
        return if (selectedIndices.isNotEmpty() && answer != null) {
            val options = answer!!.options
            // filterIndexed keeps the options' own order, so picking index 2 and then 0 sends the
            // ids of options 0 and 2 in that order.
            val selectedOptions = options.filterIndexed { index, surveyOption -> selectedIndices.contains(index) }
            SurveyAnswerResponse(selectedOptions.map { it.id })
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
