package cards

import android.content.Context
import app.home.ContinueWatchManager
import app.home.rows.FlowWrapper
import com.torvonex.videoplayer.television.R
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType

/**
 * Builds the "Continue Watching" card that replaces the server's history card on the home tab:
 * the locally recorded items first, then the history card's own items that are not among them.
 */
object ContinueCardFactory {
    @JvmStatic
    fun create(continueList: List<OnlineResource>, context: Context, resourceFlow: ResourceFlow?): FlowWrapper {
        val card = FlowWrapper(resourceFlow ?: ResourceFlow())
        card.id = "Continue Watching"
        card.name = context.getString(R.string.continue_watching)
        card.type = ResourceType.CardType.CARD_HISTORY
        card.resourceList = ContinueWatchManager.appendFlow(resourceFlow, continueList)
        return card
    }
}
