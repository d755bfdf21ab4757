/*
 * Turns a list of songs into operation items, one per song in list order, and submits them to the
 * shared task executor as one OperationTask, together with the app context, the callback and the
 * listener.
 */
package operation;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

import callback.OperationCallback;
import model.OperationData;
import task.OperationItem;
import task.OperationTask;
import task.TaskExecutor;
import util.AppContext;

public final class OperationUtil {
    public static void execute(List<Music> musics, OperationCallback callback, OperationTask.ResultListener listener) {
        List<OperationItem<? extends OperationData>> items = new ArrayList<>();
        for (Music music : musics) {
            items.add(new OperationItem<>(new MusicOperationData(music)));
        }
        // An empty song list still submits a task, with no items in it.
        TaskExecutor.getExecutor().execute(new OperationTask(AppContext.getInstance().getContext(), items, callback, listener));
    }
}
