/*
 * Selection screen for music sets of one kind given by setId: playlists when setId is PLAYLISTS,
 * otherwise the kind MusicSetManager returns. The user checks sets, then plays their songs
 * together or deletes them, where delete removes playlists and, for kind -6, sets each folder's
 * state to 0 under a hide label. The selection is a HashSet trimmed to whatever list is loaded;
 * deletion runs on the database thread, notifies the player's listeners with a playlist or sets
 * event and finishes the screen.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import adapter.BaseAdapter;
import app.audio.AudioController;
import data.MusicSetManager;
import database.DatabaseExecutor;
import event.PlaylistUpdateEvent;
import event.SetsChangedEvent;
import free.download.mp3.audio.music.R;
import helper.MusicSetFactory;
import util.ThreadUtil;
import util.ToastUtil;

public class ActivityMusicSetEdit extends LibraryListActivity {
    public static final int PLAYLISTS = 1;
    private int setId;
    private final Set<MusicSet> selected = new HashSet<>();
    private final BaseAdapter.ListAdapter<MusicSet> adapter = new BaseAdapter.ListAdapter<>(R.layout.item_set_select, (itemView, sets, position) -> {
        MusicSet set = sets.get(position);
        ((TextView) itemView.findViewById(R.id.music_item_title)).setText(MusicSetFactory.getTitle(set));
        ((CheckBox) itemView.findViewById(R.id.set_select_box)).setChecked(selected.contains(set));
        itemView.setOnClickListener(v -> {
            // remove returns false when the set was not selected, so one tap toggles it.
            if (!selected.remove(set)) selected.add(set);
            updateSelection();
        });
    });

    /** sets null loads the sets of the kind; set is selected at the start. */
    public static void open(Activity activity, int setId, List<MusicSet> sets, MusicSet set) {
        Intent intent = new Intent(activity, ActivityMusicSetEdit.class).putExtra("setId", setId).putExtra("set", set);
        if (sets != null) intent.putParcelableArrayListExtra("sets", new ArrayList<>(sets));
        activity.startActivity(intent);
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        // -5 is used when the intent carries no setId.
        setId = getIntent().getIntExtra("setId", -5);
        initList(root, 0, adapter);
        root.findViewById(R.id.edit_bar).setVisibility(View.VISIBLE);
        root.findViewById(R.id.edit_select_all).setOnClickListener(v -> {
            // With every set selected the button clears the selection; otherwise it selects all
            // loaded sets.
            if (selected.size() == adapter.items.size()) selected.clear();
            else selected.addAll(adapter.items);
            updateSelection();
        });
        root.findViewById(R.id.edit_play).setOnClickListener(v -> act(false));
        TextView delete = root.findViewById(R.id.edit_delete);
        delete.setOnClickListener(v -> act(true));
        // The button hides folders for kind -6, deletes for playlists and is removed for any other
        // kind.
        if (setId == -6) delete.setText(R.string.hide_folder);
        else if (setId != PLAYLISTS) delete.setVisibility(View.GONE);
        MusicSet set = getIntent().getParcelableExtra("set");
        // A preselected set stays only if the loaded list also contains it, since onDataLoaded
        // trims the selection.
        if (set != null) selected.add(set);
        List<MusicSet> given = getIntent().getParcelableArrayListExtra("sets");
        // Sets handed in by the caller are used as they are, with no database load.
        if (given != null) onDataLoaded(null, given);
        else loadData();
    }

    @Override
    protected Object loadData(Object mark) {
        return setId == PLAYLISTS ? MusicSetManager.getInstance().getPlaylists(false) : MusicSetManager.getInstance().getMusicSets(setId);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onDataLoaded(Object mark, Object result) {
        List<MusicSet> sets = new ArrayList<>();
        // Other kinds keep only sets whose id equals setId; for PLAYLISTS, ids of 1 and above
        // pass.
        for (MusicSet set : (List<MusicSet>) result) {
            // the folder list's extra entries (-14, -16) are not sets of the kind
            if (set.getId() == setId || (setId == PLAYLISTS && set.getId() > 1)) sets.add(set);
        }
        // Drops selected sets no longer listed, so the count and actions cover only shown sets;
        // matching relies on MusicSet equality.
        selected.retainAll(sets);
        adapter.items = sets;
        updateSelection();
    }

    private void updateSelection() {
        toolbar.setTitle(getString(R.string.selected_count, selected.size()));
        adapter.notifyDataSetChanged();
    }

    private void act(boolean delete) {
        if (selected.isEmpty()) {
            ToastUtil.show(this, R.string.select_musics_empty);
            return;
        }
        // Filtering a copy of the shown list puts the chosen sets in display order rather than
        // HashSet order.
        List<MusicSet> chosen = new ArrayList<>(adapter.items);
        chosen.retainAll(selected);
        if (!delete) {
            play(this, chosen);
            return;
        }
        DatabaseExecutor.execute(() -> {
            for (MusicSet set : chosen) {
                // Playlists are deleted by id; any other kind sets the folder's state to 0 by
                // path.
                if (setId == PLAYLISTS) MusicSetManager.getInstance().deletePlaylist(set.getId());
                else MusicSetManager.getInstance().setFolderState(set.getFolderPath(), 0);
            }
            AudioController.getInstance().notifyListeners(setId == PLAYLISTS ? new PlaylistUpdateEvent() : new SetsChangedEvent());
            // This runs on the database thread, so finish is posted to the main thread.
            ThreadUtil.getInstance().post(this::finish);
        });
    }

    /** Plays the songs of the sets, read on the DB thread. */
    public static void play(Context context, List<MusicSet> sets) {
        // Songs of every set are joined in list order, duplicates kept, and playback starts at the
        // first.
        DatabaseExecutor.execute(() -> {
            List<Music> musics = new ArrayList<>();
            for (MusicSet set : sets) musics.addAll(MusicSetManager.getInstance().getMusicList(set));
            ThreadUtil.getInstance().post(() -> {
                // An empty result shows a toast instead of starting the player.
                if (musics.isEmpty()) ToastUtil.show(context, R.string.list_is_empty);
                else AudioController.getInstance().setMusicAndPlay(musics, 0);
            });
        });
    }
}
