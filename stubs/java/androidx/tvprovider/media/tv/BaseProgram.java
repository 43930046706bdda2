// Stand-in for androidx.tvprovider's androidx.tvprovider.media.tv.BaseProgram (not served by any registry):
// the program's row as ContentValues with the platform's TvContract column names.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.media.tv.TvContract;
import android.net.Uri;

public abstract class BaseProgram {
    public static final long INVALID_LONG_VALUE = -1;
    public static final int INVALID_INT_VALUE = -1;

    final ContentValues values;

    BaseProgram(ContentValues values) {
        this.values = values;
    }

    public long getId() { return Rows.getLong(values, TvContract.BaseTvColumns._ID, INVALID_LONG_VALUE); }

    public String getPackageName() { return values.getAsString(TvContract.BaseTvColumns.COLUMN_PACKAGE_NAME); }

    public String getTitle() { return values.getAsString(TvContract.PreviewPrograms.COLUMN_TITLE); }

    public String getDescription() { return values.getAsString(TvContract.PreviewPrograms.COLUMN_SHORT_DESCRIPTION); }

    public String getReleaseDate() { return values.getAsString(TvContract.PreviewPrograms.COLUMN_RELEASE_DATE); }

    public Uri getPosterArtUri() { return uri(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI); }

    public int getType() { return Rows.getInt(values, TvContract.PreviewPrograms.COLUMN_TYPE, INVALID_INT_VALUE); }

    public String getContentId() { return values.getAsString(TvContract.PreviewPrograms.COLUMN_CONTENT_ID); }

    public Uri getIntentUri() { return uri(TvContract.PreviewPrograms.COLUMN_INTENT_URI); }

    public Uri getPreviewVideoUri() { return uri(TvContract.PreviewPrograms.COLUMN_PREVIEW_VIDEO_URI); }

    public int getLastPlaybackPositionMillis() {
        return Rows.getInt(values, TvContract.PreviewPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS, INVALID_INT_VALUE);
    }

    public int getDurationMillis() { return Rows.getInt(values, TvContract.PreviewPrograms.COLUMN_DURATION_MILLIS, INVALID_INT_VALUE); }

    Uri uri(String column) {
        String s = values.getAsString(column);
        return s == null ? null : Uri.parse(s);
    }

    /** The row to insert or update: the id is in the URI and the provider sets the package name. */
    public ContentValues toContentValues() {
        ContentValues out = new ContentValues(values);
        out.remove(TvContract.BaseTvColumns._ID);
        out.remove(TvContract.BaseTvColumns.COLUMN_PACKAGE_NAME);
        return out;
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<T extends Builder<T>> {
        final ContentValues values;

        Builder() { values = new ContentValues(); }

        /**
         * This stub's copy constructor is package-private, unlike androidx.tvprovider's, where it
         * is public. As there, the builder gets its own copy of the program's values, so its
         * setters leave that program unchanged.
         */
        Builder(BaseProgram program) { values = new ContentValues(program.values); }

        public T setId(long id) { values.put(TvContract.BaseTvColumns._ID, id); return (T) this; }

        public T setTitle(String title) { values.put(TvContract.PreviewPrograms.COLUMN_TITLE, title); return (T) this; }

        public T setDescription(String description) {
            values.put(TvContract.PreviewPrograms.COLUMN_SHORT_DESCRIPTION, description);
            return (T) this;
        }

        public T setReleaseDate(String releaseDate) { values.put(TvContract.PreviewPrograms.COLUMN_RELEASE_DATE, releaseDate); return (T) this; }

        public T setPosterArtUri(Uri uri) {
            values.put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI, uri == null ? null : uri.toString());
            return (T) this;
        }

        public T setEpisodeNumber(int number) {
            values.put(TvContract.PreviewPrograms.COLUMN_EPISODE_DISPLAY_NUMBER, String.valueOf(number));
            return (T) this;
        }

        public T setSeasonNumber(int number) {
            values.put(TvContract.PreviewPrograms.COLUMN_SEASON_DISPLAY_NUMBER, String.valueOf(number));
            return (T) this;
        }

        public T setType(int type) { values.put(TvContract.PreviewPrograms.COLUMN_TYPE, type); return (T) this; }

        public T setContentId(String contentId) { values.put(TvContract.PreviewPrograms.COLUMN_CONTENT_ID, contentId); return (T) this; }

        public T setIntentUri(Uri uri) {
            values.put(TvContract.PreviewPrograms.COLUMN_INTENT_URI, uri == null ? null : uri.toString());
            return (T) this;
        }

        public T setPreviewVideoUri(Uri uri) {
            values.put(TvContract.PreviewPrograms.COLUMN_PREVIEW_VIDEO_URI, uri == null ? null : uri.toString());
            return (T) this;
        }

        public T setLastPlaybackPositionMillis(int millis) {
            values.put(TvContract.PreviewPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS, millis);
            return (T) this;
        }

        public T setDurationMillis(int millis) { values.put(TvContract.PreviewPrograms.COLUMN_DURATION_MILLIS, millis); return (T) this; }
    }
}
