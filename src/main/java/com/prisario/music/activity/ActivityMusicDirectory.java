package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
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
import java.util.Map;
import java.util.TreeMap;

import adapter.BaseAdapter;
import app.audio.AudioController;
import app.music.ui.MusicListFragment;
import data.MusicSetManager;
import free.download.mp3.audio.music.R;
import presenter.EmptyViewPresenter;
import theme.ThemeManager;

/**
 * Browses the library by the folder tree under the shared Music directory: the subfolders of the
 * current folder that hold songs, then its own songs. A tap on a song plays the folder's songs
 * from it; back goes up a level.
 */
public class ActivityMusicDirectory extends BaseActivity {
    private File root;
    private File current;
    private final List<File> folders = new ArrayList<>();
    private final List<Integer> folderCounts = new ArrayList<>();
    private List<Music> songs = new ArrayList<>();
    private Toolbar toolbar;
    private DirectoryAdapter adapter;
    private EmptyViewPresenter emptyView;

    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, ActivityMusicDirectory.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_library_list;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        current = root;
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        MusicRecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DirectoryAdapter();
        recyclerView.setAdapter(adapter);
        emptyView = new EmptyViewPresenter(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        emptyView.setLoading(true);
        loadData();
    }

    @Override
    protected Object loadData(Object mark) {
        File dir = current;
        // every library song below the folder, split into its own songs and its subfolders
        List<Music> all = MusicSetManager.getInstance().getMusicList(new MusicSet(-16, dir.getPath()));
        Map<String, Integer> counts = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        List<Music> own = new ArrayList<>();
        for (Music music : all) {
            File parent = new File(music.getPath()).getParentFile();
            if (dir.equals(parent)) {
                own.add(music);
                continue;
            }
            while (parent != null && !dir.equals(parent.getParentFile())) parent = parent.getParentFile();
            if (parent != null) {
                Integer count = counts.get(parent.getName());
                counts.put(parent.getName(), count == null ? 1 : count + 1);
            }
        }
        return new Object[]{dir, counts, own};
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onDataLoaded(Object mark, Object result) {
        Object[] data = (Object[]) result;
        if (!data[0].equals(current)) return;
        folders.clear();
        folderCounts.clear();
        for (Map.Entry<String, Integer> entry : ((Map<String, Integer>) data[1]).entrySet()) {
            folders.add(new File(current, entry.getKey()));
            folderCounts.add(entry.getValue());
        }
        songs = (List<Music>) data[2];
        toolbar.setTitle(current.equals(root) ? getString(R.string.set_directory) : current.getName());
        toolbar.setSubtitle(current.getPath());
        emptyView.setLoading(false);
        adapter.notifyDataSetChanged();
        if (adapter.getItemCount() == 0) emptyView.showEmpty();
        else emptyView.hideEmpty();
    }

    private void openFolder(File folder) {
        current = folder;
        loadData();
    }

    @Override
    public void onBackPressed() {
        if (current.equals(root)) {
            super.onBackPressed();
        } else {
            openFolder(current.getParentFile());
        }
    }

    @Override
    public void onMusicListChanged() {
        reload();
    }

    private class DirectoryAdapter extends BaseAdapter {
        @Override
        public int getDataCount() {
            return folders.size() + songs.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position < folders.size() ? 0 : 1;
        }

        @Override
        public void onBindHolder(BaseViewHolder holder, int position) {
            View itemView = holder.itemView;
            if (position < folders.size()) {
                File folder = folders.get(position);
                ThemeManager.getInstance().applyTheme(itemView);
                ((TextView) itemView.findViewById(R.id.music_item_title)).setText(folder.getName());
                ((TextView) itemView.findViewById(R.id.music_item_artist)).setText(folder.getPath());
                ((TextView) itemView.findViewById(R.id.music_item_des)).setText(getString(R.string.song_count, folderCounts.get(position)));
                itemView.findViewById(R.id.music_item_menu).setVisibility(View.GONE);
                itemView.setOnClickListener(v -> openFolder(folder));
            } else {
                int index = position - folders.size();
                MusicListFragment.SongAdapter.bindSong(itemView, songs.get(index));
                itemView.setOnClickListener(v -> AudioController.getInstance().setMusicAndPlay(new ArrayList<>(songs), index));
            }
        }

        @Override
        public BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            int layout = viewType == 0 ? R.layout.fragment_folder_list_item : R.layout.item_music;
            return new BaseViewHolder(getLayoutInflater().inflate(layout, parent, false));
        }
    }
}
