/*
 * Collects a free-text survey answer through an input dialog opened from the answer text view.
 * bindAnswerViews shows that view, hides the option grid and makes a click on the view open the
 * dialog, which is prefilled with any earlier answer and hinted with the question. On submit, the
 * dialog's text is written back into the view, the submit state follows whether that text is
 * empty, and submit() runs. getAnswerResponse reads the view's text, or shows a no-answer toast
 * and returns null.
 */
package survey

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.GridLayout
import android.widget.TextView
import android.widget.Toast
import com.torvonex.videoplayer.television.R
import com.google.android.gms.ads.nativead.NativeAd
import com.torvitec.monetize.v2.surveyAds.model.SurveyAdsResponse
import com.torvitec.monetize.v2.surveyAds.model.SurveyAnswerResponse

class TextSurvey(
        context: Context,
        private val response: SurveyAdsResponse,
        nativeAd: NativeAd,
        surveyId: String
) : SurveyAdView(context, response, nativeAd, surveyId) {

    private var currentContext: Context = context

    private var inputDialog: SurveyInputDialog? = null

    private var answerView: TextView? = null


    private fun openInputDialog(v: View) {
        val context = currentContext
        val hint = response.query?.question?.value ?: ""
        // The current text is converted to a string only when it is non-empty; otherwise the
        // dialog starts from an empty string.
        val initialText = if (!TextUtils.isEmpty(answerView?.text)) answerView?.text.toString() else ""
        val listener = object : SurveyAdView.OnSubmitListener {
            override fun onSubmit(text: String) {
                (v as? TextView)?.text = text
                updateSubmitState(!TextUtils.isEmpty(text))
                submit()
            }
        }
        inputDialog = SurveyInputDialog(context, hint, initialText, listener)
    }

    override fun getAnswerResponse(): SurveyAnswerResponse? {
        return if (!TextUtils.isEmpty(answerView?.text)) {
            // A free-text answer carries no option ids, only the typed text.
            SurveyAnswerResponse(null, answerView?.text.toString())
        } else {
            Toast.makeText(currentContext, currentContext.getString(R.string.surveyNoAnswer), Toast.LENGTH_SHORT).show()
            null
        }
    }

    /**
     * Also dismisses the input dialog, if one was created, when the request is cancelled.
     */
    override fun cancelRequest() {
        super.cancelRequest()
        inputDialog?.run { dismiss() }
    }

    override fun bindAnswerViews(view: View, inflater: LayoutInflater) {
        view.context?.let { currentContext = it }
        val gridLayout = view.findViewById<GridLayout>(R.id.surveyOptionsGrid)
        answerView = view.findViewById(R.id.surveyAnswerText)
        answerView?.run {
            visibility = View.VISIBLE
            setOnClickListener { v -> openInputDialog(v) }
        }
        if (gridLayout != null) {
            gridLayout.visibility = View.GONE
        }
    }
}
