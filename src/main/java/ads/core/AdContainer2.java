/*
 * Exposes the view group that hosts an ad, plus its height and width.
 */
package ads.core;

import android.view.ViewGroup;

public interface AdContainer2 {
    ViewGroup getContainer();

    int getHeight();

    int getWidth();
}
