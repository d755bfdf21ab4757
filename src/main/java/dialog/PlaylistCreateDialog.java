/*
 * Asks for a playlist name, creates the playlist and optionally adds one song to it. save is
 * shared with PlaylistEditDialog. It refuses an empty name at once, then on the database thread
 * refuses a name used by another playlist, ignoring case. Only then does it run the caller's store
 * step, broadcast PlaylistUpdateEvent and dismiss on the main thread.
 */
package dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.prisario.music.entity.MusicSet;

import app.audio.AudioController;
import base.BaseDialog;
import data.MusicSetManager;
import database.DatabaseExecutor;
import event.PlaylistUpdateEvent;
import free.download.mp3.audio.music.R;
import util.ThreadUtil;
import util.ToastUtil;

public class PlaylistCreateDialog extends BaseDialog {

    public static PlaylistCreateDialog newInstance(int musicId) {
        PlaylistCreateDialog dialog = new PlaylistCreateDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("musicId", musicId);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_playlist_create, container, false);
        EditText nameEdit = view.findViewById(R.id.playlist_name);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(v -> {
            String name = nameEdit.getText().toString().trim();
            int musicId = getArguments().getInt("musicId");
            // With exceptId 0, only a playlist whose id is 0 is skipped in the name check.
            save(this, name, 0, () -> {
                int id = MusicSetManager.getInstance().createPlaylist(name);
                // A musicId of 0 or less creates an empty playlist.
                if (musicId > 0) MusicSetManager.getInstance().addToList(musicId, id);
            });
        });
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(v -> dismiss());
        return view;
    }

    /** Runs store on the DB thread unless the name is empty or another playlist than exceptId has it. */
    static void save(BaseDialog dialog, String name, int exceptId, Runnable store) {
        Context context = dialog.getActivity();
        if (name.isEmpty()) {
            ToastUtil.show(context, R.string.playlist_name_empty);
            return;
        }
        DatabaseExecutor.execute(() -> {
            for (MusicSet set : MusicSetManager.getInstance().getPlaylists(false)) {
                // For example "Rock" clashes with an existing "rock" unless that playlist's id is
                // exceptId, which lets a rename keep its own name or change only its case.
                if (set.getId() != exceptId && name.equalsIgnoreCase(set.getName())) {
                    // The toast is posted to the main thread and the dialog stays open, so the
                    // name can be changed.
                    ThreadUtil.getInstance().post(() -> ToastUtil.show(context, R.string.playlist_exists));
                    return;
                }
            }
            store.run();
            AudioController.getInstance().notifyListeners(new PlaylistUpdateEvent());
            // Allowing state loss keeps the dismissal from throwing if it runs after the host has
            // saved its state.
            ThreadUtil.getInstance().post(dialog::dismissAllowingStateLoss);
        });
    }
}
