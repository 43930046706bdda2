/*
 * Wraps an OnlineResource with a selected flag and presents it as a VideoResource. Id and type
 * come straight from the wrapped resource, and the episode fields come from it through a
 * VideoResource cast.
 */
package app.resource2

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource
import com.torvonex.videoplayer.tv.home.model.bean.next.Poster
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType

class ResourceWrapper2(
    private var resource: OnlineResource,
    private var selected: Boolean
) : VideoResource() {

    fun getResource(): OnlineResource {
        return resource
    }

    fun isSelected(): Boolean {
        return selected
    }

    override fun getId(): String {
        return resource.id
    }

    override fun getType(): ResourceType {
        return resource.type
    }

    override fun getSeasonNum(): Int {
        // Requires the wrapped resource to be a VideoResource, as do the episode and date getters
        // below; posterList instead returns null for other types.
        return (resource as VideoResource).seasonNum
    }

    override fun getEpisodeNum(): Int {
        return (resource as VideoResource).episodeNum
    }

    override fun getPublishDateText(): String? {
        return (resource as VideoResource).publishDateText
    }

    override fun posterList(): List<Poster>? {
        val rs = resource
        return if (rs is VideoResource) rs.posterList() else null
    }
}
