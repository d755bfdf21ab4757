package util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class ListUtil {
    private ListUtil() {
    }

    /** Null-safe size. */
    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static boolean isOutOfRange(List<?> list, int index) {
        return index < 0 || index >= size(list);
    }

    public static <T> List<T> singleton(T item) {
        List<T> list = new ArrayList<>(1);
        list.add(item);
        return list;
    }

    /** Same items in the same order; null counts as empty. */
    public static boolean sameContent(List<?> a, List<?> b) {
        if (size(a) != size(b)) {
            return false;
        }
        return size(a) == 0 || a.equals(b);
    }

    /** Moves the items of source that pass the predicate into removedOut, in order. */
    @SuppressWarnings("unchecked")
    public static <T> void extract(List<T> source, List removedOut, Predicate<? super T> predicate) {
        Iterator<T> it = source.iterator();
        while (it.hasNext()) {
            T item = it.next();
            if (predicate.test(item)) {
                it.remove();
                removedOut.add(item);
            }
        }
    }

    public interface Predicate<T> {
        boolean test(T item);
    }
}
