/*
 * Receives SetTask outcomes: onSuccess gets the processed set, and onError has no details.
 */
package navigation;

import java.util.Set;

public interface SetCallback {
    void onSuccess(Set<String> tag);

    void onError();
}
