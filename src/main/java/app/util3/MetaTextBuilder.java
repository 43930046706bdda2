/*
 * Builds a one-line metadata string for an OnlineResource from ResourceUtils values. The parts are
 * a season or episode prefix, language, channel category, the first genre and publish text, joined
 * with " • ". Which prefix appears, and whether a separator follows the language, depends on the
 * resource type checks in ResourceTypes.
 */
package app.util3;

import android.text.TextUtils;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;

import java.io.Serializable;

import app.media.info.ResourceTypes;

public class MetaTextBuilder implements Serializable {
    public static String buildMetaText(OnlineResource onlineResource, boolean genre) {
        String seasonCountText = ResourceUtils.getSeasonText(onlineResource);
        String episodeText = ResourceUtils.getEpisodeCountText(onlineResource);
        String language = ResourceUtils.getLanguage(onlineResource);
        String genreText = ResourceUtils.getGenre(onlineResource);
        ResourceUtils.getRating(onlineResource);
        String publishTime = ResourceUtils.getPublishTimeText(onlineResource);
        String channelCategory = ResourceUtils.getCategory(onlineResource);
        // Only the first genre is kept: "Drama,Comedy" becomes "Drama".
        if (!TextUtils.isEmpty(genreText) && genreText.contains(",")) {
            genreText = genreText.split(",")[0];
        }
        StringBuffer metaText = new StringBuffer();
        if (!TextUtils.isEmpty(seasonCountText)) {
            String seasonText = " Season";
            // Episodes get "S 2 • E 5 • " style text. Other types that are not shows or seasons
            // get no season text at all.
            if (!ResourceTypes.isTvShow(onlineResource.getType()) && !ResourceTypes.isOriginalTvShow(onlineResource.getType()) && !ResourceTypes.isTvSeason(onlineResource.getType())) {
                if (ResourceTypes.isTvEpisode(onlineResource.getType())) {
                    metaText.append("S ");
                    metaText.append(seasonCountText);
                    metaText.append(" • E ");
                    metaText.append(episodeText);
                    metaText.append(" • ");
                }
            } else {
                // The season text must be numeric here, or parseInt throws NumberFormatException.
                // For example, "3" gives "3 Seasons • " and "1" gives "1 Season • ".
                if (Integer.parseInt(seasonCountText) > 1) {
                    seasonText = " Seasons";
                }
                metaText.append(seasonCountText);
                metaText.append(seasonText);
                metaText.append(" • ");
            }
        }
        if (!TextUtils.isEmpty(language)) {
            metaText.append(language);
            // Channels and programs get no separator after the language, because for them the
            // category that follows adds its own leading " • ".
            if (!ResourceTypes.isTvChannel(onlineResource.getType()) && !ResourceTypes.isTvProgram(onlineResource.getType())) {
                metaText.append(" • ");
            }
        }
        if (!TextUtils.isEmpty(channelCategory)) {
            metaText.append(" • ");
            metaText.append(channelCategory);
        }
        if (!TextUtils.isEmpty(genreText)) {
            metaText.append(genreText);
            metaText.append(" • ");
        }
        // Publish text, when present, ends the line. For example, a show with 2 seasons, language
        // "Hindi" and genre "Drama" gives "2 Seasons • Hindi • Drama • " followed by the publish
        // text.
        if (!TextUtils.isEmpty(publishTime)) {
            metaText.append(publishTime);
        }
        return metaText.toString();
    }
}
