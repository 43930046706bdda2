package detail

/**
 * Implemented by the activity that hosts [DetailFragment]: the detail page asks it to start
 * playback of the shown resource.
 */
interface DetailPlayHost {
    fun setPlayFromDetail(play: Boolean)
}
