/*
 * Holds the process's current skin and pushes it to the UI: registered listeners, the divider
 * decorations it attached to RecyclerViews, and view trees styled by their tags. The skin is read
 * lazily from SkinProvider and replaced by setCurrentSkin, which saves SkinData skins and then
 * notifies. applyTheme walks a view tree depth-first, letting an optional ThemeTagHandler claim
 * each tagged view before the built-in rules in applyDefault apply.
 */
package theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSeekBar;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import skin.SkinAttrs;
import skin.SkinData;
import skin.SkinProvider;
import task.TaskExecutor;
import util.AppContext;
import util.ColorUtil;
import util.DensityUtil;
import util.ThreadUtil;

public class ThemeManager {
    public interface ThemeListener {
        void onThemeChanged(ThemeSkin skin);
    }

    private static ThemeManager instance;
    private final SkinProvider skinProvider = new SkinProvider();
    private final List<ThemeListener> listeners = new ArrayList<>();
    /**
     * Weak keys let a discarded RecyclerView drop out of the map; each value is the decoration
     * restyled on every skin change.
     */
    private final Map<RecyclerView, DividerItemDecoration> dividers = new WeakHashMap<>();
    private final Context context;
    /**
     * Volatile, so a skin set on a worker thread is seen by a later notification.
     */
    private volatile ThemeSkin skin;

    private ThemeManager(Context context) {
        this.context = context;
    }

    /**
     * Rebuilds the manager, with a fresh provider, listeners, dividers and cached skin, whenever
     * the app context differs from the one it was made with.
     */
    public static synchronized ThemeManager getInstance() {
        Context app = AppContext.getInstance().getContext();
        if (instance == null || instance.context != app) {
            instance = new ThemeManager(app);
        }
        return instance;
    }

    public ThemeSkin getSkin() {
        // Loaded on first use; a missing or unreadable saved skin yields the built-in default.
        if (skin == null) {
            skin = skinProvider.loadCurrent(context);
        }
        return skin;
    }

    public void setCurrentSkin(ThemeSkin newSkin) {
        skin = newSkin;
        // Only SkinData skins are persisted; a plain ThemeSkin stays in memory for this manager
        // only.
        if (newSkin instanceof SkinData) {
            skinProvider.saveCurrent(context, (SkinData) newSkin);
        }
        // Notifies at once when already on the main looper; other threads post the notification
        // through ThreadUtil.
        if (TaskExecutor.isMainThread()) {
            notifyChanged();
        } else {
            ThreadUtil.getInstance().post(this::notifyChanged);
        }
    }

    private void notifyChanged() {
        // Reads through getSkin, so a posted notification sees whatever skin is current when it
        // runs, not necessarily the one that triggered it.
        ThemeSkin current = getSkin();
        // Iterates over copies, so a listener may add or remove listeners or register views during
        // dispatch.
        for (ThemeListener listener : new ArrayList<>(listeners)) {
            listener.onThemeChanged(current);
        }
        for (Map.Entry<RecyclerView, DividerItemDecoration> entry : new ArrayList<>(dividers.entrySet())) {
            styleDivider(current, entry.getKey(), entry.getValue());
        }
    }

    public SkinProvider getSkinProvider() {
        return skinProvider;
    }

    public void addListener(ThemeListener listener) {
        // A listener already present by equals is not added again, so it is notified once per
        // change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ThemeListener listener) {
        listeners.remove(listener);
    }

