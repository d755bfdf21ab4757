/*
 * Base activity that runs a fixed setup order in onCreate. initData may veto creation; otherwise
 * the layout from getLayoutId is set and handed to initViews, then the theme listener is added and
 * the current skin applied. The activity listens to AudioController only between onStart and
 * onStop, and to ThemeManager until onDestroy. loadData runs loadData(Object) on TaskExecutor and
 * hands the latest result to onDataLoaded on the main thread. A theme change is re-applied to the
 * window and content and pushed down to all nested BaseFragment and BaseDialog fragments.
 */
package com.prisario.music.activity.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.audio.AudioController;
import base.BaseDialog;
import base.BaseFragment;
import listener.MusicStateListener;
import task.TaskExecutor;
import theme.ThemeManager;
import theme.ThemeSkin;
import theme.ThemeTagHandler;
import util.ThreadUtil;

public abstract class BaseActivity extends AppCompatActivity implements MusicStateListener, ThemeTagHandler,
        ThemeManager.ThemeListener {
    private View contentView;
    /**
     * Generation counter for loadData: each call bumps it, and only the newest call's result is
     * delivered.
     */
    private int loadCount;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On false the activity finishes before any layout is set, so initViews never runs and the
        // theme listener is never added.
        if (!initData(savedInstanceState)) {
            finish();
            return;
        }
        setContentView(getLayoutId());
        // The first child of android.R.id.content is the root of the inflated layout; applyTheme
        // later themes this view.
        contentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        initViews(contentView, savedInstanceState);
        ThemeManager.getInstance().addListener(this);
        applyTheme(ThemeManager.getInstance().getSkin());
    }

    protected boolean initData(Bundle savedInstanceState) {
        return true;
    }

    protected void initViews(View root, Bundle savedInstanceState) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        AudioController.getInstance().addListener(this);
    }

    @Override
    protected void onStop() {
        AudioController.getInstance().removeListener(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        ThemeManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    protected void loadData() {
        // If calls 1 and 2 overlap, result 1 arrives while loadCount is 2 and is dropped.
        int id = ++loadCount;
        TaskExecutor.getExecutor().execute(() -> {
            // The cast selects the Object overload rather than recursing into this method.
            Object result = loadData((Object) null);
            ThreadUtil.getInstance().post(() -> {
                // Results are also dropped once the activity is finishing or destroyed.
                if (id == loadCount && !isFinishing() && !isDestroyed()) {
                    onDataLoaded(null, result);
                }
            });
        });
    }

    public void reload() {
        loadData();
    }

    protected Object loadData(Object mark) {
        return null;
    }

    protected void onDataLoaded(Object mark, Object result) {
    }

    public void applyTheme(ThemeSkin skin) {
        getWindow().setBackgroundDrawable(skin.getBackgroundDrawable());
        getWindow().setStatusBarColor(skin.getPrimaryColor());
        ThemeManager.getInstance().applyTheme(contentView, this);
    }

    @Override
    public final boolean applyTheme(ThemeSkin skin, Object tag, View view) {
        return applyThemeToView(skin, tag, view);
    }

    public boolean applyThemeToView(ThemeSkin skin, Object tag, View view) {
        return false;
    }

    @Override
    public void onThemeChanged(ThemeSkin skin) {
        applyTheme(skin);
        dispatchThemeChanged(getSupportFragmentManager(), skin);
    }

    /**
     * Visits every fragment at every depth. It only descends into added fragments, since
     * getChildFragmentManager throws for a fragment that is not attached.
     */
    private static void dispatchThemeChanged(FragmentManager manager, ThemeSkin skin) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onThemeChanged(skin);
            } else if (fragment instanceof BaseDialog) {
                ((BaseDialog) fragment).onThemeChanged(skin);
            }
            if (fragment.isAdded()) {
                dispatchThemeChanged(fragment.getChildFragmentManager(), skin);
            }
        }
    }

    public FragmentManager getActivityFragmentManager() {
        return getSupportFragmentManager();
    }

    public void onChildFragmentAdded() {
    }
}
