/*
 * Checks the int and long helpers on ordinary and bad input: checked narrowing, first-index
 * search, list-to-array conversion, signed compare and max.
 */
package primitives;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.Arrays;

public class PrimitivesTest {

    @Test
    public void intAndLongHelpers() {
        assertEquals(7, Ints.checkedCast(7L));
        // indexOf returns the first match, index 2 of the two 6s, and -1 when absent.
        assertEquals(2, Ints.indexOf(new int[]{4, 5, 6, 6}, 6));
        assertEquals(-1, Ints.indexOf(new int[]{4}, 6));
        // Mixed Number elements are narrowed: 2L gives 2 and 3.9 truncates to 3.
        assertArrayEquals(new int[]{1, 2, 3}, Ints.toArray(Arrays.asList(1, 2L, 3.9)));
        // MIN_VALUE against 1 is where a compare done by subtraction would overflow; the result
        // must still be negative.
        assertTrue(Ints.compare(Integer.MIN_VALUE, 1) < 0);
        assertEquals(9L, Longs.max(3L, 9L, -1L));
        assertTrue(Longs.compare(Long.MIN_VALUE, 1L) < 0);
    }

    @Test
    public void invalidInputsAreRejected() {
        try {
            // 1L << 40 lies beyond int range.
            Ints.checkedCast(1L << 40);
            fail("out of int range");
        } catch (IllegalArgumentException expected) {
        }
        try {
            Ints.toArray(Arrays.asList(1, null));
            fail("null element");
        } catch (NullPointerException expected) {
        }
        try {
            Longs.max();
            fail("empty");
        } catch (IllegalArgumentException expected) {
        }
    }
}
