/*
 * Equalizer screen: builds one slider row per band of an Equalizer on the player's audio session,
 * restores the saved levels and on/off switch from settings, and writes each user change back.
 * obtainEffect is a static cache, also used by the bass and virtualizer screen, keyed by a name
 * and tied to one audio session; when the player's session changes, every cached effect is
 * released and rebuilt on next request. Band sliders hold the level minus the range minimum and
 * carry their band index in the view tag, which onProgressChanged reads back.
 */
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
import helper.SettingManager;
import util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class ActivityEffectGroup extends BaseActivity implements SeekBar.SeekBarListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Effects by kind, all bound to effectSession; static so they outlive any one screen.
     */
    private static final Map<String, AudioEffect> EFFECTS = new HashMap<>();
    /**
     * Starts at -1 so the first obtainEffect call with any other session id resets the empty cache
     * and records that id.
     */
    private static int effectSession = -1;
    private Equalizer equalizer;

    interface EffectFactory {
        AudioEffect create(int audioSession);
    }

    /** The effect of this kind on the player's current session, made on first use. */
    static AudioEffect obtainEffect(String key, EffectFactory factory) {
        int session = AudioController.getInstance().getAudioSessionId();
        // Effects made for an old session act on audio no longer playing; release frees their
        // native resources before the cache is emptied.
        if (session != effectSession) {
            for (AudioEffect effect : EFFECTS.values())
                effect.release();
            EFFECTS.clear();
            effectSession = session;
        }
        AudioEffect effect = EFFECTS.get(key);
        if (effect == null) {
            // If the constructor throws, nothing is cached, so a later call tries again.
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
        ((Toolbar) root.findViewById(R.id.toolbar)).setNavigationOnClickListener(v -> finish());
        try {
            equalizer = (Equalizer) obtainEffect("equalizer", session -> new Equalizer(0, session));
        } catch (RuntimeException e) {
            ToastUtil.show(this, R.string.np_effect_unsupported);
            finish();
            return;
        }
        SettingManager settings = SettingManager.getInstance();
        boolean enabled = settings.getBoolean("equalizer_enabled", false);
        equalizer.setEnabled(enabled);
        SwitchCompat enable = root.findViewById(R.id.effect_enable);
        // The switch is set before its listener is attached, so restoring the state does not call
        // onCheckedChanged.
        enable.setChecked(enabled);
        enable.setOnCheckedChangeListener(this);
        LinearLayout bands = root.findViewById(R.id.effect_bands);
        short[] range = equalizer.getBandLevelRange();
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            // The saved level, default 0, is clamped into the device's band range; with range
            // [-1500, 1500] a saved 1800 becomes 1500.
            short level = (short) Math.max(range[0], Math.min(range[1], settings.getInt("equalizer_band_" + band, 0)));
            equalizer.setBandLevel(band, level);
            View row = getLayoutInflater().inflate(R.layout.item_effect_band, bands, false);
            // getCenterFreq returns milliHertz, so this gives Hz: 14000000 becomes 14000 Hz, shown
            // as 14 kHz, while 60000 shows as 60 Hz.
            int hz = equalizer.getCenterFreq(band) / 1000;
            ((TextView) row.findViewById(R.id.effect_band_label)).setText(hz >= 1000 ? (hz / 1000) + " kHz" : hz + " Hz");
            SeekBar seekBar = row.findViewById(R.id.effect_band_seek);
            // The band index is stored as a boxed Short, which onProgressChanged casts back.
            seekBar.setTag(band);
            // Progress starts at 0, so the slider spans max minus min and shows level minus min:
            // with range [-1500, 1500], max is 3000 and level 0 sits at 1500.
            seekBar.setMax(range[1] - range[0]);
            seekBar.setProgress(level - range[0]);
            seekBar.setOnSeekBarChangeListener(this);
            seekBar.setEnabled(enabled);
            bands.addView(row);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        equalizer.setEnabled(isChecked);
        SettingManager.getInstance().putBoolean("equalizer_enabled", isChecked);
        LinearLayout bands = findViewById(R.id.effect_bands);
        // Each row's slider follows the switch, as initViews set them.
        for (int i = 0; i < bands.getChildCount(); i++)
            bands.getChildAt(i).findViewById(R.id.effect_band_seek).setEnabled(isChecked);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes not marked fromUser are ignored, so only user drags reach the effect and the
        // stored settings.
        if (fromUser) {
            short band = (Short) seekBar.getTag();
            // Reverses the offset: progress 1500 with minimum -1500 gives level 0, the value
            // stored and reapplied by initViews.
            short level = (short) (progress + equalizer.getBandLevelRange()[0]);
            equalizer.setBandLevel(band, level);
            SettingManager.getInstance().putInt("equalizer_band_" + band, level);
        }
    }
}
