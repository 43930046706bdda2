/*
 * Keeps an ordered list of ad breaks, appended one at a time, plus a label.
 */
package ad.vast

class AdPodList {
    private var label: String? = null
    var pods: ArrayList<AdBreak> = ArrayList()

    fun addPod(ad: AdBreak) {
        pods.add(ad)
    }

    fun setLabel(label: String?) {
        this.label = label
    }

    companion object
}
