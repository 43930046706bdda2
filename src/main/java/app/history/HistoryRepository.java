/*
 * Reads and deletes rows in video_history_table through the shared DatabaseManager. Creating the
 * singleton, with the TVApp.instance context, initializes DatabaseManager with HistoryDbHelper.
 * getInstance here must therefore run before DatabaseManager.getInstance is used. Each method
 * opens the database and releases it in finally, keeping the reference count balanced.
 * findByChannelId maps the newest row for a channel into a VideoResource, decodes the stored
 * poster string with parsePosters, and lets the resource adjust itself from the extras column
 * through Transformer.
 */
package app.history;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.torvonex.videoplayer.tv.TVApp;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.Poster;
import com.torvonex.videoplayer.tv.home.model.bean.next.tvshow.TvShow;

import app.resource2.VideoResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class HistoryRepository {
    private static volatile HistoryRepository instance;
    private final String tableName = "SEARCH_HISTORY";

    private HistoryRepository(Context context) {
        DatabaseManager.initializeInstance(HistoryDbHelper.getInstance(context));
    }

    public static HistoryRepository getInstance() {
        if (instance == null) {
            synchronized (HistoryRepository.class) {
                if (instance == null) {
                    instance = new HistoryRepository(TVApp.instance);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the transformer's result, or resource unchanged when aux is not a Transformer or
     * transform throws; the exception is printed, not rethrown.
     */
    private static <T> T transformWith(Object aux, T resource, String extras) {
        if (aux != null && aux instanceof Transformer) {
            try {
                return ((Transformer<T>) aux).transform(resource, extras);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resource;
    }

    /**
     * Decodes posters stored as entries separated by two spaces, each entry being "url width
     * height". For example, "a.jpg 320 180  b.jpg 640 360" gives two posters. Null or empty input
     * gives an empty list, and entries without exactly three fields are skipped. A non-numeric
     * width or height throws NumberFormatException to the caller.
     */
    static List<Poster> parsePosters(String value) {
        if (TextUtils.isEmpty(value)) {
            return new ArrayList<>();
        }
        String[] entries = value.split("  ");
        List<Poster> posters = new ArrayList<>();
        for (String item : entries) {
            String[] fields = item.split(" ");
            if (fields.length == 3) {
                Poster poster = new Poster();
                poster.setUrl(fields[0]);
                poster.setWidth(Integer.parseInt(fields[1]));
                poster.setHeight(Integer.parseInt(fields[2]));
                posters.add(poster);
            }
        }
        return posters;
    }

    public void removeHistory(Set<String> resourceIds) {
        try {
            String delete = "delete from %s where resourceId = ? ";
            final SQLiteDatabase database = DatabaseManager.getInstance().openWritable();
            for (String id : resourceIds) {
                // The table name is put in with String.format, while the id is bound as an
                // argument. An empty set still opens the database and releases it.
                String sql = String.format(delete, "video_history_table");
                database.execSQL(sql, new String[]{id});
            }
        } finally {
            // Runs after the loop whether or not a delete threw, balancing openWritable; an error
            // still reaches the caller.
            DatabaseManager.getInstance().release();
        }
    }


    public VideoResource findByChannelId(String id) {
        VideoResource resource = null;
        Cursor recordCursor = null;
        try {
            recordCursor = DatabaseManager.getInstance().openReadable()
                    .query("video_history_table", HistoryDbHelper.HISTORY_COLUMNS, "channelId =?", new String[]{id}, null, null, "createTime DESC", null);
            // On a fresh cursor this moves to the first row. With no match it is false and the
            // method returns null.
            if (recordCursor.moveToNext()) {
                resource = new VideoResource();
                // getColumnIndex finds each name because the projection is the full
                // HISTORY_COLUMNS array.
                resource.setId(recordCursor.getString(recordCursor.getColumnIndex("resourceId")));
                resource.setType(OnlineResource.from(recordCursor.getString(recordCursor.getColumnIndex("resourceType"))));
                resource.setName(recordCursor.getString(recordCursor.getColumnIndex("resourceName")));
                resource.setDescription(recordCursor.getString(recordCursor.getColumnIndex("description")));
                resource.setPosterList(parsePosters(recordCursor.getString(recordCursor.getColumnIndex("imageUrl"))));
                resource.setDuration(recordCursor.getInt(recordCursor.getColumnIndex("duration")));
                resource.setViewCount(recordCursor.getInt(recordCursor.getColumnIndex("viewCount")));
                resource.setWatchAt(recordCursor.getInt(recordCursor.getColumnIndex("watchAt")));
                resource.setYoutubeId(recordCursor.getString(recordCursor.getColumnIndex("youtubeId")));
                resource.setPlayWithYoutube(recordCursor.getInt(recordCursor.getColumnIndex("playWithYoutube")));
                resource.setResumeWatch(true);
                //for channel
                if (id != null && !id.isEmpty()) {
                    TvShow tvShow = new TvShow();
                    tvShow.setId(id);
                    tvShow.setType(OnlineResource.from(recordCursor.getString(recordCursor.getColumnIndex("channelType"))));
                    tvShow.setName(recordCursor.getString(recordCursor.getColumnIndex("channelName")));
                    resource.setTvShow(tvShow);
                }
                // The resource is its own transformer, so this has an effect only if VideoResource
                // implements Transformer. The returned value is not assigned.
                transformWith(resource, resource, recordCursor.getString(recordCursor.getColumnIndex("extras")));
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure during query or mapping, including a bad poster number, yields null
            // rather than a partly filled resource.
            resource = null;
        } finally {
            // The cursor is closed before release, which may close the database it reads from.
            DatabaseManager.getInstance().closeCursor(recordCursor);
            DatabaseManager.getInstance().release();
        }
        return resource;
    }

}
