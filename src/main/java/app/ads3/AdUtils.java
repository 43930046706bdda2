/*
 * Static helpers for ad requests. They add JSON fields to a URL as query parameters, compute the
 * device's current UTC offset in minutes, and hash strings to lowercase hex with MD5 or SHA-1.
 * They also map IMA error types and codes onto the app's own error enums.
 */
package app.ads3;

import android.net.Uri;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

import com.google.ads.interactivemedia.v3.api.AdError;

import ads.core.AdErrorDetails;

public class AdUtils {

    public static String appendParams(String url, JSONObject params) {
        // The builder starts from the parsed URL, so existing path and query parameters are kept
        // and new ones are appended after them.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Each value is turned into text with String.valueOf, so a JSON number 5 is
                // appended as "5". appendQueryParameter encodes the key and value.
                String value = String.valueOf(params.opt(key));
                builder.appendQueryParameter(key, value);
            }
        }
        return builder.build().toString();
    }

    public static int getTimezoneOffsetMinutes() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // Adds the standard zone offset to the daylight-saving offset, both in milliseconds, so
        // the result reflects the current DST state.
        final int offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        // Integer division by 60000 turns milliseconds into minutes, for example UTC+5:30 gives
        // 19800000 / 60000 = 330.
        return offset / 60000;
    }

    public static String md5(String string) {
        StringBuilder ret = new StringBuilder();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Null input throws inside the try, so the catch returns an empty string.
            byte[] bytes = string.getBytes(Charset.forName("UTF-8"));
            md.update(bytes, 0, bytes.length);
            bytes = md.digest();
            for (byte b : bytes) {
                // Each byte becomes two uppercase hex digits, giving 32 characters for MD5, which
                // are then lowercased.
                ret.append(String.format("%02X", b));
            }
            return ret.toString().toLowerCase(Locale.getDefault());
        } catch (Exception e) {
            // Any failure yields an empty string rather than an exception, so callers cannot tell
            // a failure from a hash by type.
            return "";
        }
    }

    public static String sha1(String string) {
        StringBuilder ret = new StringBuilder();
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] bytes = string.getBytes(Charset.forName("UTF-8"));
            md.update(bytes, 0, bytes.length);
            bytes = md.digest();
            for (byte b : bytes) {
                // SHA-1's 20 bytes give 40 hex characters.
                ret.append(String.format("%02X", b));
            }
            return ret.toString().toLowerCase(Locale.getDefault());
        } catch (Exception e) {
            return "";
        }
    }

    /** An IMA error's kind as the app's: load or play. */
    public static AdErrorDetails.AdErrorType toErrorType(AdError.AdErrorType type) {
        return type == AdError.AdErrorType.PLAY ? AdErrorDetails.AdErrorType.PLAY : AdErrorDetails.AdErrorType.LOAD;
    }

    /** IMA error numbers are VAST error codes; one the app does not list is UNKNOWN_ERROR. */
    public static AdErrorDetails.AdErrorCode toErrorCode(AdError.AdErrorCode code) {
        return code == null ? AdErrorDetails.AdErrorCode.UNKNOWN_ERROR
                : AdErrorDetails.AdErrorCode.fromValue(code.getErrorNumber());
    }
}
