/*
 * Subtype of AdCallback that declares no members of its own.
 */
package ads.nativead;

import ads.callback.AdCallback;

public interface AdListener extends AdCallback {
}
