package ad.tracking

import android.content.Context
import android.text.TextUtils
import ad.vast.AdEventSet
import ads.core.AdRequest
import json4.EventSender
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.util.ArrayList

/**
 * Factory to build [va.b_2].
 * Needs a partner name set by invoking [loadPartnerName].
 */
class VerificationSessionFactory(private val tracker: EventSender, private val request: AdRequest) {

    /**
     * Built once at construction from the configured partner name and the app's version name.
     * createSession returns null while it is null.
     */
    private var partner: va.k_2?

    init {
        val pInfo = request.context.packageManager.getPackageInfo(request.context.packageName, 0)
        partner = va.k_2.a(request.verificationConfig.partnerName, pInfo.versionName)
    }

    /**
     * Stays null until loadPartnerName succeeds, so sessions cannot be made before then.
     */
    private var partnerName: String? = null

    /**
     * Always a list with exactly one resource built from h.
     */
    private fun createResourceList(h: AdEventSet): List<va.l_2> {
        val list = ArrayList<va.l_2>()
        list.add(createResource(h))
        return list
    }

    private fun createResource(h: AdEventSet): va.l_2 {
        // The vendor form needs both vendor and adSystem. Otherwise only the URL is used. A
        // malformed creativeType throws MalformedURLException, caught in createSession.
        return if(!TextUtils.isEmpty(h.vendor) && !TextUtils.isEmpty(h.adSystem)) {
            va.l_2.a(h.adSystem, URL(h.creativeType), h.vendor)
        } else {
            va.l_2.b(URL(h.creativeType))
        }
    }

    /**
     * Create an instance of [va.b_2]
     */
    fun createSession(context: Context, h: AdEventSet, isVideo: Boolean): va.b_2? {
        try {
            // Returns null, not an exception, when either partner value is missing.
            if (partner == null || partnerName == null) return null
            // The SDK is initialised on every call with the application context.
            initOmSdk(context.applicationContext)
            val context = va.d_2.a(partner, partnerName, createResourceList(h),
                    request.verificationConfig.adUnit, request.verificationConfig.cmsId)
            return va.b_2.b(
                    va.c_2.a(if (isVideo) va.f_2.VIDEO else va.f_2.NATIVE_DISPLAY, va.i_2.BEGIN_TO_RENDER,
                    va.j_2.NATIVE, if (isVideo) va.j_2.NATIVE else va.j_2.NONE, false),
                    context)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            // invalid url
        }
        // Reached after an invalid argument or malformed URL. The trace is printed and no session
        // is made.
        return null
    }

    /**
     * Initializes the verification SDK with the application context
     * @param context context
     */
    fun initOmSdk(context: Context) {
        ta.a_2.a(context.applicationContext)
    }

    /**
     * Loads partner name from the configured url
     */
    @Throws(IOException::class)
    fun loadPartnerName() {
        // Propagates IOException and leaves partnerName unchanged on failure.
        partnerName = tracker.fetchText(request.verificationConfig.descriptionUrl)
    }

}
