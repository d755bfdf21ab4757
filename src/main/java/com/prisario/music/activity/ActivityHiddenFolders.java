/*
 * Lists the folder sets that MusicSetManager returns for kind -14, reloading when the music list
 * changes or a SetsChangedEvent arrives. Tapping a folder reads its songs on the database thread
 * and, if there are any, opens a restore dialog for the first song back on the main thread.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.List;

import adapter.BaseAdapter;
import data.MusicSetManager;
import database.DatabaseExecutor;
import dialog.DirectoryRestoreDialog;
import event.SetsChangedEvent;
import free.download.mp3.audio.music.R;
import helper.MusicSetFactory;
import util.ThreadUtil;

public class ActivityHiddenFolders extends LibraryListActivity {
    private final BaseAdapter.ListAdapter<MusicSet> adapter = new BaseAdapter.ListAdapter<>(R.layout.fragment_folder_list_item, (itemView, folders, position) -> {
        MusicSet folder = folders.get(position);
        bindFolder(itemView, MusicSetFactory.getTitle(folder), folder.getFolderPath(), MusicSetFactory.getDescription(folder), v -> openFolder(folder));
    });

    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, ActivityHiddenFolders.class));
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        initList(root, R.string.set_hidden_folders, adapter);
        emptyView.setAutoHide(true);
        // Loading shows until onDataLoaded turns it off.
        emptyView.setLoading(true);
        loadData();
    }

    @Override
    protected Object loadData(Object mark) {
        return MusicSetManager.getInstance().getMusicSets(-14);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onDataLoaded(Object mark, Object result) {
        emptyView.setLoading(false);
        adapter.setItems((List<MusicSet>) result);
    }

    @Override
    public void onMusicListChanged() {
        reload();
    }

    @Override
    public void onEvent(Object event) {
        if (event instanceof SetsChangedEvent) reload();
    }

    private void openFolder(MusicSet folder) {
        DatabaseExecutor.execute(() -> {
            List<Music> musics = MusicSetManager.getInstance().getMusicList(folder);
            // An empty folder opens nothing, since the dialog is built from a song.
            if (musics.isEmpty()) return;
            ThreadUtil.getInstance().post(() -> {
                // The activity may have finished while the songs were read; the dialog is then
                // skipped.
                if (!isFinishing()) DirectoryRestoreDialog.newInstance(musics.get(0)).show(getSupportFragmentManager(), null);
            });
        });
    }
}
