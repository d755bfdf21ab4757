/*
 * Lets the user add one or more songs to an existing playlist or to a new one named in a text
 * field. Playlists are loaded on the database thread and posted back to the view. Tapping a row or
 * Create calls addTo, which creates the playlist if needed, adds the songs and shows a toast off
 * the main thread while the dialog closes at once. The songs travel in the arguments under
 * "musics", so the dialog must be built through newInstance.
 */
package dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import base.BaseDialog;
import data.MusicSetManager;
import database.DatabaseExecutor;
import free.download.mp3.audio.music.R;
import util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddToPlaylistDialog extends BaseDialog implements AdapterView.OnItemClickListener, View.OnClickListener {
    private final List<MusicSet> playlists = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText nameEdit;

    public static AddToPlaylistDialog newInstance(Music music) {
        return newInstance(Collections.singletonList(music));
    }

    /**
     * The list is copied into an ArrayList because the Bundle stores parcelable lists only as
     * ArrayList; the single-song overload wraps its song in a one-item list.
     */
    public static AddToPlaylistDialog newInstance(List<Music> musics) {
        AddToPlaylistDialog dialog = new AddToPlaylistDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("musics", new ArrayList<>(musics));
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_add_to_playlist, container, false);
        ListView list = view.findViewById(R.id.add_playlist_list);
        adapter = new ArrayAdapter<>(inflater.getContext(), R.layout.item_add_to_playlist);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        nameEdit = view.findViewById(R.id.add_playlist_name);
        view.findViewById(R.id.add_playlist_create).setOnClickListener(this);
        view.findViewById(R.id.add_playlist_cancel).setOnClickListener(this);
        // The posted block fills playlists and the adapter together, so row i always matches
        // playlists.get(i), which onItemClick relies on.
        DatabaseExecutor.execute(() -> {
            List<MusicSet> sets = MusicSetManager.getInstance().getPlaylists(false);
            view.post(() -> {
                playlists.addAll(sets);
                for (MusicSet set : sets)
                    adapter.add(set.getName());
            });
        });
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        addTo(playlists.get(position).getId(), playlists.get(position).getName());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_playlist_create) {
            String name = nameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                nameEdit.setError(getString(R.string.np_playlist_name_empty));
                return;
            }
            // An id of 0 makes addTo create a playlist with this name first; names that trim to
            // empty are refused above with an error on the field.
            addTo(0, name);
        } else {
            dismiss();
        }
    }

    /** listId 0 creates the playlist first. */
    private void addTo(int listId, String name) {
        // The arguments and the application context are read here on the main thread, because the
        // background task may run after dismiss.
        List<Music> musics = requireArguments().getParcelableArrayList("musics");
        Context context = requireContext().getApplicationContext();
        DatabaseExecutor.execute(() -> {
            // An existing id is used as is; otherwise the id returned by createPlaylist receives
            // the songs.
            int id = listId != 0 ? listId : MusicSetManager.getInstance().createPlaylist(name);
            MusicSetManager.getInstance().addToList(musics, id);
            ToastUtil.show(context, context.getString(R.string.np_added_to_playlist, name));
        });
        dismiss();
    }
}
