package com.prisario.music.activity;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Virtualizer;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SeekBar;

import free.download.mp3.audio.music.R;
import util.ToastUtil;

/**
 * Bass boost and virtualizer strengths (0..1000) on the player's audio session; strength 0 turns
 * the effect off.
 */
public class JYEffectActivity extends BaseActivity implements SeekBar.SeekBarListener {
    private BassBoost bassBoost;
    private Virtualizer virtualizer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_jy_effect;
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        try {
            bassBoost = (BassBoost) ActivityEffectGroup.obtainEffect("bass_boost", session -> new BassBoost(0, session));
            virtualizer = (Virtualizer) ActivityEffectGroup.obtainEffect("virtualizer", session -> new Virtualizer(0, session));
        } catch (RuntimeException e) {
            ToastUtil.show(this, R.string.np_effect_unsupported);
            finish();
            return;
        }
        SeekBar bass = root.findViewById(R.id.bass_boost_seek);
        bass.setMax(1000);
        bass.setProgress(bassBoost.getEnabled() ? bassBoost.getRoundedStrength() : 0);
        bass.setOnSeekBarChangeListener(this);
        SeekBar virtual = root.findViewById(R.id.virtualizer_seek);
        virtual.setMax(1000);
        virtual.setProgress(virtualizer.getEnabled() ? virtualizer.getRoundedStrength() : 0);
        virtual.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser)
            return;
        if (seekBar.getId() == R.id.bass_boost_seek) {
            bassBoost.setEnabled(progress > 0);
            bassBoost.setStrength((short) progress);
        } else {
            virtualizer.setEnabled(progress > 0);
            virtualizer.setStrength((short) progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
