/*
 * Each isEmpty overload treats null the same as an empty container, so callers need no separate
 * null check. The join and removeDuplicates helpers build new values and do not change what they
 * are given.
 */
package app.media.info;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/** Null-safe collection checks and helpers. */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /** Joins the non-null items' strings with the separator; "" for an empty or null list. */
    public static String join(Collection<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            for (Object item : items) {
                if (item == null) {
                    continue;
                }
                // A separator goes in only once something has been written, so skipped nulls leave
                // no doubled separator: ["a", null, "b"] with "," gives "a,b".
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(item);
            }
        }
        return sb.toString();
    }

    public static String join(Object[] items, String separator) {
        // A null array becomes a null list, so it also yields "".
        return join(items == null ? null : java.util.Arrays.asList(items), separator);
    }

    /** The list's items in their first order, each once. */
    public static <T> List<T> removeDuplicates(List<T> list) {
        if (list == null) {
            return null;
        }
        // Duplicates are found by equals and hashCode. For example, [a, b, a] becomes [a, b]. A
        // null list gives null back, not an empty list.
        return new ArrayList<>(new LinkedHashSet<>(list));
    }
}
