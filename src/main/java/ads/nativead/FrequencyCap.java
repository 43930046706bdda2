package ads.nativead;

/**
 * Show limiter with a query for whether the cap is reached and a hook that records one more show.
 */
public interface FrequencyCap {
    boolean isCapped();

    void recordShown();
}
