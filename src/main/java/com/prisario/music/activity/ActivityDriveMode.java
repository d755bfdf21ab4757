/*
 * Full-screen driving player built from large play, previous and next buttons, play-mode arrows, a
 * favorite toggle and a seek bar, all of which call into AudioController. initViews looks up the
 * views, sizes the controls from the show_forward_backward setting and the orientation, then reads
 * the current song, play state, play mode and position from AudioController to fill the screen.
 * After that, the onMusicChanged, onPlayStateChanged, onPlayModeChanged and onProgressChanged
 * overrides keep the views in step. Drags by the user seek the player, while position updates move
 * the bar only when it is not pressed. initData turns on immersive mode and keeps the screen on.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import app.audio.AudioController;
import app.audio.PlaybackUtil;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.lb.library.AndroidUtil;

import playmode.PlayModeUtil;

import free.download.mp3.audio.music.R;

import util.MusicUtil;
import util.ToastUtil;
import util.DensityUtil;
import util.ColorUtil;
import util.TintUtil;
import util.ViewBackgroundUtil;

import helper.EventRegistry;
import helper.SettingManager;
import helper.WindowHelper;

import theme.ThemeManager;
import theme.ThemeSkin;

public class ActivityDriveMode extends BaseActivity implements View.OnClickListener, SeekBar.SeekBarListener {
    private ImageView playButton;
    private ImageView previousModeButton;
    private ImageView nextModeButton;
    private ImageView favoriteButton;
    private TextView titleView, artistView, currentTimeView, totalTimeView;
    /**
     * The last song passed to onMusicChanged; it tells a new song from an update of the same one,
     * and the favorite click checks it.
     */
    private Music currentMusic;
    private SeekBar progressSeek;

    public static void start(Context context) {
        // Goes through ActivityDriveRemind while the drive reminder setting is on; confirming
        // there turns the setting off, so later calls open this screen directly.
        AndroidUtil.start(context, SettingManager.getInstance().isDriveRemind() ? ActivityDriveRemind.class : ActivityDriveMode.class);
    }

    /**
     * Nothing is needed on touch start, because onProgressChanged(int) already checks isPressed
     * before moving the bar.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes the user makes seek the player. onProgressChanged(int) also sets progress on
        // progressSeek.
        if (fromUser) {
            AudioController.getInstance().seekTo(progress, false);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // onProgressChanged(int) leaves progressSeek alone while it is pressed, so on release it is
        // re-synced to the player's real position.
        onProgressChanged(AudioController.getInstance().getPlayerPosition());
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        // Compared before currentMusic is replaced: for the same song, for example after a
        // favorite toggle, the bar and time keep their position, and for a different song both go
        // back to 0.
        boolean same = MusicUtil.isEqual(currentMusic, music);
        currentMusic = music;
        titleView.setText(music.getTitle());
        artistView.setText(music.getArtist());
        favoriteButton.setSelected(music.isFavorite());
        if (!same) {
            progressSeek.setProgress(0);
            currentTimeView.setText(PlaybackUtil.formatTime(0));
        }
        // Total time, bar maximum and enabled state are refreshed on every call; the bar is
        // disabled for the id -1 entry, which the favorite click also treats as an empty list.
        totalTimeView.setText(PlaybackUtil.formatTime(music.getDuration()));
        progressSeek.setMax(music.getDuration());
        progressSeek.setEnabled(music.getId() != -1);
    }

    @Override
    public boolean applyThemeToView(ThemeSkin skin, Object value, View child) {
        if ("favorite".equals(value)) {
            // The tint goes on the favoriteButton field, not on child, running from the text color
            // to the fixed 0xFFFF5A5A; the ripple background goes on child.
            ColorStateList stateList = TintUtil.createColorStateList(skin.getTextColor(), 0xFFFF5A5A);
            ImageViewCompat.setImageTintList(favoriteButton, stateList);
            ViewBackgroundUtil.setBackground(child, ColorUtil.createShapeBackground(Color.TRANSPARENT, skin.getRippleColor()));
            return true;
        }
        if ("seekBar".equals(value)) {
            int stroke = DensityUtil.dp2px(this, 8);
            SeekBar seekBar = (SeekBar) child;
            // An 8 dp progress track whose back color depends on skin.isDark; the filled part and
            // the thumb use the theme color.
            seekBar.setProgressDrawable(ColorUtil.createProgressDrawable(skin.isDark() ? 0x1A000000 : 0x29FFFFFF, skin.getThemeColor(), stroke));
            seekBar.setThumbColor(skin.getThemeColor());
            return true;
        }
        if ("imageButton".equals(value)) {
            ViewBackgroundUtil.setBackground(child, ColorUtil.createShapeBackground(Color.TRANSPARENT, skin.getRippleColor()));
            if (child instanceof ImageView) {
                ImageView imageView = (ImageView) child;
                // Icon tint is 0xFF000000 on a dark skin and 0xFFFFFFFF otherwise.
                ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(skin.isDark() ? 0xFF000000 : 0xFFFFFFFF));
            }
            return true;
        }
        // Same background as imageButton, but the icon's own tint is kept.
        if ("imageButton2".equals(value)) {
            ViewBackgroundUtil.setBackground(child, ColorUtil.createShapeBackground(Color.TRANSPARENT, skin.getRippleColor()));
            return true;
        }
        if ("playThemeColor".equals(value)) {
            ImageView imageView = (ImageView) child;
            imageView.setColorFilter(skin.getTextColor());
            // The icon is filtered to the text color, and its background is a 10 px translucent
            // ring whose color depends on skin.isDark, with the ripple color on press.
            Drawable drawable = createRippleBackground(10, skin.isDark() ? 0x66000000 : 0x66FFFFFF, skin.getRippleColor());
            ViewBackgroundUtil.setBackground(child, drawable);
            return true;
        }
        if ("modeButton".equals(value)) {
            ImageView imageView = (ImageView) child;
            imageView.setColorFilter(skin.getTextColor());
            // Without forward/backward the mode arrows get a faint filled background; with them
            // the background is transparent and the icon tint is set to 0xFFFFFFFF.
            boolean showForwardBackward = SettingManager.getInstance().getBoolean("show_forward_backward", false);
            if (!showForwardBackward) {
                Drawable drawable = ColorUtil.createShapeBackground(skin.isDark() ? 0x10000000 : 0x10FFFFFF, skin.getRippleColor());
                ViewBackgroundUtil.setBackground(child, drawable);
            } else {
                ViewBackgroundUtil.setBackground(child, ColorUtil.createShapeBackground(Color.TRANSPARENT, skin.getRippleColor()));
                ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(0xFFFFFFFF));
            }
        }
        // Reached for unknown tags and also after the modeButton branch, which has no return of
        // its own.
        return super.applyThemeToView(skin, value, child);
    }


    /**
     * Builds an oval ring with the given stroke width in pixels and its color. From Lollipop on, a
     * RippleDrawable with an oval mask keeps the press ripple inside the circle. Earlier versions
     * get the ring combined by TintUtil with an oval filled with the press color at alpha 0x1A.
     */
    public Drawable createRippleBackground(int stroke, int strokeColor, int pressColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setStroke(stroke, strokeColor);
        Drawable d;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ShapeDrawable mask = new ShapeDrawable(new OvalShape());
            d = new RippleDrawable(ColorStateList.valueOf(pressColor), gradientDrawable, mask);
        } else {
            GradientDrawable selectDrawable = new GradientDrawable();
            selectDrawable.setShape(GradientDrawable.OVAL);
            selectDrawable.setColor(ColorUtils.setAlphaComponent(pressColor, 0x1A));
            d = TintUtil.combine(gradientDrawable, selectDrawable);
        }
        return d;
    }

    @Override
    public void onPlayStateChanged(boolean play) {
        // The button's selected state follows the playing flag.
        playButton.setSelected(play);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drive_mode_close:
                onBackPressed();
                break;
            case R.id.drive_mode_queue:
                AndroidUtil.start(this, QueueListActivity.class);
                break;
            case R.id.drive_mode_previous:
                AudioController.getInstance().previous();
                break;
            case R.id.drive_mode_play_pause:
                AudioController.getInstance().playOrPause();
                break;
            case R.id.drive_mode_next:
                AudioController.getInstance().playNext();
                break;
            case R.id.drive_mode_backward:
                // Backward and forward get listeners only when show_forward_backward is on, so
                // these two cases come only from that layout.
                AudioController.getInstance().seekBy(PlaybackUtil.getBackwardStep(), false);
                break;
            case R.id.drive_mode_forward:
                AudioController.getInstance().seekBy(PlaybackUtil.getForwardStep(), false);
                break;
            case R.id.drive_mode_left:
                // The left and right arrows step to the previous and next play mode in
                // PlayModeUtil's order.
                AudioController.getInstance().setPlayMode(PlayModeUtil.getPreviousPlayMode());
                break;
            case R.id.drive_mode_right:
                AudioController.getInstance().setPlayMode(PlayModeUtil.getNextPlayMode());
                break;
            case R.id.drive_mode_favorite:
                // With no song, or on the id -1 entry, the list_is_empty toast is shown instead of
                // a toggle.
                if (currentMusic == null || currentMusic.getId() == -1) {
                    ToastUtil.show(this, R.string.list_is_empty);
                    return;
                }
                // The animation plays only when toggleFavorite returns true.
                if (AudioController.getInstance().toggleFavorite(currentMusic)) {
                    EventRegistry.getInstance().playAnimation(v);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayModeChanged() {
        // The arrow icons depend on skin.isDark, so both are redrawn from the current skin on
        // every mode change.
        ThemeSkin skin = ThemeManager.getInstance().getSkin();
        PlayModeUtil.applyLeftArrow(previousModeButton, skin.isDark());
        PlayModeUtil.applyRightArrow(nextModeButton, skin.isDark());
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        titleView = view.findViewById(R.id.drive_mode_title);
        artistView = view.findViewById(R.id.drive_mode_artist);
        playButton = view.findViewById(R.id.drive_mode_play_pause);
        previousModeButton = view.findViewById(R.id.drive_mode_left);
        nextModeButton = view.findViewById(R.id.drive_mode_right);
        favoriteButton = view.findViewById(R.id.drive_mode_favorite);

        view.findViewById(R.id.drive_mode_close).setOnClickListener(this);
        view.findViewById(R.id.drive_mode_queue).setOnClickListener(this);
        view.findViewById(R.id.drive_mode_previous).setOnClickListener(this);
        view.findViewById(R.id.drive_mode_next).setOnClickListener(this);
        playButton.setOnClickListener(this);
        previousModeButton.setOnClickListener(this);
        nextModeButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);

        progressSeek = view.findViewById(R.id.music_play_progress);
        progressSeek.setOnSeekBarChangeListener(this);
        currentTimeView = view.findViewById(R.id.music_play_curr_time);
        totalTimeView = view.findViewById(R.id.music_play_total_time);

        ImageView preBtn = view.findViewById(R.id.drive_mode_previous);
        ImageView nextBtn = view.findViewById(R.id.drive_mode_next);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) playButton.getLayoutParams();
        LinearLayout.LayoutParams leftParam = (LinearLayout.LayoutParams) preBtn.getLayoutParams();
        LinearLayout.LayoutParams rightParam = (LinearLayout.LayoutParams) nextBtn.getLayoutParams();
        // With forward/backward shown in portrait, play is 88 dp and previous/next are 64 dp, with
        // 14 dp padding on the side facing play and 10 dp on the outer side. In landscape the layout
        // sizes stay as they are.
        int orientation = getResources().getConfiguration().orientation;
        boolean showForwardBackward = SettingManager.getInstance().getBoolean("show_forward_backward", false);
        if (showForwardBackward) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                int playSize = DensityUtil.dp2px(this, 88);
                int sideSize = DensityUtil.dp2px(this, 64);
                layoutParams.width = playSize;
                layoutParams.height = playSize;
                leftParam.width = sideSize;
                leftParam.height = sideSize;
                rightParam.width = sideSize;
                rightParam.height = sideSize;
                int outerPadding = DensityUtil.dp2px(this, 10);
                int innerPadding = DensityUtil.dp2px(this, 14);
                int topPadding = DensityUtil.dp2px(this, 12);
                int bottomPadding = DensityUtil.dp2px(this, 12);
                preBtn.setPadding(outerPadding, topPadding, innerPadding, bottomPadding);
                nextBtn.setPadding(innerPadding, topPadding, outerPadding, bottomPadding);
            }
            // The icons come from PlaybackUtil, as do the step sizes that onClick seeks by.
            ImageView forwardBtn = view.findViewById(R.id.drive_mode_forward);
            forwardBtn.setImageResource(PlaybackUtil.getForwardIcon());
            forwardBtn.setOnClickListener(this);
            ImageView backwardBtn = view.findViewById(R.id.drive_mode_backward);
            backwardBtn.setImageResource(PlaybackUtil.getBackwardIcon());
            backwardBtn.setOnClickListener(this);
        } else {
            // Without forward/backward the orientation is not checked: play is 96 dp and
            // previous/next are 88 dp, with 12 dp outer, 18 dp inner and 18 dp top and bottom
            // padding.
            int playSize = DensityUtil.dp2px(this, 96);
            int sideSize = DensityUtil.dp2px(this, 88);
            leftParam.width = sideSize;
            leftParam.height = sideSize;
            rightParam.width = sideSize;
            rightParam.height = sideSize;
            layoutParams.width = playSize;
            layoutParams.height = playSize;
            int outerPadding = DensityUtil.dp2px(this, 12);
            int innerPadding = DensityUtil.dp2px(this, 18);
            int topPadding = DensityUtil.dp2px(this, 18);
            int bottomPadding = DensityUtil.dp2px(this, 18);
            preBtn.setPadding(outerPadding, topPadding, innerPadding, bottomPadding);
            nextBtn.setPadding(innerPadding, topPadding, outerPadding, bottomPadding);
            // Hidden and never given click listeners in this branch.
            view.findViewById(R.id.drive_mode_forward).setVisibility(View.GONE);
            view.findViewById(R.id.drive_mode_backward).setVisibility(View.GONE);
        }

        // Must come after every view lookup, because onMusicChanged and onProgressChanged(int) write to
        // titleView, artistView, favoriteButton, currentTimeView, totalTimeView and progressSeek.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        onPlayStateChanged(AudioController.getInstance().isPlaying());
        onPlayModeChanged();
        onProgressChanged(AudioController.getInstance().getPlayerPosition());
    }

    @Override
    public void onProgressChanged(int position) {
        // The time text always updates; only the bar is held while it is pressed.
        currentTimeView.setText(PlaybackUtil.formatTime(position));
        if (!progressSeek.isPressed()) {
            progressSeek.setProgress(position);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drive_mode;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // Immersive mode and keep-screen-on are set before the base initData runs.
        WindowHelper.enableImmersive(this);
        WindowHelper.setKeepScreenOn(this, true);
        return super.initData(savedInstanceState);
    }


}
