/*
 * Keeps three in-memory video lists, for the home, movie and show channels. parseVideos fills them
 * from server JSON, getVideosForChannel reads them back by channel name, and buildChannels makes
 * the three matching Channel entries. All state is static and shared, so a list stays null until
 * parseVideos has run for its type. Each parseVideos call replaces that type's list.
 */
package app.channel;

import android.content.Context;
import android.util.Log;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.Poster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import channeldata.ChannelIds;
import app.util3.ResourceUtils;

public final class RecommendedChannels {
    public static String homeChannelName = "MX Player TV Recommended";
    public static String movieChannelName = "Movie Recommended";
    public static String showChannelName = "Show Recommended";
    /**
     * Shared by all three lists and never reset, so video ids keep rising across parses: the first
     * video built gets 0 and the next gets 1.
     */
    private static long idCounter = 0;

    /**
     * Type codes for parseVideos. Any other value is handled as home.
     */
    public static int TYPE_HOME = 1;
    public static int TYPE_MOVIE = 2;
    public static int TYPE_SHOW = 3;
    private static List<ChannelVideo> movieVideos;
    private static List<ChannelVideo> showVideos;
    private static List<ChannelVideo> homeVideos;

    private static ChannelVideo buildVideo(
            String category,
            String title,
            String description,
            String videoId,
            String videoType,
            String tag,
            String videoUrl,
            String coverThumbnailUri,
            String bgUri
    ) {

        // The counter's current value is used before nextVideoId raises it, which is why ids start
        // at 0.
        ChannelVideo item = new ChannelVideo();
        item.setId(idCounter);

        nextVideoId();
        item.setTitle(title);
        item.setDescription(description);
        item.setVideoId(videoId);
        item.setVideoType(videoType);
        item.setTag(tag);
        item.setCategory(category);
        item.setCardImageUrl(coverThumbnailUri);
        item.setBgImageUrl(bgUri);
        item.setVideoUrl(videoUrl);
        return item;
    }

    public static List<Channel> buildChannels(Context context) {
        context.getString(R.string.app_name);
        // The name and the slug are the same string, and the id is left at 0.
        Channel homeChannel = Channel.create(homeChannelName,
                homeChannelName,
                ChannelIds.homeUrl,
                R.mipmap.channel_icon);
        context.getString(R.string.app_name);
        Channel movieChannel = Channel.create(movieChannelName,
                movieChannelName,
                ChannelIds.movieUrl,
                R.mipmap.channel_icon);
        context.getString(R.string.app_name);
        Channel showChannel = Channel.create(showChannelName,
                showChannelName,
                ChannelIds.showUrl,
                R.mipmap.channel_icon);
        return Arrays.asList(homeChannel, movieChannel, showChannel);
    }


    public static List<ChannelVideo> getShuffledVideos() {
        // Copies the home list before shuffling, so the stored order is not changed. If home
        // videos were never parsed, the null list makes this constructor throw
        // NullPointerException.
        List<ChannelVideo> videos = new ArrayList<>(getVideosForChannel(homeChannelName));
        Collections.shuffle(videos);
        return videos;
    }

    /**
     * Returns the stored list itself, not a copy, and channelName must not be null. Any name other
     * than the movie or show name, including the home name, gets the home list.
     */
    public static List<ChannelVideo> getVideosForChannel(String channelName) {
        if (channelName.equals(movieChannelName)) {
            return movieVideos;
        } else if (channelName.equals(showChannelName)) {
            return showVideos;
        } else
            return homeVideos;
    }


    private static void nextVideoId() {
        idCounter++;
    }

    public static void parseVideos(String json,int channelType) {
        // Each call starts the list afresh, so it holds what the server answered last.
        if (channelType == TYPE_MOVIE) {
            movieVideos = new ArrayList<>();
        } else if (channelType == TYPE_SHOW) {
            showVideos = new ArrayList<>();
        } else {
            homeVideos = new ArrayList<>();
        }
        try {
            // Expects a top-level resources array whose first element holds its own resources
            // array. If the top array is missing or empty, the freshly reset list stays empty.
            JSONArray array = new JSONObject(json).optJSONArray("resources");
            if (array == null || array.length() == 0) {
                return;
            }
            // Only the first group is read. If it lacks resources, getJSONArray throws, and the
            // catch below logs the error.
            List<OnlineResource> list = OnlineResource.from(array.getJSONObject(0).getJSONArray("resources"));
            for (int i = 0; i < list.size(); i++) {
                Log.d("channel_home:", list.get(i).getName());
                OnlineResource onlineResource = list.get(i);
                String url = "";
                List<Poster> posters = ResourceUtils.getPosters(onlineResource);
                if (posters.size() != 0) {
                    url = posters.get(0).getUrl();
                }
                String videoUrl = ResourceUtils.getAutoPlayInfo(onlineResource);

                // Category is the fixed text category and the background URL is always empty.
                ChannelVideo video = buildVideo(
                        "category",
                        onlineResource.getName(),
                        ResourceUtils.getDescription(onlineResource),
                        onlineResource.getId(),
                        onlineResource.getType().typeName(),
                        ResourceUtils.getAgeBuckets(onlineResource),
                        videoUrl,
                        url,
                        ""
                );
                if (channelType == TYPE_MOVIE) {
                    movieVideos.add(video);
                } else if (channelType == TYPE_SHOW) {
                    showVideos.add(video);

                } else {
                    homeVideos.add(video);
                }
            }
            if (channelType == TYPE_MOVIE) {
                Log.d("Channel_Test_movie_size", movieVideos.size() + "");
            } else if (channelType == TYPE_SHOW) {
                Log.d("Channel_Test_show_size", showVideos.size() + "");

            } else {
                Log.d("Channel_Test_home_size", homeVideos.size() + "");
            }

        } catch (JSONException e) {
            // The list is not reset here, so a failure partway through keeps the videos added
            // before it.
            e.printStackTrace();
        }
    }

}
