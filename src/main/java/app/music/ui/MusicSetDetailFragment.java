/*
 * Shows one music set as a detail screen. A collapsing app bar holds the cover, title, description
 * and total duration, and a child MusicListFragment holds the songs. initViews takes the set from
 * the arguments, or a default set, wires the header and menu, embeds the child list and calls
 * refresh. refresh passes the current musicSet as the mark to loadData. buildData updates the
 * set's info and sums the song durations into a SetDetailData, and onLoaded writes that result
 * into the header. The musicSet field is shared by the loader, the click handlers and the rename
 * event handler.
 */
package app.music.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import artwork.ArtworkCache;

import base.BaseFragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import data.MusicSetManager;

import dialog.ArtworkDialog;

import event.SetUpdateEvent;

import free.download.mp3.audio.music.R;

import helper.ClickUtil;
import helper.ColorBlender;
import helper.MusicSetFactory;
import helper.OffsetChangedListener;
import helper.ToolbarInsetHelper;

import image.CoverLoader;
import image.CoverProvider;

import app.audio.AudioController;
import app.audio.PlaybackUtil;

import theme.ThemeManager;

import util.LayoutUtil;
import util.ScreenUtil;
import util.StatusBarUtil;
import util.ToastUtil;

import widget.VisibilityUtil;

public class MusicSetDetailFragment extends BaseFragment implements View.OnClickListener {
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private ImageView albumImage;
    private TextView titleView;
    private TextView artistView;
    private TextView durationView;
    private CollapsingToolbarLayout collapsingToolbar;
    private MusicSet musicSet;
    private ConstraintLayout infoLayout;
    private CoordinatorLayout coordinatorLayout;

    /**
     * Carries the set and its summed duration from buildData to onLoaded.
     */
    private class SetDetailData {
        MusicSet set;
        long totalDuration;
    }

    public static MusicSetDetailFragment newInstance(MusicSet musicSet) {
        MusicSetDetailFragment fragment = new MusicSetDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_MUSIC_SET", musicSet);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Falls back to MusicSetFactory's default set when there are no arguments or they hold no set,
     * so this method returns a set from the factory instead of a null it read itself.
     */
    private MusicSet getArgumentSet() {
        Bundle args = getArguments();
        MusicSet musicSet = args != null ? args.getParcelable("KEY_MUSIC_SET") : null;
        if (musicSet == null) musicSet = MusicSetFactory.getDefaultSet(activity);
        return musicSet;
    }

    private void updateCoverSize() {
        if (albumImage != null) {
            // The cover is a square whose side is 36% of the screen width in landscape and 46% in
            // portrait. For example, a 1080 px wide portrait screen gives (int)(1080 × 0.46) = 496
            // px.
            float widthPercent = ScreenUtil.isLandscape(activity) ? 0.36f : 0.46f;
            int px = (int) (ScreenUtil.getScreenWidth(activity) * widthPercent);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) albumImage.getLayoutParams();
            params.width = px;
            params.height = px;
            albumImage.setLayoutParams(params);
        }
    }

