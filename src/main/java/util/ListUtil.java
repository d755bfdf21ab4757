/*
 * Null-tolerant list helpers built on size, which treats a null collection as empty; for example,
 * isOutOfRange on a null list is true for every index.
 */
package util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class ListUtil {
    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static boolean isOutOfRange(List<?> list, int index) {
        return index < 0 || index >= size(list);
    }

    public static <T> List<T> singleton(T item) {
        // Copies into an ArrayList so that the result, unlike Collections.singletonList, can be
        // changed.
        return new ArrayList<>(Collections.singletonList(item));
    }

    public static boolean sameContent(List<?> a, List<?> b) {
        // Two lists of size zero count as the same without calling equals, so a null list and an
        // empty one match; past that check, a is non-null because its size is above zero.
        return size(a) == size(b) && (size(a) == 0 || a.equals(b));
    }

    @SuppressWarnings("unchecked")
    public static <T> void extract(List<T> source, List removedOut, Filter<? super T> predicate) {
        // Removal goes through the iterator so the source can shrink while it is walked; matching
        // items go to removedOut in their original order.
        Iterator<T> it = source.iterator();
        while (it.hasNext()) {
            T item = it.next();
            if (predicate.accept(item)) {
                it.remove();
                removedOut.add(item);
            }
        }
    }
}
