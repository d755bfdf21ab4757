package callback;

import android.content.Context;
import android.media.MediaScannerConnection;

import model.OperationData;
import task.OperationItem;

// Told about each item on the worker thread; the default tells the media store a removed file is gone.
public class OperationCallback {
    public void onOperation(Context context, OperationItem<? extends OperationData> item, boolean success) {
        if (success) {
            MediaScannerConnection.scanFile(context, new String[]{item.getData().getPath()}, null, null);
        }
    }
}
