/*
 * Keeps the continue-watching store, the launcher history and the watch-next feed in step with
 * playback progress. saveContinueWatch turns a resource into a HomeCard and writes it through one
 * of three save helpers chosen by resource type. It then adds a launcher history entry where the
 * device supports one, and adds to or removes from the watch-next feed; live TV programs stop
 * after the database write. The remove and clear methods delete rows from the store returned by
 * ContinueWatchDbUtils.getInstance, by resource id, by show id or all at once.
 */
package app.playback;

import android.content.Context;
import android.util.Log;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType;
import com.torvonex.videoplayer.tv.home.model.bean.next.livetv.TVProgram;

import app.db.ContinueWatchDbUtils;
import app.media.info.AppContextHolder;
import app.media.info.ResourceTypes;
import app.resource2.VideoResource;
import app.tv.bean.HomeCard;
import app.tvhome.PlayNextHelper;
import app.util3.DeviceUtils;
import app.util3.LauncherHistory;
import app.util3.PosterImages;
import app.util3.ResourceUtils;

import java.util.concurrent.TimeUnit;

public class ContinueWatchRecorder {

    public static void saveContinueWatch(OnlineResource resource, int duration/*等于0则不记录*/, int watchAt/*等于0则不记录*/, String ageName) {
        Log.d("addContinueWatch_save", "Name:" + resource.getName() + "_duration:" + duration + "_watchat:" + watchAt + "_ageBucket:" + ageName);
        // Only exact zeros are skipped; negative values go on to be stored.
        if (duration == 0 || watchAt == 0) {
            return;
        }
        ResourceType resourceType = resource.getType();
        Context context = AppContextHolder.getAppContext();
        HomeCard continueWatch = HomeCard.fromResource(context, resource);
        continueWatch.setDuration(duration);
        continueWatch.setWatchAt(watchAt);
        ContinueWatchDbUtils continueWatchDbUtils = ContinueWatchDbUtils.getInstance(context);

        // Movies and short videos are keyed by their own id, while shows, seasons, episodes and
        // original shows go through saveWatchRecord. Types that match none of the branches write
        // nothing to the database but still reach the history and watch-next steps.
        if (ResourceTypes.isMovieVideo(resourceType) || ResourceTypes.isShortVideo(resourceType)) {
            saveDefaultRecord(continueWatch, continueWatchDbUtils);

        } else if (ResourceTypes.isTvShow(resourceType)) {

            saveWatchRecord(continueWatch, continueWatchDbUtils);

        } else if (ResourceTypes.isTvSeason(resourceType)) {

            saveWatchRecord(continueWatch, continueWatchDbUtils);

        } else if (ResourceTypes.isTvEpisode(resourceType)) {

            saveWatchRecord(continueWatch, continueWatchDbUtils);

        } else if (ResourceTypes.isOriginalTvShow(resourceType)) {

            saveWatchRecord(continueWatch, continueWatchDbUtils);

        } else if (ResourceTypes.isTvProgram(resourceType)) {
            // A program stores its start time as the resume position and its stop time as the last
            // play time, both in milliseconds. It then returns, so it never reaches launcher
            // history or watch next.
            TVProgram program = (TVProgram) resource;
            continueWatch.setResumePosition(program.getStartTime().getMillis());
            continueWatch.setLastPlayTime(program.getStopTime().getMillis());
            saveSimpleRecord(continueWatch, continueWatchDbUtils);
            return;
        }

        // Either capability is enough to record launcher history, with both the background and
        // portrait poster URLs.
        if (DeviceUtils.supportsWatchHistory() || DeviceUtils.supportsLauncherHistory()) {
            String seasonId = ResourceUtils.getTvShowId(resource);
            String tvShowTitle = ResourceUtils.getTvShowTitle(resource);
            String poster = PosterImages.getBackgroundUrl(context, resource);
            String tvPoster = PosterImages.getPortraitUrl(context, resource);
            LauncherHistory.addHistory(context, resource.getId(), resource.getName(), seasonId, tvShowTitle, resourceType.typeName(), duration, watchAt, poster, tvPoster);
        }

        // Episodes that are VideoResource use their credits time to decide. Other episodes and
        // every non-episode type are always added to watch next.
        if (ResourceTypes.isTvEpisode(resourceType) && resource instanceof VideoResource) {
            VideoResource videoResource = (VideoResource) resource;
            // Without a credits time, watchAt and duration are treated as milliseconds, and both
            // the watched and the remaining part must exceed 2 whole minutes. Of 1,800,000 ms,
            // 150,000 watched truncates to 2 minutes and adds nothing, while 200,000 gives 3 and
            // 26 and is added. In the first case the feed is not cleared either.
            if (videoResource.getCreditsStartTime() < 1) {
                TimeUnit milliseconds = TimeUnit.MILLISECONDS;
                long timeMin = milliseconds.toMinutes((long) watchAt);
                long remainTimeMin = milliseconds.toMinutes((long) (duration - watchAt));
                if (timeMin > 2 && remainTimeMin > 2) {
                    PlayNextHelper.addWatchNextContinue(context, continueWatch, duration, watchAt);
                }
            } else if (watchAt < videoResource.getCreditsStartTime() * 1000 + 100) {
                PlayNextHelper.addWatchNextContinue(context, continueWatch, duration, watchAt);
            } else {
                PlayNextHelper.deleteWatchNextFeed(context, continueWatch);
            }
        } else {
            PlayNextHelper.addWatchNextContinue(context, continueWatch, duration, watchAt);
        }
    }

