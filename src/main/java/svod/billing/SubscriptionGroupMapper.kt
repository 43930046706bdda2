/*
 * Maps one raw subscription group into a group bean. It builds the group's sorted products, merges
 * poster and image lists to pick typed artwork URLs, and reads the success video, theme and ad
 * configuration from JSON fields. Groups with a blank id or no remaining products map to null. The
 * activeOnly flag is passed to ProductListBuilder to filter products.
 */
package svod.billing

import android.text.TextUtils
import com.google.gson.JsonObject
import com.torvonex.videoplayer.tv.subscriptions.response.ResSvodGroup
import com.torvonex.videoplayer.tv.subscriptions.viewmodels.SubscriptionGroupBean
import com.torvonex.videoplayer.tv.subscriptions.viewmodels.SubscriptionProductBean
import app.poster.Posters

internal class SubscriptionGroupMapper(private val activeOnly: Boolean) {
    /**
     * Returns the URL of the first image of the given type with a non-empty URL, or null.
     */
    private fun getImageUrl(images: Array<Posters>?, type: String): String? {
        return images?.filter {
            (it.type == type) && !TextUtils.isEmpty(it.url)
        }?.getOrNull(0)?.url
    }

    private fun isUnavailable(products: List<SubscriptionProductBean>, groupId: String?) =
        products.isEmpty() || groupId.isNullOrEmpty()

    fun toGroupBean(group: ResSvodGroup): SubscriptionGroupBean? {
        val groupId = group.groupId
        // Blank ids are rejected here, before any products are built.
        if (groupId.isNullOrBlank()) {
            return null
        }

        val products = ProductListBuilder(group.groupId, activeOnly).buildProducts(group.plans)
        val details = group.description
        // Checked after building products, so active-only filtering can drop a whole group when
        // none of its products remains.
        if (isUnavailable(products, group.groupId)) return null

        // Posters come before images, so a poster of a given type wins over an image of the same
        // type.
        val images = (group.posters ?: arrayOf()) + (group.images ?: arrayOf())
        val groupCmsId = group.cmsId ?: ""
        val groupName = group.name ?: ""
        val groupPromoActivePage = group.promoActivePage ?: ""
        val groupPromoVideoPage = group.promoVideoPage ?: ""
        val groupPriority = group.priority
        // The list is non-empty here and sorted ascending, so the first plan is the product with
        // the lowest priority.
        val firstPlan = products[0]
        val groupLogo = getImageUrl(images, "group_logo")
        val groupLogoRibbon = getImageUrl(images, "group_logo_ribbon")
        val groupLogoSquare = getImageUrl(images, "group_logo_square")
        val groupPoster = getImageUrl(images, "group_poster")
        val groupActive = getImageUrl(images, "group_active")
        val groupDetailsActive = getImageUrl(images, "group_details_active")
        // Null when videos is not a JSON object or lacks the key.
        val groupSuccessVideoUrl = (group.videos as? JsonObject)?.get("success_video_url")?.asString
        val theme = ThemeMapper().toSvodTheme(group.theme as? JsonObject)
        // A missing ad config becomes an empty string, otherwise its string form.
        val adConfig = group.ad_config?.toString() ?: ""

        return SubscriptionGroupBean(
            groupId,
            groupCmsId,
            groupPriority,
            groupName,
            groupPromoActivePage,
            groupPromoVideoPage,
            groupLogo,
            groupLogoRibbon,
            groupLogoSquare,
            groupPoster,
            groupActive,
            groupDetailsActive,
            groupSuccessVideoUrl,
            theme,
            adConfig,
            products,
            firstPlan,
        )
    }
}
