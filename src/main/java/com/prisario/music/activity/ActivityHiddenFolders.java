package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import adapter.BaseAdapter;
import data.MusicSetManager;
import database.DatabaseExecutor;
import dialog.DirectoryRestoreDialog;
import event.SetsChangedEvent;
import free.download.mp3.audio.music.R;
import helper.MusicSetFactory;
import presenter.EmptyViewPresenter;
import theme.ThemeManager;
import util.ThreadUtil;

/**
 * The hidden folders (set -14). Tapping one opens DirectoryRestoreDialog for it, which restores or
 * deletes the folder.
 */
public class ActivityHiddenFolders extends BaseActivity {
    private List<MusicSet> folders = new ArrayList<>();
    private FolderAdapter adapter;
    private EmptyViewPresenter emptyView;

    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, ActivityHiddenFolders.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_library_list;
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.set_hidden_folders);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> finish());
        MusicRecyclerView recyclerView = root.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FolderAdapter();
        recyclerView.setAdapter(adapter);
        emptyView = new EmptyViewPresenter(recyclerView, (ViewStub) root.findViewById(R.id.layout_list_empty));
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
        folders = (List<MusicSet>) result;
        adapter.notifyDataSetChanged();
        if (folders.isEmpty()) emptyView.showEmpty();
        else emptyView.hideEmpty();
    }

    @Override
    public void onMusicListChanged() {
        reload();
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof SetsChangedEvent) reload();
    }

    private void openFolder(MusicSet folder) {
        DatabaseExecutor.execute(() -> {
            List<Music> musics = MusicSetManager.getInstance().getMusicList(folder);
            if (musics.isEmpty()) return;
            ThreadUtil.getInstance().post(() -> {
                if (!isFinishing()) {
                    DirectoryRestoreDialog.newInstance(musics.get(0)).show(getSupportFragmentManager(), null);
                }
            });
        });
    }

    private class FolderAdapter extends BaseAdapter {
        @Override
        public int getDataCount() {
            return folders.size();
        }

        @Override
        public void onBindHolder(BaseViewHolder holder, int position) {
            MusicSet folder = folders.get(position);
            View itemView = holder.itemView;
            ThemeManager.getInstance().applyTheme(itemView);
            ((TextView) itemView.findViewById(R.id.music_item_title)).setText(new File(folder.getName()).getName());
            ((TextView) itemView.findViewById(R.id.music_item_artist)).setText(folder.getName());
            ((TextView) itemView.findViewById(R.id.music_item_des)).setText(MusicSetFactory.getDescription(folder));
            itemView.findViewById(R.id.music_item_menu).setVisibility(View.GONE);
            itemView.setOnClickListener(v -> openFolder(folder));
        }

        @Override
        public BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            return new BaseViewHolder(getLayoutInflater().inflate(R.layout.fragment_folder_list_item, parent, false));
        }
    }
}
