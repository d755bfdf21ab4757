/*
 * Lists the music sets of one kind, chosen by setId from the arguments, as a list or a grid, with
 * native ad rows placed among them by a SectionHelper, an index bar, and an empty view with a
 * rescan button. refresh and the change events call reload. buildData fetches the sets, and
 * onLoaded hands them to the adapter, toggles the empty view, updates the index bar and restores
 * the scroll position. Adapter positions include the ad rows, and SectionHelper maps them back to
 * positions in the set list. The scroll position is written to preferences when an item is opened,
 * and read back after each load and on resume.
 */
package app.music.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.BaseAdapter;

import base.BaseFragment;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivityMusicDirectory;
import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.ActivityPlaylistMusic;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.SpacingItemDecoration;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerIndexHelper;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;

import data.MusicSetManager;

import dialog.PlaylistEditDialog;

import event.MusicSetChangedEvent;
import event.SetsChangedEvent;

import free.download.mp3.audio.music.R;

import helper.ClickUtil;
import helper.MusicSetFactory;
import helper.SectionHelper;
import helper.SettingManager;
import helper.TransitionUtil;

import image.CoverLoader;
import image.CoverProvider;

import popup.MusicSetPopupMenu;

import presenter.EmptyViewPresenter;

import theme.ThemeManager;
import theme.ThemeSkin;

import util.ColorUtil;
import util.DensityUtil;
import util.FileUtil;
import util.ListUtil;
import util.PreferenceUtil;
import util.ViewBackgroundUtil;

import java.io.File;
import java.util.List;

public class MusicSetListFragment extends BaseFragment {
    private EmptyViewPresenter emptyView;
    private RecyclerIndexHelper indexHelper;
    private RecyclerView.LayoutManager layoutManager;
    private MusicRecyclerView recyclerView;
    /**
     * Chooses which sets are listed. The value -6 also selects the folder list layout, folder
     * covers and the extra entries added in buildData.
     */
    public int setId;
    private SetAdapter adapter;
    private RecyclerView.ItemDecoration itemDecoration;
    private SectionHelper sectionHelper;

    /**
     * Binds the sets and the ad rows. gridMode only picks the view type and the layout, while the
     * layout manager is swapped by updateLayoutManager.
     */
    private class SetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<MusicSet> sets;
        private boolean gridMode;

        private LayoutInflater inflater;

        SetAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        public void setSets(List<MusicSet> sets) {
            this.sets = sets;
            notifyDataSetChanged();
        }

        void setGridMode(boolean gridMode) {
            this.gridMode = gridMode;
        }

        @Override
        public int getItemCount() {
            // The count is the number of sets plus any ad rows SectionHelper places among them.
            return sectionHelper.getItemCount(ListUtil.size(sets));
        }

