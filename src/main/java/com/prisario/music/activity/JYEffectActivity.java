/*
 * Bass boost and virtualizer screen: both effects come from the session cache in
 * ActivityEffectGroup, and each has a 0 to 1000 slider whose value is saved under its own settings
 * key and applied as the effect's strength. Setup restores each saved value and pushes it to the
 * effect by calling onProgressChanged as if the user had moved it.
 */
package com.prisario.music.activity;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Virtualizer;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SeekBar;

import free.download.mp3.audio.music.R;
import helper.SettingManager;
import util.ToastUtil;

public class JYEffectActivity extends BaseActivity implements SeekBar.SeekBarListener {
    private BassBoost bassBoost;
    private Virtualizer virtualizer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_jy_effect;
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        ((Toolbar) root.findViewById(R.id.toolbar)).setNavigationOnClickListener(v -> finish());
        try {
            bassBoost = (BassBoost) ActivityEffectGroup.obtainEffect("bass_boost", session -> new BassBoost(0, session));
            virtualizer = (Virtualizer) ActivityEffectGroup.obtainEffect("virtualizer", session -> new Virtualizer(0, session));
        } catch (RuntimeException e) {
            ToastUtil.show(this, R.string.np_effect_unsupported);
            finish();
            return;
        }
        for (int id : new int[]{R.id.bass_boost_seek, R.id.virtualizer_seek}) {
            SeekBar seekBar = root.findViewById(id);
            // 1000 is the top of the strength range these audiofx effects take.
            seekBar.setMax(1000);
            seekBar.setOnSeekBarChangeListener(this);
            seekBar.setProgress(SettingManager.getInstance().getInt(key(id), 0));
            // fromUser is passed as true so the restored value gets past the check in
            // onProgressChanged and reaches the effect.
            onProgressChanged(seekBar, seekBar.getProgress(), true);
        }
    }

    /**
     * Any id other than the bass slider maps to the virtualizer key.
     */
    private static String key(int seekBarId) {
        return seekBarId == R.id.bass_boost_seek ? "bass_boost" : "virtualizer";
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser)
            return;
        SettingManager.getInstance().putInt(key(seekBar.getId()), progress);
        if (seekBar.getId() == R.id.bass_boost_seek) {
            // Strength 0 turns the effect off instead of leaving it on at zero.
            bassBoost.setEnabled(progress > 0);
            bassBoost.setStrength((short) progress);
        } else {
            virtualizer.setEnabled(progress > 0);
            virtualizer.setStrength((short) progress);
        }
    }
}
