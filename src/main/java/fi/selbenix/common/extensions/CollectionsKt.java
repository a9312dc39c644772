/*
 * Small list helpers: merging a list of maps into one map, and taking the first entries of a list.
 */
package fi.selbenix.common.extensions;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CollectionsKt {

    public static final <K, V> Map<K, V> flatten(final List<? extends Map<K, ? extends V>> listOfMap) {
        // LinkedHashMap keeps first-insertion key order; a key repeated in a later map takes that
        // later map's value, and null maps in the list are skipped.
        final var result = new LinkedHashMap<K, V>();
        for (final var it : listOfMap) {
            if (it != null) {
                result.putAll(it);
            }
        }

        return result;
    }

    public static final <T> List<T> prefix(final List<? extends T> list, final int size) {
        if (size < list.size()) {
            // Returns a subList view, not a copy; a negative size makes subList throw
            // IndexOutOfBoundsException.
            return (List<T>) list.subList(0, size);
        }
        return (List<T>) list.subList(0, list.size());
    }
}
