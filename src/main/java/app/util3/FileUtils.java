/*
 * File and string helpers. clearWebViewCacheAsync runs on the IO executor: it sums the size of the
 * app's WebView cache folder and deletes the folder recursively once the total reaches a fixed
 * byte threshold. Two helpers change the case of a string's first character.
 */
package app.util3;

import android.util.Log;

import com.torvonex.videoplayer.tv.TVApp;

import java.io.File;

import app.ads.ThreadPools;

public class FileUtils {
    public static void clearWebViewCacheAsync() {
        ThreadPools.getIoExecutor().execute(FileUtils::clearWebViewCache);
    }

    /**
     * Deletes children depth-first so each directory is empty before its own delete. The result
     * reflects only the top-level delete, not whether every child was removed.
     */
    public static boolean deleteRecursively(File file) {
        if (file == null) {
            return false;
        }
        File[] listFiles = file.listFiles();
        if (listFiles != null) {
            for (File child : listFiles) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /**
     * Returns -1 for null or for anything that is not a directory, so a plain file passed directly
     * counts as -1. Files inside are summed by byte length and subdirectories recursively, and 0
     * is returned if the listing fails.
     */
    public static long getSize(File file) {
        long size = -1;
        if (file == null || !file.isDirectory())
            return size;
        size = 0;
        try {
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (File child : listFiles) {
                    size += child.isDirectory() ? getSize(child) : child.length();
                }
                return size;
            }
            return size;
        } catch (Exception e) {
            Log.d("FileUtils", e.toString());
            return size;
        }
    }

    private static void clearWebViewCache() {
        File file = new File(TVApp.instance.getCacheDir() + "/WebView");
        if (getSize(file) >= 4194304L) {
            deleteRecursively(file);
        }
    }
    /**
     * source must be non-empty: charAt(0) throws on an empty string. For example, "Title" becomes
     * "title".
     */
    public static String decapitalize(String source) {

        if (Character.isLowerCase(source.charAt(0)))
            return source;

        return Character.toLowerCase(source.charAt(0)) + source.substring(1);
    }

    public static String capitalize(String source) {

        if (Character.isUpperCase(source.charAt(0)))
            return source;

        return Character.toUpperCase(source.charAt(0)) + source.substring(1);
    }
}
