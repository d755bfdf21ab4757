/*
 * Lists the four built-in music sets followed by the user's playlists in a RecyclerView. buildData
 * assembles the list, and onLoaded hands it to the adapter and restores the scroll position that
 * was saved when a playlist was opened. Rows after the first four can be dragged: each move
 * renumbers the sort value of the whole list and writes it through DatabaseExecutor, and when the
 * drag ends RefreshRunnable rebinds the list once layout is not being computed. Queue changes and
 * playlist update events reload the list, and a track change refreshes the two built-in rows at
 * positions 2 and 3.
 */
package app.music.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityPlaylistMusic;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;

import free.download.mp3.audio.music.R;

import util.PreferenceUtil;
import util.ThreadUtil;

import image.CoverLoader;
import image.CoverProvider;

import database.DatabaseExecutor;
import data.MusicSetManager;

import presenter.EmptyViewPresenter;

import adapter.BaseAdapter;
import drag.ItemMoveListener;
import drag.ItemStateListener;
import drag.ItemTouchCallback;

import dialog.PlaylistCreateDialog;
import dialog.PlaylistEditDialog;

import event.PlaylistUpdateEvent;

import popup.ListPopupMenu;

import helper.MusicSetFactory;
import helper.SettingManager;

import theme.ThemeManager;
import theme.ThemeSkin;

