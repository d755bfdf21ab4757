/*
 * Single-method callback that receives a result and answers with a boolean.
 */
package util;

public interface Callback<T> {
    boolean onResult(T t);
}
