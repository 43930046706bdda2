// Stand-in for androidx.tvprovider's androidx.tvprovider.media.tv.PreviewProgram (not served by any registry).
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.media.tv.TvContract;

public final class PreviewProgram extends BaseProgram {
    private PreviewProgram(ContentValues values) {
        super(values);
    }

    /**
     * Keeps every column of the row; the library reads only the program columns it knows.
     */
    public static PreviewProgram fromCursor(Cursor cursor) { return new PreviewProgram(Rows.read(cursor)); }

    public long getChannelId() { return Rows.getLong(values, TvContract.PreviewPrograms.COLUMN_CHANNEL_ID, INVALID_LONG_VALUE); }

    public static final class Builder extends BaseProgram.Builder<Builder> {
        public Builder() {}

        public Builder(PreviewProgram program) { super(program); }

        public Builder setChannelId(long channelId) { values.put(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID, channelId); return this; }

        public PreviewProgram build() { return new PreviewProgram(new ContentValues(values)); }
    }
}
