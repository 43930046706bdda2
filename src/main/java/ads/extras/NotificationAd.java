/*
 * An ad whose extras can be set and which reports through canNotify whether it may be used as a
 * notification.
 */
package ads.extras;

public interface NotificationAd extends ExtrasSetter {
    boolean canNotify();
}
