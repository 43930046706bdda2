/*
 * Channels sit under one key and each channel's videos under its own key, all in the private
 * home_channels file. Gson converts the lists through the TypeTokens; saves copy the list into an
 * ArrayList and write with apply.
 */
package channeldata;

import android.content.Context;
import android.content.SharedPreferences;

import app.channel.Channel;
import app.channel.ChannelVideo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the home-screen channels and each channel's videos as JSON in one preferences file. Reads
 * return a new mutable list, empty when nothing was saved.
 */
public final class ChannelStore {

    private static final String PREFS = "home_channels";
    private static final String KEY_CHANNELS = "channels";
    /**
     * Joined with the channel id, so channel 42's videos live under videos_42.
     */
    private static final String KEY_VIDEOS = "videos_";
    private static final Gson GSON = new Gson();
    /**
     * The anonymous TypeToken subclasses keep the generic element type, so Gson builds Channel and
     * ChannelVideo objects rather than maps.
     */
    private static final Type CHANNELS = new TypeToken<ArrayList<Channel>>() { }.getType();
    private static final Type VIDEOS = new TypeToken<ArrayList<ChannelVideo>>() { }.getType();

    private ChannelStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static List<Channel> getChannels(Context context) {
        // The "[]" default makes a missing key parse to an empty list; the null check covers a
        // stored value that parses to null.
        List<Channel> channels = GSON.fromJson(prefs(context).getString(KEY_CHANNELS, "[]"), CHANNELS);
        return channels != null ? channels : new ArrayList<>();
    }

    public static void saveChannels(Context context, List<Channel> channels) {
        // Copying into an ArrayList matches the type token, whatever List the caller passes; a
        // null list throws.
        prefs(context).edit().putString(KEY_CHANNELS, GSON.toJson(new ArrayList<>(channels), CHANNELS)).apply();
    }

    public static List<ChannelVideo> getVideos(Context context, long channelId) {
        List<ChannelVideo> videos = GSON.fromJson(prefs(context).getString(KEY_VIDEOS + channelId, "[]"), VIDEOS);
        return videos != null ? videos : new ArrayList<>();
    }

    public static void saveVideos(Context context, long channelId, List<ChannelVideo> videos) {
        prefs(context).edit().putString(KEY_VIDEOS + channelId, GSON.toJson(new ArrayList<>(videos), VIDEOS)).apply();
    }
}
