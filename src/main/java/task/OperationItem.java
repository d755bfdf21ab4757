/*
 * Wraps one OperationData value, fixed at construction, for the operation task.
 */
package task;

import model.OperationData;

public class OperationItem<T extends OperationData> {
    private final T data;

    public OperationItem(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