    public void addThemeView(View view, int attr, String tag) {
        // Handles only the divider attribute on a RecyclerView; a view already in the map keeps
        // its one decoration, and other attributes do nothing.
        if (attr == SkinAttrs.RECYCLER_DIVIDER && view instanceof RecyclerView && !dividers.containsKey(view)) {
            DividerItemDecoration divider = new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL);
            ((RecyclerView) view).addItemDecoration(divider);
            dividers.put((RecyclerView) view, divider);
            styleDivider(getSkin(), (RecyclerView) view, divider);
        }
    }

    private static void styleDivider(ThemeSkin current, RecyclerView view, DividerItemDecoration divider) {
        GradientDrawable line = new GradientDrawable();
        line.setColor(current.getDividerColor());
        // Line height is the screen density rounded, with a minimum of 1 pixel: density 2.75 gives
        // 3 px, and 0.4 gives 1 px.
        line.setSize(1, Math.max(1, Math.round(view.getResources().getDisplayMetrics().density)));
        divider.setDrawable(line);
        view.invalidateItemDecorations();
    }

    public void applyTheme(View root) {
        applyTheme(root, null);
    }

    public void applyTheme(View root, ThemeTagHandler handler) {
        if (root == null) {
            return;
        }
        ThemeSkin current = getSkin();
        Object tag = root.getTag();
        // A handler returning true claims the view; with no handler, or a false return, the
        // default tag rules run. Untagged views are skipped, but their children are still visited.
        if (tag != null && (handler == null || !handler.applyTheme(current, tag, root))) {
            applyDefault(current, tag, root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTheme(group.getChildAt(i), handler);
            }
        }
    }

    private static void applyDefault(ThemeSkin s, Object tag, View view) {
        // Tags are compared by their string form; an unrecognized tag leaves the view untouched.
        switch (String.valueOf(tag)) {
            case "background":
            case "activityBackgroundColor":
                view.setBackgroundColor(s.getBackgroundColor());
                break;
            case "primary":
                view.setBackgroundColor(s.getPrimaryColor());
                break;
            case "divider":
                view.setBackgroundColor(s.getDividerColor());
                break;
            case "toolbar":
                if (view instanceof Toolbar) {
                    Toolbar toolbar = (Toolbar) view;
                    toolbar.setBackgroundColor(s.getPrimaryColor());
                    toolbar.setTitleTextColor(s.getTextColor());
                    toolbar.setSubtitleTextColor(s.getSecondaryColor());
                    toolbar.setNavigationIcon(tint(toolbar.getNavigationIcon(), s.getTextColor()));
                    toolbar.setOverflowIcon(tint(toolbar.getOverflowIcon(), s.getTextColor()));
                }
                break;
            case "text":
                color(view, s.getTextColor());
                break;
            case "textSecondary":
                color(view, s.getSecondaryColor());
                break;
            case "icon":
                color(view, s.getIconColor());
                break;
            // Text and image views get the theme color as text color or image tint; any other view
            // gets it as background.
            case "theme":
                if (view instanceof TextView || view instanceof ImageView) {
                    color(view, s.getThemeColor());
                } else {
                    view.setBackgroundColor(s.getThemeColor());
                }
                break;
            case "dialogBackground":
                view.setBackground(ColorUtil.roundRect(DensityUtil.dp2px(view.getContext(), 8), s.getBackgroundColor()));
                break;
            case "fragmentContainer":
                // Shows the skin's background drawable as image content; for a SkinData with an
                // image path, this may trigger the blur.
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageDrawable(s.getBackgroundDrawable());
                }
                break;
            case "seekBar":
            case "dialogSeekBar":
            case "seekbar":
                if (view instanceof AbsSeekBar) {
                    AbsSeekBar bar = (AbsSeekBar) view;
                    ColorStateList theme = ColorStateList.valueOf(s.getThemeColor());
                    bar.setThumbTintList(theme);
                    bar.setProgressTintList(theme);
                    bar.setProgressBackgroundTintList(ColorStateList.valueOf(s.getProgressBackgroundColor()));
                }
        }
    }

    private static void color(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ImageView) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(color));
        }
    }

    public static Drawable tint(Drawable drawable, int color) {
        if (drawable != null) {
            // mutate gives this drawable its own state, so tinting does not change other drawables
            // loaded from the same resource.
            drawable = drawable.mutate();
            drawable.setTint(color);
        }
        return drawable;
    }
}
