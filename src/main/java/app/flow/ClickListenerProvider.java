/*
 * Exposes the OnlineResource.ClickListener held by whatever implements it.
 */
package app.flow;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;

public interface ClickListenerProvider {

    OnlineResource.ClickListener getClickListener();

}
