/*
 * Single-method callback receiving an AdRequest with its AdFilter.
 */
package ad.loader;

import ad.loader2.AdRequest;
import ads.extras.AdFilter;

public interface AdRequestCallback {
    void handle(AdRequest request,AdFilter filter);
}
