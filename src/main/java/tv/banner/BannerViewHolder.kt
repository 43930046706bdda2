/*
 * Binds one banner page from the first resource of a BannerItem. The title shows as text or as a
 * logo, and a meta line is filled in. A play label is chosen from the resource type and
 * continue-watch data. Two click targets are wired. The action button opens the resource's detail.
 * The full-play area starts the live player for channels and programs, plays a saved episode for
 * shows with a continue-watch card, and otherwise hands the resource to the opener. Opener paths
 * first store the bound position in the first PlaybackParams entry. bind must run before any
 * click, and bindActionLabel can be re-run alone to refresh the label.
 */
package tv.banner

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.analytics2.AnalyticsEvents
import app.db.ContinueWatchDbUtils
import app.home.ResourceOpener
import app.media.info.AppContextHolder
import app.media.info.AppUserManager
import app.media.info.ResourceTypes
import app.resource2.LogoProvider
import app.resource2.MessageEvent
import app.resource2.VideoResource
import app.tracking.PlaybackParams
import app.anim.ResourceUtils
import app.tv.bean.HomeCard
import app.util3.MetaTextBuilder
import app.util3.PosterImages
import com.torvonex.videoplayer.television.R
import com.torvonex.videoplayer.tv.TVApp
import com.torvonex.videoplayer.tv.home.model.bean.next.BannerItem
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType
import com.torvonex.videoplayer.tv.home.model.bean.next.livetv.TVChannel
import com.torvonex.videoplayer.tv.home.model.bean.next.livetv.TVProgram
import com.torvonex.videoplayer.tv.home.model.bean.next.tvshow.TvSeason
import com.torvonex.videoplayer.tv.home.view.TextButton
import com.torvonex.videoplayer.tv.homev2.ui.BasePagerAdapter.PageHolder
import com.torvonex.videoplayer.tv.homev2.ui.LbTVBannerView
import com.torvonex.videoplayer.tv.homev2.ui.OnResourceActionListener
import com.torvonex.videoplayer.tv.playback.live.ExoLivePlayerActivity
import org.greenrobot.eventbus.EventBus

class BannerViewHolder(private val rootView: View, private val presenter: PlaybackParams) : PageHolder(rootView) {
    private val titleView: TextView = rootView.findViewById(R.id.tv_title)!!
    private val bannerImage: ImageView = rootView.findViewById(R.id.iv_banner_image)!!
    private val detailText: TextView = rootView.findViewById(R.id.tv_detail)!!
    private val playText: TextView = rootView.findViewById(R.id.tv_play_text)!!
    private val actionButton: TextButton = rootView.findViewById(R.id.textButton)!!
    private val fullPlayLayout: LinearLayout = rootView.findViewById(R.id.ll_playfull)!!
    private val liveTag: TextView = rootView.findViewById(R.id.live_tag)!!
    private var callback: OnResourceActionListener? = null

    /**
     * The live tag starts GONE, but bindActionLabel only toggles it between INVISIBLE and VISIBLE,
     * so after the first bind it keeps its space in the layout.
     */
    init {
        liveTag.visibility = View.GONE
        actionButton.visibility = View.VISIBLE
    }

    /**
     * Detail click. The button's content comes from the banner description and the resource type.
     * A click posts MessageEvent(1) and opens the item through the opener with the bound position.
     * It then logs a "detail" banner click using the holder's own position field.
     */
    private fun bindClick(bannerItem: BannerItem, item: OnlineResource, activity: Context?, opener: ResourceOpener?, position: Int) {
        actionButton.setContent(bannerItem.description, item.type)
        actionButton.setOnClickListener {
            EventBus.getDefault().post(MessageEvent(1))
            presenter[0].position = position
            opener?.openResource(item, position, presenter)

            // The tab name is read by key from a shared holder and may be null.
            val tabName = AppContextHolder.getObject("tabName") as String?
            AnalyticsEvents.sendBannerClicked(tabName, bannerItem?.id, item.id, item.type.typeName(), "detail", this.position)
            //资源包含看过信息时
            if (ContinueWatchDbUtils.getInstance(TVApp.instance).isHaveWatchData(item.id)
                    || ContinueWatchDbUtils.getInstance(TVApp.instance).isHaveTvShowIdContinueWatchData(item.id)) {
                // Runs only when either watch table has a record for this resource id, and only if
                // a listener is set.
                callback?.onRetry()
            }


        }
    }

