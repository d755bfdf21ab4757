/*
 * Browses the public Music directory one level at a time: each load takes the songs of the current
 * folder tree, keeps those directly in the folder as a song list, and counts the rest by the
 * immediate subfolder they fall under. Folders and songs share one list through a ConcatAdapter,
 * folders first. Opening a folder or pressing back changes current and reloads; back at the root
 * leaves the screen.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.ConcatAdapter;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import adapter.BaseAdapter;
import app.music.ui.MusicListFragment;
import data.MusicSetManager;
import free.download.mp3.audio.music.R;

public class ActivityMusicDirectory extends LibraryListActivity {
    private final File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
    private File current = root;
    private final BaseAdapter.ListAdapter<Map.Entry<String, Integer>> folderAdapter = new BaseAdapter.ListAdapter<>(R.layout.fragment_folder_list_item, (itemView, folders, position) -> {
        File folder = new File(folders.get(position).getKey());
        bindFolder(itemView, folder.getName(), folder.getPath(), getString(R.string.song_count, folders.get(position).getValue()), v -> openFolder(folder));
    });
    private final BaseAdapter.ListAdapter<Music> songAdapter = MusicListFragment.songAdapter();

    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, ActivityMusicDirectory.class));
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        initList(view, 0, new ConcatAdapter(folderAdapter, songAdapter));
        emptyView.setAutoHide(true);
        emptyView.setLoading(true);
        loadData();
    }

    @Override
    protected Object loadData(Object mark) {
        // current is read once so the whole load works on a single folder even if current is
        // reassigned.
        File dir = current;
        // A set of kind -16 with this path is what getMusicList is asked for; the loop below copes
        // with songs at any depth.
        MusicSet tree = new MusicSet(-16);
        tree.setFolderPath(dir.getPath());
        // Case-insensitive ordering lists subfolders by name regardless of letter case.
        Map<String, Integer> counts = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        List<Music> own = new ArrayList<>();
        for (Music music : MusicSetManager.getInstance().getMusicList(tree)) {
            File parent = new File(music.getPath()).getParentFile();
            if (dir.equals(parent)) {
                own.add(music);
                continue;
            }
            while (parent != null && !dir.equals(parent.getParentFile())) parent = parent.getParentFile();
            // merge starts a folder at 1 and adds 1 for each further song in it.
            if (parent != null) counts.merge(parent.getPath(), 1, Integer::sum);
        }
        // Index 0 holds the folder counts and index 1 the songs, as onDataLoaded reads them.
        return new Object[]{counts, own};
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onDataLoaded(Object mark, Object result) {
        Object[] data = (Object[]) result;
        // The root shows the directory title string; any other folder shows its own name.
        toolbar.setTitle(current.equals(root) ? getString(R.string.set_directory) : current.getName());
        toolbar.setSubtitle(current.getPath());
        emptyView.setLoading(false);
        folderAdapter.setItems(new ArrayList<>(((Map<String, Integer>) data[0]).entrySet()));
        songAdapter.setItems((List<Music>) data[1]);
    }

    private void openFolder(File folder) {
        current = folder;
        loadData();
    }

    @Override
    public void onBackPressed() {
        // Away from the root, current is always a subfolder reached from it, so its parent is a
        // folder to show.
        if (current.equals(root)) super.onBackPressed();
        else openFolder(current.getParentFile());
    }

    @Override
    public void onMusicListChanged() {
        reload();
    }
}
