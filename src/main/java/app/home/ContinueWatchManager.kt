/*
 * Keeps the continue-watch records read from the database and publishes them through a shared
 * flow. getContinueWatchFromDB reloads the records, kids-age rows in kids mode and all rows
 * otherwise, rebuilds the set of watched ids, and emits Success, or Error with an empty list on an
 * exception. toPlayerItems, and the functions built on it, drop every flow item already in that
 * set and turn the rest into HomeCards that carry duration and watch position. The id set is only
 * as current as the last refresh, so filtering before the first load removes nothing.
 */
package app.home

import app.db.ContinueWatchDbUtils
import app.media.info.AppContextHolder
import app.resource.Resource
import app.resource2.VideoResource
import app.tv.bean.HomeCard
import app.util3.AppInfo
import app.util3.ResourceTypeCodes
import app.util3.ResourceUtils
import com.torvonex.videoplayer.tv.TVApp
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow
import com.torvonex.videoplayer.tv.home.model.bean.next.livetv.TVProgram
import kotlinx.coroutines.flow.MutableSharedFlow

object ContinueWatchManager {
    private val db: ContinueWatchDbUtils = ContinueWatchDbUtils.getInstance(TVApp.instance)

    private var continueWatchList: List<OnlineResource> = emptyList()

    /**
     * A replay of one lets a collector that subscribes after a load still receive the latest
     * Success or Error.
     */
    private val continueWatchFlow =
        MutableSharedFlow<Resource<List<OnlineResource>>>(1)

    /**
     * One id per record, taking the show id when there is one; only refresh rebuilds it.
     */
    private var watchIds: Set<String?> = emptySet<String?>()

    private fun isIgnored(resource: OnlineResource): Boolean {
        val id: String? = ResourceUtils.getTvShowId(resource)
        // A flow episode whose show is already recorded is hidden even when that exact episode is
        // not, because the show id is checked first.
        if (!ResourceTypeCodes.isEmpty(id)) return watchIds.contains(id)
        else return watchIds.contains(resource.getId())
    }

    private fun refresh(): List<OnlineResource> {
        val list: List<OnlineResource> =
            if (AppInfo.isKidsMode()) db.getKidsAgeContinueWatchs() else db.getAllContinueWatch()
        watchIds =
            list.map { resource: OnlineResource ->
                var id: String? = ResourceUtils.getTvShowId(resource)
                // A blank show id falls back to the record's own id, so movies and other items
                // without a show still land in the set.
                if (id.isNullOrBlank()) id = resource.getId()
                id
            }.toSet()
        continueWatchList = list.toList()
        return this.continueList
    }

    val continueList: List<OnlineResource>
        get() = continueWatchList

    val continueFlow: MutableSharedFlow<Resource<List<OnlineResource>>>
        get() = continueWatchFlow

    suspend fun getContinueWatchFromDB() {
        try {
            val resource: Resource<List<OnlineResource>> =
                Resource.Success<List<OnlineResource>>(this.refresh())
            continueWatchFlow.emit(resource)
        } catch (e: Exception) {
            val errorResource: Resource<List<OnlineResource>> =
                Resource.Error<List<OnlineResource>>(emptyList(), e)
            continueWatchFlow.emit(errorResource)
        }
    }

    /**
     * Continue-watch records come first, followed by the flow's unwatched items as cards.
     */
    fun combineWithFlow(flow: ResourceFlow): List<OnlineResource> {
        val flowList =
            toPlayerItems(flow)
        val allList: MutableList<OnlineResource> =
            ArrayList<OnlineResource>()
        allList.addAll(this.continueList)
        allList.addAll(flowList)
        return allList
    }

    fun toPlayerItems(flow: ResourceFlow): List<HomeCard> {
        val remaining: MutableList<OnlineResource> = ArrayList<OnlineResource>()
        for (video in flow.resourceList) {
            if (!this.isIgnored(video)) remaining.add(video)
        }

        val items: MutableList<HomeCard> = ArrayList<HomeCard>()
        for (video in remaining) {
            val card = HomeCard.fromResource(AppContextHolder.getAppContext(), video)
            if (video is VideoResource) {
                // Video durations are multiplied by 1000, so 42 becomes 42000. Program durations
                // are used unchanged, and the program's start and stop times fill the resume
                // position and last play time.
                card.setDuration((video.duration * 1000).toLong())
                card.setWatchAt(video.watchAt)
            } else if (video is TVProgram) {
                card.setDuration(video.duration)
                card.setWatchAt(video.watchAt)
                card.setResumePosition(video.startTime.millis)
                card.setLastPlayTime(video.stopTime.millis)
            }
            items.add(card)
        }

        return items
    }

    fun appendFlow(
        flow: ResourceFlow?,
        continueList: List<OnlineResource>,
    ): List<OnlineResource> {
        val items: MutableList<OnlineResource> =
            continueList.toMutableList()
        // A null or empty flow leaves a copy of the given list as it was.
        if (flow != null
            && flow.getResourceList() != null && flow.getResourceList()
                .size > 0
        ) items.addAll(this.toPlayerItems(flow))

        return items
    }

    /**
     * The recorded items a tab's history card shows: every item with an id, in recorded order.
     */
    fun filterContinueList(flow: ResourceFlow?, list: List<OnlineResource>): List<OnlineResource> {
        return list.filter { !it.getId().isNullOrEmpty() }
    }
}
