/*
 * Drives the lyric half of the play screen, a flipper whose child 0 holds a pager (with a small
 * lyric view over it) and whose child 1 holds a full-screen lyric view. Taps on the pager, the
 * small lyric view or the full lyric view switch the child, and updateButtonState then swaps the
 * two corner buttons' icons and actions and turns the lyric effect on or off. Player callbacks
 * (progress, track, play state, mode, queue) are forwarded to both lyric views, the pager
 * presenter and the effect controller. The shown child survives recreation through the saved
 * instance state.
 */
package app.music.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import app.audio.AudioController;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.ActivityEffectGroup;
import com.prisario.music.activity.JYEffectActivity;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.viewpager.ViewPager;
import com.lb.library.AndroidUtil;

import free.download.mp3.audio.music.R;

import util.MusicUtil;
import util.ToastUtil;
import util.TintUtil;

import presenter.LyricPagerPresenter;
import lyric.LyricEffectController;
import lyric.LyricUtil;
import event.MusicChangedEvent;
import event.LyricStyleEvent;
import playset.PlaySetEvent;
import playlist.PlayingSetManager;
import theme.ThemeManager;
import helper.SettingManager;
import dialog.AddToPlaylistDialog;
import dialog.LyricSettingsDialog;
import base.BaseFragment;

public class PlayContentFragment extends BaseFragment implements View.OnClickListener {

    private LyricView lyricView;
    private LyricView pagerLyricView;
    private ViewFlipper flipper;
    private ImageView lrcSettingButton;
    private ImageView lrcSearchButton;
    private LyricPagerPresenter lyricPresenter;
    private LyricEffectController effectController;
    private Music currentMusic;

    /**
     * Keeps the corner buttons and the small lyric view in step with the flipper and must run
     * after every child change. On child 0 the small lyric view is visible and the buttons offer
     * audio effects; on child 1 it is hidden, since the full lyric view is showing, and the
     * buttons offer lyric settings and the second lyric action. The lyric effect is requested only
     * for child 1.
     */
    private void updateButtonState() {
        if (flipper.getDisplayedChild() == 0) {
            pagerLyricView.setVisibility(View.VISIBLE);
            lrcSettingButton.setImageResource(R.drawable.vector_sound_effect);
            lrcSearchButton.setImageResource(R.drawable.vector_jy_effect);
            lrcSettingButton.setSelected(false);
        } else {
            pagerLyricView.setVisibility(View.INVISIBLE);
            lrcSettingButton.setImageResource(R.drawable.vector_lyric_setting);
            lrcSearchButton.setImageResource(R.drawable.vector_lyric_search);
            lrcSettingButton.setSelected(true);
        }
        setLyricEffectActive(flipper.getDisplayedChild() == 1);
    }

