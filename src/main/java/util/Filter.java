/*
 * Predicate that decides whether one item passes; ListUtil.extract uses it.
 */
package util;

public interface Filter<T> {
    boolean accept(T t);
}
