/*
 * Orders loaded ads by creation time, oldest first. A null entry sorts before any non-null ad, and
 * two nulls are equal.
 */
package ads.nativead;

import com.torvitec.monetize.v2.nativead.internal.LoadedAd;

import java.util.Comparator;

public class AdPriorityComparator implements Comparator<LoadedAd> {
    @Override
    public int compare(LoadedAd a, LoadedAd b) {
        if (a == null && b == null) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        // Long.compare gives the sign without subtracting the timestamps, so large differences
        // cannot overflow an int result.
        return Long.compare(a.getCreatedAt(), b.getCreatedAt());
    }
}
