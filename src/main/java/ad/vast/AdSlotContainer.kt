/*
 * Exposes a slot's creatives and a replaceable list of companion presenters.
 */
package ad.vast

import ads.core.CreativeInfo
import ui.control.Presenter

interface AdSlotContainer {
    val ads: List<CreativeInfo>
    var companions: List<Presenter>
}
