package app.flow;

import android.view.View;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow;

import app.tracking.PlaybackParams;

/**
 * Listener of resource item click.
 *
 */
public interface ResourceActionListener<T extends OnlineResource> {

    /**
     * When a card is clicked.
     *
     * @param container flow containing the card.
     * @param item      resource of the card.
     * @param position  present position of the card.
     */
    void onItemClick(OnlineResource container, T item, int position, View view, PlaybackParams fromStack);

    /**
     * When a card is to be played or opened.
     *
     * @param container flow containing the card.
     * @param item      resource of the card.
     * @param position  present position of the card.
     */
    void onItemPlay(OnlineResource container, T item, int position, PlaybackParams fromStack);

    /**
     * When a card loses focus.
     *
     * @param position position of the card.
     * @param view     the view of the card.
     */
    void onItemFocusLost(int position, View view, PlaybackParams fromStack);

    /**
     * When a card is selected.
     *
     * @param container flow containing the card.
     * @param item      resource of the card.
     * @param position  present position of the card.
     */
    void onItemSelect(OnlineResource container, T item, int position, PlaybackParams fromStack);

    /**
     * When a card is bound to its view. Listeners that don't track bound cards leave it empty.
     *
     * @param container flow containing the card.
     * @param item      resource of the card.
     * @param position  present position of the card.
     */
    default void onItemBind(OnlineResource container, T item, int position, PlaybackParams fromStack) {
    }

    /**
     * Deprecated flow-change callback that every implementation must still provide.
     * ResourceClickDispatcher leaves it empty, and ResourceFlowUtil.attachFlow, also deprecated,
     * does nothing with it.
     */
    @Deprecated
    void onFlowChanged(ResourceFlow flow, int position);


}