    /**
     * Waveform data is dropped while the fragment is not resumed or before initViews has built the
     * presenter.
     */
    public void onWaveformUpdate(byte[] data) {
        if (isResumed() && lyricPresenter != null)
            lyricPresenter.setWaveform(data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_content;
    }

    @Override
    protected void initViews(View contentView, LayoutInflater layoutInflater, Bundle savedInstanceState) {
        lrcSettingButton = contentView.findViewById(R.id.music_play_lrc_setting);
        lrcSettingButton.setOnClickListener(this);
        lrcSearchButton = contentView.findViewById(R.id.music_play_lrc_search);
        lrcSearchButton.setOnClickListener(this);
        pagerLyricView = contentView.findViewById(R.id.music_play_pager_item_lrc);
        pagerLyricView.setOnClickListener(this);

        flipper = contentView.findViewById(R.id.music_play_flipper);
        ViewPager viewPager = flipper.findViewById(R.id.music_play_pager);
        // The presenter and the effect controller must exist before the calls below, because
        // onPlayModeChanged, onMusicListChanged and onPlayStateChanged use them without null
        // checks.
        lyricPresenter = new LyricPagerPresenter(activity, viewPager, this);

        lyricView = flipper.findViewById(R.id.music_play_lrc);
        lyricView.setOnClickListener(this);
        effectController = new LyricEffectController(activity, lyricView);

        currentMusic = AudioController.getInstance().getCurrentMusic();
        onPlayModeChanged();
        onMusicListChanged();
        onPlayStateChanged(AudioController.getInstance().isPlaying());
        // Applies the stored lyric settings once at start-up through the same path later style
        // events take.
        applyLyricSettings(new LyricStyleEvent(true, true, false));

        // The saved child is restored before updateButtonState so the button icons match the page
        // that is shown.
        if (savedInstanceState != null)
            flipper.setDisplayedChild(savedInstanceState.getInt("key_displayed_child", 0));
        if (SettingManager.getInstance().isShowPlayGuide())
            ((MusicPlayActivity) activity).showPlayGuide();
        // Runs the current play set through onEvent so the settings button gets its tint on first
        // display.
        onEvent(new PlaySetEvent(PlayingSetManager.getInstance().getCurrentSet()));
        updateButtonState();
    }

    /**
     * Each changed aspect is applied on its own: size only to the full lyric view, colour to both
     * lyric views, effect through the controller. Events that arrive before initViews are ignored,
     * since lyricView is still null.
     */
    public void applyLyricSettings(LyricStyleEvent event) {
        if (lyricView != null) {
            if (event.isSizeChanged())
                lyricView.setTextSize(SettingManager.getInstance().getLyricTextSize());
            if (event.isColorChanged()) {
                int color = SettingManager.getInstance().getLyricTextColor();
                lyricView.setCurrentTextColor(color);
                pagerLyricView.setCurrentTextColor(color);
            }
            if (event.isEffectChanged())
                effectController.applyStyle(event);
        }
    }

    /**
     * Turning the effect on is refused unless child 1 is shown, so a caller cannot start it behind
     * the pager; turning it off always passes. Before initViews, flipper is null and the guard is
     * skipped, but the controller check then stops the call.
     */
    public void setLyricEffectActive(boolean active) {
        if (flipper != null && active && flipper.getDisplayedChild() != 1)
            return;
        if (effectController != null && lyricView != null)
            effectController.setActive(active);
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        lyricPresenter.setPlaying(playing);
        effectController.setPlaying(playing);
    }

    @Override
    public void onClick(View view) {
        // Each button's action depends on the shown child, mirroring the icons set in
        // updateButtonState.
        switch (view.getId()) {
            case R.id.music_play_lrc_setting:
                if (flipper.getDisplayedChild() == 0)
                    ActivityEffectGroup.open(activity);
                else
                    LyricSettingsDialog.open(activity, effectController.getConfig());
                break;
            case R.id.music_play_lrc_search:
                if (flipper.getDisplayedChild() == 0)
                    AndroidUtil.start(activity, JYEffectActivity.class);
                else if (AudioController.getInstance().getQueueSize() == 0)
                    ToastUtil.show(activity, R.string.list_is_empty);
                else
                    AddToPlaylistDialog.newInstance(currentMusic).show(getChildFragmentManager(), null);
                break;
            case R.id.item_play_pager:
            case R.id.music_play_pager_item_image:
                flipper.setDisplayedChild(1);
                updateButtonState();
                break;
            case R.id.music_play_lrc:
                flipper.setDisplayedChild(0);
                updateButtonState();
                break;
            case R.id.music_play_pager_item_lrc:
                // A tap on the small lyric view toggles between the two children.
                flipper.setDisplayedChild(flipper.getDisplayedChild() == 0 ? 1 : 0);
                updateButtonState();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        effectController.setResumed(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Moves both lyric views to the player's current position on return to the foreground.
        onProgressChanged(AudioController.getInstance().getPlayerPosition());
        // The screen is kept on only while the full lyric page is showing when the fragment
        // resumes.
        if (flipper.getDisplayedChild() == 1)
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        lyricPresenter.refresh();
        effectController.setResumed(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("key_displayed_child", flipper.getDisplayedChild());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof PlaySetEvent) {
            // A play set whose type is not -1 tints the settings button with the theme colour;
            // type -1 leaves it white.
            boolean show = ((PlaySetEvent) event).getPlaySet().getType() != -1;
            int color = show ? ThemeManager.getInstance().getSkin().getThemeColor() : Color.WHITE;
            ImageViewCompat.setImageTintList(lrcSettingButton, TintUtil.createColorStateList(color, Color.WHITE));
        } else if (event instanceof LyricStyleEvent) {
            applyLyricSettings((LyricStyleEvent) event);
        } else if (event instanceof MusicChangedEvent) {
            Music music = ((MusicChangedEvent) event).getMusic();
            // Only an offset change for the track that is shown matters here; events for other
            // tracks are ignored.
            if (MusicUtil.isEqual(currentMusic, music)) {
                lyricView.setTimeOffset(music.getLyricOffset());
                pagerLyricView.setTimeOffset(music.getLyricOffset());
            }
        }
    }

    @Override
    public void onPlayModeChanged() {
        lyricPresenter.refreshPlayMode();
    }

    @Override
    public void onProgressChanged(int position) {
        lyricView.setCurrentTime(position);
        pagerLyricView.setCurrentTime(position);
    }

    @Override
    public void onMusicChanged(Music music) {
        currentMusic = music;
        lyricView.setTimeOffset(music.getLyricOffset());
        pagerLyricView.setTimeOffset(music.getLyricOffset());
        LyricUtil.bindLyric(lyricView, music);
        LyricUtil.bindPagerLyric(pagerLyricView, music);
        lyricPresenter.setMusic(music);
    }

    @Override
    public void onMusicListChanged() {
        lyricPresenter.refreshQueue();
    }
}
