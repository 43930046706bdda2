// Stand-in for androidx.tvprovider's androidx.tvprovider.media.tv.TvContractCompat (not served by any registry).
// Hands on to the platform's android.media.tv.TvContract.
package androidx.tvprovider.media.tv;

import android.content.Context;
import android.media.tv.TvContract;
import android.net.Uri;

/**
 * Every URI and constant here is read from the platform's android.media.tv.TvContract, so this
 * needs those classes at run time (from API 26 for preview and watch-next programs and
 * requestChannelBrowsable), unlike the library, which declares its own.
 */
public final class TvContractCompat {
    private TvContractCompat() {}

    public static Uri buildChannelUri(long channelId) { return TvContract.buildChannelUri(channelId); }

    public static Uri buildChannelLogoUri(long channelId) { return TvContract.buildChannelLogoUri(channelId); }

    public static Uri buildPreviewProgramUri(long programId) { return TvContract.buildPreviewProgramUri(programId); }

    public static Uri buildWatchNextProgramUri(long programId) { return TvContract.buildWatchNextProgramUri(programId); }

    public static void requestChannelBrowsable(Context context, long channelId) {
        TvContract.requestChannelBrowsable(context, channelId);
    }

    public static final class Channels {
        public static final Uri CONTENT_URI = TvContract.Channels.CONTENT_URI;
        public static final String TYPE_PREVIEW = TvContract.Channels.TYPE_PREVIEW;

        private Channels() {}
    }

    public static final class PreviewPrograms {
        public static final Uri CONTENT_URI = TvContract.PreviewPrograms.CONTENT_URI;
        public static final int TYPE_MOVIE = TvContract.PreviewPrograms.TYPE_MOVIE;
        public static final int TYPE_TV_SERIES = TvContract.PreviewPrograms.TYPE_TV_SERIES;
        public static final int TYPE_TV_SEASON = TvContract.PreviewPrograms.TYPE_TV_SEASON;
        public static final int TYPE_TV_EPISODE = TvContract.PreviewPrograms.TYPE_TV_EPISODE;
        public static final int TYPE_CLIP = TvContract.PreviewPrograms.TYPE_CLIP;

        private PreviewPrograms() {}
    }

    public static final class WatchNextPrograms {
        public static final Uri CONTENT_URI = TvContract.WatchNextPrograms.CONTENT_URI;
        public static final int TYPE_MOVIE = TvContract.WatchNextPrograms.TYPE_MOVIE;
        public static final int TYPE_TV_SERIES = TvContract.WatchNextPrograms.TYPE_TV_SERIES;
        public static final int TYPE_TV_SEASON = TvContract.WatchNextPrograms.TYPE_TV_SEASON;
        public static final int TYPE_TV_EPISODE = TvContract.WatchNextPrograms.TYPE_TV_EPISODE;
        public static final int TYPE_CLIP = TvContract.WatchNextPrograms.TYPE_CLIP;
        public static final int WATCH_NEXT_TYPE_CONTINUE = TvContract.WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE;
        public static final int WATCH_NEXT_TYPE_NEXT = TvContract.WatchNextPrograms.WATCH_NEXT_TYPE_NEXT;
        public static final int WATCH_NEXT_TYPE_NEW = TvContract.WatchNextPrograms.WATCH_NEXT_TYPE_NEW;
        public static final int WATCH_NEXT_TYPE_WATCHLIST = TvContract.WatchNextPrograms.WATCH_NEXT_TYPE_WATCHLIST;

        private WatchNextPrograms() {}
    }
}
