/*
 * Keeps the TV provider's preview programs for the home-screen channels in step with recommended
 * videos fetched from a web API. fetchHomeChannels parses three JSON feeds into
 * RecommendedChannels. updateChannels then runs syncPrograms for each stored channel, which
 * inserts program rows on first sync or rewrites them in place later. The resulting video list,
 * with its provider program ids, is then saved through ChannelRepository. The feeds should be
 * parsed before syncing, since both the insert and update paths read their videos from
 * RecommendedChannels.getVideosForChannel. clearAllPrograms and deleteProgram remove provider rows
 * together with the stored records.
 */
package app.tvhome;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.tvprovider.media.tv.PreviewProgram;
import androidx.tvprovider.media.tv.TvContractCompat;

import app.channel.Channel;
import app.channel.ChannelRepository;
import app.channel.ChannelVideo;
import app.channel.RecommendedChannels;

import app.media.info.ApiUtil;

import channeldata.ChannelIds;

import app.util3.HttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 *  fetch channels
 *  create programs
 *  update programs
 *  delete programs
 */
public class ChannelHelper {

    /**
     * Inserts one preview program row per video and writes each new row id onto the video object
     * itself, so the returned list holds the same objects, now carrying ids. An empty list inserts
     * nothing and returns an empty list.
     */
    @SuppressLint("LongLogTag")
    private static List<ChannelVideo> insertPrograms(Context context, long channelId,
                                                     String resId, List<ChannelVideo> videos) {
        List<ChannelVideo> updatedVideos = new ArrayList<>(videos.size());
        try {
            for (ChannelVideo video : videos) {
                PreviewProgram info = createProgram(channelId, resId, video);
                Uri uri = context.getContentResolver()
                                 .insert(TvContractCompat.PreviewPrograms.CONTENT_URI, info.toContentValues());
                // The provider's new row id is read from the last path segment of the Uri that
                // insert returns.
                long programId = ContentUris.parseId(uri);
                Log.d("ChannelHelper", "Inserted new program: " + programId);
                video.setProgramId(programId);
                updatedVideos.add(video);
            }
        } catch (RuntimeException e) {
            // Remove the rows inserted so far, since they will not be stored.
            for (ChannelVideo inserted : updatedVideos) {
                context.getContentResolver()
                       .delete(TvContractCompat.buildPreviewProgramUri(inserted.getProgramId()), null, null);
            }
            // Rethrowing sends the error up to syncPrograms' catch, which then skips saveVideos,
            // so the ids of rows just deleted are not stored.
            throw e;
        }
        Log.d("createPrograms_Channel_Test_","" + updatedVideos.size());
        return updatedVideos;
    }


    /**
     * For every channel in the repository, deletes its stored programs from the provider and
     * clears its stored list. A null channel list does nothing. A channel with no stored videos is
     * skipped by deletePrograms' empty check, so its stored list is left as it is.
     */
    public static void clearAllPrograms(Context context) {
        List<Channel> channels = ChannelRepository.getChannels(context);
        if (channels != null) {
            for (int i = 0; i < channels.size(); i++) {
                long channelId = channels.get(i).getId();
                List<ChannelVideo> programsList = ChannelRepository.getVideos(context, channelId);
                deletePrograms(context,channelId,programsList);
            }
        }

    }

    /**
     * Removes one program row and then its stored record. If the provider delete throws
     * IllegalArgumentException or SQLiteException, the repository removal is skipped and the error
     * is only printed; other exceptions propagate to the caller.
     */
    public static void deleteProgram(Context context, long channelId , long programId) {
        try {
            context.getContentResolver().delete(TvContractCompat.buildPreviewProgramUri(programId), null, null);
            ChannelRepository.removeVideo(context.getApplicationContext(), channelId, programId);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }catch (SQLiteException e1){
            e1.printStackTrace();
        }
    }

    /**
     * Deletes each video's program row and sums the row counts the provider reports, so a program
     * that is already gone adds 0. Afterwards it clears the whole stored list for the channel, not
     * just the given videos, so a caller that keeps some programs must save its list again, as
     * syncPrograms does.
     */
    private static void deletePrograms(Context context, long channelId,
                                       List<ChannelVideo> videos) {
        // Returning early here also skips clearVideos, which leaves the stored list untouched.
        if (videos.isEmpty()) {
            return;
        }
        try {
            int programCount = 0;
            for (ChannelVideo video : videos) {
                programCount += context.getContentResolver()
                                       .delete(TvContractCompat.buildPreviewProgramUri(video.getProgramId()), null, null);
            }
            Log.d("ChannelHelper", "Deleted " + programCount + " programs for "
                    + " channel " + channelId);
            ChannelRepository.clearVideos(context.getApplicationContext(), channelId);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }catch (SQLiteException e1){
            e1.printStackTrace();
        }
    }

    /**
     * Passes each channel's name as the resource id that RecommendedChannels and ChannelIds key
     * on, and its stored videos as the current program list.
     */
    public static void updateChannels(Context context,List<Channel> channelList) {
        for (Channel channel : channelList) {
            Long channelId = channel.getId();
            String resId = channel.getName();
            List<ChannelVideo> videos = ChannelRepository.getVideos(context, channelId);
            syncPrograms(context, resId, channelId, videos);

        }
    }


