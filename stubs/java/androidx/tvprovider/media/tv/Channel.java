// Stand-in for androidx.tvprovider's androidx.tvprovider.media.tv.Channel (not served by any registry): the channel's
// row as ContentValues with the platform's TvContract column names.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;

public final class Channel {
    private final ContentValues values;

    private Channel(ContentValues values) {
        this.values = values;
    }

    /**
     * Every column of the cursor row is kept under its own name, whereas the library's fromCursor
     * reads only the channel columns it knows, so unknown columns here reach toContentValues too.
     */
    public static Channel fromCursor(Cursor cursor) { return new Channel(Rows.read(cursor)); }

    public long getId() { return Rows.getLong(values, TvContract.Channels._ID, -1); }

    public String getPackageName() { return values.getAsString(TvContract.Channels.COLUMN_PACKAGE_NAME); }

    public String getType() { return values.getAsString(TvContract.Channels.COLUMN_TYPE); }

    public String getDisplayName() { return values.getAsString(TvContract.Channels.COLUMN_DISPLAY_NAME); }

    public String getDescription() { return values.getAsString(TvContract.Channels.COLUMN_DESCRIPTION); }

    public String getInternalProviderId() { return values.getAsString(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID); }

    public Uri getAppLinkIntentUri() {
        String s = values.getAsString(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI);
        return s == null ? null : Uri.parse(s);
    }

    public boolean isBrowsable() { return Rows.getInt(values, TvContract.Channels.COLUMN_BROWSABLE, 0) == 1; }

    /** The row to insert or update: the id is in the URI and the provider sets the package name and browsable. */
    public ContentValues toContentValues() {
        ContentValues out = new ContentValues(values);
        out.remove(TvContract.Channels._ID);
        out.remove(TvContract.Channels.COLUMN_PACKAGE_NAME);
        out.remove(TvContract.Channels.COLUMN_BROWSABLE);
        return out;
    }

    public static final class Builder {
        private final ContentValues values;

        public Builder() { values = new ContentValues(); }

        public Builder(Channel channel) { values = new ContentValues(channel.values); }

        public Builder setType(String type) { values.put(TvContract.Channels.COLUMN_TYPE, type); return this; }

        public Builder setDisplayName(String name) { values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, name); return this; }

        public Builder setDescription(String description) { values.put(TvContract.Channels.COLUMN_DESCRIPTION, description); return this; }

        public Builder setInternalProviderId(String id) { values.put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID, id); return this; }

        public Builder setAppLinkIntentUri(Uri uri) {
            values.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, uri == null ? null : uri.toString());
            return this;
        }

        public Channel build() { return new Channel(new ContentValues(values)); }
    }
}