    /**
     * Empties the continue-watch store for every resource.
     */
    public static void clearContinueWatch() {
        ContinueWatchDbUtils continueWatchDbUtils = ContinueWatchDbUtils.getInstance(AppContextHolder.getAppContext());
        continueWatchDbUtils.deleteAll();
    }

    /**
     * Deletes by resource id only when a record exists; a null resource is ignored.
     */
    public static void removeContinueWatch(OnlineResource resource) {
        if (resource == null) {
            return;
        }
        ContinueWatchDbUtils continueWatchDbUtils = ContinueWatchDbUtils.getInstance(AppContextHolder.getAppContext());
        String resourceId = resource.getId();
        if (continueWatchDbUtils.isHaveWatchData(resourceId)) {
            continueWatchDbUtils.deleteById(resourceId);
        }
    }


    /**
     * Performs the same id-based deletion as removeContinueWatch.
     */
    public static void removeContinueWatchItem(OnlineResource resource) {
        if (resource == null) {
            return;
        }
        ContinueWatchDbUtils continueWatchDbUtils = ContinueWatchDbUtils.getInstance(AppContextHolder.getAppContext());
        String resourceId = resource.getId();
        if (continueWatchDbUtils.isHaveWatchData(resourceId)) {
            continueWatchDbUtils.deleteById(resourceId);
        }
    }

    /**
     * Removes every record under the resource's show id. The resource must have a show, since
     * getTvShow() is dereferenced directly.
     */
    public static void removeTvShowWatch(VideoResource resource) {
        if (resource == null) {
            return;
        }

        String tvShowId = resource.getTvShow().getId();
        ContinueWatchDbUtils continueWatchDbUtils = ContinueWatchDbUtils.getInstance(AppContextHolder.getAppContext());
        resource.getLevelInfos();
        resource.getTvShow();
        if (continueWatchDbUtils.isHaveTvShowIdContinueWatchData(tvShowId)) {
            continueWatchDbUtils.deleteByTvShowId(tvShowId);
        }
    }

    /**
     * Looks up a stored card through getContinueWatchByTvShowId, using the new card's getAirDate()
     * value. If the stored card has the same id, only the watch position is updated. If the id
     * differs, insertEpisodeVideo receives the stored id along with the new card. If nothing is
     * found, a fresh row is inserted.
     */
    private static void saveWatchRecord(HomeCard continueWatch, ContinueWatchDbUtils continueWatchDbUtils) {
        HomeCard oriContinueWatch = (HomeCard) continueWatchDbUtils.getContinueWatchByTvShowId(continueWatch.getAirDate());
        if (oriContinueWatch != null) {
            if (continueWatch.getId().equals(oriContinueWatch.getId())) {
                continueWatchDbUtils.updateWatchAt(continueWatch.getId(), continueWatch.getWatchAt());
            } else {
                continueWatchDbUtils.insertEpisodeVideo(oriContinueWatch.getId(), continueWatch, continueWatch.getWatchAt(), continueWatch.getId());
            }
        } else {
            continueWatchDbUtils.insert(continueWatch);
        }
    }

    /**
     * Upserts by card id: updates the watch position if a row exists, otherwise inserts the full
     * card.
     */
    private static void saveSimpleRecord(HomeCard continueWatch, ContinueWatchDbUtils continueWatchDbUtils) {
        if (continueWatchDbUtils.isHaveWatchData(continueWatch.getId())) {
            continueWatchDbUtils.updateWatchAt(continueWatch.getId(), continueWatch.getWatchAt());
        } else {
            continueWatchDbUtils.insert(continueWatch);
        }
    }

    /**
     * Same upsert by card id as saveSimpleRecord, used for movies and short videos.
     */
    private static void saveDefaultRecord(HomeCard continueWatch, ContinueWatchDbUtils continueWatchDbUtils) {
        if (continueWatchDbUtils.isHaveWatchData(continueWatch.getId())) {
            continueWatchDbUtils.updateWatchAt(continueWatch.getId(), continueWatch.getWatchAt());
        } else {
            continueWatchDbUtils.insert(continueWatch);
        }
    }

}
