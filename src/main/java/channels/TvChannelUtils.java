package channels;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import androidx.tvprovider.media.tv.TvContractCompat;

import app.channel.Channel;
import app.channel.ChannelRepository;
import app.channel.RecommendedChannels;
import app.tvhome.ChannelHelper;

import java.util.List;

/**
 * Home-screen channels: publishes the app's channels to the TV provider once, and refreshes them
 * by fetching the recommended videos and syncing the programs of every stored channel. The work
 * needs the network and the provider, so updateChannels runs it on its own thread.
 */
public final class TvChannelUtils {

    private TvChannelUtils() {
    }

    public static void updateChannels(Context context) {
        final Context appContext = context.getApplicationContext();
        new Thread(() -> refresh(appContext), "TvChannelUpdate").start();
    }

    /**
     * Runs on the caller's thread.
     */
    public static void refresh(Context context) {
        createChannels(context);
        ChannelHelper.fetchHomeChannels();
        ChannelHelper.updateChannels(context, ChannelRepository.getChannels(context));
    }

    /**
     * Inserts the home, movie and show channels and stores them with their provider ids. Does
     * nothing once channels are stored.
     */
    public static void createChannels(Context context) {
        if (!ChannelRepository.getChannels(context).isEmpty()) {
            return;
        }
        List<Channel> channels = RecommendedChannels.buildChannels(context);
        for (Channel channel : channels) {
            androidx.tvprovider.media.tv.Channel providerChannel = new androidx.tvprovider.media.tv.Channel.Builder()
                    .setType(TvContractCompat.Channels.TYPE_PREVIEW)
                    .setDisplayName(channel.getName())
                    .setAppLinkIntentUri(Uri.parse(channel.getUrl()))
                    .build();
            Uri uri = context.getContentResolver().insert(TvContractCompat.Channels.CONTENT_URI,
                    providerChannel.toContentValues());
            if (uri != null) {
                channel.setId(ContentUris.parseId(uri));
            }
        }
        ChannelRepository.saveChannels(context, channels);
    }
}
