/*
 * Each item's outcome goes to the OperationCallback in list order, on whatever thread runs the
 * task. After the loop, the ResultListener receives the same list with the success tally.
 */
package task;

import android.content.Context;

import java.io.File;
import java.util.List;

import callback.OperationCallback;
import model.OperationData;
import util.ThreadUtil;

// Deletes the items' files (one already gone counts as deleted), then reports the count on the main thread.
public class OperationTask implements Runnable {
    private final Context context;
    private final List<OperationItem<? extends OperationData>> items;
    private final OperationCallback callback;
    private final ResultListener listener;

    public interface ResultListener {
        void onResult(List<OperationItem<? extends OperationData>> items, int successCount);
    }

    public OperationTask(Context context, List<OperationItem<? extends OperationData>> items,
                         OperationCallback callback, ResultListener listener) {
        this.context = context;
        this.items = items;
        this.callback = callback;
        this.listener = listener;
    }

    @Override
    public void run() {
        int count = 0;
        for (OperationItem<? extends OperationData> item : items) {
            File file = new File(item.getData().getPath());
            // A false delete with the file still present is the only failure; a true delete skips
            // the exists check.
            boolean success = file.delete() || !file.exists();
            if (success) {
                count++;
            }
            callback.onOperation(context, item, success);
        }
        // The lambda needs an effectively final copy of the running count.
        int successCount = count;
        ThreadUtil.getInstance().post(() -> listener.onResult(items, successCount));
    }
}
