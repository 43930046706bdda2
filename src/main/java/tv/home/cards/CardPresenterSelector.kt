/*
 * Chooses which card presenter draws each item in a Leanback row by the item's runtime type, and
 * throws for any type it does not know. Each presenter is built lazily on first request, and that
 * same instance then serves every later item of its kind. Wrapped videos become episode or image
 * cards, bare videos become image or portrait cards, live TV and show items become image cards,
 * and HomeCard items become continue cards.
 */
package tv.home.cards

import android.content.Context
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.PresenterSelector
import app.media.info.ResourceTypes
import app.resource2.ResourceWrapper2
import app.resource2.VideoResource
import app.tv.bean.HomeCard
import com.torvonex.videoplayer.tv.home.model.bean.next.livetv.TVChannel
import com.torvonex.videoplayer.tv.home.model.bean.next.livetv.TVProgram
import com.torvonex.videoplayer.tv.home.model.bean.next.tvshow.TvSeason
import com.torvonex.videoplayer.tv.home.model.bean.next.tvshow.TvShow

class CardPresenterSelector(private val context: Context) : PresenterSelector() {

    /**
     * Each lazy is created at most once per selector, so all cards of one kind share one presenter
     * and this selector's context.
     */
    private val imagePresenter = lazy { ImageSlideItemPresenter(context) }
    private val portraitPresenter = lazy { PortraitSlideItemPresenter(context) }
    private val continuePresenter = lazy { ContinueSlideItemPresenter(context) }
    private val episodePresenter = lazy { EpisodeDetailPresenter(context) }

    private fun getEpisodePresenter(): EpisodeDetailPresenter {
        return episodePresenter.value
    }

    private fun getImagePresenter(): ImageSlideItemPresenter {
        return imagePresenter.value
    }

    private fun getContinuePresenter(): ContinueSlideItemPresenter {
        return continuePresenter.value
    }

    private fun getPortraitPresenter(): PortraitSlideItemPresenter {
        return portraitPresenter.value
    }

    override fun getPresenter(item: Any?): Presenter {
        if (item == null) {
            return getImagePresenter()
        }

        return when (item) {
            is ResourceWrapper2 -> {
                // The first matching branch wins, so a ResourceWrapper2 is handled here and never
                // reaches the VideoResource branch. The episode test reads the wrapper's own type,
                // and any wrapped resource that is not a VideoResource throws.
                when (item.getResource()) {
                    is VideoResource -> {
                        if (ResourceTypes.isTvEpisode(item.type)) {
                            return getEpisodePresenter()
                        }
                        return getImagePresenter()
                    }
                    else -> throw RuntimeException("unknown type. ${item.javaClass.simpleName}")
                }
            }
            is VideoResource -> {
                val type = item.type
                // Example: an episode or a short video goes to the image presenter, a movie goes
                // to portrait, and any other type throws with its typeName in the message.
                when (
                    ResourceTypes.isTvEpisode(type) || ResourceTypes.isShortVideo(type)
                ) {
                    true -> getImagePresenter()
                    else -> when (ResourceTypes.isMovieVideo(type)) {
                        true -> getPortraitPresenter()
                        else -> throw RuntimeException("unknown type. ${item.type?.typeName()}")
                    }
                }
            }

            is TvShow, is TvSeason, is TVChannel, is TVProgram -> {
                getImagePresenter()
            }

            is HomeCard -> {
                return getContinuePresenter()
            }

            else -> {
                throw RuntimeException("unknown type. ${item.javaClass.simpleName}")
            }
        }
    }

    fun getContext(): Context = context

    override fun getPresenters(): Array<Presenter> = arrayOf(
        getImagePresenter(),
        getPortraitPresenter(),
        getContinuePresenter()
    )
}
