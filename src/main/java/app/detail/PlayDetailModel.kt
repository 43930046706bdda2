/*
 * Loads a video's detail payload through pluggable loaders, flattens it into a display list, and
 * picks the next item to play. reload starts the cycle: buildLoaders gathers Loader objects via
 * collectLoaders, launchRequest runs them concurrently on the main-dispatcher scope, and
 * dispatchLoaded passes the results to processDetailList and applyDetail. applyDetail rebuilds
 * resources from scratch each time, carrying watch progress and request id over from the previous
 * currentResource. createPlaybackPair later reads resources to find the playing section and the
 * item after the current one.
 */
package app.detail

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Pair
import app.media.info.ResourceTypes
import app.playback.NullChecks
import app.request.fetchJson
import app.resource2.VideoResource
import app.tv.bean.DetailInfo
import app.tv.bean.HomeCard
import app.tv.bean.PollInfo
import app.tv.bean.VideoDetail
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceCollection
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch
import navigation.Navigation
import navigation.NavigationStack
import org.json.JSONObject
import kotlin.math.max

abstract class PlayDetailModel(resource: VideoResource?) {

    // 目前播放的项
    open var currentResource: VideoResource? = resource

    val selfProfile: OnlineResource?
        get() = detail?.selfProfile

    /**
     * Copied from each applied VideoDetail; only applyDetail writes it.
     */
    var status: String? = null
        private set

    var listener: DetailListener? = null

    /**
     * Set by applyDetail when the item playing before it had no play info; cleared only by reload,
     * and reported through onLoadingChanged.
     */
    private var noPlayInfo = false
    var detail: VideoDetail? = null
        private set
    private var pollInfo: PollInfo? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    // 分类存放 详情页下的内容
    private val extraItems: MutableList<Any> = ArrayList()

    // 主列表的内容个数
    private var resourceCount = 0

    /**
     * Both scopes share this job, so cancelling it stops loads and prefetches together; as a
     * SupervisorJob, one failed child does not cancel its siblings.
     */
    private val job = SupervisorJob()
    private val loadScope = CoroutineScope(job + Dispatchers.Main.immediate)
    private val prefetchScope = CoroutineScope(job + Dispatchers.Main.immediate)

    open fun getPlaybackPair(): Pair<Navigation?, Navigation?> = createPlaybackPair()

    protected abstract val detailKey: String

    // each items are from result list
    val resources: MutableList<Any> = ArrayList()

    interface Loader<T> {
        suspend fun load(): T
    }

    /**
     * Fetches the detail JSON under detailKey and parses it into a VideoDetail. The before hook
     * first refreshes the current item's progress, then returns whether the key is empty;
     * fetchJson decides what that result means. When nothing is playing yet, the parsed feed's
     * watchAt is synced before returning.
     */
    private suspend fun fetchDetail(): VideoDetail? {
        val key = detailKey
        return fetchJson(
            key,
            before = {
                currentResource?.let { refreshCurrent() }
                key.isEmpty()
            },
            responseHandler = { json: JSONObject ->
                VideoDetail().also { detail ->
                    detail.initFromJson(json)
                    if (currentResource == null && detail.feed != null) {
                        syncWatchAt(detail.feed)
                    }
                }
            }
        )
    }

    /**
     * Raises resource.watchAt to the value held by the resolved HomeCard but never lowers it:
     * stored 30 and card 45 gives 45, while stored 60 and card 45 keeps 60. Lookup exceptions and
     * non-HomeCard results leave it unchanged.
     */
    private fun syncWatchAt(resource: VideoResource?) {
        if (resource == null) return
        val result = kotlin.runCatching { resolveResource(resource) }
        val res = result.getOrNull()
        if (result.isSuccess && res is HomeCard) {
            resource.watchAt = res.watchAt.coerceAtLeast(resource.watchAt)
        }
    }

    protected open fun resolveResource(resource: VideoResource): OnlineResource? {
        return EpisodeDetailModel.findResourceById(resource)
    }

