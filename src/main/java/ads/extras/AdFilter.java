/*
 * Filter over native ads with one built-in instance. notificationFilter accepts only
 * NotificationAd instances whose canNotify() is true, and sets each accepted ad's extras to a map
 * with isNotification = "1".
 */
package ads.extras;

import ads.nativead.NativeAd;

import java.util.HashMap;

public interface AdFilter {
    boolean accepts(NativeAd ad);

    AdFilter notificationFilter = new AdFilter() {
        @Override
        public boolean accepts(NativeAd ad) {
            if (!(ad instanceof NotificationAd) || !((NotificationAd) ad).canNotify()) {
                return false;
            }
            ((NotificationAd) ad).setExtras(new HashMap<String, Object>() {
                {
                    put("isNotification", "1");
                }
            });
            return true;
        }
    };
}
