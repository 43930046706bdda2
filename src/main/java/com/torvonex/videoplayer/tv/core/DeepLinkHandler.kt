/*
 * Turns a deep link's "type" and "id" extras into the Intent that opens the matching content. An
 * unknown type falls back to the home screen. The single method picks a resource class and feed
 * type for the link and sets its id. Video resources then go through the video intent builder and
 * all others through the generic one, and the result is tagged with a deeplink source.
 */
package com.torvonex.videoplayer.tv.core

import android.content.Context
import android.content.Intent
import android.os.Bundle
import logging.Logger
import app.resource2.VideoResource
import app.tracking.FromFactory
import app.util3.ResourceUtils
import com.airbnb.deeplinkdispatch.DeepLink
import com.torvonex.videoplayer.tv.home.HomeActivity
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType
import com.torvonex.videoplayer.tv.home.model.bean.next.tvshow.TvShow
import com.torvonex.videoplayer.tv.home.model.bean.next.tvshow.TvShowOriginal
import player.launcher.PlayerNavHelper

object DeepLinkHandler {
    /**
     * The when below only knows type values equal to the last path segment of these URIs, so a new
     * URI needs a matching branch or its links fall through to the home screen.
     */
    @DeepLink(
        "exampleplayer://video/movie_film",
        "exampleplayer://video/tvshow_episode",
        "exampleplayer://tvshow/tvshow_show",
        "exampleplayer://tvshow/tvshow_original",
        "exampleplayer://tvshow/tvshow_season"
    )
    @JvmStatic
    fun handlerOnePlusDeepLink(context: Context, extras: Bundle): Intent {
        Logger.log("defaultIntent Passed")
        val type = extras.getString("type")
        val id = extras.getString("id")

        val resource: OnlineResource
        val from: String
        val videoFlag: Boolean
        // Because resource, from and videoFlag are vals, every branch that does not return must
        // set all three. Movies and episodes get "video" with flag false; show, original and
        // season get "detail" with flag true.
        when (type) {
            "movie_film" -> {
                resource = VideoResource().apply {
                    this.type = ResourceType.FeedType.MOVIE_VIDEO
                }
                from = "video"
                videoFlag = false
            }
            "tvshow_episode" -> {

                resource = VideoResource().apply {
                    this.type = ResourceType.FeedType.TV_EPISODE
                }
                from = "video"
                videoFlag = false
            }
            "tvshow_show" -> {
                resource = TvShow().apply {
                    this.type = ResourceType.RealType.TV_SHOW
                }
                from = "detail"
                videoFlag = true
            }
            "tvshow_original" -> {
                resource = TvShowOriginal().apply {
                    this.type = ResourceType.RealType.TV_SHOW_ORIGINAL
                }
                from = "detail"
                videoFlag = true
            }
            "tvshow_season" -> {
                resource = OnlineResource().apply {
                    this.type = ResourceType.RealType.TV_SEASON
                }
                from = "detail"
                videoFlag = true
            }
            else -> {
                // A null or unrecognised type returns here, before the id is set and without the
                // deeplink source tag.
                return Intent(context, HomeActivity::class.java)
            }
        }
        // The id extra is assigned as it is, so a missing extra leaves the id null.
        resource.id = id

        // This must stay after the id assignment, because the direct play URL is built from the
        // resource including its id.
        if (resource is TvShow) {
            resource.directPlayUrl = ResourceUtils.getDetailUrl(resource, true)
        }
        val intent: Intent
        // The builder is chosen by runtime class, not by the type string, so a VideoResource
        // always takes the video path.
        if (resource is VideoResource) {
            intent = PlayerNavHelper.createVideoIntent(
                context, resource, from, videoFlag, true)
        } else {
            intent = PlayerNavHelper.createIntent(
                context, resource, from, videoFlag, "deeplink", deeplink = true)
        }
        FromFactory.putFromInIntent(intent, FromFactory.createDeeplink())
        return intent
    }
}