    /**
     * Looks only at the first related-card ResourceFlow; if it holds exactly one item, that item
     * is appended and the flow removed, so a lone related card shows directly. The loop breaks
     * right after, so the list is never iterated after being changed.
     */
    private fun unwrapSingleFlow() {
        val last = resources[resources.size - 1]
        for (item in resources) {
            if (item !is ResourceFlow) continue
            if (!ResourceTypes.isRelatedCard(item.type)) continue
            if (item.resourceList != null && item.resourceList.size == 1) {
                resources.add(item.resourceList[0])
                resources.remove(item)
            }
            break
        }
    }

    // 把特定类型的内容从相关列表中取出，放进主列表
    private fun extractSpecialResources(videoDetail: VideoDetail) {
        // Standalone cards are removed from relatedFlow as they move, so the default
        // appendResourceList, which appends relatedFlow's list, does not add them twice.
        if (videoDetail.relatedFlow != null) {
            val iterator = videoDetail.relatedFlow.resourceList.iterator()
            while (iterator.hasNext()) {
                val resource = iterator.next()
                if (ResourceTypes.isStandaloneCard(resource.type)) {
                    iterator.remove()
                    resources.add(resource)
                }
            }
        }
    }

    /**
     * 追加相关内容列表
     */
    protected open fun appendResourceList(videoDetail: VideoDetail) {
        videoDetail.relatedFlow?.let { resources.addAll(it.resourceList) }
    }

    /**
     * Every VideoDetail with a feed is applied in list order; since applyDetail clears state
     * first, the last one wins.
     */
    open fun processDetailList(list: List<Any>) {
        list.filterIsInstance<VideoDetail>()
            .filter { it.feed != null }
            .forEach { applyDetail(it) }
    }

    /**
     * Rebuilds resources in a fixed order: feed, its DetailInfo, standalone cards pulled from the
     * related flow, the related list, then a single-item flow unwrapped. resourceCount is taken
     * before the related list is appended, so feed, DetailInfo and two standalone cards give 4.
     */
    open fun applyDetail(videoDetail: VideoDetail) {
        detail = videoDetail
        if (resources.isNotEmpty()) resources.clear()
        if (extraItems.isNotEmpty()) extraItems.clear()

        status = videoDetail.status

        // Kept so progress and request id survive replacing the current item with the fetched
        // feed.
        val prevResource = currentResource
        // 当前没有可用的播放信息
        if (currentResource == null || currentResource!!.playInfoList().isEmpty()) {
            noPlayInfo = true
        }

        currentResource = videoDetail.feed

        if (prevResource != null) {
            val curResource = currentResource!!
            // Progress never goes backwards: previous 120 and fetched 90 keeps 120.
            curResource.watchAt = max(prevResource.watchAt, curResource.watchAt)
            curResource.requestId = prevResource.requestId
            // Episode position carries over only to next items, and only from a non-negative
            // episode number.
            if (currentResource!!.isNext() && prevResource.episodeNum >= 0) {
                curResource.setSortOrder(prevResource.episodeNum)
            }
        }

        videoDetail.description

        // 当前观看内容
        resources.add(videoDetail.feed)
        resources.add(DetailInfo(videoDetail.feed, videoDetail.uaInfo))

        // 发布者信息
        if (videoDetail.publisher != null) extraItems.add(videoDetail.publisher)

        extractSpecialResources(videoDetail)

        // 展示内容个数
        resourceCount = resources.size

        // 相关内容
        appendResourceList(videoDetail)

        // 只有一个元素，展开显示
        unwrapSingleFlow()

        pollInfo = videoDetail.pollInfo
    }

    /**
     * Returns null when no section collection exists or its list is empty; otherwise defers to
     * findNextResource.
     */
    private fun findPlayableResource(): VideoResource? {
        val collection = findCollection() ?: return null
        val resourceList = collection.resourceList
        if (resourceList == null || resourceList.isEmpty()) {
            return null
        }
        return findNextResource(collection)
    }

    /**
     * In related sections the first item plays; otherwise the item after the one whose id matches
     * currentResource, which must be non-null here. For [A, B, C] with B current this returns C;
     * with C current it returns null.
     */
    private fun findNextResource(collection: ResourceCollection): VideoResource? {
        val list = collection.resourceList
        if (list == null || list.isEmpty()) return null

        // 相关推荐类版块直接播放第一项
        if (collection.isRelatedSection()) return list[0] as? VideoResource
        val count = list.size
        for (index in 0 until count) {
            if (TextUtils.equals(currentResource!!.id, list[index].id)) {
                val nextIndex = index + 1
                if (nextIndex >= list.size) return null
                val next = list[nextIndex]
                if (next is VideoResource) return next
            }
        }
        return null
    }