    /**
     * An original TV show with a non-empty logo list shows its logo image and hides the title.
     * Every other case shows the banner name and hides the image. The early return keeps the text
     * path from undoing the logo.
     */
    private fun bindTitle(item: OnlineResource, bannerItem: BannerItem) {
        if (ResourceTypes.isOriginalTvShow(item.type)) {
            if (item is LogoProvider) {
                if (!item.logoList().isEmpty()) {
                    titleView.visibility = View.GONE
                    bannerImage.visibility = View.VISIBLE
                    PosterImages.loadOriginalLogo(rootView.context, item.logoList(), bannerImage!!)
                    return
                }
            }
            bannerImage.visibility = View.GONE
            titleView.visibility = View.VISIBLE
            titleView.text = bannerItem.name
        } else {
            titleView.visibility = View.VISIBLE
            bannerImage.visibility = View.GONE
            titleView.text = bannerItem.name
        }
    }

    private fun bindPlayClick(item: OnlineResource, activity: Context?, bannerItem: BannerItem, opener: ResourceOpener?, position: Int) {
        fullPlayLayout.setOnClickListener {
            // The banner-click flag is raised at the start of this handler and cleared by
            // updateBannerClickState(false) at its end, after any branch has run.
            LbTVBannerView.isBannerClick = true
            EventBus.getDefault().post(MessageEvent(4))
            // bindItem is used only for its id in the show lookup of the last branch.
            val bindItem = ResourceUtils.copyIdOnly(item)

            // VideoResource is tested first, so any video goes straight to the opener, even one
            // that has watch data.
            if (item is VideoResource) {
                presenter[0].position = position
                opener?.openResource(item, position, presenter)
            } else if (item is TVChannel || item is TVProgram) {
                // watchAt is the saved watch position, or 0 when there is no record. The cast requires
                // the view's context to be an Activity and throws otherwise.
                var watchAt = 0L
                if (ContinueWatchDbUtils.getInstance(TVApp.instance)?.isHaveWatchData(item.id) == true) {
                    watchAt = ContinueWatchDbUtils.getInstance(TVApp.instance)?.getWatchAt(item.id) ?: 0L
                }
                ExoLivePlayerActivity.start(activity as Activity, item, presenter, watchAt, false, "banner")
            } else {
                // The show id comes from copyIdOnly; a continue-watch card found for it is
                // played as a TV_EPISODE video with the card's id, otherwise the item is opened.
                val db = ContinueWatchDbUtils.getInstance(TVApp.instance)
                val homeCard = db?.getContinueWatchByTvShowId(bindItem.getId())
                val video = if (homeCard != null) {
                    VideoResource().apply {
                        id = homeCard.getId()
                        type = ResourceType.FeedType.TV_EPISODE
                    }
                } else {
                    null
                }
                if (video == null) {
                    presenter[0].position = position
                    //未找到观看记录
                    opener?.openResource(item, position, presenter)
                } else {
                    presenter[0].position = position
                    opener?.playResource(item, video, position, presenter)
                }
            }
            // The "play" analytics event is sent after every branch, including the live-player
            // start.
            val tabName = AppContextHolder.getObject("tabName") as String?
            AnalyticsEvents.sendBannerClicked(tabName, bannerItem?.id, item.id, item.type.typeName(), "play", this.position)
            LbTVBannerView.updateBannerClickState(false)
        }
    }