        @Override
        public long getItemId(int position) {
            // The id is the position itself, so the ids stay stable only while rows do not move.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // 5000 marks the native ad item
            if (sectionHelper.isAdPosition(position)) {
                return 5000;
            }
            // The view types are 5000 for an ad row, 2 for a grid item, and the default type for a
            // list item.
            return gridMode ? 2 : super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Ad holders are themed when created and need no per-position binding.
            if (holder.getItemViewType() == 5000) {
                return;
            }
            ThemeManager.getInstance().applyTheme(holder.itemView, MusicSetListFragment.this);
            SetItemHolder itemHolder = (SetItemHolder) holder;
            // The adapter position is mapped through SectionHelper to skip the ad rows before
            // indexing into sets.
            MusicSet set = sets.get(sectionHelper.getDataPosition(position));
            // Folder sets (-6) get a folder cover keyed from the folder named by set.getName().
            // Other sets get a default cover, with !gridMode passed as the shape flag.
            if (set.getId() == -6) {
                CoverLoader.loadCover(itemHolder.imageView, set, CoverProvider.getFolderCover(FileUtil.getFolderKey(set.getName())));
            } else {
                CoverLoader.loadCoverWithShape(itemHolder.imageView, set, CoverProvider.getDefaultCover(set.getId()), !gridMode);
            }
            // The -16 and -14 entries, which open the directory and hidden-folders screens, hide
            // their artist line, menu and description, and give the title a 12 dp end padding.
            // Other rows reset that padding to 0, since holders are reused.
            boolean fullSize = set.getId() == -16 || set.getId() == -14;
            int endPadding = fullSize ? DensityUtil.dp2px(activity, 12f) : 0;
            itemHolder.titleView.setPadding(0, 0, endPadding, 0);
            ViewBackgroundUtil.setGone(itemHolder.artistView, fullSize);
            ViewBackgroundUtil.setGone(itemHolder.menuButton, fullSize);
            // Some item layouts have no description view, hence the null check.
            if (itemHolder.descView != null) ViewBackgroundUtil.setGone(itemHolder.descView, fullSize);
            if (set.getId() == -6) {
                // A folder row shows the last path segment as its title and the full name as its
                // second line.
                itemHolder.titleView.setText(new File(set.getName()).getName());
                itemHolder.artistView.setText(set.getName());
                itemHolder.descView.setText(MusicSetFactory.getDescription(set));
                itemHolder.descView.setVisibility(View.VISIBLE);
            } else {
                itemHolder.titleView.setText(set.getName());
                itemHolder.artistView.setText(MusicSetFactory.getDescription(set));
                if (itemHolder.descView != null)
                    itemHolder.descView.setVisibility(View.GONE);
            }
            // The menu button shares the holder's listener, and onClick tells it apart by
            // identity.
            itemHolder.menuButton.setOnClickListener(itemHolder);
            // Stores the bound set for the click handlers of this holder.
            itemHolder.set = set;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 5000) {
                SectionHelper.AdHolder adHolder = new SectionHelper.AdHolder(sectionHelper.inflateAdView(R.layout.layout_native_banner_item));
                adHolder.bindTheme(ThemeManager.getInstance().getSkin());
                return adHolder;
            }
            // Grid mode always uses the grid item layout. List mode uses the folder layout when
            // this fragment's setId is -6, and the album list layout otherwise.
            int layoutId = gridMode ? R.layout.fragment_album_grid_item :
                    (MusicSetListFragment.this.setId == -6 ? R.layout.fragment_folder_list_item : R.layout.fragment_album_list_item);
            return new SetItemHolder(inflater.inflate(layoutId, parent, false));
        }
    }

    /**
     * Holds one set row and routes its taps: the menu opens the edit dialog, the row opens a
     * screen chosen by set id, and a long press opens the edit screen.
     */
    private class SetItemHolder extends BaseAdapter.BaseViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView menuButton;
        ImageView imageView;
        TextView titleView;
        TextView artistView;
        MusicSet set;
        TextView descView;

        public SetItemHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.music_item_image);
            menuButton = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            descView = itemView.findViewById(R.id.music_item_des);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == menuButton) {
                if (ClickUtil.check()) {
                    PlaylistEditDialog.newInstance(set, false).show(getHostFragmentManager(), null);
                }
            } else {
                // Saves the scroll position before leaving, so restoreScrollPosition can return
                // the list to it later.
                saveScrollPosition();
                // The ids -16, -6 and -14 each open their own screen, and every other set opens
                // the album screen.
                if (set.getId() == -16) {
                    ActivityMusicDirectory.open(activity);
                } else if (set.getId() == -6) {
                    ActivityPlaylistMusic.open(activity, set, false);
                } else if (set.getId() == -14) {
                    ActivityHiddenFolders.open(activity);
                } else {
                    ActivityAlbumMusic.open(activity, set, false);
                }
                TransitionUtil.overridePendingTransition(activity, true);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // The directory and hidden-folder entries cannot be edited. The long press is consumed
            // in every case.
            if (set.getId() != -14 && set.getId() != -16) {
                ActivityMusicSetEdit.open(activity, setId, adapter.sets, set);
            }
            return true;
        }
    }

    /**
     * Carries the fetched set list from buildData to onLoaded.
     */
    private class SetListData {
        List<MusicSet> sets;
    }

    public static MusicSetListFragment newInstance(int setId) {
        MusicSetListFragment fragment = new MusicSetListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("setId", setId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void refresh() {
        reload();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    public boolean applyTheme(ThemeSkin skin, Object tag, View v) {
        // albumShapeBg gets a 4 dp rounded background, colored by whether the skin is dark.
        // musicItemBg gets one only in grid mode. The super call runs in every case.
        if ("albumShapeBg".equals(tag)) {
            ViewBackgroundUtil.setBackground(v, ColorUtil.roundRect(DensityUtil.dp2px(v.getContext(), 4f), skin.isDark() ? 0xFFE5E5E5 : 0x1AFFFFFF));
        } else if ("musicItemBg".equals(tag)) {
            if (adapter.gridMode)
                ViewBackgroundUtil.setBackground(v, ColorUtil.roundRect(DensityUtil.dp2px(activity, 4f), ThemeManager.getInstance().getSkin().isDark() ? 0x1A000000 : 0x1AFFFFFF));
        }
        return super.applyTheme(skin, tag, v);
    }

    @Override
    public void onThemeChanged(ThemeSkin skin) {
        super.onThemeChanged(skin);
        // Rebinds every row, because onBindViewHolder reapplies the theme to each item view.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Uses -5 when the argument is missing.
        setId = args != null ? args.getInt("setId", -5) : -5;
        // The same SectionHelper is used by the adapter, the grid span lookup and the index
        // helper, so all three agree on where the ad rows are.
        sectionHelper = new SectionHelper(activity, true);
        recyclerView = view.findViewById(R.id.recyclerview);
        adapter = new SetAdapter(inflater);
        adapter.setHasStableIds(true);
        // This needs the adapter to exist, because updateLayoutManager sets its grid mode.
        updateLayoutManager();
        recyclerView.setAdapter(adapter);

        emptyView = new EmptyViewPresenter(recyclerView, view.findViewById(R.id.layout_list_empty));
        emptyView.setAutoHide(true);
        emptyView.setShowButton(true);
        emptyView.setButtonText(activity.getString(R.string.rescan_library));
        emptyView.setButtonClickListener(v -> AndroidUtil.start(activity, ScanMusicActivity.class));
        // Shows the loading state until onLoaded clears it.
        emptyView.setLoading(true);

        RecyclerIndexBar bar = view.findViewById(R.id.recyclerview_index);
        indexHelper = new RecyclerIndexHelper(recyclerView, bar);
        indexHelper.setSectionHelper(sectionHelper);
        refresh();
    }

    @Override
    protected void onLoaded(Object mark, Object data) {
        emptyView.setLoading(false);
        SetListData setListData = (SetListData) data;
        if (adapter != null) {
            adapter.setSets(setListData.sets);
            // The empty check uses the adapter count, which includes any ad rows. When it is
            // empty, MainActivity is also told through onMusicEmpty.
            if (adapter.getItemCount() == 0) {
                emptyView.showEmpty();
                if (activity instanceof MainActivity)
                    ((MainActivity) activity).onMusicEmpty();
            } else {
                emptyView.hideEmpty();
            }
            indexHelper.update(setId, setListData.sets);
        }
        // Restores the scroll position only after the rows exist, so the target position can be
        // reached.
        restoreScrollPosition();
    }

    @Override
    public void onSetupFab(CustomFloatingActionButton fab, RecyclerLocationView locationView) {
        super.onSetupFab(fab, locationView);
        if (fab != null) {
            // The fab follows the list only when the setting is enabled for this setId. Otherwise
            // it is bound to nothing.
            if (SettingManager.getInstance().isFloatingButtonEnabled(setId)) {
                fab.bindRecyclerView(recyclerView, null);
            } else {
                fab.bindRecyclerView(null, null);
            }
        }
    }

    @Override
    protected SetListData buildData(Object mark) {
        SetListData setListData = new SetListData();
        setListData.sets = MusicSetManager.getInstance().getMusicSets(setId);
        // For folder sets, the directory and hidden-folders entries are appended at the end when
        // their settings are on, and both default to true.
        if (setId == -6) {
            if (SettingManager.getInstance().getBoolean("show_directory", true))
                setListData.sets.add(MusicSetFactory.createDirectory(activity));
            if (SettingManager.getInstance().getBoolean("show_hidden_folders", true))
                setListData.sets.add(MusicSetFactory.createHiddenFolders(activity));
        }
        // Each load resets the manager's last set id to -1.
        MusicSetManager.getInstance().setLastSetId(-1);
        return setListData;
    }

    public void updateLayoutManager() {
        if (recyclerView != null) {
            // Folder sets are always shown as a list (0). Other kinds read their saved view mode,
            // where 1 means grid.
            int viewMode = setId == -6 ? 0 : SettingManager.getInstance().getViewMode(setId);
            // Removes the previous spacing first, so repeated calls do not stack decorations.
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            if (viewMode == 1) {
                applySpacing();
                // Uses 3 columns on wide screens and 2 otherwise.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, isWideScreen ? 3 : 2);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Ad rows take every span, so with 2 columns an ad fills both, and set
                        // items take one span each.
                        return sectionHelper.isAdPosition(position) ? gridLayoutManager.getSpanCount() : 1;
                    }
                });
                layoutManager = gridLayoutManager;
                adapter.setGridMode(true);
            } else {
                // List mode drops the padding that grid mode added.
                recyclerView.setPadding(0, 0, 0, 0);
                layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
                adapter.setGridMode(false);
            }
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    private void applySpacing() {
            // The side padding and item spacing are 16 dp on wide screens and 8 dp otherwise, and
            // the vertical padding is 8 dp. The decoration is kept in itemDecoration so later
            // calls can remove it.
            int space = DensityUtil.dp2px(activity, isWideScreen ? 16f : 8f);
            itemDecoration = new SpacingItemDecoration(space, DensityUtil.dp2px(activity, 8f));
            recyclerView.setPadding(space, DensityUtil.dp2px(activity, 8f), space, DensityUtil.dp2px(activity, 8f));
            recyclerView.addItemDecoration(itemDecoration);
    }

    public void showMoreMenu(View v) {
        // The popup gets the adapter's current sets, which can still be null before the first
        // load.
        new MusicSetPopupMenu(activity, setId, adapter.sets).show(v);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On a configuration change in grid mode, the spacing and the column count are rebuilt,
        // because isWideScreen may now differ.
        if (adapter != null && adapter.gridMode) {
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            applySpacing();
            if (layoutManager instanceof GridLayoutManager) {
                int spanCount = isWideScreen ? 3 : 2;
                ((GridLayoutManager) layoutManager).setSpanCount(spanCount);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Releases both helpers before the view goes away.
        sectionHelper.release();
        indexHelper.release();
        super.onDestroyView();
    }

    private void saveScrollPosition() {
        // The first attached child is the top visible row. Its top edge gives the offset, and its
        // adapter position, which counts ad rows, gives the position.
        View topView = layoutManager.getChildAt(0);
        if (topView != null) {
            int lastOffset = topView.getTop();
            int lastPosition = layoutManager.getPosition(topView);
            // When the list sits at the very top, nothing is written, so any earlier saved values
            // are kept.
            if (lastOffset == 0 && lastPosition == 0) {
                return;
            }
            // These keys are the same for every setId, so all instances share one saved position.
            PreferenceUtil.put("FragmentAlbum_lastOffset", lastOffset);
            PreferenceUtil.put("FragmentAlbum_lastPosition", lastPosition);
        }
    }

    private void restoreScrollPosition() {
        // Both values must be present before anything is restored. The instanceof check also
        // covers grid mode, since GridLayoutManager extends LinearLayoutManager.
        Object lastPositionObj = PreferenceUtil.get("FragmentAlbum_lastPosition", true);
        Object lastOffsetObj = PreferenceUtil.get("FragmentAlbum_lastOffset", true);
        if (lastPositionObj != null && lastOffsetObj != null) {
            int lastPosition = (Integer) lastPositionObj;
            int lastOffset = (Integer) lastOffsetObj;
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(lastPosition, lastOffset);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the position again on resume, after returning from an opened set.
        restoreScrollPosition();
    }

    @Override
    public void onMusicListChanged() {
        // a folder hidden or restored, songs scanned
        reload();
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        // Reloads the whole list when sets or a single set change.
        if (event instanceof SetsChangedEvent || event instanceof MusicSetChangedEvent) {
            reload();
        }
    }
}
