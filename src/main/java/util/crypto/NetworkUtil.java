/*
 * Static helpers for networking and Android plumbing: closing streams, formatting timestamps,
 * gzipping bytes, checking foreground and connectivity state, posting JSON, and copying loosely
 * typed values into a Bundle. postJson is the main network path; it rewrites the URL, writes the
 * body, reads the status code and always releases the connection and its streams in finally.
 */
package util.crypto;

import app.net.BackendRedirect;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

/**
 * A collection of utility methods, all static.
 */
public final class NetworkUtil {

    /**
     * Close 'closeable', printing and ignoring any error. Does nothing if 'closeable' is null.
     */
    public static void closeQuietly(Closeable closeable) {
        // Catches Throwable, not just IOException, so errors thrown by close are also printed and
        // swallowed.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public static String formatIso8601(Date date) {
        // A new formatter per call, because SimpleDateFormat keeps state; Z writes a numeric
        // offset such as +0100.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
        return sdf.format(date);
    }

    public static byte[] gzip(byte[] content) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = null;
        GZIPOutputStream gzipOutputStream = null;

        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gzipOutputStream.write(content);
            // Closing the gzip stream writes its trailer, so it must happen before toByteArray or
            // the output is truncated.
            gzipOutputStream.close();
            return byteArrayOutputStream.toByteArray();
        } finally {
            // Runs on both paths; on success the stream is already closed and this second close is
            // harmless.
            NetworkUtil.closeQuietly(gzipOutputStream);
        }
    }

    public static boolean isAppInForeground(Context context) {

        ActivityManager am = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();
        // get the currently running app processes
        List<ActivityManager.RunningAppProcessInfo> procInfos = am
                .getRunningAppProcesses();
        // A null process list counts as not in the foreground.
        if (procInfos == null)
            return false;
        Iterator<ActivityManager.RunningAppProcessInfo> i = procInfos.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo processInfo = i.next();
            // Matches only a process whose name equals the package name, so processes with other
            // names, such as "pkg:remote", are not counted.
            if (processInfo.processName.equals(packageName) && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                return true;
        }
        return false;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Counts a network that is still connecting as connected; no active network gives false.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public static boolean isConnected(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    /**
     * Posts JSON to the given URL with the given timeouts.
     *
     * @param url            The request URL
     * @param json           The JSON body to send
     * @param connectTimeout The connection timeout
     * @param readTimeout    The read timeout
     * @return The response code, or -1 if the request failed.
     */
    public static int postJson(String url, String json, int connectTimeout, int readTimeout) {

        HttpURLConnection conn = null;
        OutputStream out = null;
        BufferedWriter writer = null;

        try {
            // The URL goes through BackendRedirect.rewrite before the connection is opened.
            conn = (HttpURLConnection) new URL(BackendRedirect.rewrite(url)).openConnection();
            conn.setReadTimeout(readTimeout);
            conn.setConnectTimeout(connectTimeout);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            out = conn.getOutputStream();
            writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
            writer.write(json);
            writer.flush();
            // The body is closed before getResponseCode, which sends the request and blocks for
            // the status line.
            writer.close();
            out.close();

            return conn.getResponseCode();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            // Runs after the successful return as well; getInputStream throws for error statuses,
            // hence the guarded calls.
            if (conn != null) {
                try {
                    closeSilently(conn.getInputStream());
                } catch (Exception e) {
                    // ignore
                }
            }

            // The error stream is closed separately so its response body does not hold the
            // connection open.
            if (conn != null) {
                try {
                    closeSilently(conn.getErrorStream());
                } catch (Exception e) {
                    // ignore
                }
            }

            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    // ignore
                }
            }

            // The stream and writer may already be closed; closeSilently prints any exception and
            // continues.
            closeSilently(out);
            closeSilently(writer);
        }

        return -1;
    }

    /**
     * Nothing is stored for null. Integer and Short widen to long and Float to double, so Integer
     * 5 is stored with putLong as 5L. Boxed arrays become primitive arrays of the same element
     * type. Any other type throws, e.g. "Byte is not supported."
     */
    public static void putObjectIntoBundle(Bundle bundle, String key, Object obj) {
        if (obj == null) {
            return;
        }
        if (obj instanceof Integer) {
            bundle.putLong(key, (Integer) obj);
        } else if (obj instanceof Float) {
            bundle.putDouble(key, (Float) obj);
        } else if (obj instanceof Double) {
            bundle.putDouble(key, (Double) obj);
        } else if (obj instanceof Long) {
            bundle.putLong(key, (Long) obj);
        } else if (obj instanceof Short) {
            bundle.putLong(key, (Short) obj);
        } else if (obj instanceof String) {
            bundle.putString(key, (String) obj);
        } else if (obj instanceof CharSequence) {
            bundle.putCharSequence(key, (CharSequence) obj);
        } else if (obj instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) obj);
        } else if (obj instanceof Integer[]) {
            Integer[] fromObjectArray = (Integer[]) obj;
            final int len = fromObjectArray.length;
            int[] intArray = new int[len];
            for (int i = 0; i < len; i++) {
                intArray[i] = fromObjectArray[i];
            }
            bundle.putIntArray(key, intArray);
        } else if (obj instanceof Float[]) {
            Float[] fromObjectArray = (Float[]) obj;
            final int len = fromObjectArray.length;
            float[] floatArray = new float[len];
            for (int i = 0; i < len; i++) {
                floatArray[i] = fromObjectArray[i];
            }
            bundle.putFloatArray(key, floatArray);
        } else if (obj instanceof Double[]) {
            Double[] fromObjectArray = (Double[]) obj;
            final int len = fromObjectArray.length;
            double[] doubleArray = new double[len];
            for (int i = 0; i < len; i++) {
                doubleArray[i] = fromObjectArray[i];
            }
            bundle.putDoubleArray(key, doubleArray);
        } else if (obj instanceof Long[]) {
            Long[] fromObjectArray = (Long[]) obj;
            final int len = fromObjectArray.length;
            long[] longArray = new long[len];
            for (int i = 0; i < len; i++) {
                longArray[i] = fromObjectArray[i];
            }
            bundle.putLongArray(key, longArray);
        } else if (obj instanceof Short[]) {
            Short[] fromObjectArray = (Short[]) obj;
            final int len = fromObjectArray.length;
            short[] shortArray = new short[len];
            for (int i = 0; i < len; i++) {
                shortArray[i] = fromObjectArray[i];
            }
            bundle.putShortArray(key, shortArray);
        } else if (obj instanceof String[]) {
            bundle.putStringArray(key, (String[]) obj);
        } else if (obj instanceof CharSequence[]) {
            bundle.putCharSequenceArray(key, (CharSequence[]) obj);
        } else if (obj instanceof Boolean[]) {
            Boolean[] fromObjectArray = (Boolean[]) obj;
            final int len = fromObjectArray.length;
            boolean[] booleanArray = new boolean[len];
            for (int i = 0; i < len; i++) {
                booleanArray[i] = fromObjectArray[i];
            }
            bundle.putBooleanArray(key, booleanArray);
        } else {
            throw new RuntimeException(obj.getClass().getSimpleName() + " is not supported.");
        }
    }

    /**
     * Close 'closeable', printing and ignoring any exception. Does nothing if 'closeable' is null.
     */
    private static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
