package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.audio.AudioController;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SeekBar;

import free.download.mp3.audio.music.R;
import util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * An equalizer on the player's audio session: one bar per band. The effects stay attached to the
 * session after the screen closes.
 */
public class ActivityEffectGroup extends BaseActivity implements SeekBar.SeekBarListener, CompoundButton.OnCheckedChangeListener {
    private static final Map<String, AudioEffect> EFFECTS = new HashMap<>();
    private static int effectSession = -1;
    private Equalizer equalizer;

    interface EffectFactory {
        AudioEffect create(int audioSession);
    }

    /** The effect of this kind on the player's current session, made on first use. */
    static AudioEffect obtainEffect(String key, EffectFactory factory) {
        int session = AudioController.getInstance().getAudioSessionId();
        if (session != effectSession) {
            for (AudioEffect effect : EFFECTS.values())
                effect.release();
            EFFECTS.clear();
            effectSession = session;
        }
        AudioEffect effect = EFFECTS.get(key);
        if (effect == null) {
            effect = factory.create(session);
            EFFECTS.put(key, effect);
        }
        return effect;
    }

    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, ActivityEffectGroup.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_effect_group;
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        try {
            equalizer = (Equalizer) obtainEffect("equalizer", session -> new Equalizer(0, session));
        } catch (RuntimeException e) {
            ToastUtil.show(this, R.string.np_effect_unsupported);
            finish();
            return;
        }
        SwitchCompat enable = root.findViewById(R.id.effect_enable);
        enable.setChecked(equalizer.getEnabled());
        enable.setOnCheckedChangeListener(this);
        LinearLayout bands = root.findViewById(R.id.effect_bands);
        short[] range = equalizer.getBandLevelRange();
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            View row = getLayoutInflater().inflate(R.layout.item_effect_band, bands, false);
            int hz = equalizer.getCenterFreq(band) / 1000;
            ((TextView) row.findViewById(R.id.effect_band_label)).setText(hz >= 1000 ? (hz / 1000) + " kHz" : hz + " Hz");
            SeekBar seekBar = row.findViewById(R.id.effect_band_seek);
            seekBar.setTag(band);
            seekBar.setMax(range[1] - range[0]);
            seekBar.setProgress(equalizer.getBandLevel(band) - range[0]);
            seekBar.setOnSeekBarChangeListener(this);
            seekBar.setEnabled(equalizer.getEnabled());
            bands.addView(row);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        equalizer.setEnabled(isChecked);
        LinearLayout bands = findViewById(R.id.effect_bands);
        for (int i = 0; i < bands.getChildCount(); i++)
            bands.getChildAt(i).findViewById(R.id.effect_band_seek).setEnabled(isChecked);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser)
            equalizer.setBandLevel((Short) seekBar.getTag(), (short) (progress + equalizer.getBandLevelRange()[0]));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
