/*
 * Static long helpers: the maximum of a non-empty varargs array, a three-way compare, and a hash
 * that XORs the high 32 bits into the low ones, so 1L << 32 hashes to 1.
 */
package primitives;

import com.google.common.base.Preconditions;

public final class Longs {
    public static long max(long... array) {
        Preconditions.checkArgument(array.length > 0);
        long max = array[0];
        for (int i = 1; i < array.length; i++) {
            if (array[i] > max) {
                max = array[i];
            }
        }
        return max;
    }

    public static int compare(long a, long b) {
        return a < b ? -1 : a > b ? 1 : 0;
    }

    public static int hashCode(long value) {
        return (int) (value ^ (value >>> 32));
    }
}
