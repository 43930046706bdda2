/*
 * Maintains Watch Next entries in the Android TV provider, built from HomeCard data, and each
 * public method returns at once unless DeviceUtils.isTvDevice is true. Each entry gets an intent
 * Uri from buildWatchNextUri and one of four watch-next types: continue, next, new or watchlist.
 * Existing rows are found by queryWatchNext, which scans all rows of a fixed package name and
 * matches either the row's release date against the card's air date or the row's content id
 * against the card's id. Adding usually means finding the entry, deleting any old row and
 * inserting a new one, while playback progress is written to an existing row in place.
 */
package app.tvhome;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.tvprovider.media.tv.TvContractCompat;
import androidx.tvprovider.media.tv.TvContractCompat.WatchNextPrograms;
import androidx.tvprovider.media.tv.WatchNextProgram;

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;

import app.analytics2.AnalyticsEvents;

import app.media.info.ResourceTypes;

import app.resource2.VideoResource;

import app.tv.bean.HomeCard;

import app.util3.DeviceUtils;
import app.util3.MathUtils;

import java.util.concurrent.TimeUnit;

/** 主要用于添加【继续观看】
 *
 *  继续观看需要显示上次观看的位置，若未观看完电影则不会删除
 */
public class PlayNextHelper {
    /**
     * Prefix of every intent Uri built by buildWatchNextUri.
     */
    private static String detailUriPrefix = "tvapp://www.tvapp.example/detail/";
    /** 删除剧集
     */
    public static void deleteWatchNextEpisode(Context context, OnlineResource resource) {
        // Looks the entry up by air date only, whatever the card's type, unlike
        // deleteWatchNextResource. A HomeCard is used as it is; any other resource is converted
        // first.
        if (!DeviceUtils.isTvDevice(context)) { return; }
        HomeCard homeCard;
        if (resource instanceof HomeCard) {
            homeCard = (HomeCard)resource;
        }else {
            homeCard = HomeCard.fromResource(context, resource);
        }

        WatchNextProgram watchNextProgram = findTvshowWatchNext(context, homeCard);
        if (watchNextProgram != null) {
            deleteWatchNext(context, watchNextProgram.getId());
        }
    }




    /**
     *  插入剧集
     *  若已存在该剧集，则删除后重新插入观察列表，若不存在，则直接插入观察列表
     */
    @SuppressLint("RestrictedApi")
    public static void addWatchNextEpisode(Context context, VideoResource resource) {
        if (!DeviceUtils.isTvDevice(context)) {
            return;
        }
        Log.d("PlayNextHelper", "addWatchNextEpisode");
        HomeCard homeCard = HomeCard.fromResource(context, resource);
        // The match is by air date, so any row with the same release date, whatever its watch-next
        // type, is replaced by a NEXT entry with a fresh engagement time.
        WatchNextProgram watchNextProgram = findTvshowWatchNext(context, homeCard);
        if (watchNextProgram == null) {
            insertWatchNextEpisode(context, homeCard);
        }else {
            deleteWatchNext(context, watchNextProgram.getId());
            insertWatchNextEpisode(context, homeCard);
        }
    }

