/*
 * Hosts the main screen's tab strip and swaps one child fragment per tab into main_tab_container.
 * Tabs come from TabHelper.getVisibleTabs and map to list fragments through createFragment, and
 * the selected position is saved across recreation. A child lifecycle callback hands each new tab
 * fragment to MainActivity so it can set up the floating button.
 */
package app.music.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.entity.MusicSet;

import java.util.List;

import base.BaseFragment;
import free.download.mp3.audio.music.R;
import tab.TabHelper;
import theme.ThemeSkin;

public class MainFragment extends BaseFragment implements TabLayout.OnTabSelectedListener {
    private List<TabHelper.TabItem> tabs;
    private int selected;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    protected void initViews(View root, LayoutInflater inflater, Bundle savedInstanceState) {
        TabLayout tabLayout = root.findViewById(R.id.main_tabs);
        tabs = TabHelper.getVisibleTabs();
        for (TabHelper.TabItem item : tabs) {
            // Tabs are added with setSelected false so that none is selected before this fragment
            // starts listening; the select call below then fires onTabSelected and loads the first
            // content.
            tabLayout.addTab(tabLayout.newTab().setText(TabHelper.getTabTitle(activity, item.type, false)), false);
        }
        getChildFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                // Only direct children (recursive is false) placed in the tab container trigger
                // setupFab, and only when the host is MainActivity.
                if (f instanceof BaseFragment && f.getId() == R.id.main_tab_container && activity instanceof MainActivity) {
                    ((MainActivity) activity).setupFab((BaseFragment) f);
                }
            }
        }, false);
        tabLayout.addOnTabSelectedListener(this);
        // Restores the saved position. An index past the current tab count, for example 4 after
        // the tabs drop to 3, falls back to the first tab.
        int index = savedInstanceState != null ? savedInstanceState.getInt("tab") : 0;
        tabLayout.getTabAt(index < tabs.size() ? index : 0).select();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        selected = tab.getPosition();
        // Uses replace, so the previous tab's fragment leaves the container.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.main_tab_container, createFragment(tabs.get(selected).type), "tab")
                .commit();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    private static Fragment createFragment(int type) {
        switch (type) {
            case TabHelper.TAB_PLAYLISTS:
                return PlaylistsFragment.newInstance();
            case TabHelper.TAB_ALBUMS:
                return MusicSetListFragment.newInstance(-5);
            case TabHelper.TAB_ARTISTS:
                return MusicSetListFragment.newInstance(-4);
            case TabHelper.TAB_FOLDERS:
                return MusicSetListFragment.newInstance(-6);
            default:
                // Any type not matched above shows the all-music list.
                return MusicListFragment.newInstance(MusicSet.createAll());
        }
    }

    public Fragment getCurrentFragment() {
        return getChildFragmentManager().findFragmentById(R.id.main_tab_container);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab", selected);
    }

    @Override
    public boolean applyTheme(ThemeSkin skin, Object tag, View view) {
        // Only the view tagged mainTabs is styled here; other tags fall through to BaseFragment.
        if ("mainTabs".equals(tag)) {
            TabLayout tabLayout = (TabLayout) view;
            tabLayout.setBackgroundColor(skin.getPrimaryColor());
            tabLayout.setTabTextColors(skin.getSecondaryColor(), skin.getThemeColor());
            tabLayout.setSelectedTabIndicatorColor(skin.getThemeColor());
            return true;
        }
        return super.applyTheme(skin, tag, view);
    }
}
