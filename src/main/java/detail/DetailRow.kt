/*
 * Holds one online resource's detail texts as a leanback row, together with its list of actions
 * and which one is selected. All work happens during construction: the init block picks the
 * display name, description, rating, actors, directors and logos by resource type, and each text
 * keeps a private setter. `primaryText` and `secondaryText` come from the first entry of the
 * playback params.
 */
package detail

import android.text.TextUtils
import androidx.leanback.widget.Row
import app.media.info.ResourceTypes
import app.resource2.LogoProvider
import app.resource2.VideoResource
import app.tracking.PlaybackParams
import app.util3.MetaTextBuilder
import app.util3.ResourceUtils
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource
import com.torvonex.videoplayer.tv.home.model.bean.next.Poster

/**
 * `selectedIndex` is mutable so the row can track the current action, and `onSelected` is given an
 * index when a selection is made.
 */
class DetailRow(
    val resource: OnlineResource,
    val items: List<DetailAction?>,
    private val dataSet: PlaybackParams,
    var selectedIndex: Int,
    val onSelected: (Int) -> Unit,
) : Row() {

    /** The actions as the list the row was built with, so in-place updates reach the presenter. */
    @Suppress("UNCHECKED_CAST")
    fun getActionList() = items as MutableList<DetailAction>

    private val primaryText: String
    private val secondaryText: String
    /**
     * These fields are set only in init; a type that matches none of the branches leaves every one
     * of them null except `extraInfo`.
     */
    var displayName: String? = null
        private set
    var description: String? = null
        private set
    var extraInfo: String? = null
        private set
    var rating: String? = null
        private set
    var actors: String? = null
        private set
    var directors: String? = null
        private set
    var logos: List<Poster>? = null
        private set

    init {
        // Both texts become empty strings when `dataSet` has no first entry or that entry's field
        // is null.
        primaryText = dataSet.firstOrNull()?.name ?: ""
        secondaryText = dataSet.firstOrNull()?.type ?: ""
        val type = resource.type
        with(resource) {
            // The first matching branch wins, so the movie check runs before any TV type is
            // tested.
            when {
                ResourceTypes.isMovieVideo(type) -> {
                    displayName = name
                    description = MetaTextBuilder.buildMetaText(this@with, true)
                    // For movies: the actors, directors and rating texts.
                    actors = ResourceUtils.getActorsText(this@with)
                    directors = ResourceUtils.getDirectorsText(this@with)
                    rating = ResourceUtils.getRating(this@with)
                }
                ResourceTypes.isTvEpisode(type) || ResourceTypes.isTvSeason(type) ||
                    ResourceTypes.isTvShow(type) -> {
                    // A VideoResource with a non-empty `tvShowTitle` shows the show's title. Any
                    // other resource, or one with an empty title, shows its own name.
                    displayName =
                        if (this@with is VideoResource && !TextUtils.isEmpty(tvShowTitle)) {
                            tvShowTitle
                        } else {
                            name
                        }
                    description = MetaTextBuilder.buildMetaText(this, true)
                    rating = ResourceUtils.getRating(this)
                }
                // Original shows never set `actors` or `directors`, and `displayName` stays null
                // whenever at least one logo is present.
                ResourceTypes.isOriginalTvShow(type) -> {
                    description = MetaTextBuilder.buildMetaText(this, true)
                    rating = ResourceUtils.getRating(this)
                    // A resource that is not a LogoProvider leaves logos null.
                    if (this@with is LogoProvider) {
                        logos = this.logoList()
                    }
                    // Shows the name when the logo list is missing or empty.
                    if (logos.isNullOrEmpty()) {
                        displayName = name
                    }
                }
            }
        }
        // This runs for every resource, whatever its type matched above.
        extraInfo = ResourceUtils.getDescription(resource)
    }
}
