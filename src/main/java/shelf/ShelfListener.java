package shelf;

import java.util.List;

import app.listener.ChangeListener;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;

/**
 * Takes the card events of a shelf (a row of resource cards) and the updates of its list.
 */
public interface ShelfListener extends ChangeListener {

    /**
     * When the shelf's list has been replaced, for example after a refresh or a load more.
     */
    default void onResourceListUpdated(List<OnlineResource> resources) {
    }
}
