/*
 * Static front over ChannelStore for channels and their videos. Lookups and removals read the
 * whole stored list and work on it in memory; video changes are then written back through
 * saveVideos.
 */
package app.channel;

import android.content.Context;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import channeldata.ChannelStore;

public final class ChannelRepository {

    /**
     * Scans the list in order and returns the first channel with the given id, or null when
     * nothing matches or the list is empty.
     */
    public static Channel findChannel(Context context, long channelId) {
        List<Channel> channels = getChannels(context);
        Channel foundChannel = null;
        for (Channel channel : channels) {
            if (channel.getId() == channelId) {
                foundChannel = channel;
                break;
            }
        }
        return foundChannel;
    }

    public static List<ChannelVideo> getVideos(Context context, long channelId) {
        return ChannelStore.getVideos(context, channelId);
    }

    public static List<Channel> getChannels(Context context) {
        return ChannelStore.getChannels(context);
    }

    public static void clearVideos(Context context, long channelId) {
        // Writes an empty list rather than deleting anything, so the channel's stored videos
        // become empty.
        saveVideos(context, channelId, Collections.emptyList());
    }

    /**
     * Drops every video whose programId equals videoId, not only the first, and saves the list
     * even when nothing matched. iterator.remove needs the list from getVideos to support removal.
     */
    public static void removeVideo(Context context, long channelId, long videoId) {
        List<ChannelVideo> videos = getVideos(context, channelId);
        Iterator<ChannelVideo> iterator = videos.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getProgramId() == videoId) {
                iterator.remove();
            }
        }
        saveVideos(context, channelId, videos);
    }

    public static void saveVideos(Context context, long channelId, List<ChannelVideo> videoItemList) {
        ChannelStore.saveVideos(context, channelId, videoItemList);
    }

    public static void saveChannels(Context context, List<Channel> channelList) {
        ChannelStore.saveChannels(context, channelList);
    }
}
