/*
 * Picks and runs the behaviour behind a CommonDialog. create maps a mode and its data to one of
 * three private subclasses; attach fills the dialog's title, message and buttons; onOk carries out
 * the action and dismisses. detach is a hook whose base body does nothing. The folder handler does
 * its library and playback work on a TaskExecutor thread, while the builder and queue handlers act
 * on the calling thread.
 */
package handler;

import android.content.DialogInterface;

import com.prisario.music.entity.Music;

import java.io.File;
import java.util.List;

import app.audio.AudioController;
import data.MusicSetManager;
import dialog.CommonDialog;
import free.download.mp3.audio.music.R;
import task.TaskExecutor;

/** CommonDialog modes: 0 a Builder, 1 remove a song's folder from the library (the box also hides it), 4 clear the queue. */
public abstract class DialogHandler {
    public static final int MODE_BUILDER = 0;
    public static final int MODE_DELETE_FOLDER = 1;
    public static final int MODE_CLEAR_QUEUE = 4;

    /** Null when the mode is unknown or its data is missing. */
    public static DialogHandler create(int mode, DialogData data) {
        // Clearing the queue needs no data, so it is tested before the null check and works even
        // when data is null.
        if (mode == MODE_CLEAR_QUEUE) {
            return new ClearQueueHandler();
        } else if (data == null) {
            return null;
        } else if (mode == MODE_BUILDER && data.getBuilder() != null) {
            return new BuilderHandler(data.getBuilder());
        }
        // A mode whose required field is null ends here as null; for example, MODE_BUILDER with no
        // builder fails the mode test and yields null.
        return mode == MODE_DELETE_FOLDER && data.getMusic() != null ? new FolderDeleteHandler(data.getMusic()) : null;
    }

    public abstract void attach(CommonDialog dialog);

    public abstract void onOk(CommonDialog dialog);

    public void detach(CommonDialog dialog) {
    }

    /**
     * Shows the texts of a Builder made by the caller and forwards the confirm step to its
     * positive listener.
     */
    private static class BuilderHandler extends DialogHandler {
        private final CommonDialog.Builder builder;

        BuilderHandler(CommonDialog.Builder builder) {
            this.builder = builder;
        }

        @Override
        public void attach(CommonDialog dialog) {
            dialog.setTitle(builder.title);
            dialog.setMessage(builder.message);
            // A null text leaves the button as it was instead of setting null.
            if (builder.positiveText != null) {
                dialog.setOkText(builder.positiveText);
            }
            if (builder.negativeText != null) {
                dialog.setCancelText(builder.negativeText);
            }
        }

        @Override
        public void onOk(CommonDialog dialog) {
            if (builder.positiveListener != null) {
                // The listener gets the dialog's DialogInterface and BUTTON_POSITIVE, as an
                // AlertDialog listener would, and it runs before the dismiss.
                builder.positiveListener.onClick(dialog.getDialog(), DialogInterface.BUTTON_POSITIVE);
            }
            dialog.dismiss();
        }
    }

    /**
     * Marks every song that the manager finds in one song's parent folder with delete state 0 and
     * one shared time. It can also set the folder state to 0, and it then removes the folder from
     * playback.
     */
    private static class FolderDeleteHandler extends DialogHandler {
        private final String folder;

        FolderDeleteHandler(Music music) {
            // Only the parent directory is kept; for example, /sdcard/Music/a.mp3 gives
            // /sdcard/Music.
            folder = new File(music.getPath()).getParent();
        }

        @Override
        public void attach(CommonDialog dialog) {
            dialog.setTitle(R.string.base_delete_folder_title);
            // The message shows only the folder's last path segment, such as Music for
            // /sdcard/Music.
            dialog.setMessage(dialog.getHostActivity().getString(R.string.base_delete_folder_message, new File(folder).getName()));
            dialog.setOkText(R.string.delete);
            // Shows the extra option whose selected state onOk reads as the hide choice.
            dialog.setExtraVisible(true);
        }

        @Override
        public void onOk(CommonDialog dialog) {
            // The choice is copied into a plain boolean before the dismiss, so the background task
            // never reads the view.
            boolean hide = dialog.getDeleteSelectView().isSelected();
            dialog.dismiss();
            TaskExecutor.getExecutor().execute(() -> {
                MusicSetManager manager = MusicSetManager.getInstance();
                List<Music> songs = manager.getMusicsInFolder(folder);
                // One timestamp for the whole folder, so all its songs carry the same delete time.
                long now = System.currentTimeMillis();
                for (Music music : songs) {
                    music.setDeleteState(0);
                    music.setDeleteTime(now);
                }
                // The songs are saved in one batch after every field is set.
                manager.updateMusics(songs);
                if (hide) {
                    // The folder state changes only when the option was selected.
                    manager.setFolderState(folder, 0);
                }
                // Playback removal runs last, after the library update, still on the executor
                // thread.
                AudioController.getInstance().removeMusicInFolder(folder);
            });
        }
    }

    /**
     * Empties the play queue through AudioController, then dismisses.
     */
    private static class ClearQueueHandler extends DialogHandler {
        @Override
        public void attach(CommonDialog dialog) {
            dialog.setTitle(R.string.base_clear_queue_title);
            dialog.setMessage(R.string.base_clear_queue_message);
            dialog.setOkText(R.string.base_clear);
        }

        @Override
        public void onOk(CommonDialog dialog) {
            AudioController.getInstance().clearMusic();
            dialog.dismiss();
        }
    }
}