    /**
     * 是否续看
     *
     */
    private fun isResumable(item: OnlineResource?): Boolean {
        // A local watch record decides first. Otherwise only a logged-in user's VideoResource,
        // TVProgram or HomeCard with a non-zero watchAt counts. For example, a logged-in video
        // with watchAt 0 and no local record returns false, and a guest without a local record
        // always gets false.
        if (item == null) return false
        //本地有观看记录
        if (ContinueWatchDbUtils.getInstance(TVApp.instance)?.isHaveWatchData(item?.id)!!) {
            return true
        }
        val bean = if (AppUserManager.instance.isLoggedIn()) {
            when (item) {
                is VideoResource -> {
                    item.getWatchAt() != 0L
                }
                is TVProgram -> {
                    item.getWatchAt() != 0L
                }
                is HomeCard -> {
                    item.getWatchAt() != 0L
                }
                else -> {
                    false
                }
            }
        } else {
            false
        }

        return bean
    }

    @SuppressLint("StringFormatMatches")
    private fun setPlayLabel(showId: String, playText: TextView, singleEpisode: Boolean) {
        // Shows the resume text only when the show has a continue-watch entry whose id resolves to
        // a HomeCard. Otherwise singleEpisode picks between the single and plural full-play
        // strings.
        val context = playText.context

        val resultName = ContinueWatchDbUtils.getInstance(TVApp.instance).getContinueWatchByTvShowId(showId)
        var playName: String
        playName = if (resultName != null) {
            val homeCard = ContinueWatchDbUtils.getInstance(TVApp.instance).getContinueWatch(resultName.id) as HomeCard?
            if (homeCard != null) {
                // The resume string is formatted with the card's studio and director values as its
                // two arguments.
                context.getString(R.string.resume, homeCard.getStudio(), homeCard.getDirector())
            } else {
                if (singleEpisode) {
                    context.getString(R.string.play_full_episode)
                } else {
                    context.getString(R.string.play_full_episodes)
                }
            }
        } else {
            if (singleEpisode) {
                context.getString(R.string.play_full_episode)
            } else {
                context.getString(R.string.play_full_episodes)
            }
        }
        playText.text = playName
    }

    /**
     * Chooses playText by resource type in this order: movies get resume or play from isResumable,
     * and episodes and seasons use their parent show's id. Shows use their own id. Channels also
     * reveal the live tag. Programs and short videos read watch now. Any other type leaves the
     * previous text in place.
     */
    fun bindActionLabel(item: OnlineResource, activity: Context?) {
        // Reset on every call so a recycled holder does not keep the tag from an earlier channel.
        liveTag.visibility = View.INVISIBLE
        if (ResourceTypes.isMovieVideo(item.type)) {
            // With a null activity both branches give null, so the label is set to no text.
            val resume = if (isResumable(item)) activity?.getString(R.string.resume_movie) else activity?.getString(R.string.play_movie)
            playText.text = resume
        } else if (ResourceTypes.isTvEpisode(item.type)) {
            setPlayLabel((item as VideoResource).tvShow.id, playText, true)
        } else if (ResourceTypes.isTvSeason(item.type)) {
            setPlayLabel((item as TvSeason).tvShow.id, playText, false)
        } else if (ResourceTypes.isTvShow(item.type) || ResourceTypes.isOriginalTvShow(item.type)) {
            setPlayLabel(item.id, playText, false)
        } else if (ResourceTypes.isTvChannel(item.type)) {
            liveTag.visibility = View.VISIBLE
            playText.setText(R.string.watch_now)
        } else if (ResourceTypes.isTvProgram(item.type) || ResourceTypes.isShortVideo(item.type)) {
            playText.setText(R.string.watch_now)
        }
    }

    /**
     * Only the first resource is used; a null or empty resourceList makes this throw. position is
     * the adapter index passed into the click handlers for the playback params.
     */
    fun bind(item: BannerItem, opener: ResourceOpener?, position: Int) {
        //只使用第一个资源
        val subItem = item.resourceList?.get(0) as OnlineResource
        val activity: Context = rootView.context

        bindTitle(subItem, item)
        bindActionLabel(subItem, activity)

        val descText = MetaTextBuilder.buildMetaText(subItem, false)
        detailText.text = descText
        // Both click listeners are replaced on every bind, so a recycled holder always acts on its
        // newest item.
        bindClick(item, subItem, activity, opener, position)
        bindPlayClick(subItem, activity, item, opener, position)
    }
}
