package channels;

import android.content.Context;

import app.channel.ChannelRepository;
import app.tvhome.ChannelHelper;

/**
 * Refreshes the home-screen channels: fetches the recommended videos, then syncs the programs of
 * every stored channel. The work needs the network and the TV provider, so it runs on its own
 * thread.
 */
public final class TvChannelUtils {

    private TvChannelUtils() {
    }

    public static void updateChannels(Context context) {
        final Context appContext = context.getApplicationContext();
        new Thread(() -> {
            ChannelHelper.fetchHomeChannels();
            ChannelHelper.updateChannels(appContext, ChannelRepository.getChannels(appContext));
        }, "TvChannelUpdate").start();
    }
}
