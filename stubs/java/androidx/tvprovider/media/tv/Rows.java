// Part of the androidx.tvprovider stand-in (not served by any registry): reads a provider row into ContentValues.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.database.Cursor;

final class Rows {
    private Rows() {}

    /**
     * A NULL column is stored as an explicit null, where the library's fromCursor skips it and
     * leaves the key absent.
     */
    static ContentValues read(Cursor cursor) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String name = cursor.getColumnName(i);
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER: values.put(name, cursor.getLong(i)); break;
                case Cursor.FIELD_TYPE_FLOAT: values.put(name, cursor.getDouble(i)); break;
                case Cursor.FIELD_TYPE_STRING: values.put(name, cursor.getString(i)); break;
                case Cursor.FIELD_TYPE_BLOB: values.put(name, cursor.getBlob(i)); break;
                default: values.putNull(name);
            }
        }
        return values;
    }

    static long getLong(ContentValues v, String key, long absent) {
        Long l = v.getAsLong(key);
        return l == null ? absent : l;
    }

    static int getInt(ContentValues v, String key, int absent) {
        Integer i = v.getAsInteger(key);
        return i == null ? absent : i;
    }
}
