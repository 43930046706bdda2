package ads.viewability;

/**
 * The role a tracked view plays for viewability: the ad's parent, the view under the ad, or a
 * view that obstructs it.
 */
public enum ViewabilityType {
    PARENT_VIEW,
    UNDERLYING_VIEW,
    OBSTRUCTION_VIEW
}
