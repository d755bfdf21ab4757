/*
 * Runs the skin picker screen: a horizontal list of skins, an alpha bar and a blur bar that adjust
 * the selected skin, a restore action, and a way to build a new skin from a cropped picture.
 * initViews sets up the views, styles the bars through onThemeChanged, then calls loadData, whose
 * result onDataLoaded puts into the adapter before syncing the bars to the current skin. Bar moves
 * post named tasks that change currentSkin and hand it to ThemeManager on the UI thread.
 * ThemeManager then calls back into onThemeChanged, which restyles the bars and parks them.
 * Deleting or copying a skin goes through SkinSetTask or SkinApplyTask, whose UI-thread results
 * write back into currentSkin, adapter and layoutManager.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import image.ImageCache;

import com.prisario.crop.CropHelper;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.ScaleRelativeLayout;
import com.prisario.music.view.SeekBar;

import free.download.mp3.audio.music.R;

import util.AppContext;
import util.DensityUtil;
import util.MusicUtil;
import util.ScreenUtil;
import util.StatusBarUtil;
import util.TintUtil;
import util.ToastUtil;
import util.ViewBackgroundUtil;

import util.CacheFiles;

import java.util.List;

import app.music.ui.ControlFragment;
import app.music.ui.MainFragment;

import skin.BlurUtil;
import skin.SkinData;
import skin.SkinProvider;

import adapter.SkinAdapter;

import helper.SettingManager;
import util.ToolbarUtil;
import util.TipUtil;

import theme.ThemeBackground;
import theme.ThemeManager;
import theme.ThemeSkin;

import task.TaskScheduler;
import task.TaskExecutor;
import database.DatabaseExecutor;

public class ActivityTheme extends BaseActivity implements SeekBar.SeekBarListener {
    /**
     * Range 0 to 255, set in initViews before anything moves the bar.
     */
    private SeekBar alphaSeek;

    /**
     * Range 0 to 50, set in initViews.
     */
    private SeekBar blurSeek;
    /**
     * Package-private so SkinApplyResult and SkinSetResult can select skins in it.
     */
    SkinAdapter adapter;
    /**
     * The skin being edited. The bar tasks change its alpha and blur in place, and the crop, apply
     * and set results replace it.
     */
    SkinData currentSkin;
    LinearLayoutManager layoutManager;

    /**
     * Builds a two-layer track. The layer ids tell the bar which layer is the track and which is
     * the filled part. Each GradientDrawable gets the same color twice, so it is a flat fill with
     * rounded corners. The filled layer is a state list: the check color when the bar is enabled
     * and the accent color when it is disabled, so a parked bar looks different.
     */
    private Drawable createProgressDrawable(int backgroundColor, int checkColor, int viewAccentColor, int radius) {
        GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{backgroundColor, backgroundColor});
        bg.setCornerRadius(radius);
        GradientDrawable check = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{checkColor, checkColor});
        check.setCornerRadius(radius);
        GradientDrawable secondary = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{viewAccentColor, viewAccentColor});
        secondary.setCornerRadius(radius);
        StateListDrawable progress = new StateListDrawable();
        progress.addState(TintUtil.ENABLED_STATE, check);
        progress.addState(TintUtil.DISABLED_STATE, secondary);
        Drawable[] drawables = new Drawable[2];
        drawables[0] = bg;
        drawables[1] = progress;
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);
        return layerDrawable;
    }

    /**
     * Wraps the selector resource so it can be tinted, and tints it with a TintUtil state list
     * built from the fill color, passed twice, and the stroke color.
     */
    private Drawable createThumbDrawable(int backgroundColor, int strokeColor) {
        Drawable thumbDrawable = getResources().getDrawable(R.drawable.seekbar_thumb_skin_selector);
        thumbDrawable = DrawableCompat.wrap(thumbDrawable);
        DrawableCompat.setTintList(thumbDrawable, TintUtil.createColorStateList(backgroundColor, backgroundColor, strokeColor));
        return thumbDrawable;
    }

    /**
     * Only skins of type 2 respond; that is the type onActivityResult gives to skins made from a
     * cropped picture. Blur and alpha go back to 10 and 30. The image is blurred again, then the
     * bars are moved and the skin is applied on the UI thread. The task uses the name
     * "updateBlur", so onDestroy cancels it.
     */
    private void onRestoreClick(View view) {
        if (currentSkin.getType() == 2) {
            TaskScheduler.postDelayed("updateBlur", new Runnable() {
                @Override
                public void run() {
                    currentSkin.setBlur(10);
                    currentSkin.setAlpha(30);
                    currentSkin.setBlurredImage(BlurUtil.blur(currentSkin.getImageScale(), currentSkin.getImagePath(), currentSkin.getBlur()));
                    runOnUiThread(() -> {
                        alphaSeek.setProgress(currentSkin.getAlpha());
                        // Example: a blur of 10 over a max of 50 gives 0.2, and 0.2 times 50 puts
                        // the bar back at 10.
                        float blurProgress = ((float) currentSkin.getBlur()) / ((float) blurSeek.getMax());
                        blurSeek.setProgress((int) (((float) blurSeek.getMax()) * blurProgress));
                        ThemeManager.getInstance().setCurrentSkin(currentSkin);
                    });
                }

            }, 50);
        }
    }

    /**
     * Crops to the screen's aspect ratio and caps the result at the screen height on both sides.
     * For example, a 1080 by 2340 screen asks for a 1080:2340 crop no larger than 2340 by 2340.
     * The result comes back to onActivityResult with request code 2, written to the cache crop
     * file.
     */
    private void startCrop(Intent intent) {
        int width = ScreenUtil.getScreenWidth(this);
        int height = ScreenUtil.getScreenHeight(this);
        CropHelper.CropOptions cropOptions = new CropHelper.CropOptions();
        cropOptions.setMaxSize(height);
        CropHelper.of(intent.getData(), Uri.fromFile(CacheFiles.getCropFile())).withAspectRatio(width, height).withMaxResultSize(height, height).withOptions(cropOptions).start(this, 2);
    }

    /**
     * The track color is one of two constants, chosen by isDark. The filled part uses the theme
     * color, and corners are 4 dp. A null bar is skipped.
     */
    private void applySeekBarStyle(SeekBar seekBar, ThemeSkin themeSkin) {
        int seekBackColor = themeSkin.isDark() ? 436207616 : 704643071;
        int seekPressColor = themeSkin.getThemeColor();
        int radius = DensityUtil.dp2px(AppContext.getInstance().getContext(), 4.0f);
        if (seekBar != null) {
            seekBar.setProgressDrawable(createProgressDrawable(seekBackColor, seekPressColor, -5329234, radius));
            seekBar.setThumb(createThumbDrawable(-1, -3947581));
        }
    }

    /**
     * Stores the skin's values in savedAlpha and savedBlur, so a later onThemeChanged re-enable
     * restores them. A disabled bar stays at its max instead of showing the value.
     */
    final void syncSeekBars(SkinData skin) {
        this.savedAlpha = skin.getAlpha();
        this.savedBlur = skin.getBlur();
        this.alphaSeek.setProgress(this.alphaSeek.isEnabled() ? skin.getAlpha() : this.alphaSeek.getMax());
        this.blurSeek.setProgress(this.blurSeek.isEnabled() ? skin.getBlur() : this.blurSeek.getMax());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The returned list is what onDataLoaded casts back to a list of skins.
     */
    @Override
    protected Object loadData(Object data) {
        return ThemeManager.getInstance().getSkinProvider().loadSkins(this);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Fills the adapter, selects ThemeManager's current skin and syncs the bars. The skip-scroll
     * setting works as a one-shot flag: when it is set it is cleared and the list keeps its
     * position, otherwise the selected skin is scrolled to the start.
     */
    @Override
    protected void onDataLoaded(Object data, Object result) {
        List<SkinData> list = (List<SkinData>) result;
        this.adapter.setSkins(list);
        this.currentSkin = (SkinData) ThemeManager.getInstance().getSkin();
        this.adapter.setSelectedSkin(this.currentSkin);
        syncSeekBars(this.currentSkin);
        if (SettingManager.getInstance().isSkipThemeScroll()) {
            SettingManager.getInstance().setSkipThemeScroll(false);
        } else {
            this.layoutManager.scrollToPositionWithOffset(this.adapter.getSelectedPosition(), 0);
        }
    }

    /**
     * Only user drags count; progress set by code, as in syncSeekBars and onThemeChanged, posts
     * nothing. Each bar posts under its own name with a 200 ms delay, and onDestroy cancels both
     * names.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
        if (fromUser) {
            Runnable r;
            String taskName;
            if (seekBar == alphaSeek) {
                r = new Runnable() {
                    @Override
                    public void run() {
                        currentSkin.setAlpha(progress);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ThemeManager.getInstance().setCurrentSkin(currentSkin);
                            }
                        });
                    }
                };
                taskName = "updateAlpha";
            } else if (seekBar != blurSeek) {
                return;
            } else {
                r = new Runnable() {
                    @Override
                    public void run() {
                        currentSkin.setBlur(progress);
                        // The blurred image is rebuilt from the source path at the new radius on
                        // every posted change.
                        currentSkin.setBlurredImage(BlurUtil.blur(currentSkin.getImageScale(), currentSkin.getImagePath(), currentSkin.getBlur()));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ThemeManager.getInstance().setCurrentSkin(currentSkin);
                            }
                        });
                    }
                };
                taskName = "updateBlur";
            }
            TaskScheduler.postDelayed(taskName, r, 200);
        }
    }

    /**
     * Handles two view tags: the activity background gets the skin's color plus an overlay color,
     * and the fragment container image shows the skin's background drawable. Any other tag returns
     * false.
     */
    @Override
    public boolean applyThemeToView(ThemeSkin skin, Object tag, View view) {
        if ("activityBackgroundColor".equals(tag)) {
            ThemeBackground background = new ThemeBackground(skin.getBackgroundColor());
            background.setOverlayColor(369098752);
            ViewBackgroundUtil.setBackground(view, background);
        } else if (!"fragmentContainer".equals(tag)) {
            return false;
        } else {
            ((ImageView) view).setImageDrawable(skin.getBackgroundDrawable());
        }
        return true;
    }

    /**
     * Skipped while the blur bar is pressed, and when the skin equals the last one styled. A dark
     * skin saves the alpha value and parks that bar at max, disabled. Blur is parked the same way
     * whenever alpha is disabled or the skin is not type 2. Example: a light type-2 skin
     * re-enables both bars with their saved values, while a dark one disables both.
     */
    @Override
    public void onThemeChanged(ThemeSkin skin) {
        super.onThemeChanged(skin);
        if (!this.blurSeek.isPressed() && !skin.equals(this.lastTheme)) {
            this.lastTheme = skin;
            applySeekBarStyle(this.alphaSeek, skin);
            applySeekBarStyle(this.blurSeek, skin);
            if (skin.isDark() || skin.isDarkTheme()) {
                this.savedAlpha = this.alphaSeek.getProgress();
                this.alphaSeek.setProgress(this.alphaSeek.getMax());
                this.alphaSeek.setEnabled(false);
            } else {
                this.alphaSeek.setProgress(this.savedAlpha);
                this.alphaSeek.setEnabled(true);
            }
            if (!this.alphaSeek.isEnabled() || skin.getType() != 2) {
                this.savedBlur = this.blurSeek.getProgress();
                this.blurSeek.setProgress(this.blurSeek.getMax());
                this.blurSeek.setEnabled(false);
                // Returns before the blur bar is re-enabled.
                return;
            }
            this.blurSeek.setProgress(this.savedBlur);
            this.blurSeek.setEnabled(true);
        }
    }

    /**
     * Starts null, so the first onThemeChanged always styles the bars.
     */
    private ThemeSkin lastTheme;
    /**
     * Alpha and blur kept while their bars are parked at max, written back when the bars are
     * re-enabled.
     */
    private int savedAlpha;
    private int savedBlur;

    /**
     * Removes the skin and saves the shortened list at once. If the removed skin matches the
     * adapter's selection, the provider's default skin takes over the current alpha and blur.
     * SkinSetTask then applies it on DatabaseExecutor.
     */
    public void deleteSkin(SkinData skin) {
        this.adapter.removeSkin(skin);
        SkinProvider provider = ThemeManager.getInstance().getSkinProvider();
        provider.saveSkins(this.adapter.getSkins());
        if (MusicUtil.isEqual(skin, this.adapter.getSelectedSkin())) {
            SkinData defaultSkin = provider.getDefaultSkin();
            defaultSkin.setAlpha(this.currentSkin.getAlpha());
            defaultSkin.setBlur(this.currentSkin.getBlur());
            ThemeSkin themeSkin = ThemeManager.getInstance().getSkin();
            DatabaseExecutor.execute(new SkinSetTask(this, themeSkin, provider, defaultSkin));
        }
    }

    /**
     * Copies the skin with its image path and type and the current alpha and blur. SkinApplyTask
     * saves the copy on TaskExecutor and selects it when the save succeeds.
     */
    public void saveSkinCopy(SkinData skin) {
        SkinData copySkin = skin.copy(false);
        copySkin.setImagePath(skin.getImagePath());
        copySkin.setImageType(skin.getImageType());
        copySkin.setAlpha(this.currentSkin.getAlpha());
        copySkin.setBlur(this.currentSkin.getBlur());
        ThemeSkin themeSkin = ThemeManager.getInstance().getSkin();
        TaskExecutor.getExecutor().execute(new SkinApplyTask(this, copySkin, themeSkin));
    }

    /**
     * Request code 1 with an OK result opens the cropper. Request code 2 with data builds, saves
     * and selects a new skin from the cropped file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && data != null) {
                runOnUiThread(() -> startCrop(data));
            }
        } else if (requestCode == 2 && data != null) {
            Uri uri = CropHelper.getOutput(data);
            // A missing output uri leaves path null. The task below then shows a toast and stops.
            final String path = uri != null ? uri.getPath() : null;
            DatabaseExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (path == null) {
                        ToastUtil.show(getApplicationContext(), R.string.skin_result_null);
                        return;
                    }
                    final SkinData source = (SkinData) ThemeManager.getInstance().getSkin();
                    // Starts from the current skin as type 2, at full scale, with the cropped file
                    // as both source and image.
                    final SkinData copy = source.copyAsType(2, false);
                    copy.setImageScale(100);
                    copy.setSourcePath(path);
                    copy.setImagePath(path);
                    copy.setImageType(1);
                    // A theme color the user changed from its default is kept; otherwise the
                    // constant is used. The default is set to the same constant.
                    copy.setThemeColor(source.getThemeColor() != source.getDefaultThemeColor() ? source.getThemeColor() : -15937651);
                    copy.setDefaultThemeColor(-15937651);
                    copy.setAlpha(source.getAlpha());
                    copy.setBlur(source.getBlur());
                    // The save runs on DatabaseExecutor. Only a successful save changes the UI:
                    // the copy becomes current, a separate copy goes into the adapter and is
                    // selected, and the list is saved.
                    if (copy.save(ActivityTheme.this)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                currentSkin = copy;
                                syncSeekBars(copy);
                                ThemeManager.getInstance().setCurrentSkin(copy);
                                SkinData dataCopy = copy.copy(false);
                                adapter.addSkin(dataCopy);
                                adapter.setSelectedSkin(dataCopy);
                                layoutManager.scrollToPositionWithOffset(0, 0);
                                ThemeManager.getInstance().getSkinProvider().saveSkins(adapter.getSkins());
                            }
                        });
                    } else {
                        ToastUtil.show(getApplicationContext(), R.string.failed);
                    }
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme;
    }

    /**
     * Cancels the pending bar and restore tasks by name and clears ImageCache.
     */
    @Override
    protected void onDestroy() {
        TaskScheduler.cancel("updateAlpha");
        TaskScheduler.cancel("updateBlur");
        ImageCache.clear();
        super.onDestroy();
    }

    /**
     * The bar limits and listeners are set before onThemeChanged parks bars at their max and
     * before loadData syncs them.
     */
    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarHeight(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.theme);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_theme);
        View menuView = toolbar.getMenu().findItem(R.id.menu_restore).getActionView();
        if (menuView != null) {
            menuView.setOnClickListener(v -> onRestoreClick(v));
        }
        ToolbarUtil.setToolbarStyle(toolbar);
        ((ScaleRelativeLayout) view.findViewById(R.id.scale_relative_layout)).setInterceptTouchEvent(true);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, MainFragment.newInstance(), MainFragment.class.getSimpleName()).replace(R.id.main_control_container, ControlFragment.newInstance(), ControlFragment.class.getSimpleName()).commit();
        this.alphaSeek = findViewById(R.id.alpha_seek);
        this.blurSeek = findViewById(R.id.blur_seek);
        this.alphaSeek.setMax(255);
        this.blurSeek.setMax(50);
        this.alphaSeek.setOnSeekBarChangeListener(this);
        this.blurSeek.setOnSeekBarChangeListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        this.layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(this.layoutManager);
        this.adapter = new SkinAdapter(this);
        recyclerView.setAdapter(this.adapter);
        // Styles and parks the bars for the skin shown at start (the base only applies the theme).
        onThemeChanged(ThemeManager.getInstance().getSkin());
        loadData();
        // The tip is shown only on a fresh start, not when the activity is recreated with saved
        // state.
        if (savedInstanceState == null) {
            TipUtil.showTip(this, false);
        }
    }

}
