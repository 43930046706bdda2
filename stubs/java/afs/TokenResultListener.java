// Stand-in for the operator's AFS token SDK (not served by any registry): the result callback.
package afs;

import android.content.Intent;

public interface TokenResultListener {
    /** resultCode 1 carries TOKEN, DEVICE_TYPE and DSN extras; 0 carries an ERROR extra. */
    void onResult(int resultCode, Intent intent);
}
