package dialog;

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

/**
 * Asks for a name and creates a playlist. Given a song id above 0, the new playlist starts with
 * that song.
 */
public class PlaylistCreateDialog extends BaseDialog implements View.OnClickListener {
    private EditText nameEdit;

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
        nameEdit = view.findViewById(R.id.playlist_name);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_button_cancel) {
            dismiss();
            return;
        }
        String name = nameEdit.getText().toString().trim();
        if (name.isEmpty()) {
            ToastUtil.show(activity, R.string.playlist_name_empty);
            return;
        }
        int musicId = getArguments().getInt("musicId");
        DatabaseExecutor.execute(() -> {
            MusicSetManager manager = MusicSetManager.getInstance();
            if (nameExists(manager, name, 0)) {
                ThreadUtil.getInstance().post(() -> ToastUtil.show(activity, R.string.playlist_exists));
                return;
            }
            int id = manager.createPlaylist(name);
            if (musicId > 0) manager.addToList(musicId, id);
            AudioController.getInstance().notifyListeners(new PlaylistUpdateEvent());
            ThreadUtil.getInstance().post(this::dismissAllowingStateLoss);
        });
    }

    /** Whether another playlist than exceptId already has this name (case ignored). */
    static boolean nameExists(MusicSetManager manager, String name, int exceptId) {
        for (MusicSet set : manager.getPlaylists(false)) {
            if (set.getId() != exceptId && name.equalsIgnoreCase(set.getName())) return true;
        }
        return false;
    }
}
