/*
 * Loads search results for a keyword from the network and turns them into a list of resource flows
 * for the async loading base class. A startNewSearch overload picks the URL and mode, then resets
 * and reloads. asyncLoad() fetches and parses that URL, and convert() shapes the parsed flow into
 * list items. Plain keyword searches keep each non-empty child flow, while load-more and
 * top-search results are wrapped into a single MoreStyleResourceFlow. The last shaped flow is kept
 * in resourceFlow.
 */
package com.torvonex.videoplayer.tv.search.model

import android.text.TextUtils
import app.media.info.ApiUtil
import app.media.info.CollectionUtils
import app.media.info.ResourceTypes
import app.util3.UrlBuilder
import com.torvonex.videoplayer.tv.common.source.AsyncLoadSource
import com.torvonex.videoplayer.tv.home.model.bean.next.MoreStyleResourceFlow
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceCollection
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow
import org.json.JSONException
import org.json.JSONObject

/**
 * url stays null until a startNewSearch overload runs, so a search must be started before any
 * load.
 */
open class SearchDataSource(private var keyword: String?, source: String?) :
    AsyncLoadSource<ResourceFlow, OnlineResource>() {
    /**
     * Starts as "unknown", but the init block replaces it with the constructor argument, which may
     * be null.
     */
    private var source: String? = "unknown"
    private var url: String? = null
    var isRecommendData = false
    var isTopSearchData = false
    var resourceFlow: ResourceFlow? = null
    var isLoadMore:Boolean = false
    init {
        this.source = source
    }

    /**
     * An empty or null keyword selects the fixed hot-query endpoint and marks the data as top
     * searches. Otherwise the URL comes from UrlBuilder with the current source.
     */
    private fun assembleUrl(keyword: String?): String {
        if (TextUtils.isEmpty(keyword)) {
            isTopSearchData = true
            return "https://api.streaming.example/v2/search/hotquery"
        }
        isTopSearchData = false
        return UrlBuilder.buildSearchUrl(keyword, source)
    }

    /**
     * These overrides only forward to the base class.
     */
    override operator fun contains(element: OnlineResource): Boolean {
        return super.contains(element)
    }

    override val size: Int
        get() = super.size

    override fun indexOf(element: OnlineResource): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: OnlineResource): Int {
        return super.lastIndexOf(element)
    }

    override fun removeAt(index: Int): OnlineResource {
        return super.removeAt(index)
    }

    override fun remove(element: OnlineResource): Boolean {
        return super.remove(element)
    }

    /**
     * Sets isLoadMore to false, so convert() takes the per-child path unless the keyword was
     * empty.
     */
    fun startNewSearch(keyword: String?, source: String?) {
        this.keyword = keyword
        this.source = source
        url = assembleUrl(keyword)
        isLoadMore = false
        reset()
        reload()
    }
     /**
      * Loads the given URL as-is and sets isLoadMore, so convert() wraps the result.
      * isTopSearchData keeps its previous value.
      */
     fun startNewSearch(keyword: String?, source: String?,loadMoreUrl:String?){
        this.keyword = keyword
        this.source = source
        this.url = loadMoreUrl
        isLoadMore = true
        reset()
        reload()
    }


    @Throws(JSONException::class)
    override fun asyncLoad(reload: Boolean): ResourceFlow {
        val jsonText = ApiUtil.getString(url)
        val flow = JSONObject(jsonText)
        // The cast throws ClassCastException if the parsed resource is not a ResourceFlow. JSON
        // errors propagate to the caller.
        return OnlineResource.from(flow) as ResourceFlow
    }

    override fun convert(loaded: ResourceFlow?, reload: Boolean): List<OnlineResource>? {
        return if (!isLoadMore && !isTopSearchData) {
            resourceFlow = loaded
            isRecommendData = ResourceTypes.isSearchRecommendCard(loaded?.type)
            val list = ArrayList<OnlineResource>()
            if (loaded != null && !CollectionUtils.isEmpty(loaded.resourceList)) {
                val range = loaded.resourceList?.indices
                for (index in range!!.first..range.last) {
                    // Each child is cast to ResourceFlow and kept only if its own list is
                    // non-empty. For three children where the second is empty, two are returned.
                    val textFlow: ResourceCollection = loaded.resourceList!![index] as ResourceFlow
                    if (!CollectionUtils.isEmpty(textFlow.resourceList)) {
                        list.add(textFlow)
                    }
                }
            }
            list
        } else {
            // Copies the id, type, name, next token and all resources of the loaded flow into one
            // wrapper. The result list therefore has at most one item: the wrapper if it holds
            // resources, otherwise nothing.
            val resourceFlow = MoreStyleResourceFlow()
            resourceFlow.setId(loaded?.id)
            resourceFlow.setType(loaded?.type)
            resourceFlow.setName(loaded?.name)
            resourceFlow.setNextToken(loaded?.nextToken)

            val resourceList = ArrayList<OnlineResource>()
            if(loaded?.resourceList!=null){
                resourceList.addAll(loaded.resourceList!!)
            }
            resourceFlow.setResourceList(resourceList)

            val flow = ResourceFlow()
            val resourceFlowList = ArrayList<OnlineResource>()
            resourceFlowList.add(resourceFlow)
            flow.resourceList = resourceFlowList
            this.resourceFlow = flow
            val list = ArrayList<OnlineResource>()
            if (loaded != null && !CollectionUtils.isEmpty(flow.resourceList)) {
                val end = flow.resourceList!!.size
                for (index in 0 until end) {
                    val storyFlow: ResourceCollection = flow.resourceList!![index] as ResourceFlow
                    if (!CollectionUtils.isEmpty(storyFlow.resourceList)) {
                        list.add(storyFlow)
                    }
                }
            }
            return list
        }
    }
}
