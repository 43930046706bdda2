/*
 * Static helpers for int values and arrays: a range-checked long-to-int cast, comparison, hashing,
 * searching, and conversion of a Number collection to an int array. IntArrayAsList is a fixed-size
 * List<Integer> view over a slice of an int array. It shares the array rather than copying it, and
 * toArray copies straight from such a view when it is given one. The search helpers take a
 * half-open start and end range, which the view uses to stay inside its slice.
 */
package primitives;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

import com.google.common.base.Preconditions;

public final class Ints {
    public static int checkedCast(long value) {
        // The cast keeps the low 32 bits, so the round-trip comparison catches overflow. For
        // example, 2147483648 casts to -2147483648, the two differ, and IllegalArgumentException
        // is thrown.
        int result = (int) value;
        Preconditions.checkArgument(result == value, "Out of range: %s", value);
        return result;
    }

    public static int hashCode(int value) {
        return value;
    }

    public static int indexOf(int[] array, int target) {
        return indexOfRange(array, target, 0, array.length);
    }

    private static int indexOfRange(int[] array, int target, int start, int end) {
        for (int i = start; i < end; i++) {
            if (array[i] == target) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Scans from end - 1 down to start, so it finds the last match in the range.
     */
    private static int lastIndexOfRange(int[] array, int target, int start, int end) {
        for (int i = end - 1; i >= start; i--) {
            if (array[i] == target) {
                return i;
            }
        }
        return -1;
    }

    public static int[] toArray(Collection<? extends Number> collection) {
        if (collection instanceof IntArrayAsList) {
            return ((IntArrayAsList) collection).toIntArray();
        }
        // Other collections are copied into an array first. A null element throws
        // NullPointerException, and intValue narrows the value, so a Double 3.9 becomes 3.
        Object[] boxedArray = collection.toArray();
        int len = boxedArray.length;
        int[] array = new int[len];
        for (int i = 0; i < len; i++) {
            array[i] = ((Number) Preconditions.checkNotNull(boxedArray[i])).intValue();
        }
        return array;
    }

    public static int compare(int a, int b) {
        return a < b ? -1 : a > b ? 1 : 0;
    }

    private static class IntArrayAsList extends AbstractList<Integer> implements RandomAccess, Serializable {
        final int[] array;
        final int end;
        final int start;

        IntArrayAsList(int[] array, int start, int end) {
            this.array = array;
            this.start = start;
            this.end = end;
        }

        @Override
        public int size() {
            return this.end - this.start;
        }

        /**
         * There is no emptiness check. subList returns Collections.emptyList() for an empty range,
         * so the views it makes always hold at least one element.
         */
        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public Integer get(int index) {
            Preconditions.checkElementIndex(index, size());
            return this.array[this.start + index];
        }

        @Override
        public boolean contains(Object target) {
            return (target instanceof Integer) && Ints.indexOfRange(this.array, ((Integer) target).intValue(), this.start, this.end) != -1;
        }

        @Override
        public int indexOf(Object target) {
            // Returns the index within the view. Over the array {5, 7, 9} with start 1 and end 3,
            // indexOf(9) finds position 2 in the array and returns 1.
            if (target instanceof Integer) {
                int i = Ints.indexOfRange(this.array, ((Integer) target).intValue(), this.start, this.end);
                if (i >= 0) {
                    return i - this.start;
                }
            }
            return -1;
        }

        @Override
        public int lastIndexOf(Object target) {
            if (target instanceof Integer) {
                int i = Ints.lastIndexOfRange(this.array, ((Integer) target).intValue(), this.start, this.end);
                if (i >= 0) {
                    return i - this.start;
                }
            }
            return -1;
        }

        /**
         * Writes through to the shared array; a null element throws NullPointerException before
         * anything changes.
         */
        @Override
        public Integer set(int index, Integer element) {
            Preconditions.checkElementIndex(index, size());
            int oldValue = this.array[this.start + index];
            this.array[this.start + index] = Preconditions.checkNotNull(element).intValue();
            return oldValue;
        }

        @Override
        public List<Integer> subList(int fromIndex, int toIndex) {
            // checkPositionIndexes requires 0 <= fromIndex <= toIndex <= size. The new view
            // offsets both indexes by start and keeps sharing the same array.
            Preconditions.checkPositionIndexes(fromIndex, toIndex, size());
            if (fromIndex == toIndex) {
                return Collections.emptyList();
            }
            return new IntArrayAsList(this.array, this.start + fromIndex, this.start + toIndex);
        }

        @Override
        public boolean equals(Object object) {
            if (object == this) {
                return true;
            }
            // Two views compare their ints directly; any other object goes to AbstractList.equals,
            // which compares element by element.
            if (object instanceof IntArrayAsList) {
                IntArrayAsList that = (IntArrayAsList) object;
                int size = size();
                if (that.size() != size) {
                    return false;
                }
                for (int i = 0; i < size; i++) {
                    if (this.array[this.start + i] != that.array[that.start + i]) {
                        return false;
                    }
                }
                return true;
            }
            return super.equals(object);
        }

        @Override
        public int hashCode() {
            // Follows the List.hashCode formula with Integer hashes, so a view hashes the same as
            // an ArrayList of the same values. For [1, 2] the hash is (31 + 1) * 31 + 2 = 994.
            int result = 1;
            for (int i = this.start; i < this.end; i++) {
                result = (result * 31) + Ints.hashCode(this.array[i]);
            }
            return result;
        }

        @Override
        public String toString() {
            // The first element is read before the loop, which relies on the view being non-empty.
            // The capacity allows about five characters per value.
            StringBuilder builder = new StringBuilder(size() * 5);
            builder.append('[').append(this.array[this.start]);
            int i = this.start;
            while (true) {
                i++;
                if (i >= this.end) {
                    return builder.append(']').toString();
                }
                builder.append(", ").append(this.array[i]);
            }
        }

        int[] toIntArray() {
            return Arrays.copyOfRange(this.array, this.start, this.end);
        }
    }
}
