/*
 * Shows the songs of one MusicSet, passed in the arguments, in a recycler list with an empty-state
 * view. Loading goes through BaseFragment: loadData records the set as the mark, buildData fetches
 * the songs on TaskExecutor's executor, and onLoaded fills the adapter. Set, playlist or music
 * list changes reload the list with the same mark. The fragment also offers a play-all/shuffle
 * menu and a locate button that scrolls to the playing song.
 */
package app.music.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lb.library.AndroidUtil;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.ArrayList;
import java.util.List;

import adapter.BaseAdapter;
import app.audio.AudioController;
import base.BaseFragment;
import data.MusicSetManager;
import event.PlaylistUpdateEvent;
import event.SetsChangedEvent;
import free.download.mp3.audio.music.R;
import helper.SettingManager;
import presenter.EmptyViewPresenter;

public class MusicListFragment extends BaseFragment {
    private MusicSet musicSet;
    private MusicRecyclerView recyclerView;
    private BaseAdapter.ListAdapter<Music> adapter;
    private EmptyViewPresenter emptyView;

    public static MusicListFragment newInstance(MusicSet set) {
        MusicListFragment fragment = new MusicListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_MUSIC_SET", set);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        // Reuses the playlists layout, which provides the recyclerview and layout_list_empty ids
        // looked up below.
        return R.layout.fragment_playlists;
    }

    @Override
    protected void initViews(View root, LayoutInflater inflater, Bundle savedInstanceState) {
        musicSet = getArguments().getParcelable("KEY_MUSIC_SET");
        recyclerView = root.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter = songAdapter());
        emptyView = new EmptyViewPresenter(recyclerView, root.findViewById(R.id.layout_list_empty));
        emptyView.setAutoHide(true);
        // Only set id -1 gets a rescan button on its empty view.
        if (musicSet.getId() == -1) {
            emptyView.setShowButton(true);
            emptyView.setButtonText(getString(R.string.rescan_library));
            emptyView.setButtonClickListener(v -> AndroidUtil.start(activity, ScanMusicActivity.class));
        }
        // The loading state stays on until onLoaded clears it.
        emptyView.setLoading(true);
        loadData(musicSet);
    }

    @Override
    protected Object buildData(Object mark) {
        // Runs off the UI thread on TaskExecutor's executor. It ignores mark and reads the field,
        // which holds the same set.
        return MusicSetManager.getInstance().getMusicList(musicSet);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onLoaded(Object mark, Object data) {
        emptyView.setLoading(false);
        // auto-hide shows or hides the empty view on this change
        adapter.setItems((List<Music>) data);
    }

    public void showMoreMenu(View anchor) {
        PopupMenu popup = new PopupMenu(activity, anchor);
        // String resource ids double as item ids, so the click handler compares against
        // R.string.play_all.
        popup.getMenu().add(0, R.string.play_all, 0, R.string.play_all);
        popup.getMenu().add(0, R.string.shuffle_all, 1, R.string.shuffle_all);
        popup.setOnMenuItemClickListener(item -> {
            // Copies the adapter items so that playback gets its own list, unaffected by later
            // changes to the adapter's list.
            List<Music> musics = new ArrayList<>(adapter.items);
            // Play all starts at index 0; the other item passes the set and the copied list to
            // playMusicSet.
            if (item.getItemId() == R.string.play_all) AudioController.getInstance().setMusicAndPlay(musics, 0);
            else AudioController.getInstance().playMusicSet(musicSet, musics);
            return true;
        });
        popup.show();
    }

    @Override
    public void onSetupFab(CustomFloatingActionButton fab, RecyclerLocationView locationView) {
        if (fab != null) {
            // Binds the button to the list only when the setting is enabled for this set id;
            // otherwise it is bound to null.
            fab.bindRecyclerView(SettingManager.getInstance().isFloatingButtonEnabled(musicSet.getId()) ? recyclerView : null, null);
        }
        locationView.setAllowShown(true);
        locationView.setOnClickListener(v -> {
            // indexOf matches by equals. A result of -1, when the playing song is not in this
            // list, leaves the scroll position unchanged.
            int index = adapter.items.indexOf(AudioController.getInstance().getCurrentMusic());
            if (index >= 0) recyclerView.scrollToPosition(index);
        });
    }

    @Override
    public void onMusicListChanged() {
        reload();
    }

    @Override
    public void onEvent(Object event) {
        // Either event reloads with the last mark, which queries the same set again.
        if (event instanceof SetsChangedEvent || event instanceof PlaylistUpdateEvent) {
            reload();
        }
    }

    /** Song rows; a tap plays the list from that song. */
    public static BaseAdapter.ListAdapter<Music> songAdapter() {
        return new BaseAdapter.ListAdapter<>(R.layout.item_music, (itemView, musics, position) -> {
            Music music = musics.get(position);
            ((TextView) itemView.findViewById(R.id.music_item_title)).setText(music.getTitle());
            ((TextView) itemView.findViewById(R.id.music_item_artist)).setText(music.getArtist() + " - " + music.getAlbum());
            // Captures the bound list and this row's position directly, unlike the menu, which
            // plays a copy.
            itemView.setOnClickListener(v -> AudioController.getInstance().setMusicAndPlay(musics, position));
        });
    }
}
