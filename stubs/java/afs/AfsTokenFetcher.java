// Stand-in for the operator's AFS token SDK (not served by any registry). There is no operator
// sign-in service here, so every fetch is refused (result 0 with an ERROR extra); only a test's own
// call to setTestToken makes it hand out a token.
package afs;

import android.content.Context;
import android.content.Intent;

public class AfsTokenFetcher {

    private static String testToken;
    private static String testDeviceType;
    private static String testDsn;

    private final TokenResultListener listener;

    public AfsTokenFetcher(Context context, TokenResultListener listener) {
        this.listener = listener;
    }

    /** For tests only: the token the next fetches hand out; null refuses again. */
    public static void setTestToken(String token, String deviceType, String dsn) {
        testToken = token;
        testDeviceType = deviceType;
        testDsn = dsn;
    }

    public void fetchToken() {
        Intent intent = new Intent();
        if (testToken == null) {
            intent.putExtra("ERROR", "partner sign-in is not available");
            listener.onResult(0, intent);
            return;
        }
        intent.putExtra("TOKEN", testToken);
        intent.putExtra("DEVICE_TYPE", testDeviceType);
        intent.putExtra("DSN", testDsn);
        listener.onResult(1, intent);
    }
}
