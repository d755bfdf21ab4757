/*
 * Base for the app's fragments. It inflates getLayoutId, calls initViews and then applies theme
 * tags, and listens to AudioController only between onStart and onStop. Background loads reach
 * onLoaded only while they are the newest load and the view is still alive. Subclasses supply
 * buildData, which runs on TaskExecutor's executor, and onLoaded, which runs from a ThreadUtil
 * post; reload repeats the last mark.
 */
package base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import app.audio.AudioController;
import listener.MusicStateListener;
import task.TaskExecutor;
import theme.ThemeManager;
import theme.ThemeSkin;
import theme.ThemeTagHandler;
import util.ThreadUtil;

public abstract class BaseFragment extends Fragment implements MusicStateListener, ThemeTagHandler {
    protected BaseActivity activity;
    protected View rootView;
    protected boolean isWideScreen;
    private int loadCount;
    private Object lastMark;

    protected abstract int getLayoutId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
        // Wide means at least 600 dp of screen width, and onConfigurationChanged keeps this value
        // current.
        isWideScreen = context.getResources().getConfiguration().screenWidthDp >= 600;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        isWideScreen = newConfig.screenWidthDp >= 600;
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view, getLayoutInflater(), savedInstanceState);
        // The theme is applied after initViews so that views set up there are styled too.
        ThemeManager.getInstance().applyTheme(view, this);
    }

    protected void initViews(View root, LayoutInflater inflater, Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
        super.onStart();
        AudioController.getInstance().addListener(this);
    }

    @Override
    public void onStop() {
        AudioController.getInstance().removeListener(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        rootView = null;
        super.onDestroyView();
    }

    protected void loadData() {
        loadData(null);
    }

    protected void reload() {
        loadData(lastMark);
    }

    protected void loadData(Object mark) {
        // The mark is stored so that reload and refresh repeat the same query.
        lastMark = mark;
        // Each call bumps loadCount, and a result is delivered only if no newer load has started.
        // For example, with loads 1 and 2 in flight, load 1 finishing last is dropped because 1 !=
        // 2.
        int id = ++loadCount;
        TaskExecutor.getExecutor().execute(() -> {
            Object data = buildData(mark);
            ThreadUtil.getInstance().post(() -> {
                // A result is also dropped once the view is destroyed (rootView is null) or the
                // fragment is detached.
                if (id == loadCount && rootView != null && isAdded()) {
                    onLoaded(mark, data);
                }
            });
        });
    }

    protected Object buildData(Object mark) {
        return null;
    }

    protected void onLoaded(Object mark, Object data) {
    }

    public void refresh() {
        reload();
    }

    public void onSetupFab(CustomFloatingActionButton fab, RecyclerLocationView locationView) {
    }

    @Override
    public boolean applyTheme(ThemeSkin skin, Object tag, View view) {
        return false;
    }

    public void onThemeChanged(ThemeSkin skin) {
        if (rootView != null) {
            ThemeManager.getInstance().applyTheme(rootView, this);
        }
    }

    protected void close() {
        FragmentManager manager = getParentFragmentManager();
        // Pops the back stack if it has entries. A fragment that fills android.R.id.content
        // instead finishes its activity. Any other fragment is removed with
        // commitAllowingStateLoss, which does not throw after state has been saved.
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else if (getId() == android.R.id.content) {
            activity.finish();
        } else {
            manager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    public FragmentManager getHostFragmentManager() {
        return activity.getSupportFragmentManager();
    }
}