    /**
     * Joins the prefix, media type, video id and the marker "play_next," followed by the action,
     * and adds an age-bucket segment only when one is given. For example, media type "movie", id
     * "42", action "continue" and empty age buckets give the prefix followed by
     * "movie/42/play_next,continue".
     */
    private static Uri buildWatchNextUri(String mediaType,String playNextType,
                                         String videoId,String ageBuckets) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(detailUriPrefix);
        stringBuilder.append(mediaType).append("/");
        stringBuilder.append(videoId).append("/");
        stringBuilder.append("play_next,");
        stringBuilder.append(playNextType);
        if (!TextUtils.isEmpty(ageBuckets)) {
            stringBuilder.append("/ageBuckets_").append(ageBuckets);
        }
        return Uri.parse(stringBuilder.toString());
    }


    /**  用于删除WatchNext中的视频，包括电影和剧集
     */
    public static void deleteWatchNextResource(Context context, OnlineResource resource) {
        if (!DeviceUtils.isTvDevice(context)) { return; }
        HomeCard homeCard;
        if (resource instanceof HomeCard) {
            homeCard = (HomeCard)resource;
        }else {
            homeCard = HomeCard.fromResource(context, resource);
        }
        // Uses findWatchNext, so show, original-show and season cards are matched by air date and
        // all other cards by content id.
        WatchNextProgram watchNextProgram = findWatchNext(context, homeCard);
        if (watchNextProgram != null) {
            deleteWatchNext(context, watchNextProgram.getId());
        }
    }


    /**
     * 当存在相同的watchnext，先删除原watchnext。再重新加入
     */
    @SuppressLint("RestrictedApi")
    public static void addWatchNextContinue(Context context, HomeCard homeCard, int duration, int lastPlayPosition) {
        Log.d("PlayNextHelper","addWatchNextContinue");



        // Nothing happens unless the card and context are non-null and the device is a TV.
        if (homeCard != null && context != null && DeviceUtils.isTvDevice(context)) {
            float percentage = MathUtils.percentage(lastPlayPosition,duration);
            // toMinutes truncates, so 239,999 ms counts as 3 minutes.
            long playPositionInMinutes = TimeUnit.MILLISECONDS.toMinutes(lastPlayPosition);
            // The subtraction is on ints. If the position is past the duration the result is
            // negative, so restPlayInMinutes is below 4 and a movie entry is removed.
            long restPlayInMinutes = TimeUnit.MILLISECONDS.toMinutes(duration-lastPlayPosition);
            Log.d("PlayNextHelper","minutes：" + playPositionInMinutes);
            if(ResourceTypes.isMovieVideo(homeCard.getType())) {
                // Movies near their end are removed rather than kept. For a 6,000,000 ms film
                // watched to 5,820,000 ms, 180,000 ms remain, which is 3 minutes and under 4, so
                // the entry is deleted.
                if((percentage>95.0f)|| restPlayInMinutes<4){
                        if (restPlayInMinutes<4) {
                            deleteWatchNextResource(context,homeCard);
                        }
                        if (percentage>95.0f) {
                            deleteWatchNextResource(context,homeCard);
                        }
                }else{
                    // Otherwise a movie is kept only past 3 percent or after at least 2 whole
                    // minutes. A percentage of exactly 95 with 4 or more minutes left matches
                    // neither branch and changes nothing.
                    if (((percentage>3.0f) || (playPositionInMinutes>=2)) &&
                            percentage<95.0f ) {
                        insertOrUpdateContinue(context, homeCard, duration, lastPlayPosition);
                    }
                }
           } else {
                // Non-movie cards need more than 2 whole minutes, so at least 180,000 ms, before
                // any entry is written.
                if (playPositionInMinutes>2) {
                    // The air-date lookup comes first. When it finds nothing,
                    // insertOrUpdateContinue still checks for a row with the same content id
                    // before inserting.
                    WatchNextProgram watchNextProgram = findTvshowWatchNext(context, homeCard);
                    if (watchNextProgram == null) {
                        insertOrUpdateContinue(context, homeCard, duration, lastPlayPosition);
                    } else {
                        //make sure there was no entry in the watchlist for that show
                        WatchNextProgram watchList = findWatchListEntry(context, homeCard);
                        // If a row shares the air date but no row has this content id, that row is
                        // replaced by a fresh continue entry for this card. If a row has this id,
                        // it is updated in place.
                        if (watchList == null) {
                            deleteWatchNext(context, watchNextProgram.getId());
                            insertWatchNextContinue(context, homeCard, duration, lastPlayPosition);
                        } else {
                            updateLastPlaybackPosition(context, watchList, duration, lastPlayPosition);
                        }
                    }
                }
            }
        }
    }



    /**  插入到观察列表
     */
    public static void addWatchListProgram(Context context, HomeCard homeCard) {
        Log.d("PlayNextHelper","addWatchListProgram");
        if (homeCard != null && context != null && DeviceUtils.isTvDevice(context)) {
            // Adds only when findWatchNext finds nothing, so a card already present under any
            // watch-next type does not get a second row.
            if (findWatchNext(context, homeCard) == null) {
                addWatchList(context, homeCard);
            }
        }
    }

    /** 观察列表
     */
    private static void addWatchList(Context context, HomeCard homeCard) {
        // The watchlist row carries no playback position or duration. Movie cards get the movie
        // type and every other card the TV-episode type, and the insert is followed by an
        // analytics event.
        Log.d("PlayNextHelper","addWatchList");
        if (!DeviceUtils.isTvDevice(context)) {
            return;
        }
        String watchNextType = "watchlist";
        Uri intentUri = buildWatchNextUri(homeCard.getType().typeName(),watchNextType, homeCard.getId(), homeCard.getAgeBuckets());
        Uri posterUri = TextUtils.isEmpty(homeCard.getLandscapeUrl()) ? null : Uri.parse((homeCard.getLandscapeUrl()));
        int videoType = ResourceTypes.isMovieVideo(homeCard.getType()) ?
                 TvContractCompat.WatchNextPrograms.TYPE_MOVIE : TvContractCompat.WatchNextPrograms.TYPE_TV_EPISODE;
        WatchNextProgram.Builder builder = new WatchNextProgram.Builder();
        builder.setType(videoType)
                .setWatchNextType(TvContractCompat.WatchNextPrograms.WATCH_NEXT_TYPE_WATCHLIST)
                .setLastEngagementTimeUtcMillis(System.currentTimeMillis())
                .setTitle(homeCard.getName())
                .setDescription(homeCard.getDescription())
                .setPosterArtUri(posterUri)
                .setIntentUri(intentUri)
                .setContentId(homeCard.getId())
                .setReleaseDate(homeCard.getAirDate());
        context.getContentResolver().insert(WatchNextPrograms.CONTENT_URI, builder.build().toContentValues());
        AnalyticsEvents.sendPlayNextCardUpdate("watchlist", homeCard.getType().typeName(), homeCard.getId());
    }


    @SuppressLint("RestrictedApi")
    public static void deleteWatchListProgram(Context context, String videoId) {
        Log.d("PlayNextHelper","deleteWatchListProgram");
        if (!DeviceUtils.isTvDevice(context)) {
            return;
        }
        // A card with only the id set is enough, since findWatchListEntry matches on content id
        // alone.
        HomeCard homeCard = new HomeCard();
        homeCard.setId(videoId);
        WatchNextProgram watchNextProgram = findWatchListEntry(context, homeCard);
        // Only a row of watchlist type is deleted; continue, next or new rows with the same id
        // stay.
        if (watchNextProgram != null && watchNextProgram.getWatchNextType() == WatchNextPrograms.WATCH_NEXT_TYPE_WATCHLIST) {
            context.getContentResolver().delete(TvContractCompat.buildWatchNextProgramUri(watchNextProgram.getId()), null, null);
        }
    }

    /**
     * Deletes by provider row id without checking the row's package or type.
     */
    public static void deleteWatchNext(Context context, long watchNextId) {
        if (!DeviceUtils.isTvDevice(context)) {
            return;
        }
        Log.d("PlayNextHelper","deleteWatchNext_wtchNextId");
        context.getContentResolver().delete(TvContractCompat.buildWatchNextProgramUri(watchNextId), null, null);
    }

    public static void deleteWatchNextFeed(Context context, HomeCard homeCard) {
        if (!DeviceUtils.isTvDevice(context)) {
            return;
        }
        Log.d("PlayNextHelper","deleteWatchNext_feed");
        // Same lookup rule as deleteWatchNextResource, but it takes a HomeCard directly.
        WatchNextProgram watchNextProgram = findWatchNext(context, homeCard);
        if (watchNextProgram != null) {
            context.getContentResolver().delete(TvContractCompat.buildWatchNextProgramUri(watchNextProgram.getId()), null, null);
        }
    }

    /**
     * Picks the match rule by card type. Show, original-show and season cards match the row's
     * release date against the card's air date; all other types match on content id.
     */
    private static WatchNextProgram findWatchNext(Context context, HomeCard homeCard) {
        if (ResourceTypes.isTvShow(homeCard.getType()) ||
                ResourceTypes.isOriginalTvShow(homeCard.getType()) ||
                ResourceTypes.isTvSeason(homeCard.getType())) {
            return findTvshowWatchNext(context, homeCard);
        }else {
            return findWatchListEntry(context, homeCard);
        }
    }

    /**
     * Reads one row by id and returns it only if it belongs to the fixed package. It returns null
     * when the device is not a TV, when there is no row or only another package's row, or on any
     * exception, which is printed.
     */
    @SuppressLint("RestrictedApi")
    public static WatchNextProgram getWatchNextData(Context context, long watchNextId) {
        Log.d("PlayNextHelper","getWatchNextData");
        if (!DeviceUtils.isTvDevice(context)) {
            return null;
        }
        WatchNextProgram watchNextProgram = null;
        Cursor watchNextCursor = null;
        try {
            watchNextCursor = context.getContentResolver().query(TvContractCompat.buildWatchNextProgramUri(watchNextId),
                    null, null, null, null);
            if (watchNextCursor != null && watchNextCursor.getCount() != 0) {
                while (watchNextCursor.moveToNext()) {
                    WatchNextProgram recentWatchNextProgram = WatchNextProgram.fromCursor(watchNextCursor);
                    if (recentWatchNextProgram.getPackageName().equals("com.torvonex.videoplayer.television")) {
                        watchNextProgram = recentWatchNextProgram;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (watchNextCursor != null) {
                watchNextCursor.close();
            }
        }
        return watchNextProgram;
    }
    /**
     * Prefers updating the row that has this content id, keeping its row id and turning it into a
     * continue entry; only when there is no such row is a new continue row inserted.
     */
    private static void insertOrUpdateContinue(Context context, HomeCard homeCard, int duration, int lastPlayPosition){
        Log.d("PlayNextHelper","insertOrUpdate");
        WatchNextProgram previousEntry = findWatchListEntry(context, homeCard);
        if (previousEntry != null ) {
            updateLastPlaybackPosition(context, previousEntry, duration, lastPlayPosition);
        } else {
            insertWatchNextContinue(context, homeCard, duration, lastPlayPosition);
        }
    }


    /**
     * Inserts a new continue row with position and duration in milliseconds and the "continue"
     * action in its intent Uri, then sends an analytics event. It does not check for an existing
     * row with the same id.
     */
    public static void insertWatchNextContinue(Context context, HomeCard homeCard, int duration,
                                               int lastPlaybackPosition) {
        String intentUriAction = "continue";
        if (!DeviceUtils.isTvDevice(context)) {
            return;
        }
        Log.d("PlayNextHelper", "insertWatchNextContinue_lastPlaybackPosition:" + lastPlaybackPosition);
        Uri intentURI = buildWatchNextUri(homeCard.getType().typeName(),intentUriAction,homeCard.getId(), homeCard.getAgeBuckets());

        Uri posterUri = TextUtils.isEmpty(homeCard.getLandscapeUrl()) ? null : Uri.parse((homeCard.getLandscapeUrl()));
        int videoType = ResourceTypes.isMovieVideo(homeCard.getType()) ?
                WatchNextPrograms.TYPE_MOVIE : WatchNextPrograms.TYPE_TV_EPISODE;
        WatchNextProgram.Builder builder = new WatchNextProgram.Builder();

        builder.setType(videoType)
                .setWatchNextType(WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE)
                .setLastEngagementTimeUtcMillis(System.currentTimeMillis())
                .setLastPlaybackPositionMillis(lastPlaybackPosition)
                .setDurationMillis(duration)
                .setTitle(homeCard.getName())
                .setDescription(homeCard.getDescription())
                .setPosterArtUri(posterUri)
                .setIntentUri(intentURI)
                .setContentId(homeCard.getId())
                .setReleaseDate(homeCard.getAirDate());
        context.getContentResolver().insert(WatchNextPrograms.CONTENT_URI, builder.build().toContentValues());
        AnalyticsEvents.sendPlayNextCardUpdate("continue", homeCard.getType().typeName(), homeCard.getId());
    }

    /**
     * Builds a NEXT entry with the "next" action. Unlike the public inserts, it has no TV-device
     * check of its own and relies on its caller for that.
     */
    private static void insertWatchNextEpisode(Context context, HomeCard homeCard) {
        Log.d("PlayNextHelper", "insertWatchNextEpisode");
        String intentUriAction = "next";
        Uri intentURI = buildWatchNextUri(homeCard.getType().typeName(), intentUriAction, homeCard.getId(), homeCard.getAgeBuckets());
        Uri posterUri = TextUtils.isEmpty(homeCard.getLandscapeUrl()) ? null : Uri.parse((homeCard.getLandscapeUrl()));
        int videoType = ResourceTypes.isMovieVideo(homeCard.getType()) ?
                WatchNextPrograms.TYPE_MOVIE : WatchNextPrograms.TYPE_TV_EPISODE;
        WatchNextProgram.Builder builder = new WatchNextProgram.Builder();
        builder.setType(videoType)
                .setWatchNextType(WatchNextPrograms.WATCH_NEXT_TYPE_NEXT)
                .setLastEngagementTimeUtcMillis(System.currentTimeMillis())
                .setTitle(homeCard.getName())
                .setDescription(homeCard.getDescription())
                .setPosterArtUri(posterUri)
                .setIntentUri(intentURI)
                .setContentId(homeCard.getId())
                .setReleaseDate(homeCard.getAirDate());
        // The getStudio text becomes the episode number and the getDirector text the season
        // number. Non-numeric text throws NumberFormatException, which is not caught here, and the
        // row is then not inserted.
        if (!TextUtils.isEmpty(homeCard.getStudio())) {
            builder.setEpisodeNumber(Integer.parseInt(homeCard.getStudio()));
        }
        if (!TextUtils.isEmpty(homeCard.getDirector())) {
            builder.setSeasonNumber(Integer.parseInt(homeCard.getDirector()));
        }
        context.getContentResolver().insert(WatchNextPrograms.CONTENT_URI, builder.build().toContentValues());
        AnalyticsEvents.sendPlayNextCardUpdate("next", homeCard.getType().typeName(), homeCard.getId());
    }


    /**
     * Works like the NEXT insert but uses the NEW type and the "new" action, and it has its own
     * TV-device check.
     */
    public static void insertWatchNextNewEpisode(Context context, HomeCard homeCard) {
        if (!DeviceUtils.isTvDevice(context)) {
            return;
        }
        Log.d("PlayNextHelper", "insertWatchNextNewEpisode");
        String intentUriAction = "new";
        Uri intentURI = buildWatchNextUri(homeCard.getType().typeName(), intentUriAction, homeCard.getId(), homeCard.getAgeBuckets());
        Uri posterUri = TextUtils.isEmpty(homeCard.getLandscapeUrl()) ? null : Uri.parse((homeCard.getLandscapeUrl()));
        int videoType = ResourceTypes.isMovieVideo(homeCard.getType()) ?
                WatchNextPrograms.TYPE_MOVIE : WatchNextPrograms.TYPE_TV_EPISODE;
        WatchNextProgram.Builder builder = new WatchNextProgram.Builder();

        builder.setType(videoType)
                .setWatchNextType(WatchNextPrograms.WATCH_NEXT_TYPE_NEW)
                .setLastEngagementTimeUtcMillis(System.currentTimeMillis())
                .setTitle(homeCard.getName())
                .setDescription(homeCard.getDescription())
                .setPosterArtUri(posterUri)
                .setIntentUri(intentURI)
                .setContentId(homeCard.getId())
                .setReleaseDate(homeCard.getAirDate());
        if (!TextUtils.isEmpty(homeCard.getStudio())) {
            builder.setEpisodeNumber(Integer.parseInt(homeCard.getStudio()));
        }
        if (!TextUtils.isEmpty(homeCard.getDirector())) {
            builder.setSeasonNumber(Integer.parseInt(homeCard.getDirector()));
        }
        context.getContentResolver().insert(WatchNextPrograms.CONTENT_URI, builder.build().toContentValues());
        AnalyticsEvents.sendPlayNextCardUpdate("new", homeCard.getType().typeName(), homeCard.getId());
    }


    /**
     * Query mode 1 matches the row's release date against the card's air date.
     */
    @SuppressLint("RestrictedApi")
    private static WatchNextProgram findTvshowWatchNext(Context context, HomeCard homeCard) {
        Log.d("PlayNextHelper", "isHaveTvshow");
        return queryWatchNext(context,homeCard,1);
    }



    /**
     * Query mode 2 matches the row's content id against the card's id.
     */
    @SuppressLint("RestrictedApi")
    private static WatchNextProgram findWatchListEntry(Context context, HomeCard resource) {
        Log.d("PlayNextHelper", "isHaveWatchNext");
        return queryWatchNext(context, resource, 2);

    }

    /**
     *   queryID 为 1 时按 airDate 查询，否则按 id 查询
     */
    @SuppressLint("RestrictedApi")
    private static WatchNextProgram queryWatchNext(Context context, HomeCard homeCard, int queryID) {
        Log.d("PlayNextHelper", "isHaveVideo");
        // A null card or context gives null without querying.
        if (homeCard == null || context == null) return null;
        WatchNextProgram result = null;
        Cursor watchNextCursor = null;
        try {
            // Reads every Watch Next row the query returns and filters in memory. Rows of other
            // packages are skipped, and the first match in cursor order is returned.
            watchNextCursor = context.getContentResolver().query(WatchNextPrograms.CONTENT_URI,
                    null, null, null, null);
            if (watchNextCursor != null && watchNextCursor.getCount() != 0) {
                while (watchNextCursor.moveToNext()) {
                    WatchNextProgram watchNextProgram = WatchNextProgram.fromCursor(watchNextCursor);
                    if (watchNextProgram.getPackageName().equals("com.torvonex.videoplayer.television")) {
                        if (queryID == 1) {
                            String airDate = watchNextProgram.getReleaseDate();
                            // An empty release date never matches, so a card without an air date
                            // is never found in this mode. The same holds for an empty content id
                            // in the other mode.
                            if (!TextUtils.isEmpty(airDate) && airDate.equals(homeCard.getAirDate())) {
                                result = watchNextProgram;
                                break;
                            }
                        } else {
                            String savedContentId = watchNextProgram.getContentId();
                            if (!TextUtils.isEmpty(savedContentId) && savedContentId.equals(homeCard.getId())) {
                                result = watchNextProgram;
                                break;
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            // Any failure is printed and yields null, which callers treat as no entry and may then
            // insert a new one.
            e.printStackTrace();
        } finally {
            if (watchNextCursor != null) {
                watchNextCursor.close();
            }
        }
        return result;
    }


    /**
     * Updates the last playback position for a watch next program.
     */
    @SuppressLint("RestrictedApi")
    private static void updateLastPlaybackPosition(Context context, WatchNextProgram watchNextProgram,
                                                   int duration, int lastPlaybackPosition) {
        Log.d("PlayNextHelper", "update_lastPlaybackPosition:" + lastPlaybackPosition);
        if (watchNextProgram != null) {
            try {
                // The builder copies the existing row, id included, and changes only the type,
                // engagement time, duration and position. A watchlist row therefore becomes a
                // continue row while keeping its title and intent Uri.
                WatchNextProgram updatedProgram = new WatchNextProgram.Builder(watchNextProgram)
                        .setWatchNextType(WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE)
                        .setLastEngagementTimeUtcMillis(System.currentTimeMillis())
                        .setDurationMillis(duration)
                        .setLastPlaybackPositionMillis(lastPlaybackPosition).build();
                // Updating by the copied id rewrites the same row instead of adding one. An
                // exception is printed, and the row keeps its old values.
                context.getContentResolver().update(TvContractCompat.buildWatchNextProgramUri(updatedProgram.getId()),
                        updatedProgram.toContentValues(), null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
