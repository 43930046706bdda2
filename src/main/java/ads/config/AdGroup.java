/*
 * Holds a list of typed ad items, each pairing the configured type string with the provider object
 * created for it.
 */
package ads.config;

import java.util.List;

public class AdGroup {
    private List<AdGroupItem> ads;

    public AdGroup(List<AdGroupItem> ads) {
        this.ads = ads;
    }

    public static class AdGroupItem {
        private final String type;
        private final Object ad;

        public AdGroupItem(String type, Object ad) {
            this.type = type;
            this.ad = ad;
        }
    }
}
