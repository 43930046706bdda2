/*
 * Pairs a tab's list of cards with an optional banner flow, which is null when there is none.
 */
package app.home

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow

data class TabData(
    val cardList: List<OnlineResource>,
    val banner: ResourceFlow?
)
