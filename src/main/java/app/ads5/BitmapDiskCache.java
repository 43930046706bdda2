/*
 * Saves image byte streams into a DiskLruCache under the MD5 hex of their URL, and decodes them
 * back into Bitmaps, optionally downsampled toward a requested size. The DiskLruCache handle is
 * static, so every instance works on whichever cache create() opened last, and each create()
 * closes the earlier handle. An entry holds a single stream at index 0. If opening failed, the
 * handle is null, and loadBitmap and saveStream catch the resulting exception and return null and
 * false.
 */
package app.ads5;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.jakewharton.disklrucache.DiskLruCache;

import app.util3.DeviceUtils;

public class BitmapDiskCache {

    /**
     * Shared by all instances and replaced on each create(). Null when opening failed.
     */
    private static DiskLruCache diskCache;

    private BitmapDiskCache(Context context, String cacheName) {
        // Only one handle is kept, so the previous one is closed before a new cache is opened.
        if (diskCache != null) {
            try {
                diskCache.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        diskCache = openDiskCache(context, cacheName);
    }

    public static BitmapDiskCache create(Context context, String cacheName) {
        // Using the application context keeps the static cache from holding on to an activity.
        return new BitmapDiskCache(context.getApplicationContext(), cacheName);
    }

    private String toHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            // The byte is masked to its unsigned value, and single-digit results are zero-padded.
            // Byte 0x0A gives "a", which becomes "0a", so a 16-byte digest always gives 32 hex
            // characters.
            String hx = Integer.toHexString(0xFF & data[i]);
            if (hx.length() == 1) {
                buf.append('0');
            }
            buf.append(hx);
        }
        return buf.toString();
    }

    private String md5Key(String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(key.getBytes(Charset.defaultCharset()));
            byte[] keyb = md.digest();
            return toHex(keyb);
        } catch (NoSuchAlgorithmException e) {
            // Falls back to the decimal String.hashCode of the key, which can be negative.
            return String.valueOf(key.hashCode());
        }
    }

    private static int calculateSampleSize(BitmapFactory.Options options,
                                           int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int sampleSize = 1;

        // Example: a 2000x1000 image requested at 300x300 gives halves 1000 and 500. With size 1
        // both are at least 300, so the size doubles to 2. At 2, 500 and 250 are checked, and 250
        // < 300 stops the loop. Result: 2, a 1000x500 decode.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest sampleSize
            // value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / sampleSize) >= reqHeight
                    && (halfWidth / sampleSize) >= reqWidth) {
                sampleSize *= 2;
            }
        }

        return sampleSize;
    }

    private static File getCacheFile(Context context, String cacheName) {
        String cachePath = null;
        // Prefers the external cache dir when storage is mounted or not removable, and falls back
        // to internal cache storage if that dir is null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())||
                !Environment.isExternalStorageRemovable()) {
            File file = context.getExternalCacheDir();
            if (file != null) {
                cachePath = file.getPath();
            }
        }
        if (TextUtils.isEmpty(cachePath)) {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath+ File.separator+cacheName);
    }

    private static DiskLruCache openDiskCache(Context application, String cacheName) {
        try {
            File cacheDir = getCacheFile(application, cacheName);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // One value per entry, a 20 MiB limit, and the app version code as the cache version.
            // DiskLruCache discards existing entries when that version changes, so an app update
            // empties the cache.
            return DiskLruCache.open(cacheDir, DeviceUtils.getVersionCode(application), 1, 20*1024*1024L);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Bitmap loadBitmap(String key, int w, int h) {
        DiskLruCache.Snapshot snapshot = null, snapshot2 = null;
        try {
            // The same hashing as saveStream, so the URL used when saving finds the entry.
            key = md5Key(key);
            snapshot = diskCache.get(key);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;
            if (snapshot == null) {
                return null;
            }
            InputStream is = snapshot.getInputStream(0);
            // When the size is not positive, the first snapshot's stream is decoded at full size.
            if (w<=0 || h<=0) {
                return BitmapFactory.decodeStream(is, null, options);
            }
            // The bounds-only pass fills outWidth and outHeight without pixels, but it consumes
            // the stream. The entry is therefore read again through a second snapshot for the real
            // decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            snapshot.close();
            options.inJustDecodeBounds = false;
            snapshot2 = diskCache.get(key);
            // The entry can be evicted or replaced between the two reads, in which case nothing is
            // returned.
            if (snapshot2== null) {
                return null;
            }
            options.inSampleSize = calculateSampleSize(options, w, h);
            InputStream is2 = snapshot2.getInputStream(0);
            return BitmapFactory.decodeStream(is2, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
            if (snapshot2 != null) {
                snapshot2.close();
            }
        }
        return null;
    }

    /**
     * Copies the input byte by byte through 8 KiB buffers into a new cache entry, commits it, and
     * flushes the journal. Any copy failure aborts the edit, so a partial file never becomes
     * visible.
     */
    public boolean saveStream(String url , InputStream is) {
        try {
            String key = md5Key(url);
            DiskLruCache.Editor editor = diskCache.edit(key);
            // edit() returns null while another edit of the same key is open; the method then
            // returns false without reading the stream.
            if (null != editor) {
                OutputStream outputStream = editor.newOutputStream(0);
                BufferedInputStream in = null;
                BufferedOutputStream out = null;
                try {
                    in = new BufferedInputStream(is, 8 * 1024);
                    out = new BufferedOutputStream(outputStream, 8 * 1024);
                    int b;
                    while ((b = in.read()) != -1) {
                        out.write(b);
                    }
                    editor.commit();
                    diskCache.flush();
                    return true;
                } catch (final IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closing the buffered input also closes the caller's stream, whether the copy
                    // succeeded or failed.
                    try {
                        if (out != null) {
                            out.close();
                        }
                        if (in != null) {
                            in.close();
                        }
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }
                editor.abort();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
