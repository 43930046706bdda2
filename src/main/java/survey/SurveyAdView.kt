/*
 * Renders a survey question inside a native ad view and posts the user's answer. The companion
 * factory picks a subclass from the answer type in the response. createView inflates the container
 * and content layouts, binds the ad assets and the question text, and then hands the answer area
 * to the subclass's bindAnswerViews. The subclass supplies the answer through getAnswerResponse;
 * submit wraps it in a SurveyRequest and keeps it so that detaching the view can cancel it. The
 * request's callbacks lock the button and record analytics, and subclasses read and toggle the
 * shared enabled flag through the protected helpers.
 */
package survey

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.content.res.TypedArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.torvonex.videoplayer.television.R
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.torvitec.monetize.v2.nativead.internal.AdExtras
import com.torvitec.monetize.v2.surveyAds.model.SurveyAdsResponse
import com.torvitec.monetize.v2.surveyAds.model.SurveyAnswer
import com.torvitec.monetize.v2.surveyAds.model.SurveyAnswerResponse
import com.torvitec.monetize.v2.surveyAds.model.SurveyAnswerType
import com.torvitec.monetize.v2.surveyAds.model.SurveyQuery
import app.ads5.CustomSnackbar
import app.net.DeviceInfo
import analytics.Analytics
import analytics.AnalyticsEvent

abstract class SurveyAdView(context: Context, response: SurveyAdsResponse, nativeAd: NativeAd, surveyId: String) {

    private var submitted = false
    private var submitButton: TextView? = null
    private val nativeAd: NativeAd
    private val query: SurveyQuery?
    private val surveyId: String
    /**
     * Holds the latest request so cancelRequest can cancel it when the view detaches; each submit
     * replaces it.
     */
    private var pendingRequest: SurveyRequest? = null
    /**
     * Logical flag kept apart from the button's own isEnabled; it starts true and is set false
     * only after a successful or already-answered submission.
     */
    private var enabled = true
    /**
     * Replaced by the container's context in createView, so inflation and themed attribute lookups
     * use the container's theme.
     */
    private var context: Context

    init {
        this.nativeAd = nativeAd
        this.surveyId = surveyId
        this.context = context
        query = response.query
    }

    fun getNativeAd() :NativeAd = nativeAd
    
    fun createView(container: ViewGroup?): View {
        // Swapped in before inflating, so both layouts and later obtainStyledAttributes calls
        // resolve against the host's theme.
        container?.context?.let {
            context = it
        }
        val inflater = LayoutInflater.from(context)
        // With attachToRoot false, a non-null container only supplies layout params; the caller
        // must add the returned view itself.
        val root = inflater.inflate(R.layout.survey_ad_container, container, false) as ViewGroup
        // Clipping is turned off so children may draw outside the root's bounds and padding.
        root.clipChildren = false
        root.clipToPadding = false
        val content: View? = inflater.inflate(R.layout.survey_ad_content, root, false)
        content?.let { layout ->
            root.addView(layout)
        }

        // Copies the content's size onto the wrapper so the two match; this is skipped without a
        // container, since inflating with no parent leaves the root without layout params.
        val rootLayoutParams = root.layoutParams
        val contentLayoutParams = content!!.layoutParams
        if (container != null && rootLayoutParams != null) {
            rootLayoutParams.width = contentLayoutParams.width
            rootLayoutParams.height = contentLayoutParams.height
        }
        // bindViews casts root to NativeAdView, so the container layout's root element must be
        // one.
        bindViews(root, inflater)
        // Each attach logs a shown event; the first detach cancels any pending request and removes
        // this listener, so a later re-attach logs nothing more.
        root.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                Analytics.track(
                    AnalyticsEvent.SURVEY_AD_SHOWN, mapOf(
                        "surveyId" to surveyId
                    )
                )
            }