    /**
     * Returns the first ResourceCollection in resources whose name marks it as a related section
     * or play queue.
     */
    open fun findCollection(): ResourceCollection? {
        if (resources.isEmpty()) return null
        for (resource in resources) {
            if (resource !is ResourceCollection) continue
            if (isSectionResource(resource)) return resource
        }
        return null
    }

    protected open fun isSectionResource(resource: OnlineResource): Boolean =
        resource.isRelatedSection() || resource.isPlayQueue()

    // 刷新当前内容的观看进度并通知界面
    protected open fun refreshCurrent() {
        // No-op when nothing is playing; otherwise syncs progress and posts onResourceChanged to
        // the main looper.
        if (currentResource == null) return
        syncWatchAt(currentResource)
        mainHandler.post { notifyListener() }
    }

    private fun notifyListener() {
        listener?.onResourceChanged(currentResource)
    }

    /**
     * Overrides can add loaders; their non-null results reach processDetailList alongside the
     * detail, in the order added.
     */
    open fun collectLoaders(requests: MutableList<Loader<Any?>>) {
        requests.add(object : Loader<Any?> {
            override suspend fun load(): Any? = fetchDetail()
        })
    }

    /**
     * All loaders start at once via async, but results are awaited in order, so results keeps
     * loader order and drops nulls. onCompletion hands dispatchLoaded whatever was collected when
     * the flow ends, and catch prints upstream errors.
     */
    private fun <T> launchRequest(vararg request: Loader<out T>) {
        loadScope.launch {
            val deferreds = ArrayList<Deferred<T>>()
            val results = ArrayList<Any>()
            for (loader in request) {
                deferreds.add(async { loader.load() })
            }
            deferreds.asFlow()
                .catch { th -> th.printStackTrace() }
                .onCompletion { dispatchLoaded(results) }
                .collect { deferred ->
                    deferred.await()?.let { results.add(it) }
                }
        }
    }

    /**
     * No results reports state 5; results that leave resources empty report state 4; otherwise
     * onLoadingChanged gets noPlayInfo.
     */
    private fun dispatchLoaded(list: List<Any>?) {
        if (list == null || list.isEmpty()) {
            listener?.onStateChanged(5)
            return
        }
        processDetailList(list)

        if (resources.isEmpty()) {
            listener?.onStateChanged(4)
            return
        }
        listener?.onLoadingChanged(noPlayInfo)
    }

    fun createPlaybackPair(): Pair<Navigation?, Navigation?> {
        // The first element is a default navigation only when the stack holds more than one entry.
        val detail = if (NavigationStack.getInstance().depth > 1) {
            NavigationStack.createDefault()
        } else {
            null
        }
        // Null when no playable item follows the current one.
        val play = findPlayableResource()?.let { toPlaybackItem(it) }
        return Pair(detail, play)
    }

    protected abstract fun toPlaybackItem(resource: VideoResource): Navigation?

    private fun OnlineResource.isRelatedSection(): Boolean {
        // Sections are recognised by exact display-name match only.
        return TextUtils.equals(this.getName(), "Related Movies") ||
                TextUtils.equals(this.getName(), "Related Videos") ||
                TextUtils.equals(this.getName(), "Watch Next") ||
                TextUtils.equals(this.getName(), "Play Next")
    }

    private fun OnlineResource.isPlayQueue(): Boolean =
        TextUtils.equals(getName(), "Play Queue")

    /**
     * Resets noPlayInfo so the flag reflects only the next applyDetail.
     */
    fun reload() {
        noPlayInfo = false
        if (NullChecks.isNotNull(listener)) {
            listener?.let { it.onRefresh() }
        }
        buildLoaders()
    }

    protected open fun buildLoaders() {
        val requests = mutableListOf<Loader<Any?>>()
        collectLoaders(requests)
        launchRequest(*requests.toTypedArray())
    }

    companion object
}
