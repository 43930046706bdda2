/*
 * Builds origin entries, each a name, id and type, from a resource's fields or fixed labels, and
 * gathers them in order into a PlaybackParams. The put methods store such a list under the
 * "fromList" key of an Intent or Bundle. The read methods get it back from an Intent, Bundle or
 * SavedStateHandle. The Intent and saved-state readers fall back to an empty list. findSourceId
 * scans a list for the id of its first playback entry.
 */
package app.tracking

import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.SavedStateHandle

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource

import java.util.Arrays
import java.util.LinkedList

object FromFactory {
    @JvmStatic
    fun createMyWatchlist() = FromInfo("myWatchlist", "myWatchlist", "myWatchlist")
    @JvmStatic
    fun createLivePlayback(resource: OnlineResource) = FromInfo(resource.name, resource.id, "livePlayback")
    @JvmStatic
    fun createEmptyList() = PlaybackParams(emptyList())
    /**
     * A null resource yields the fixed Home tab entry instead.
     */
    fun createTab(resource: OnlineResource?): FromInfo {
        return if (null == resource) {
            FromInfo("Home", "home", "tab")
        } else {
            FromInfo(resource.name, resource.id, "tab")
        }
    }

    fun createHomePage(): FromInfo {
        return FromInfo("HomePage", "HomePage", "HomePage")
    }

    fun createDeeplink(): FromInfo {
        return FromInfo("deeplink", "deeplink", "deeplink")
    }

    @JvmStatic
    fun createIllegal(): FromInfo {
        return FromInfo("illegal", "illegal", "illegal")
    }

    fun createSearch(): FromInfo {
        return FromInfo("search", "search", "search")
    }

    fun createDetail(resource: OnlineResource): FromInfo {
        return FromInfo("detail", resource.id, "detail")
    }

    @JvmStatic
    fun createCard(resource: OnlineResource, position: Int?): FromInfo {
        return FromInfo(resource.name, resource.id, "card", position)
    }

    fun createBanner(resource: OnlineResource): FromInfo {
        return FromInfo(resource.name, resource.id,"banner")
    }

    fun createPlayback(info: OnlineResource): FromInfo {
        return FromInfo(info.name, info.id, "playback")
    }

    @JvmStatic
    fun createReadMore(info: OnlineResource): FromInfo {
        return FromInfo(info.name, info.id, "readMore")
    }

    fun createEpisodes(info: OnlineResource): FromInfo {
        return FromInfo(info.name, info.id, "episodes")
    }

    /**
     * Wraps the given entries, in order, into one PlaybackParams; with no arguments it is empty.
     */
    fun listOf(vararg items: FromInfo) = PlaybackParams(Arrays.asList(*items))

    private fun isPlayback(fromInfo: FromInfo) = fromInfo.type == "playback"

    /**
     * Returns null when there are fewer than two entries or no playback entry. It also returns
     * null when an entry before the first playback one has one of three excluded ids. Example:
     * [card id c1, playback id v9] gives v9, and [playback id v9] alone gives null.
     */
    fun findSourceId(params: PlaybackParams?): String? {
        if (params == null || params.size < 2) {
            return null
        }
        val sublist = LinkedList<FromInfo>()
        var sourceInfo: FromInfo? = null
        for (from in params) {
            if (isPlayback(from)) {
                sourceInfo = from
                break
            }
            sublist.add(from)
        }

        if (sourceInfo == null) {
            return null
        }
        //只有artistDetail、tvShowDetail、publisherDetail上面是playback才不计入
        for (from in sublist) {
            // Matches on id, not type, so only entries whose id equals one of these strings block
            // the result.
            when (from.id) {
                "artistDetail",
                "tvShowDetail",
                "publisherDetail" -> {
                    return null
                }
            }
        }
        return sourceInfo.id
    }

    fun putFromInIntent(intent: Intent, fromInfo: FromInfo) {
        // This resolves to the object's own listOf, so the Intent gets a one-entry PlaybackParams.
        intent.putExtra("fromList", listOf(fromInfo))
    }

    @JvmStatic
    fun putListInIntent(intent: Intent, from: PlaybackParams?) {
        // A null list is stored as is, and listFromIntent then reads it back as empty.
        intent.putExtra("fromList", from)
    }

    @JvmStatic
    fun putListInBundle(bundle: Bundle, from: PlaybackParams) {
        bundle.putSerializable("fromList", from)
    }

    @JvmStatic
    fun listFromIntent(intent: Intent?): PlaybackParams {
        // Casts the stored value to a list of FromInfo. A null intent or a missing extra gives an
        // empty PlaybackParams.
        return (intent?.getSerializableExtra("fromList") as List<FromInfo>?)?.let {
            PlaybackParams(it)
        } ?: PlaybackParams(emptyList())
    }

    fun listFromSavedState(savedStateHandle: SavedStateHandle?): PlaybackParams {
        return savedStateHandle?.get<List<FromInfo>>("fromList")?.let {
            PlaybackParams(it)
        } ?: PlaybackParams(emptyList())
    }

    /**
     * Unlike the Intent and saved-state readers, this returns null rather than an empty list when
     * nothing is stored.
     */
    fun listFromBundle(bundle: Bundle?) =
        (bundle?.getSerializable("fromList") as List<FromInfo>?)?.let { PlaybackParams(it) }

    @JvmStatic
    fun fromIntent(intent: Intent?): PlaybackParams = listFromIntent(intent)

    @JvmStatic
    fun fromVideo(info: OnlineResource): FromEntry = createPlayback(info)

    @JvmStatic
    fun fromItem(resource: OnlineResource, position: Int?): FromInfo = createCard(resource, position)

    /** The trail a player is opened with: the one given, or an empty one. */
    @JvmStatic
    fun forPlayer(from: PlaybackParams?): PlaybackParams = from ?: createEmptyList()
}
