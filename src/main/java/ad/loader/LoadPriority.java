/*
 * Pairs a load kind with a fixed numeric priority: LOAD 1, RETRY and REFRESH_IMPRESSED 5, PREFETCH
 * 10. The four constants are shared instances, while each factory call builds a new one; the
 * private constructor keeps every type tied to one priority.
 */
package ad.loader;

public class LoadPriority {
    public enum LoadType {
        PREFETCH, LOAD, RETRY, REFRESH_IMPRESSED
    }

    public static final LoadPriority PREFETCH = newPrefetch();
    public static final LoadPriority LOAD = newLoad();
    public static final LoadPriority RETRY = newRetry();
    public static final LoadPriority REFRESH_IMPRESSED = newRefresh();

    private final LoadType type;

    private LoadPriority(LoadType type, int defaultPriority) {
        this.type = type;
        priority = defaultPriority;
    }

    public static LoadPriority newLoad() {
        return new LoadPriority(LoadType.LOAD, 1);
    }

    public static LoadPriority newPrefetch() {
        return new LoadPriority(LoadType.PREFETCH, 10);
    }

    public static LoadPriority newRefresh() {
        return new LoadPriority(LoadType.REFRESH_IMPRESSED, 5);
    }

    public static LoadPriority newRetry() {
        return new LoadPriority(LoadType.RETRY, 5);
    }

    public LoadType getType() {
        return type;
    }

    private int priority;

    public int getPriority() {
        return priority;
    }

    /**
     * Equality compares only the type; hashCode also mixes in priority, which stays consistent
     * because each type always gets the same priority from its factory.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LoadPriority that = (LoadPriority) o;

        return type == that.type;
    }

    @Override
    public int hashCode() {
        int result = type.hashCode();
        result = 31 * result + priority;
        return result;
    }
}
