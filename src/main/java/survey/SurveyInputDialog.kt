/*
 * Shows a modal dialog for typing a free-text survey answer and hands the text to an
 * OnSubmitListener. The constructor inflates and wires the views, fills in any earlier text and
 * shows the dialog at once, so creating an instance is enough to display it. Each edit refreshes a
 * character counter and a comma warning. Submit either rejects the input with a toast or closes
 * the dialog and passes the text on.
 */
package survey

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.torvonex.videoplayer.television.R

class SurveyInputDialog(
    private val context: Context,
    title: String,
    existingText: String?,
    private val listener: SurveyAdView.OnSubmitListener
) {

    companion object {
        private const val MAX_CHARS = 200
    }

    private val dialog: Dialog = Dialog(context)

    private val titleView: TextView
    private val inputView: TextView
    private val warningView: TextView
    private val countView: TextView
    private val submitButton: TextView
    private val cancelButton: TextView


    init {
        dialog.setContentView(R.layout.survey_input_dialog)
        // Each lookup uses !!, so the layout must contain all six ids or construction throws.
        titleView = dialog.findViewById<TextView>(R.id.title)!!
        inputView = dialog.findViewById<TextView>(R.id.input)!!
        warningView = dialog.findViewById<TextView>(R.id.warning)!!
        countView = dialog.findViewById<TextView>(R.id.charCount)!!
        submitButton = dialog.findViewById<TextView>(R.id.submit)!!
        cancelButton = dialog.findViewById<TextView>(R.id.cancel)!!
        titleView.text = title
        // The counter starts from the prefilled length; prefilled "Good" gives 4 of 200.
        if (!existingText.isNullOrEmpty()) {
            inputView.text = existingText
            countView.text = formatString(R.string.charCountFormat, existingText.length, MAX_CHARS)
        } else {
            countView.text = formatString(R.string.charCountFormat, 0, MAX_CHARS)
        }
        inputView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(editable: Editable?) {
                val text = editable.toString()
                // Commas are not accepted in answers, so warn while one is present.
                warningView.visibility = if (text.contains(",")) View.VISIBLE else View.GONE
                // The counter keeps rising past MAX_CHARS, for example 205 of 200; over-long text
                // is turned away only in submit.
                countView.text = formatString(R.string.charCountFormat, text.length, MAX_CHARS)
            }
        })
        submitButton.setOnClickListener { submit() }
        cancelButton.setOnClickListener { dialog.dismiss() }
        // Width is set after setContentView so the dialog spans the screen while its height wraps
        // the content.
        dialog.getWindow()?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.show()
    }

    private fun formatString(stringResource: Int, used: Int, total: Int): String =
        context.resources.getString(stringResource, used.toString(), total.toString())

    fun submit() {
        val text: String = inputView.text.toString()
        // Empty text is accepted. Non-empty text is rejected if it has a comma or more than 200
        // characters, so 201 characters shows a toast and the dialog stays open.
        if (text.isNotEmpty() && (text.contains(",") || text.length > 200)) {
            Toast.makeText(context, "Invalid input", Toast.LENGTH_SHORT).show()
        } else {
            // The dialog closes before the listener runs, so the listener sees it already
            // dismissed.
            dialog.dismiss()
            listener.onSubmit(text)
        }
    }

    /**
     * Lets the owner close the dialog without submitting anything.
     */
    fun dismiss() {
        dialog.dismiss()
    }

}