    /**
     * All three feeds are fetched before any is parsed, so a failure on any fetch skips all three
     * parses. Any exception is printed and swallowed, so callers get no signal of failure.
     */
    public static void fetchHomeChannels(){
        try {
            String homeChannelsJson = ApiUtil.getString("https://api.tvhome.example/v1/tv/homescreen/channels");
            String movieChannelsJson = ApiUtil.getString("https://api.tvhome.example/v1/tv/homescreen/channels?type=movie_film");
            String showChannelsJson = ApiUtil.getString("https://api.tvhome.example/v1/tv/homescreen/channels?type=tvshow_show");
            RecommendedChannels.parseVideos(homeChannelsJson,RecommendedChannels.TYPE_HOME);
            RecommendedChannels.parseVideos(movieChannelsJson,RecommendedChannels.TYPE_MOVIE);
            RecommendedChannels.parseVideos(showChannelsJson,RecommendedChannels.TYPE_SHOW);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Acts only when the provider returns a row for this channel id. The first sync, with an empty
     * stored list, inserts programs from the recommended videos. Later syncs overwrite the
     * existing program rows in place and keep their ids, deleting or inserting rows where the
     * channel's list has shrunk or grown. The saved list replaces the stored one.
     */
    public static void syncPrograms(Context context, String resId, long channelId,
                                    List<ChannelVideo> programsList) {
        Log.d("ChannelHelper", "Sync programs for channel: " + channelId);
        List<ChannelVideo> updatedVideos = new ArrayList<>(programsList);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver()
                            .query(TvContractCompat.buildChannelUri(channelId), null, null, null,
                                    null);
            if (cursor != null && cursor.moveToNext()) {
                androidx.tvprovider.media.tv.Channel.fromCursor(cursor);

                Log.d("ChannelHelper", "Channel is browsable: " + channelId);
                if (programsList.isEmpty()) {
                    updatedVideos = insertPrograms(context, channelId, resId, RecommendedChannels.getVideosForChannel(resId));
                } else {
                    updatedVideos = updatePrograms(context, channelId, resId, updatedVideos);
                }

                // Saving comes after updatePrograms, whose deletePrograms call may already have
                // cleared the stored list, so the full new list is written back last.
                ChannelRepository.saveVideos(context.getApplicationContext(), channelId, updatedVideos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            HttpUtils.closeQuietly(cursor);
        }

    }

    /**
     * Rewrites the stored program rows, keeping their ids, with the channel's own videos as last
     * fetched, position by position. Rows beyond the new list are deleted; videos beyond the
     * stored rows are inserted. For example, with 3 stored programs and 10 videos, videos 0 to 2
     * take the 3 ids and videos 3 to 9 get new rows.
     */
    private static List<ChannelVideo> updatePrograms(Context context, long channelId,
                                                     String resId, List<ChannelVideo> videos) {
        List<ChannelVideo> updatedVideos = RecommendedChannels.getVideosForChannel(resId);
        int kept = Math.min(videos.size(), updatedVideos.size());
        for (int index = 0; index < kept; ++index) {
            ChannelVideo currentVideo = videos.get(index);
            ChannelVideo newVideo = updatedVideos.get(index);
            long programId = currentVideo.getProgramId();
            PreviewProgram info = createProgram(channelId, resId, newVideo);
            context.getContentResolver().update(TvContractCompat.buildPreviewProgramUri(programId),
                    info.toContentValues(), null, null);
            Log.d("ChannelHelper", "Updated program: " + programId);
            // Copying the old row id onto the new video object is what lets the saved list keep
            // pointing at the rewritten row.
            newVideo.setProgramId(programId);
        }
        // With 10 stored programs and 4 fetched videos, kept is 4, so the rows of stored videos 4
        // to 9 are deleted. If the fetched list is empty, every stored row is deleted and an empty
        // list is returned.
        deletePrograms(context, channelId, videos.subList(kept, videos.size()));
        // insertPrograms sets ids on the sublist's elements, which are the same objects held in
        // updatedVideos, so the returned full list carries every id and the call's own return
        // value is not needed.
        insertPrograms(context, channelId, resId, updatedVideos.subList(kept, updatedVideos.size()));
        return updatedVideos;
    }

    /**
     * Builds a clip-type preview program for the channel. An empty or null image or video URL is
     * passed on as a null Uri. The launch intent Uri comes from ChannelIds.buildUri with the
     * channel's resource id and the video's type, id and tag.
     */
    private static PreviewProgram createProgram(long channelId, String resId,
                                                ChannelVideo video) {
        String cardImgUrl = video.getCardImageUrl();
        String trailerUrl = video.getVideoUrl();
        Uri posterArtUri = TextUtils.isEmpty(cardImgUrl) ? null : Uri.parse(video.getCardImageUrl());
        Uri trailerUri = TextUtils.isEmpty(trailerUrl) ? null : Uri.parse(video.getVideoUrl());
        Uri uri = ChannelIds.buildUri(resId, video.getVideoType(), video.getVideoId(), video.getTag());

        PreviewProgram.Builder builder = new PreviewProgram.Builder();
        builder.setChannelId(channelId)
               .setType(TvContractCompat.PreviewPrograms.TYPE_CLIP)
               .setTitle(video.getTitle())
               .setDescription(video.getDescription())
               .setPosterArtUri(posterArtUri)
               .setPreviewVideoUri(trailerUri)
               .setIntentUri(uri);
        return builder.build();
    }

}
