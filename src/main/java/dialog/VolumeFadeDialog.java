/*
 * Sets the crossfade duration between songs in whole seconds from 0 to 12. The slider position is
 * always the number of seconds plus one, both when it is filled from settings and when it is read
 * back on confirm. Confirm saves the duration in milliseconds and sets the gapless flag when the
 * duration is zero, then passes the duration to AudioController.
 */
package dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.audio.AudioController;

import base.BaseDialog;

import com.prisario.music.view.SeekBar;

import free.download.mp3.audio.music.R;

import helper.SettingManager;

import theme.ThemeSkin;

import util.ColorUtil;

public class VolumeFadeDialog extends BaseDialog implements View.OnClickListener, SeekBar.SeekBarListener {

    private TextView durationText;
    private SeekBar durationSeek;
    /**
     * Unit text appended after the number; loaded before the slider is first set.
     */
    private String unitLabel;

    public static VolumeFadeDialog newInstance() {
        return new VolumeFadeDialog();
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Shows the slider value minus one: progress 4 shows "3" followed by the unit.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        StringBuilder sb = new StringBuilder();
        sb.append(progress - 1);
        sb.append(" ");
        sb.append(this.unitLabel);
        this.durationText.setText(sb.toString());
    }

    public boolean applyThemeTag(ThemeSkin theme, Object tag, View view) {
        if ("dialogSeekBar".equals(tag)) {
            if (view instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) view;
                seekBar.setThumbColor(theme.getThemeColor());
                seekBar.setProgressDrawable(ColorUtil.createProgressDrawable(theme.getProgressBackgroundColor(), theme.getThemeColor(), 4));
            }
            // Handled even when the tagged view is not a SeekBar.
            return true;
        }
        return super.applyThemeTag(theme, tag, view);
    }

    public void onClick(View view) {
        if (view.getId() == R.id.dialog_confirm) {
            dismiss();
            // Progress 4 gives (4 - 1) * 1000 = 3000 ms; progress 1 gives 0, which also turns
            // gapless playback on.
            int durationMillis = (this.durationSeek.getProgress() - 1) * 1000;
            SettingManager.getInstance().putInt("fade_duration", durationMillis);
            SettingManager.getInstance().putBoolean("gapless_playback", durationMillis == 0);
            AudioController.getInstance().setFadeDuration(durationMillis);
        } else if (view.getId() == R.id.dialog_cancel) {
            dismiss();
        }
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.dialog_volume_fade_duration, null);
        this.durationText = view.findViewById(R.id.fade_duration_text);
        this.unitLabel = this.activity.getString(R.string.seconds);
        // When gapless is on, the duration starts at 0; otherwise the stored millis are divided by
        // 1000, so the 3000 default gives 3 seconds.
        int seconds = SettingManager.getInstance().getBoolean("gapless_playback", true) ? 0 : SettingManager.getInstance().getInt("fade_duration", 3000) / 1000;
        this.durationSeek = view.findViewById(R.id.fade_duration_seek);
        // A maximum of 13 means at most 12 seconds after the offset of one.
        this.durationSeek.setMax(13);
        // The listener is registered before setProgress, so a progress callback from it can fill
        // durationText.
        this.durationSeek.setOnSeekBarChangeListener(this);
        // the seek bar progress is the duration in seconds plus one
        this.durationSeek.setProgress(seconds + 1);
        view.findViewById(R.id.dialog_confirm).setOnClickListener(this);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        return view;
    }
}