import base.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlaylistsFragment extends BaseFragment {

    private EmptyViewPresenter emptyViewPresenter;
    private MusicRecyclerView recyclerView;
    private PlaylistAdapter adapter;
    private Handler handler;
    private RefreshRunnable refreshRunnable;
    private LinearLayoutManager layoutManager;

    public static PlaylistsFragment newInstance() {
        return new PlaylistsFragment();
    }

    /**
     * Called before a playlist is opened, so the user comes back to the same place after the
     * reload that follows.
     */
    private void saveScrollPosition() {
        // Saves the first attached child's top offset and adapter position. A top-of-list (0, 0)
        // is written too, so an earlier saved value does not outlive it.
        View currentView = layoutManager.getChildAt(0);
        if (currentView != null) {
            int offset = currentView.getTop();
            int position = layoutManager.getPosition(currentView);
            PreferenceUtil.put("FragmentPlaylist_lastOffset", offset);
            PreferenceUtil.put("FragmentPlaylist_lastPosition", position);
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        // After a 500 ms delay the rows at positions 2 and 3, the recently played and most played
        // sets from buildData, get fresh info and are rebound. The count check skips this while
        // the list is not yet loaded.
        super.onMusicChanged(music);
        ThreadUtil.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter.getItemCount() > 3) {
                    MusicSetManager.getInstance().updateMusicSetInfo(adapter.musicSets.get(2));
                    MusicSetManager.getInstance().updateMusicSetInfo(adapter.musicSets.get(3));
                    adapter.notifyItemChanged(2);
                    adapter.notifyItemChanged(3);
                }
            }
        }, 500L);
    }

    @Override
    public void onMusicListChanged() {
        // Each queue change reloads the whole list through loadData.
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_playlists;
    }

    @Override
    public void onThemeChanged(ThemeSkin theme) {
        super.onThemeChanged(theme);
        // Rows are rebound so their themed views pick up the new skin; before initViews there is
        // no adapter.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    protected void initViews(View contentView, LayoutInflater layoutInflater, Bundle savedInstanceState) {
        // The handler uses the looper of the thread running initViews, which RefreshRunnable's
        // first post relies on.
        handler = new Handler();
        refreshRunnable = new RefreshRunnable();

        recyclerView = contentView.findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PlaylistAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);

        emptyViewPresenter = new EmptyViewPresenter(recyclerView, contentView.findViewById(R.id.layout_list_empty));
        // Loading stays shown until onLoaded delivers the first result.
        emptyViewPresenter.setLoading(true);
        // The four built-in sets at the top cannot be dragged
        new ItemTouchHelper(new ItemTouchCallback(new ItemTouchCallback.SwipeFilter() {
            @Override
            public boolean isMovable(int position) {
                return position > 3;
            }
        })).attachToRecyclerView(recyclerView);
        // Starts the first load.
        onMusicListChanged();
    }

    @Override
    protected void onLoaded(Object params, Object result) {
        emptyViewPresenter.setLoading(false);
        // The result is the PlaylistResult built by buildData.
        PlaylistResult data = (PlaylistResult) result;
        if (adapter != null)
            adapter.setMusicSets(data.items);
        // Restoring after the new list is set lets the saved position refer to rows that exist.
        restoreScrollPosition();
    }

    @Override
    public void onSetupFab(CustomFloatingActionButton fab, RecyclerLocationView locationView) {
        super.onSetupFab(fab, locationView);
        if (fab != null) {
            // The floating button creates a playlist only when the setting is enabled for index 1;
            // otherwise it is unbound from the list.
            if (SettingManager.getInstance().isFloatingButtonEnabled(1)) {
                fab.bindRecyclerView(recyclerView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PlaylistCreateDialog.newInstance(0).show(getHostFragmentManager(), null);
                    }
                });
            } else {
                fab.bindRecyclerView(null, null);
            }
        }
    }

    @Override
    protected PlaylistResult buildData(Object param) {
        PlaylistResult result = new PlaylistResult();
        MusicSet fav = MusicSetFactory.createFavourite(activity);
        fav.setMusicCount(MusicSetManager.getInstance().getMusicCount(1));

        MusicSet recentAdded = MusicSetFactory.createRecentAdded(activity);
        MusicSetManager.getInstance().updateMusicSetInfo(recentAdded);

        MusicSet recentUse = MusicSetFactory.createRecentPlay(activity);
        MusicSetManager.getInstance().updateMusicSetInfo(recentUse);

        MusicSet topPlayed = MusicSetFactory.createMostPlayed(activity);
        MusicSetManager.getInstance().updateMusicSetInfo(topPlayed);

        List<MusicSet> custom = MusicSetManager.getInstance().getPlaylists(false);
        // Capacity is the custom count plus the four built-in sets.
        ArrayList<MusicSet> list = new ArrayList<>(custom.size() + 4);
        list.add(fav);
        list.add(recentAdded);
        list.add(recentUse);
        list.add(topPlayed);
        list.addAll(custom);
        result.items = list;
        return result;
    }

    protected void restoreScrollPosition() {
        // Both values must be present to scroll; if either is missing the list keeps its default
        // position.
        Object position = PreferenceUtil.get("FragmentPlaylist_lastPosition", true);
        Object offset = PreferenceUtil.get("FragmentPlaylist_lastOffset", true);
        if (position != null && offset != null)
            layoutManager.scrollToPositionWithOffset((Integer) position, (Integer) offset);
    }

    public void showMoreMenu(View anchor) {
        new ListPopupMenu(activity).show(anchor);
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof PlaylistUpdateEvent)
            onMusicListChanged();
    }

    /**
     * Carries the list from buildData to onLoaded.
     */
    private static class PlaylistResult {
        ArrayList<MusicSet> items;
    }

    /**
     * Rebinds the adapter after a drag ends. While RecyclerView is computing layout, a rebind
     * there is not possible, so it retries every 100 ms; removing its own callbacks first keeps at
     * most one retry pending.
     */
    private class RefreshRunnable implements Runnable {
        @Override
        public void run() {
            if (!recyclerView.isComputingLayout())
                adapter.notifyDataSetChanged();
            else {
                recyclerView.removeCallbacks(this);
                recyclerView.postDelayed(this, 100L);
            }
        }
    }

    private class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveListener {

        private final LayoutInflater inflater;
        private List<MusicSet> musicSets;

        PlaylistAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Moves with either position outside the list are ignored.
            if (musicSets != null && fromPosition > -1 && fromPosition < getItemCount() && toPosition > -1 && toPosition < getItemCount()) {
                Collections.swap(musicSets, fromPosition, toPosition);
                // The sort values are renumbered from 1 in list order, built-in sets included. For
                // example, swapping positions 5 and 4 in a seven-item list gives sort values 1 to
                // 7 in the new order. The copy keeps the order the background write sees
                // independent of later swaps.
                final List<MusicSet> sets = new ArrayList<>(musicSets);
                for (int i = 0; i < sets.size(); i++) {
                    MusicSet musicSet = sets.get(i);
                    musicSet.setSort(i + 1);
                }
                DatabaseExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        MusicSetManager.getInstance().updatePlaylistSort(sets);
                    }
                });
            }
        }

        public void setMusicSets(List<MusicSet> musicSets) {
            this.musicSets = musicSets;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return musicSets != null ? musicSets.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // The first four positions report view type 3; the rest use the default type.
            // onCreateViewHolder inflates the same layout for each type.
            if (position < 4)
                return 3;
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The theme is applied on every bind, since holders are reused across theme changes.
            ThemeManager.getInstance().applyTheme(holder.itemView);
            PlaylistViewHolder playlistHolder = (PlaylistViewHolder) holder;
            MusicSet musicSet = musicSets.get(position);
            // Sets with these four ids always show their default cover; others load their own
            // cover with the default as fallback.
            if (musicSet.getId() == 1 || musicSet.getId() == -3 || musicSet.getId() == -2 || musicSet.getId() == -11) {
                CoverLoader.loadDefault(playlistHolder.coverView, CoverProvider.getDefaultCover(musicSet.getId()));
            } else {
                CoverLoader.loadCover(playlistHolder.coverView, musicSet, CoverProvider.getDefaultCover(musicSet.getId()));
            }
            playlistHolder.titleView.setText(musicSet.getName());
            playlistHolder.extraView.setText(MusicSetFactory.getDescription(musicSet));
            // The holder keeps the set so its click handler opens or edits the row that was bound.
            playlistHolder.musicSet = musicSet;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PlaylistViewHolder(inflater.inflate(R.layout.activity_playlist_list_item, parent, false));
        }
    }

    private class PlaylistViewHolder extends BaseAdapter.BaseViewHolder implements ItemStateListener, View.OnClickListener {

        ImageView coverView;
        MusicSet musicSet;
        TextView titleView;
        TextView extraView;
        View menuView;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.music_item_image);
            menuView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            extraView = itemView.findViewById(R.id.music_item_extra);
            menuView.setOnClickListener(this);
            this.itemView.setOnClickListener(this);
        }

        @Override
        public void onItemClear() {
            // Called when a drag ends; the rebind goes through RefreshRunnable so it waits out any
            // layout pass.
            handler.postDelayed(refreshRunnable, 0L);
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        public void onItemSelected() {
            // A faint light overlay on dark themes and a faint dark one otherwise marks the row
            // being dragged.
            itemView.setBackgroundColor(ThemeManager.getInstance().getSkin().isDarkTheme() ? 0x0DFFFFFF : 0x0D000000);
        }

        @Override
        public void onClick(View view) {
            if (view == menuView)
                PlaylistEditDialog.newInstance(musicSet, false).show(activity.getActivityFragmentManager(), null);
            else {
                // The scroll position is saved before the playlist opens so onLoaded can return to
                // it.
                PlaylistsFragment.this.saveScrollPosition();
                ActivityPlaylistMusic.open(activity, musicSet, false);
            }
        }
    }
}
