/*
 * Lets the user set playback pitch and speed with two sliders and reset either one to 1.0. A
 * slider position is turned into a fraction of its maximum, shown through AudioEffectManager's
 * format helpers and, when the user moved it, sent to AudioController. StereoLevel events flow
 * back through onEvent to move the sliders, and onCreateContentView calls onEvent once with the
 * current level to seed them.
 */
package dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.audio.AudioController;
import app.audio.AudioEffectManager;

import base.BaseMusicDialog;

import com.prisario.music.view.SeekBar;

import free.download.mp3.audio.music.R;

import theme.ThemeSkin;

/**
 * Pitch and speed sliders. Each progress is normalized to 0..1 before it goes through AudioEffectManager.
 */
public class TempoDialog extends BaseMusicDialog implements SeekBar.SeekBarListener, View.OnClickListener {

    /**
     * Label above the pitch slider, rewritten on every progress change.
     */
    private TextView pitchText;
    private SeekBar pitchSeek;
    private TextView speedText;
    private SeekBar speedSeek;

    public static TempoDialog newInstance() {
        return new TempoDialog();
    }

    /**
     * Dialog dragging is turned off while a slider thumb is held and turned back on when it is
     * released.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
        setDraggable(false);
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        setDraggable(true);
    }

    @SuppressLint({"SetTextI18n"})
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Pitch has 24 steps and speed has 20, so pitch progress 12 gives 0.5 and speed progress 5
        // gives 0.25.
        float fraction = ((float) progress) / ((float) seekBar.getMax());
        if (seekBar.getId() == R.id.popup_seek_pitch) {
            this.pitchText.setText(this.activity.getString(R.string.equalizer_pitch) + ": " + AudioEffectManager.formatPitch(fraction));
            // Only user changes reach AudioController, so the setProgress calls in onEvent update
            // the labels without sending the value back.
            if (fromUser) {
                AudioController.getInstance().setPitch(AudioEffectManager.progressToPitch(fraction), true);
            }
        } else {
            this.speedText.setText(this.activity.getString(R.string.equalizer_speed) + ": " + AudioEffectManager.formatSpeed(fraction) + " x");
            if (fromUser) {
                AudioController.getInstance().setSpeed(AudioEffectManager.progressToSpeed(fraction), true);
            }
        }
    }

    public boolean applyThemeTag(ThemeSkin theme, Object tag, View view) {
        if ("seekbar".equals(tag)) {
            ((SeekBar) view).setThumbColor(theme.getThemeColor());
            return true;
        }
        return super.applyThemeTag(theme, tag, view);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                dismiss();
                return;
            case R.id.popup_refresh_pitch:
                // The refresh buttons set pitch or speed to 1.0 directly; the sliders move only
                // when a StereoLevel event reaches onEvent.
                AudioController.getInstance().setPitch(1.0f, true);
                return;
            case R.id.popup_refresh_speed:
                AudioController.getInstance().setSpeed(1.0f, true);
                return;
            default:
                return;
        }
    }

    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof AudioEffectManager.StereoLevel) {
            AudioEffectManager.StereoLevel stereoLevel = (AudioEffectManager.StereoLevel) event;
            // A slider the user is pressing is left alone so an incoming event cannot pull it away
            // mid-drag. The stored fraction is scaled back to a step, for example speed 0.5 times
            // 20 gives 10.
            if (stereoLevel.isSpeedChanged() && !this.speedSeek.isPressed()) {
                this.speedSeek.setProgress(Math.round(((float) this.speedSeek.getMax()) * stereoLevel.getSpeedProgress()));
            }
            if (stereoLevel.isPitchChanged() && !this.pitchSeek.isPressed()) {
                this.pitchSeek.setProgress(Math.round(((float) this.pitchSeek.getMax()) * stereoLevel.getPitchProgress()));
            }
        }
    }

    protected View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.dialog_tempo, null);
        this.pitchText = view.findViewById(R.id.popup_text_pitch);
        this.speedText = view.findViewById(R.id.popup_text_speed);
        this.pitchSeek = view.findViewById(R.id.popup_seek_pitch);
        // The maximum must be set before onEvent below, since onEvent scales by getMax.
        this.pitchSeek.setMax(24);
        this.pitchSeek.setOnSeekBarChangeListener(this);
        this.speedSeek = view.findViewById(R.id.popup_seek_speed);
        this.speedSeek.setMax(20);
        this.speedSeek.setOnSeekBarChangeListener(this);
        view.findViewById(R.id.popup_refresh_pitch).setOnClickListener(this);
        view.findViewById(R.id.popup_refresh_speed).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        // Seeds both sliders from the current effect state through the same path as later events.
        onEvent(AudioEffectManager.getStereoLevel());
        return view;
    }
}
