/*
 * Base for the app's dialogs. It removes the title bar, applies theme tags to the view tree, and
 * restyles the window with a rounded background and a width capped by screen size on start, on
 * configuration change and on theme change. Because applyTheme is final, subclasses hook theming
 * through applyThemeTag.
 */
package base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.prisario.music.activity.base.BaseActivity;

import theme.ThemeManager;
import theme.ThemeSkin;
import theme.ThemeTagHandler;
import util.ColorUtil;
import util.DensityUtil;

public abstract class BaseDialog extends DialogFragment implements ThemeTagHandler {
    protected BaseActivity activity;
    protected BaseActivity context;

    @Override
    public void onAttach(Context host) {
        super.onAttach(host);
        // The cast throws ClassCastException unless the host is a BaseActivity; context and
        // activity then refer to the same object.
        activity = (BaseActivity) host;
        context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ThemeManager.getInstance().applyTheme(view, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The skin is read on every start, so a reopened dialog picks up the current theme.
        styleWindow(ThemeManager.getInstance().getSkin());
    }

    protected void styleWindow(ThemeSkin skin) {
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(ColorUtil.roundRect(DensityUtil.dp2px(requireContext(), 12), skin.getBackgroundColor()));
        window.setLayout(calculateDialogWidth(getResources().getConfiguration()), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    protected int calculateDialogWidth(Configuration configuration) {
        float density = getResources().getDisplayMetrics().density;
        // Width is 85% of the screen, capped at 420 dp. For example, at density 2 a 360 dp screen
        // gives 612 px, while a 1000 dp screen hits the 840 px cap.
        return (int) Math.min(configuration.screenWidthDp * density * 0.85f, 420 * density);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        styleWindow(ThemeManager.getInstance().getSkin());
    }

    @Override
    public final boolean applyTheme(ThemeSkin skin, Object tag, View view) {
        return applyThemeTag(skin, tag, view);
    }

    public boolean applyThemeTag(ThemeSkin skin, Object tag, View view) {
        return false;
    }

    public void onThemeChanged(ThemeSkin skin) {
        // Theme tags are reapplied only when a view exists; styleWindow does its own check for the
        // window.
        if (getView() != null) {
            ThemeManager.getInstance().applyTheme(getView(), this);
        }
        styleWindow(skin);
    }
}
