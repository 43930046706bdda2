/*
 * Builds OM SDK ad sessions, each with one verification script. The partner is created in init
 * from the configured partner name and the app's version name, and loadPartnerName must run before
 * createSession, which returns null while either is missing. createSession activates the SDK,
 * builds a native session context and configures it for video or native display; an illegal
 * argument or malformed URL is printed and also gives null.
 */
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
import com.iab.omid.library.partner.Omid
import com.iab.omid.library.partner.adsession.AdSession
import com.iab.omid.library.partner.adsession.AdSessionConfiguration
import com.iab.omid.library.partner.adsession.AdSessionContext
import com.iab.omid.library.partner.adsession.CreativeType
import com.iab.omid.library.partner.adsession.ImpressionType
import com.iab.omid.library.partner.adsession.Owner
import com.iab.omid.library.partner.adsession.Partner
import com.iab.omid.library.partner.adsession.VerificationScriptResource

/**
 * Factory to build [AdSession]s.
 * Needs a partner name set by invoking [loadPartnerName].
 */
class VerificationSessionFactory(private val tracker: EventSender, private val request: AdRequest) {

    private var partner: Partner?

    init {
        val pInfo = request.context.packageManager.getPackageInfo(request.context.packageName, 0)
        // The partner version is the host app's versionName from its own package info.
        partner = Partner.createPartner(request.trackersConfig.omPartnerName, pInfo.versionName)
    }

    /**
     * Stays null until loadPartnerName; the fetched text goes in as the second argument of
     * createNativeAdSessionContext, the OMID script content.
     */
    private var partnerName: String? = null

    /**
     * Always a list with exactly one resource built from adEventSet.
     */
    private fun createResourceList(adEventSet: AdEventSet): List<VerificationScriptResource> {
        val list = ArrayList<VerificationScriptResource>()
        list.add(createResource(adEventSet))
        return list
    }

    private fun createResource(adEventSet: AdEventSet): VerificationScriptResource {
        // The parameterised resource needs both vendor and adSystem non-empty; adSystem becomes
        // the vendor key and vendor the parameters, and the script URL is parsed from
        // creativeType, throwing MalformedURLException when invalid.
        return if(!TextUtils.isEmpty(adEventSet.vendor) && !TextUtils.isEmpty(adEventSet.adSystem)) {
            VerificationScriptResource.createVerificationScriptResourceWithParameters(adEventSet.adSystem, URL(adEventSet.creativeType), adEventSet.vendor)
        } else {
            VerificationScriptResource.createVerificationScriptResourceWithoutParameters(URL(adEventSet.creativeType))
        }
    }

    /**
     * Create an instance of [AdSession]
     */
    fun createSession(context: Context, adEventSet: AdEventSet, isVideo: Boolean): AdSession? {
        try {
            if (partner == null || partnerName == null) return null
            initOmSdk(context.applicationContext)
            val context = AdSessionContext.createNativeAdSessionContext(partner, partnerName, createResourceList(adEventSet),
                    request.trackersConfig.omContentUrl, request.trackersConfig.customRefrenceData)
            // Video sessions give native code the impression and media events; display sessions
            // have no media event owner.
            return AdSession.createAdSession(
                    AdSessionConfiguration.createAdSessionConfiguration(if (isVideo) CreativeType.VIDEO else CreativeType.NATIVE_DISPLAY, ImpressionType.BEGIN_TO_RENDER,
                    Owner.NATIVE, if (isVideo) Owner.NATIVE else Owner.NONE, false),
                    context)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            // invalid url
        }
        return null
    }

    /**
     * Initializes the verification SDK with the application context
     * @param context context
     */
    fun initOmSdk(context: Context) {
        Omid.activate(context.applicationContext)
    }

    /**
     * Loads partner name from the configured url
     */
    @Throws(IOException::class)
    fun loadPartnerName() {
        // If fetchText throws, partnerName keeps its previous value.
        partnerName = tracker.fetchText(request.trackersConfig.omSdkUrl)
    }

}
