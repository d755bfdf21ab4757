package app.music.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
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
import event.MusicSetChangedEvent;
import event.PlaylistUpdateEvent;
import event.SetsChangedEvent;
import free.download.mp3.audio.music.R;
import helper.SettingManager;
import presenter.EmptyViewPresenter;
import theme.ThemeManager;

/**
 * The songs of one set. Tapping a song plays the set from it. For all songs (-1) an empty list
 * offers a rescan.
 */
public class MusicListFragment extends BaseFragment {
    private MusicSet musicSet;
    private MusicRecyclerView recyclerView;
    private SongAdapter adapter;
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
        return R.layout.fragment_music_list;
    }

    @Override
    protected void initViews(View root, LayoutInflater inflater, Bundle savedInstanceState) {
        Bundle args = getArguments();
        musicSet = args != null ? args.getParcelable("KEY_MUSIC_SET") : null;
        if (musicSet == null) musicSet = MusicSet.createAll();
        recyclerView = root.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new SongAdapter(inflater, (musics, position) -> AudioController.getInstance().setMusicAndPlay(musics, position));
        recyclerView.setAdapter(adapter);
        emptyView = new EmptyViewPresenter(recyclerView, (ViewStub) root.findViewById(R.id.layout_list_empty));
        emptyView.setAutoHide(true);
        if (musicSet.getId() == -1) {
            emptyView.setShowButton(true);
            emptyView.setButtonText(getString(R.string.rescan_library));
            emptyView.setButtonClickListener(v -> AndroidUtil.start(activity, ScanMusicActivity.class));
        }
        emptyView.setLoading(true);
        loadData(musicSet);
    }

    @Override
    protected Object buildData(Object mark) {
        return MusicSetManager.getInstance().getMusicList(musicSet);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onLoaded(Object mark, Object data) {
        emptyView.setLoading(false);
        adapter.setMusics((List<Music>) data);
        if (adapter.getItemCount() == 0) {
            emptyView.showEmpty();
        } else {
            emptyView.hideEmpty();
        }
    }

    public void showMoreMenu(View anchor) {
        PopupMenu popup = new PopupMenu(activity, anchor);
        popup.getMenu().add(0, R.string.play_all, 0, R.string.play_all);
        popup.getMenu().add(0, R.string.shuffle_all, 1, R.string.shuffle_all);
        popup.setOnMenuItemClickListener(item -> {
            List<Music> musics = new ArrayList<>(adapter.getMusics());
            if (item.getItemId() == R.string.play_all) {
                AudioController.getInstance().setMusicAndPlay(musics, 0);
            } else {
                AudioController.getInstance().playMusicSet(musicSet, musics);
            }
            return true;
        });
        popup.show();
    }

    @Override
    public void onSetupFab(CustomFloatingActionButton fab, RecyclerLocationView locationView) {
        super.onSetupFab(fab, locationView);
        if (fab != null) {
            fab.bindRecyclerView(SettingManager.getInstance().isFloatingButtonEnabled(musicSet.getId()) ? recyclerView : null, null);
        }
        if (locationView != null) {
            locationView.setAllowShown(true);
            locationView.setOnClickListener(v -> {
                int index = adapter.getMusics().indexOf(AudioController.getInstance().getCurrentMusic());
                if (index >= 0) recyclerView.scrollToPosition(index);
            });
        }
    }

    @Override
    public void onMusicListChanged() {
        reload();
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof SetsChangedEvent || event instanceof MusicSetChangedEvent || event instanceof PlaylistUpdateEvent) {
            reload();
        }
    }

    /** A song row: title and "artist - album"; a tap hands the list and the position to the listener. */
    public static class SongAdapter extends BaseAdapter {
        public interface OnSongClickListener {
            void onSongClick(List<Music> musics, int position);
        }

        private final LayoutInflater inflater;
        private final OnSongClickListener listener;
        private List<Music> musics = new ArrayList<>();

        public SongAdapter(LayoutInflater inflater, OnSongClickListener listener) {
            this.inflater = inflater;
            this.listener = listener;
        }

        public void setMusics(List<Music> musics) {
            this.musics = musics != null ? musics : new ArrayList<>();
            notifyDataSetChanged();
        }

        public List<Music> getMusics() {
            return musics;
        }

        @Override
        public int getDataCount() {
            return musics.size();
        }

        @Override
        public void onBindHolder(BaseViewHolder holder, int position) {
            bindSong(holder.itemView, musics.get(position));
            holder.itemView.setOnClickListener(v -> listener.onSongClick(musics, holder.getAdapterPosition()));
        }

        @Override
        public BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            return new BaseViewHolder(inflater.inflate(R.layout.item_music, parent, false));
        }

        public static void bindSong(View itemView, Music music) {
            ThemeManager.getInstance().applyTheme(itemView);
            ((TextView) itemView.findViewById(R.id.music_item_title)).setText(music.getTitle());
            ((TextView) itemView.findViewById(R.id.music_item_artist)).setText(music.getArtist() + " - " + music.getAlbum());
        }
    }
}