    @Override
    public void refresh() {
        // Reloads with the current set as the mark, which buildData casts back to a MusicSet.
        loadData(musicSet);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_music;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        musicSet = getArgumentSet();
        StatusBarUtil.setStatusBarHeight(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        toolbar.inflateMenu(R.menu.menu_fragment_music);
        // Only the search action's view gets the listener, and onClick tells it apart by the
        // view's id.
        toolbar.getMenu().findItem(R.id.menu_search).getActionView().setOnClickListener(this);
        ToolbarInsetHelper.apply(toolbar);

        coordinatorLayout = view.findViewById(R.id.coordinator_layout);
        albumImage = view.findViewById(R.id.set_album);
        titleView = view.findViewById(R.id.set_title);
        artistView = view.findViewById(R.id.set_artist);
        durationView = view.findViewById(R.id.set_duration);
        updateCoverSize();
        view.findViewById(R.id.set_artwork).setOnClickListener(this);
        view.findViewById(R.id.set_shuffle).setOnClickListener(this);
        view.findViewById(R.id.set_more).setOnClickListener(this);

        infoLayout = view.findViewById(R.id.set_info);
        @ColorInt int textColor = ThemeManager.getInstance().getSkin().getTextColor();
        collapsingToolbar = view.findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setCollapsedTitleTextColor(textColor);
        // In right-to-left layouts the collapsed title is aligned to END, so it follows the
        // reading direction.
        collapsingToolbar.setCollapsedTitleGravity(LayoutUtil.isRtl(activity) ? Gravity.END : Gravity.START);
        appBarLayout = view.findViewById(R.id.appbar_layout);
        appBarLayout.addOnOffsetChangedListener(new OffsetChangedListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
            }

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                super.onOffsetChanged(appBarLayout, verticalOffset);
                // fraction is 0 when the bar is fully expanded and 1 when fully collapsed. For
                // example, an offset of -150 with a scroll range of 300 gives 0.5, so the info
                // block is drawn at half opacity. The guard avoids dividing by zero when the range
                // is 0.
                float offset = Math.abs(verticalOffset);
                float totalScrollRange = appBarLayout.getTotalScrollRange();
                float fraction = totalScrollRange > 0 ? Math.abs(offset / totalScrollRange) : 0;
                collapsingToolbar.setExpandedTitleColor(ColorBlender.blend(textColor, fraction));
                infoLayout.setAlpha(1 - fraction);
            }
        });
        // The child list is added only while a host is attached. Using replace on the container
        // swaps out any earlier child rather than stacking a second one.
        if (getHost() != null) {
            getChildFragmentManager().beginTransaction().replace(R.id.main_child_fragment_container, MusicListFragment.newInstance(musicSet), MusicListFragment.class.getSimpleName()).commit();
            activity.onChildFragmentAdded();
        }
        // Starts the load after the child list has been requested, so onLoaded fills the header
        // around it.
        refresh();
    }

    @Override
    protected void onLoaded(Object mark, Object data) {
        SetDetailData setDetailData = (SetDetailData) data;
        // This is the same object that was passed as the mark, after updateMusicSetInfo has
        // refreshed it.
        musicSet = setDetailData.set;
        CoverLoader.loadCover(albumImage, musicSet, CoverProvider.getDefaultCover(musicSet.getId()));
        toolbar.setTitle(MusicSetFactory.getTitle(musicSet));
        titleView.setText(MusicSetFactory.getTitle(musicSet));
        this.artistView.setText(MusicSetFactory.getDescription(musicSet));
        durationView.setText(PlaybackUtil.formatDuration(setDetailData.totalDuration));
        collapsingToolbar.setTitle(toolbar.getTitle());
        // Hides the whole coordinator, including the header and the list, when the set has no
        // songs.
        VisibilityUtil.setVisible(coordinatorLayout, musicSet.getMusicCount() > 0);
    }

    @Override
    public void onSetupFab(CustomFloatingActionButton fab, RecyclerLocationView locationView) {
        super.onSetupFab(fab, locationView);
        if (rootView != null) {
            // The child transaction is committed asynchronously, so the child lookup is posted to
            // run on a later message, when the child can exist.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    if (getHost() != null) {
                        BaseFragment fragment = getChildContent();
                        if (fragment != null) {
                            // The fab is passed as null, so the child configures only the location
                            // view, while this fragment's super call keeps the fab. With no child,
                            // the location view is not allowed to show.
                            fragment.onSetupFab(null, locationView);
                        } else {
                            locationView.setAllowShown(false);
                        }
                    }
                }
            });
        }
    }

    public void collapseAppBar() {
        // Collapses the bar at once, with no animation.
        appBarLayout.setExpanded(false, false);
    }

    public BaseFragment getChildContent() {
        return (BaseFragment) getChildFragmentManager().findFragmentById(R.id.main_child_fragment_container);
    }

    @Override
    protected SetDetailData buildData(Object mark) {
        // Sums each song's duration as a long. For example, songs of 180000, 200000 and 220000
        // give 600000, which PlaybackUtil.formatDuration turns into the shown text.
        SetDetailData setDetailData = new SetDetailData();
        setDetailData.set = (MusicSet) mark;
        MusicSetManager.getInstance().updateMusicSetInfo(setDetailData.set);
        long totalDuration = 0;
        for (Music music : MusicSetManager.getInstance().getMusicList(musicSet)) {
            totalDuration += music.getDuration();
        }
        setDetailData.totalDuration = totalDuration;
        return setDetailData;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_search) {
            // Search opens only when ClickUtil.check() returns true.
            if (ClickUtil.check()) {
                ActivitySearch.open(activity);
            }
        } else if (v.getId() == R.id.set_more) {
            // The more menu is delegated to the child only when that child is a MusicListFragment.
            // An empty or null set shows the "list is empty" toast instead.
            if (musicSet != null && musicSet.getMusicCount() != 0) {
                BaseFragment fragment = getChildContent();
                if (fragment instanceof MusicListFragment) {
                    ((MusicListFragment) fragment).showMoreMenu(v);
                }
            } else {
                ToastUtil.show(activity, R.string.list_is_empty);
            }
        } else if (v.getId() == R.id.set_shuffle) {
            if (musicSet != null && musicSet.getMusicCount() != 0) {
                // Plays the whole set, passing null as the second argument. Empty sets only show
                // the toast.
                AudioController.getInstance().playMusicSet(musicSet, null);
            } else {
                ToastUtil.show(activity, R.string.list_is_empty);
            }
        } else if (v.getId() == R.id.set_artwork) {
            ArtworkDialog.newInstance(ArtworkRequest.create(musicSet)).show(activity.getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the cover size, because its percentage depends on the orientation.
        updateCoverSize();
    }

    @Override
    public void onDestroyView() {
        // Clears the shared ArtworkCache whenever this view is torn down.
        ArtworkCache.clear();
        super.onDestroyView();
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof SetUpdateEvent) {
            SetUpdateEvent setUpdateEvent = (SetUpdateEvent) event;
            MusicSet oldSet = setUpdateEvent.getOld();
            MusicSet newSet = setUpdateEvent.getNew();
            // Matches either the old or the new set, so the event is handled whether musicSet
            // compares equal to the set before or after the change. Only the name is copied, and
            // only the three title places are rewritten.
            if (oldSet.equals(musicSet) || newSet.equals(musicSet)) {
                musicSet.setName(newSet.getName());
                toolbar.setTitle(MusicSetFactory.getTitle(musicSet));
                titleView.setText(MusicSetFactory.getTitle(musicSet));
                collapsingToolbar.setTitle(toolbar.getTitle());
            }
        }
    }
}
