// Stand-in for androidx.tvprovider's androidx.tvprovider.media.tv.WatchNextProgram (not served by any registry).
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.media.tv.TvContract;

public final class WatchNextProgram extends BaseProgram {
    public static final int WATCH_NEXT_TYPE_UNKNOWN = -1;

    private WatchNextProgram(ContentValues values) {
        super(values);
    }

    /**
     * Every column of the row is kept here; the library's fromCursor copies only the watch-next
     * program columns it knows.
     */
    public static WatchNextProgram fromCursor(Cursor cursor) { return new WatchNextProgram(Rows.read(cursor)); }

    public int getWatchNextType() {
        return Rows.getInt(values, TvContract.WatchNextPrograms.COLUMN_WATCH_NEXT_TYPE, WATCH_NEXT_TYPE_UNKNOWN);
    }

    public long getLastEngagementTimeUtcMillis() {
        return Rows.getLong(values, TvContract.WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS, INVALID_LONG_VALUE);
    }

    public static final class Builder extends BaseProgram.Builder<Builder> {
        public Builder() {}

        public Builder(WatchNextProgram program) { super(program); }

        public Builder setWatchNextType(int type) {
            values.put(TvContract.WatchNextPrograms.COLUMN_WATCH_NEXT_TYPE, type);
            return this;
        }

        public Builder setLastEngagementTimeUtcMillis(long millis) {
            values.put(TvContract.WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS, millis);
            return this;
        }

        public WatchNextProgram build() { return new WatchNextProgram(new ContentValues(values)); }
    }
}
