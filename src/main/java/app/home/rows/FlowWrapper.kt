/*
 * Holds a reference to a ResourceFlow while also being a ResourceFlow instance itself.
 */
package app.home.rows

import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow

class FlowWrapper(val flow: ResourceFlow) : ResourceFlow() {
}
