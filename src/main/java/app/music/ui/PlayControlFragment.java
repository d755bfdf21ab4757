/*
 * Drives the playback controls below the lyrics: the seek bar with elapsed and total time, a queue
 * counter, play/pause, favourite, shuffle and loop mode buttons, previous/next, the queue screen,
 * optional seek-by-step buttons and, on Android M and later, a tempo button. Player callbacks
 * refresh the views, while clicks and user drags go back to AudioController. The seek bar and the
 * play/pause button take their colours from the theme through applyTheme keys.
 */
package app.music.ui;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.audio.AudioController;
import app.audio.AudioEffectManager;
import app.audio.PlaybackUtil;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.QueueListActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.lb.library.AndroidUtil;

import free.download.mp3.audio.music.R;

import util.ColorUtil;
import util.DensityUtil;
import util.MusicUtil;
import util.ToastUtil;
import util.TintUtil;
import util.ViewBackgroundUtil;

import playmode.PlayModeUtil;
import dialog.TempoDialog;
import event.MusicUpdateEvent;
import helper.EventRegistry;
import helper.SettingManager;
import theme.ThemeManager;
import theme.ThemeSkin;
import base.BaseFragment;

public class PlayControlFragment extends BaseFragment implements View.OnClickListener, SeekBar.SeekBarListener {

    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar progressBar;
    private TextView countView;
    private ImageView favouriteButton;
    private ImageView playPauseButton;
    private ImageView loopButton;
    private ImageView randomButton;
    private ImageView tempoButton;
    private Music currentMusic;

    /**
     * Shows a one-based position over the queue size. For example, current index 2 in a queue of 5
     * gives "3/5"; with an empty queue the index is printed unshifted.
     */
    private void updateCountText() {
        int queue = AudioController.getInstance().getQueueSize();
        int index = AudioController.getInstance().getCurrentIndex();
        if (queue > 0)
            index += 1;
        countView.setText(index + "/" + queue);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek the player; progress set from code through
        // onProgressChanged(int) is ignored, so a position update does not send a seek back to the
        // player.
        if (fromUser)
            AudioController.getInstance().seekTo(progress, false);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // After a drag the bar and time text are taken again from the player's real position
        // instead of the last drag value.
        onProgressChanged(AudioController.getInstance().getPlayerPosition());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_control;
    }

    @Override
    public boolean applyTheme(ThemeSkin theme, Object key, View view) {
        // Two keys are styled here: the seek bar gets an 8 dp track of translucent white filled
        // with the theme colour and a thumb in the theme colour, and the play/pause button gets a
        // state background in the theme colour. Returning true marks the view as handled; any
        // other key goes to the base class.
        if ("seekBar".equals(key)) {
            int height = DensityUtil.dp2px(activity, 8.0f);
            SeekBar seekBar = (SeekBar) view;
            seekBar.setProgressDrawable(ColorUtil.createProgressDrawable(0x33FFFFFF, theme.getThemeColor(), height));
            seekBar.setThumbColor(theme.getThemeColor());
            return true;
        }
        if ("playPauseButton".equals(key)) {
            ViewBackgroundUtil.setBackground(view, ColorUtil.createStateDrawable(theme.getThemeColor(), 0x33FFFFFF));
            return true;
        }
        return super.applyTheme(theme, key, view);
    }

    @Override
    protected void initViews(View contentView, LayoutInflater layoutInflater, Bundle savedInstanceState) {
        currentTimeView = contentView.findViewById(R.id.music_play_curr_time);
        totalTimeView = contentView.findViewById(R.id.music_play_total_time);
        progressBar = contentView.findViewById(R.id.music_play_progress);
        progressBar.setOnSeekBarChangeListener(this);

        countView = contentView.findViewById(R.id.control_count);
        playPauseButton = contentView.findViewById(R.id.control_play_pause);
        favouriteButton = contentView.findViewById(R.id.control_favourite);
        randomButton = contentView.findViewById(R.id.control_mode_random);
        loopButton = contentView.findViewById(R.id.control_mode_loop);

        playPauseButton.setOnClickListener(this);
        favouriteButton.setOnClickListener(this);
        randomButton.setOnClickListener(this);
        loopButton.setOnClickListener(this);
        contentView.findViewById(R.id.control_previous).setOnClickListener(this);
        contentView.findViewById(R.id.control_next).setOnClickListener(this);
        contentView.findViewById(R.id.control_queue).setOnClickListener(this);

        tempoButton = contentView.findViewById(R.id.music_play_tempo);
        // The tempo button exists only from Android M; on older versions it is removed from
        // layout, and tempoButton stays non-null but unused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tempoButton.setVisibility(View.VISIBLE);
            tempoButton.setOnClickListener(this);
            ImageViewCompat.setImageTintList(tempoButton, TintUtil.createColorStateList(Color.WHITE, ThemeManager.getInstance().getSkin().getThemeColor()));
            // Passes the current stereo level through onEvent so the button's selected state is
            // right from the start.
            onEvent(AudioEffectManager.getStereoLevel());
        } else {
            tempoButton.setVisibility(View.GONE);
        }

