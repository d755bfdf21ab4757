/*
 * Main screen: a toolbar menu that opens other screens and dialogs, one container for the library
 * fragment and one for playback controls, and a floating button and index view that fragments
 * configure. Fragments are swapped through replaceFragment, tagged with their class name; setupFab
 * and onMusicEmpty let the current fragment take over or let go of the button.
 */
package com.prisario.music.activity;

import android.view.MenuItem;
import android.view.View;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lb.library.AndroidUtil;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import app.music.ui.ControlFragment;
import app.music.ui.MainFragment;
import base.BaseFragment;
import dialog.TabManagerDialog;
import free.download.mp3.audio.music.R;

public class MainActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {
    private CustomFloatingActionButton fab;
    private RecyclerLocationView locationView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_main);
        toolbar.setOnMenuItemClickListener(this);
        fab = root.findViewById(R.id.main_fab);
        locationView = root.findViewById(R.id.main_location);
        // Only on first creation; after recreation the fragment manager restores both fragments
        // with their tags.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, MainFragment.newInstance(), MainFragment.class.getSimpleName())
                    .replace(R.id.main_control_container, ControlFragment.newInstance(), ControlFragment.class.getSimpleName())
                    .commit();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Each handled item returns true; any other id returns false so the event is left to other
        // handlers.
        int id = item.getItemId();
        if (id == R.id.menu_rescan) {
            AndroidUtil.start(this, ScanMusicActivity.class);
        } else if (id == R.id.menu_search) {
            ActivitySearch.open(this);
        } else if (id == R.id.menu_list_options) {
            popup.MusicSetPopupMenu.showForTab(this, findViewById(R.id.toolbar));
        } else if (id == R.id.menu_tab_manager) {
            TabManagerDialog.newInstance().show(getSupportFragmentManager(), null);
        } else if (id == R.id.menu_drive_mode) {
            ActivityDriveMode.start(this);
        } else if (id == R.id.menu_visualizer) {
            ActivityVisualizerFull.start(this);
        } else if (id == R.id.menu_widgets) {
            AndroidUtil.start(this, ActivityWidget.class);
        } else if (id == R.id.menu_deleted_songs) {
            ActivityDeletedMusic.start(this);
        } else if (id == R.id.menu_theme) {
            AndroidUtil.start(this, ActivityTheme.class);
        } else {
            return false;
        }
        return true;
    }

    public void setupFab(BaseFragment fragment) {
        // Unbinds the button from any earlier list first, so a fragment that binds nothing leaves
        // it detached.
        fab.bindRecyclerView(null, null);
        fragment.onSetupFab(fab, locationView);
    }

    public void onMusicEmpty() {
        // With no songs the button is unbound and the index view may not show.
        fab.bindRecyclerView(null, null);
        locationView.setAllowShown(false);
    }

    public void replaceFragment(Fragment fragment, boolean addToBackStack, boolean animate) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                    android.R.anim.fade_in, android.R.anim.fade_out);
        }
        transaction.replace(R.id.main_fragment_container, fragment, fragment.getClass().getSimpleName());
        if (addToBackStack) {
            // With the back stack entry, back returns to the fragment that was replaced.
            transaction.addToBackStack(null);
        }
        // commitAllowingStateLoss lets this run after state is saved, at the cost that the change
        // can be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }
}
