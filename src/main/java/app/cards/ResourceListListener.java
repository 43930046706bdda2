package app.cards;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;

import java.util.List;

import app.flow.ResourceActionListener;

/**
 * Takes every event of a card row, and hears when a page load replaces the row's resource list.
 */
public interface ResourceListListener extends ResourceActionListener<OnlineResource> {

    void onResourceListUpdated(List<OnlineResource> resources);
}
