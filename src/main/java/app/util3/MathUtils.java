package app.util3;

public class MathUtils {
    /**
     * Returns the percent.
     * <p>
     * @param count the count
     * @param totalCount the total count
     * @return the percent
     */
    public static float percentage(int count, int totalCount) {
        // Two decimals: count 1 of 3 gives round(3333.33) / 100 = 33.33.
        return Math.round((float) count * 10000f / (float) totalCount) / 100f;
    }

}
