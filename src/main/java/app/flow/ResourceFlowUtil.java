/*
 * Holds only the deprecated static attachFlow, so callers still compile while their listener and
 * flow go untouched.
 */
package app.flow;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow;

public final class ResourceFlowUtil<T extends OnlineResource> {

    /**
     * Does nothing.
     */
    @Deprecated
    public static void attachFlow(ResourceActionListener listener, ResourceFlow flow, int position) {
    }

}
