/*
 * Offers actions on a music set: play it, rename or delete a playlist, or hide a folder. Which
 * rows show depends on the set id, and the rename bar can open at once when requested. Rename goes
 * through PlaylistCreateDialog.save. Delete and hide run on the database thread after the dialog
 * is dismissed; delete broadcasts PlaylistUpdateEvent, and hide opens DirectoryRestoreDialog from
 * the host activity.
 */
package dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.Collections;
import java.util.List;

import app.audio.AudioController;
import base.BaseDialog;
import data.MusicSetManager;
import database.DatabaseExecutor;
import event.PlaylistUpdateEvent;
import event.SetUpdateEvent;
import free.download.mp3.audio.music.R;
import helper.MusicSetFactory;
import util.ThreadUtil;
import util.ToastUtil;

public class PlaylistEditDialog extends BaseDialog implements View.OnClickListener {
    private MusicSet set;
    private View renameBar;
    private EditText nameEdit;

    public static PlaylistEditDialog newInstance(MusicSet set, boolean rename) {
        PlaylistEditDialog dialog = new PlaylistEditDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_MUSIC_SET", set);
        bundle.putBoolean("rename", rename);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        set = getArguments().getParcelable("KEY_MUSIC_SET");
        View view = inflater.inflate(R.layout.dialog_playlist_edit, container, false);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(MusicSetFactory.getTitle(set));
        // Only ids above 1 are treated as playlists that can be renamed or deleted.
        boolean playlist = set.getId() > 1;
        renameBar = view.findViewById(R.id.edit_rename_bar);
        nameEdit = view.findViewById(R.id.playlist_name);
        nameEdit.setText(set.getName());
        int[] ids = {R.id.edit_play, R.id.edit_rename, R.id.edit_delete, R.id.edit_hide, R.id.dialog_button_ok};
        // Entries match ids by index: hide shows only for set id -6, while play and the OK button
        // always show.
        boolean[] shown = {true, playlist, playlist, set.getId() == -6, true};
        for (int i = 0; i < ids.length; i++) {
            View item = view.findViewById(ids[i]);
            item.setOnClickListener(this);
            if (!shown[i]) item.setVisibility(View.GONE);
        }
        // The rename flag is ignored for sets that are not playlists.
        if (playlist && getArguments().getBoolean("rename")) renameBar.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.edit_rename) {
            renameBar.setVisibility(View.VISIBLE);
        } else if (id == R.id.dialog_button_ok) {
            String name = nameEdit.getText().toString().trim();
            // Passing the set's own id lets the rename keep the same name or change only its case.
            PlaylistCreateDialog.save(this, name, set.getId(), () -> {
                MusicSetManager.getInstance().renamePlaylist(set.getId(), name);
                // The event pairs the old set with a new MusicSet that has the same id and the new
                // name.
                AudioController.getInstance().notifyListeners(new SetUpdateEvent(set, new MusicSet(set.getId(), name)));
            });
        } else if (id == R.id.edit_play) {
            ActivityMusicSetEdit.play(activity, Collections.singletonList(set));
            dismiss();
        } else {
            // The host is captured before dismiss; the database task and the posted block below
            // use it after the dialog is gone.
            BaseActivity host = activity;
            dismiss();
            DatabaseExecutor.execute(() -> {
                if (id == R.id.edit_delete) {
                    MusicSetManager.getInstance().deletePlaylist(set.getId());
                    AudioController.getInstance().notifyListeners(new PlaylistUpdateEvent());
                    return;
                }
                // Only the hide row reaches here, since delete returned above; it loads the set's
                // songs first, and an empty set shows a toast instead of the dialog.
                List<Music> musics = MusicSetManager.getInstance().getMusicList(set);
                ThreadUtil.getInstance().post(() -> {
                    if (musics.isEmpty()) ToastUtil.show(host, R.string.list_is_empty);
                    // a visible song of the folder: the dialog's confirm hides the folder
                    else DirectoryRestoreDialog.newInstance(musics.get(0)).show(host.getSupportFragmentManager(), null);
                });
            });
        }
    }
}