        // The forward and backward buttons appear only when the "show_forward_backward" setting is
        // on, which defaults to off; otherwise they take no space.
        if (SettingManager.getInstance().getBoolean("show_forward_backward", false)) {
            ImageView forward = contentView.findViewById(R.id.control_forward);
            forward.setImageResource(PlaybackUtil.getForwardIcon());
            forward.setOnClickListener(this);

            ImageView backward = contentView.findViewById(R.id.control_backward);
            backward.setImageResource(PlaybackUtil.getBackwardIcon());
            backward.setOnClickListener(this);
        } else {
            contentView.findViewById(R.id.control_forward).setVisibility(View.GONE);
            contentView.findViewById(R.id.control_backward).setVisibility(View.GONE);
        }

        currentMusic = AudioController.getInstance().getCurrentMusic();
        onPlayStateChanged(AudioController.getInstance().isPlaying());
        onPlayModeChanged();
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        playPauseButton.setSelected(isPlaying);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.control_play_pause:
                AudioController.getInstance().playOrPause();
                break;
            case R.id.control_favourite:
                // The animation plays even when the queue is empty; in that case a toast shows and
                // the favourite state is left unchanged.
                EventRegistry.getInstance().playAnimation(favouriteButton);
                if (AudioController.getInstance().getQueueSize() == 0) {
                    ToastUtil.show(activity, R.string.list_is_empty);
                    return;
                }
                AudioController.getInstance().toggleFavorite(currentMusic);
                break;
            case R.id.control_mode_random:
                AudioController.getInstance().setPlayMode(PlayModeUtil.nextRandomMode());
                break;
            case R.id.control_mode_loop:
                AudioController.getInstance().setPlayMode(PlayModeUtil.nextLoopMode());
                break;
            case R.id.control_previous:
                AudioController.getInstance().previous();
                break;
            case R.id.control_next:
                AudioController.getInstance().playNext();
                break;
            case R.id.control_queue:
                AndroidUtil.start(activity, QueueListActivity.class);
                break;
            case R.id.control_forward:
            case R.id.control_backward:
                // Both seek buttons share this branch, which picks the step that matches the
                // button pressed.
                int seekBy = view.getId() == R.id.control_forward ? PlaybackUtil.getForwardStep() : PlaybackUtil.getBackwardStep();
                AudioController.getInstance().seekBy(seekBy, false);
                break;
            case R.id.music_play_tempo:
                TempoDialog.newInstance().show(getHostFragmentManager(), null);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onMusicChanged(Music music) {
        // A null track is ignored, so the views keep showing the previous one.
        if (music != null) {
            currentMusic = music;
            // The new maximum is set before the position is pushed, so the position is placed
            // against the new track's length.
            progressBar.setMax(music.getDuration());
            onProgressChanged(AudioController.getInstance().getPlayerPosition());
            totalTimeView.setText(PlaybackUtil.formatTime(music.getDuration()));
            favouriteButton.setSelected(music.isFavorite());
            updateCountText();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the queue counter on each resume.
        onMusicListChanged();
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        // Only an update for the track currently shown refreshes duration and seek bar range;
        // updates for other tracks are ignored.
        if (event instanceof MusicUpdateEvent && MusicUtil.isEqual(((MusicUpdateEvent) event).getMusic(), currentMusic)) {
            Music music = ((MusicUpdateEvent) event).getMusic();
            progressBar.setMax(music.getDuration());
            totalTimeView.setText(PlaybackUtil.formatTime(music.getDuration()));
        } else if (event instanceof AudioEffectManager.StereoLevel) {
            AudioEffectManager.StereoLevel stereo = (AudioEffectManager.StereoLevel) event;
            if (tempoButton != null) {
                // Speed or pitch counts as changed when its level differs from 0.5 by more than
                // 0.001, which absorbs float error. For example, speed 0.5 and pitch 0.7 selects
                // the button. Both at 0.5 clears it.
                boolean speedChanged = Math.abs(stereo.getSpeedProgress() - 0.5f) > 0.001f;
                boolean pitchChanged = Math.abs(stereo.getPitchProgress() - 0.5f) > 0.001f;
                boolean active = speedChanged || pitchChanged;
                tempoButton.setSelected(active);
            }
        }
    }

    @Override
    public void onMusicListChanged() {
        updateCountText();
    }

    @Override
    public void onProgressChanged(int position) {
        currentTimeView.setText(PlaybackUtil.formatTime(position));
        // While the user holds the seek bar its progress is not overwritten, so a drag is not
        // pulled back by position updates; the time text still updates.
        if (!progressBar.isPressed())
            progressBar.setProgress(position);
    }

    @Override
    public void onPlayModeChanged() {
        // Both mode buttons are redrawn from the current play mode.
        PlayModeUtil.updateRandomButton(randomButton, false);
        PlayModeUtil.updateLoopButton(loopButton, false);
    }
}
