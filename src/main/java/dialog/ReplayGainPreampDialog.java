/*
 * Edits two ReplayGain preamp values, one for tracks with gain tags and one for tracks without.
 * Each value comes from a seek bar whose fraction is mapped onto -15 to 15 dB. onCreateView places
 * the bars at the saved values, and onProgressChanged keeps each bar's dB label current. OK saves
 * both values through SettingManager and asks AudioController to reload gain with a range check.
 * Reset centres both bars and cancel closes the dialog.
 */
package dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.audio.AudioController;

import com.prisario.music.view.SeekBar;

import free.download.mp3.audio.music.R;

import range.RangeTarget;

import util.ColorUtil;

import base.BaseDialog;

import helper.SettingManager;

import theme.ThemeSkin;

import math.MathUtil;

import java.util.HashMap;
import java.util.Map;

public class ReplayGainPreampDialog extends BaseDialog implements View.OnClickListener, SeekBar.SeekBarListener {
    private SeekBar withTagSeek;
    private SeekBar withoutTagSeek;
    private TextView withTagText;
    private TextView withoutTagText;

    /**
     * Returns true when either preamp lies below the range's minimum or above its maximum.
     */
    private static boolean isOutOfRange(float withTagPreamp, float withoutTagPreamp, RangeTarget range) {
        // Both are evaluated so each value is handed to the range
        boolean withTagResult = range.isBelowMin(withTagPreamp) || range.isAboveMax(withTagPreamp);
        boolean withoutTagResult = range.isBelowMin(withoutTagPreamp) || range.isAboveMax(withoutTagPreamp);
        return withTagResult || withoutTagResult;
    }

    private float getGainFromProgress(SeekBar seekBar) {
        // Maps the bar's progress fraction onto -15 to 15 through MathUtil.lerp, the same mapping
        // the label uses.
        return MathUtil.lerp(-15, 15, ((float) seekBar.getProgress()) / (float) seekBar.getMax());
    }

    public static ReplayGainPreampDialog newInstance() {
        return new ReplayGainPreampDialog();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        float progressGain = MathUtil.lerp(-15, 15, ((float) progress) / (float) seekBar.getMax());
        // Rounds to one decimal: 7.46 becomes round(74.6) = 75, which is 7.5.
        progressGain = Math.round(progressGain * 10.0f) / 10.0f;
        // Only positive values get a "+"; negatives carry their own sign and zero reads "0.0dB".
        String text = (progressGain > 0.0f ? "+" : "") + progressGain + "dB";
        if (seekBar == withTagSeek) {
            withTagText.setText(text);
        } else if (seekBar == withoutTagSeek) {
            withoutTagText.setText(text);
        }
    }

    @Override
    public boolean applyThemeTag(ThemeSkin themeSkin, Object tag, View view) {
        if ("dialogSeekBar".equals(tag)) {
            if (view instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) view;
                seekBar.setThumbColor(themeSkin.getThemeColor());
                seekBar.setProgressDrawable(ColorUtil.createProgressDrawable(themeSkin.getBackgroundColor(), themeSkin.getThemeColor(), 4));
            }
            return true;
        }
        return super.applyThemeTag(themeSkin, tag, view);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        float withTagPreamp;
        float withoutTagPreamp;
        if (id == R.id.dialog_button_ok) {
            withTagPreamp = getGainFromProgress(withTagSeek);
            withoutTagPreamp = getGainFromProgress(withoutTagSeek);

            Map<String, Object> preamps = new HashMap<>();
            preamps.put("preamp_with_tag", withTagPreamp);
            preamps.put("preamp_without_tag", withoutTagPreamp);
            // Both keys are written together in one saveAll call.
            SettingManager.getInstance().saveAll(preamps);
            // The reload is given a predicate that tests the two new values against the range it
            // is handed.
            AudioController.getInstance().reloadGain(range -> isOutOfRange(withTagPreamp, withoutTagPreamp, range), false);
        } else if (id != R.id.dialog_button_cancel) {
            if (id == R.id.dialog_button_reset) {
                withTagSeek.setProgress(withTagSeek.getMax() / 2);
                withoutTagSeek.setProgress(withoutTagSeek.getMax() / 2);
            }
            return;
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.dialog_replay_gain_preamp, null);
        withTagText = view.findViewById(R.id.with_tag_text);
        withoutTagText = view.findViewById(R.id.without_tag_text);
        withTagSeek = view.findViewById(R.id.with_tag_seek);
        withTagSeek.setOnSeekBarChangeListener(this);
        withoutTagSeek = view.findViewById(R.id.without_tag_seek);
        withoutTagSeek.setOnSeekBarChangeListener(this);

        // The saved value, 0 if unset, is turned back into a fraction with MathUtil.progress and
        // scaled to the bar's maximum; the int cast truncates.
        float preamp = MathUtil.progress(-15, 15, SettingManager.getInstance().getFloat("preamp_with_tag", 0));
        withTagSeek.setProgress((int) (preamp * withTagSeek.getMax()), false);

        float preampWithout = MathUtil.progress(-15, 15, SettingManager.getInstance().getFloat("preamp_without_tag", 0));
        withoutTagSeek.setProgress((int) (preampWithout * withoutTagSeek.getMax()), false);

        // All three buttons share onClick, which tells them apart by id.
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_reset).setOnClickListener(this);
        return view;
    }
}
