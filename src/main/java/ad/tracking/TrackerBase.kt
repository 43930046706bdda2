package ad.tracking

/**
 * TrackerBase is a base class for trackers
 *
 */
open class TrackerBase {

    /**
     * By default the tracker may finish at once, forced or not.
     */
    open fun canFinish(force: Boolean): Boolean = true
}
