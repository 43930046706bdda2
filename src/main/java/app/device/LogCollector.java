package app.device;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Dumps the logcat output into a file.
 */
public class LogCollector {

    /**
     * Saves the log into the public Downloads folder off the main thread, and tells the user
     * where it went or that it failed.
     */
    public LogCollector(Activity activity) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(dir, "log_" + System.currentTimeMillis() + ".txt");
        app.ads.ThreadPools.getIoExecutor().execute(() -> {
            dir.mkdirs();
            int result = saveLogcat(file.getPath());
            app.util3.ToastUtils.show(result == 0 ? "Log saved to " + file.getPath() : "Log could not be saved (" + result + ")");
        });
    }

    /**
     * Saves log into given filePath.
     *
     * @param filePath destination path where log will be stored.
     * @return <code>0</code> on success, negative value otherwise.
     * <li> <code>-1</code>  if an I/O error occurs.
     * <li> <code>-2</code>  if logcat can't be started or the generated log is empty.
     */
    public static int saveLogcat(String filePath) {

        // "-d" makes logcat dump the buffer and exit, so the read loop below ends. "*:V" keeps
        // every tag at verbose level.
        String[] command = {"logcat", "-d", "-v", "threadtime", "*:V"};
        // Uptime is used for elapsed time because wall-clock changes don't affect it.
        long startTime = SystemClock.uptimeMillis();
        // The file is created or truncated before logcat starts, so a -2 result leaves an empty
        // file behind.
        try (OutputStream outputStream = new FileOutputStream(filePath)) {
            Process process;
            try {
                process = Runtime.getRuntime().exec(command);
            } catch (IOException e) {
                Log.e("MX.LogCollector", "", e);
                return -2;
            }
            try (InputStream inputStream = process.getInputStream()) {
                byte[] bytes = new byte[4096];
                int total = 0;
                int count;
                while ((count = inputStream.read(bytes)) >= 0) {
                    total += count;
                    outputStream.write(bytes, 0, count);
                }
                // The streams are still closed when returning here.
                if (total == 0) return -2;
            }
        } catch (IOException e) {
            Log.e("MX.LogCollector", "", e);
            return -1;
        }
        Log.v("MX.LogCollector", "Log saved into '" + filePath + "' (" + (SystemClock.uptimeMillis() - startTime) + "ms)");
        return 0;
    }

}
