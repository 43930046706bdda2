/*
 * Extends the image card with an episode line and a playing marker, which are shown only for
 * wrapped TV episodes.
 */
package tv.home.cards

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.media.info.ResourceTypes
import app.resource2.ResourceWrapper2
import com.torvonex.videoplayer.television.R
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource

class EpisodeDetailPresenter(private val context: Context) : ImageSlideItemPresenter(context) {
    /**
     * This is overridden because the inherited createViewHolder always builds a plain
     * ImageSlideViewHolder, which would skip the episode binding below.
     */
    override fun createViewHolder(parent: ViewGroup): ImageSlideViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val rootView = layoutInflater.inflate(getLayoutResource(), parent, false)
        return EpisodeDetailViewHolder(rootView)
    }

    override fun getLayoutResource(): Int {
        return R.layout.leanback_feed_cover_slide_episode_detail
    }

    open inner class EpisodeDetailViewHolder(view: View) : ImageSlideViewHolder(view) {
        private var detailView: TextView? = null
        private var playingIcon: ImageView? = null

        init {
            detailView = view.findViewById(R.id.detail_episode)
            playingIcon = view.findViewById(R.id.currently_playing)
        }

        override fun bindResource(resource: OnlineResource) {
            // The parent bind runs first, so the cover image, live tag and progress bar are still
            // handled before the episode views.
            super.bindResource(resource)
            // The test reads the type of the inner resource, not the wrapper's type that the
            // selector checks.
            if (resource is ResourceWrapper2 && ResourceTypes.isTvEpisode(resource.getResource().type)) {
                detailView?.apply {
                    visibility = View.VISIBLE
                    val season = resource.seasonNum
                    val episode = resource.episodeNum
                    val publishDate = resource.publishDateText
                    // Example: season 2, episode 5 gives "S2 E5, " followed by the publish date
                    // text.
                    text = "S$season E$episode, $publishDate"
                }

                if (resource.isSelected()) {
                    playingIcon?.visibility = View.VISIBLE
                } else {
                    playingIcon?.visibility = View.GONE
                }
            } else {
                // Both views are hidden explicitly because holders are recycled and could still
                // show a previous episode's line or marker.
                detailView?.visibility = View.GONE
                playingIcon?.visibility = View.GONE
            }
        }
    }
}