            override fun onViewDetachedFromWindow(v: View) {
                cancelRequest()
                v?.removeOnAttachStateChangeListener(this)
            }
        })

        return root
    }

    fun dpToPx(dp: Int): Int {
        // Uses the system density rather than the view's context and truncates the result; at
        // density 2.75, 8 dp gives 22 px.
        return (dp * Resources.getSystem().displayMetrics.density).toInt()
    }

    // Applies the themed text colour and background for the button's state; missing attributes are skipped.
    protected fun updateSubmitState(enabled: Boolean) {
        submitButton?.isEnabled = enabled
        var styledAttributes: TypedArray? = null
        try {
            styledAttributes = context.obtainStyledAttributes(R.styleable.SurveyButton)
            // -1 marks "no resource"; any id not above zero leaves the current colour untouched.
            var textColorResId = -1
            // Enabled picks the primary text colour and accent background; disabled picks the
            // tertiary text colour and normal button colour.
            if (enabled && styledAttributes.hasValue(R.styleable.SurveyButton_android_textColorPrimary)) {
                textColorResId = styledAttributes.getResourceId(R.styleable.SurveyButton_android_textColorPrimary, -1)
            } else if (!enabled && styledAttributes.hasValue(R.styleable.SurveyButton_android_textColorTertiary)) {
                textColorResId = styledAttributes.getResourceId(R.styleable.SurveyButton_android_textColorTertiary, -1)
            }
            if (textColorResId > 0) {
                submitButton?.setTextColor(ContextCompat.getColor(context, textColorResId))
            }
            var backgroundResId = -1
            if (enabled && styledAttributes.hasValue(R.styleable.SurveyButton_android_colorAccent)) {
                backgroundResId = styledAttributes.getResourceId(R.styleable.SurveyButton_android_colorAccent, -1)
            } else if (!enabled && styledAttributes.hasValue(R.styleable.SurveyButton_android_colorButtonNormal)) {
                backgroundResId = styledAttributes.getResourceId(R.styleable.SurveyButton_android_colorButtonNormal, -1)
            }
            if (backgroundResId > 0) {
                val buttonDrawable = ContextCompat.getDrawable(context, backgroundResId)
                if (buttonDrawable != null) {
                    submitButton?.background = buttonDrawable
                }
            }
        } catch (ignored: Exception) {
        } finally {
            // Recycled in finally so the TypedArray is released even when a lookup throws.
            styledAttributes?.recycle()
        }
    }

    protected fun isEnabled() : Boolean = enabled

    protected fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    protected fun submit() {
        // A null answer from the subclass means nothing is sent and no feedback is shown.
        val response = getAnswerResponse()
        if (response != null) {
            pendingRequest = SurveyRequest.Builder()
                .post()
                .setResponse(response)
                .setType(2)
                .setSurveyId(surveyId)
                .addParam("advertiseId", DeviceInfo.getInstance().advertisingId)
                .addParam("questionAndAnswerId", query?.id)
                .setListener(object : SurveyRequest.ResponseListener {

                    override fun onSuccess(response: SurveyAdsResponse) {
                        // Order matters: the flag is cleared before restyling, so
                        // updateSubmitState receives false and applies the disabled colours.
                        setEnabled(false)
                        submitted = true
                        updateSubmitState(isEnabled())
                        submitButton?.text = context.getString(R.string.submitted)
                        // The snackbar is anchored on the submit button, so no message appears
                        // when the layout has no such button.
                        showMessage(context.getString(R.string.submitSuccess))
                        Analytics.track(
                            AnalyticsEvent.SURVEY_AD_SUBMITTED, mapOf(
                                "surveyId" to surveyId,
                                "statusCode" to "ok"
                            )
                        )
                    }

                    override fun onError(code: Int) {
                        // Only a toast; the enabled flag and button stay as they were, so the user
                        // can submit again.
                        Toast.makeText(context, context.getString(R.string.submitFailed), Toast.LENGTH_SHORT)
                            .show()
                    }

                    override fun onAlreadyResponded() {
                        // Locks the button like onSuccess does, but leaves submitted false and
                        // uses a toast instead of the snackbar.
                        setEnabled(false)
                        updateSubmitState(isEnabled())
                        submitButton?.text = context.getString(R.string.submitted)
                        Toast.makeText(context, context.getString(R.string.alreadyResponded), Toast.LENGTH_SHORT)
                            .show()
                        Analytics.track(
                            AnalyticsEvent.SURVEY_AD_SUBMITTED, mapOf(
                                "surveyId" to surveyId,
                                "statusCode" to "alreadyResponded"
                            )
                        )
                    }
                })
                .build()
            // Sent only after being stored, so a detach during the request can still reach it
            // through cancelRequest.
            pendingRequest?.send()
        }
    }

    /**
     * Does nothing when no submission has been made yet.
     */
    open fun cancelRequest() {
        pendingRequest?.cancel()
    }

    /**
     * Subclasses build the answer from their own views; returning null blocks submission.
     */
    abstract fun getAnswerResponse(): SurveyAnswerResponse?
    abstract fun bindAnswerViews(nativeAdView: View, inflater: LayoutInflater)

    /**
     * Each asset view is optional and skipped when absent. Headline and icon failures are only
     * logged, so one bad asset does not stop the rest from binding.
     */
    private fun bindViews(nativeAdView: View, inflater: LayoutInflater) {
        val adContainer = nativeAdView as NativeAdView
        val adIcon: ImageView? = nativeAdView.findViewById(R.id.adIcon)
        val adHeadline: TextView? = nativeAdView.findViewById(R.id.adHeadline)
        val adBadge: View? = nativeAdView.findViewById(R.id.adBadge)
        val question: TextView? = nativeAdView.findViewById(R.id.title)
        submitButton = nativeAdView.findViewById(R.id.submit)

        if (adHeadline != null) {
            try {
                adHeadline.text = nativeAd.headline
                adContainer.headlineView = adHeadline
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        try {
            if (adIcon != null && nativeAd.icon != null) {
                adIcon.setImageDrawable(nativeAd.icon!!.drawable)
                adContainer.iconView = adIcon
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // The badge is hidden only for ads that AdExtras marks as internal.
        if (adBadge != null && AdExtras.isInternalAd(
                nativeAd
            )
        ) {
            adBadge.visibility = View.GONE
        }
        if (question != null) {
            query?.let { question.text = it.question.value }
        }
        // Runs before the submit button is set up, so the button ends up disabled whatever state
        // the subclass left it in.
        bindAnswerViews(nativeAdView, inflater)
        submitButton?.let { button: TextView ->
            button.isEnabled = false
            updateSubmitState(false)
            button.setOnClickListener {
                submit()
            }
        }
        // Called last, after the headline and icon views are registered on the container.
        adContainer.setNativeAd(nativeAd)
    }

    private fun showMessage(message: String) {
        submitButton?.let { button ->
            var margins = 0
            if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                margins = dpToPx(8)
            } else {
                margins = dpToPx(188)
            }
            val padding = dpToPx(8)
            CustomSnackbar.makeWithMessage(button, message)
                .setMargins(margins, padding, margins, padding)
                .setCornerRadius(dpToPx(4).toFloat())
                .show()
        }
    }

    /**
     * Callback that receives the typed text from SurveyInputDialog.
     */
    interface OnSubmitListener {
        fun onSubmit(response: String)
    }

    companion object SurveyAdViewFactory {
        fun create(
            context: Context,
            response: SurveyAdsResponse,
            ad: NativeAd,
            surveyId: String
        ): SurveyAdView? {
            // Returns null when the query, answer or type is missing, or when the type matches
            // none of the three known values.
            val query: SurveyQuery? = response.query
            val answer: SurveyAnswer? = query?.answer
            val type = answer?.type
            return when {
                // MULTI_CHOICE maps to SingleChoiceSurvey, PARAGRAPH to TextSurvey and
                // MULTI_CORRECT to MultiChoiceSurvey.
                SurveyAnswerType.MULTI_CHOICE.value == type ->
                    SingleChoiceSurvey(context, response, ad, surveyId)
                SurveyAnswerType.PARAGRAPH.value == type ->
                    TextSurvey(context, response, ad, surveyId)
                SurveyAnswerType.MULTI_CORRECT.value == type ->
                    MultiChoiceSurvey(context, response, ad, surveyId)
                else -> null
            }
        }
    }

}
