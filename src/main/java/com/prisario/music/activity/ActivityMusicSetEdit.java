package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.io.File;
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
import theme.ThemeManager;
import util.ThreadUtil;
import util.ToastUtil;

/**
 * Batch edit of the sets of one kind (artists -4, albums -5, folders -6, or PLAYLISTS): select
 * some, then play their songs, delete them (playlists) or hide them (folders).
 */
public class ActivityMusicSetEdit extends BaseActivity {
    public static final int PLAYLISTS = 1;
    private int setId;
    private List<MusicSet> sets = new ArrayList<>();
    private final Set<MusicSet> selected = new HashSet<>();
    private Toolbar toolbar;
    private SelectAdapter adapter;

    /** sets null loads the sets of the kind; set is selected at the start. */
    public static void open(Activity activity, int setId, List<MusicSet> sets, MusicSet set) {
        Intent intent = new Intent(activity, ActivityMusicSetEdit.class);
        intent.putExtra("setId", setId);
        if (sets != null) intent.putParcelableArrayListExtra("sets", new ArrayList<>(sets));
        intent.putExtra("set", set);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_library_list;
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        setId = getIntent().getIntExtra("setId", -5);
        toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> finish());
        MusicRecyclerView recyclerView = root.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SelectAdapter();
        recyclerView.setAdapter(adapter);
        root.findViewById(R.id.edit_bar).setVisibility(View.VISIBLE);
        root.findViewById(R.id.edit_select_all).setOnClickListener(v -> {
            if (selected.size() == sets.size()) selected.clear();
            else selected.addAll(sets);
            updateSelection();
        });
        root.findViewById(R.id.edit_play).setOnClickListener(v -> act(false));
        TextView delete = root.findViewById(R.id.edit_delete);
        delete.setOnClickListener(v -> act(true));
        if (setId == -6) delete.setText(R.string.hide_folder);
        else if (setId != PLAYLISTS) delete.setVisibility(View.GONE);
        List<MusicSet> given = getIntent().getParcelableArrayListExtra("sets");
        MusicSet set = getIntent().getParcelableExtra("set");
        if (set != null) selected.add(set);
        if (given != null) {
            showSets(given);
        } else {
            loadData();
        }
    }

    @Override
    protected Object loadData(Object mark) {
        return setId == PLAYLISTS ? MusicSetManager.getInstance().getPlaylists(false) : MusicSetManager.getInstance().getMusicSets(setId);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onDataLoaded(Object mark, Object result) {
        showSets((List<MusicSet>) result);
    }

    private void showSets(List<MusicSet> list) {
        sets = new ArrayList<>();
        for (MusicSet set : list) {
            // the folder list's extra entries (-14, -16) are not sets of the kind
            if (set.getId() == setId || (setId == PLAYLISTS && set.getId() > 1)) sets.add(set);
        }
        selected.retainAll(sets);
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
        List<MusicSet> chosen = new ArrayList<>();
        for (MusicSet set : sets) {
            if (selected.contains(set)) chosen.add(set);
        }
        DatabaseExecutor.execute(() -> {
            MusicSetManager manager = MusicSetManager.getInstance();
            if (delete) {
                for (MusicSet set : chosen) {
                    if (setId == PLAYLISTS) manager.deletePlaylist(set.getId());
                    else manager.setFolderState(set.getName(), 0);
                }
                AudioController.getInstance().notifyListeners(setId == PLAYLISTS ? new PlaylistUpdateEvent() : new SetsChangedEvent());
                ThreadUtil.getInstance().post(this::finish);
                return;
            }
            List<Music> musics = new ArrayList<>();
            for (MusicSet set : chosen) musics.addAll(manager.getMusicList(set));
            ThreadUtil.getInstance().post(() -> {
                if (musics.isEmpty()) ToastUtil.show(this, R.string.list_is_empty);
                else AudioController.getInstance().setMusicAndPlay(musics, 0);
            });
        });
    }

    private class SelectAdapter extends BaseAdapter {
        @Override
        public int getDataCount() {
            return sets.size();
        }

        @Override
        public void onBindHolder(BaseViewHolder holder, int position) {
            MusicSet set = sets.get(position);
            View itemView = holder.itemView;
            ThemeManager.getInstance().applyTheme(itemView);
            String name = set.getName();
            ((TextView) itemView.findViewById(R.id.music_item_title)).setText(setId == -6 ? new File(name).getName() : name);
            ((CheckBox) itemView.findViewById(R.id.set_select_box)).setChecked(selected.contains(set));
            itemView.setOnClickListener(v -> {
                if (!selected.remove(set)) selected.add(set);
                updateSelection();
            });
        }

        @Override
        public BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            return new BaseViewHolder(getLayoutInflater().inflate(R.layout.item_set_select, parent, false));
        }
    }
}
