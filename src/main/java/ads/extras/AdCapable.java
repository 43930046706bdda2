package ads.extras;

/**
 * An ad source that can say whether its ad may be shown now (frequency caps, no-ad time).
 */
public interface AdCapable {
    boolean canShow();
}
