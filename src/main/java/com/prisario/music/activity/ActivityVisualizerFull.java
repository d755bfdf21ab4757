/*
 * Shows a full-screen OpenGL visualizer fed by VisualizerManager. The activity registers as a
 * listener and marks itself active only between onResume and onPause. Each FFT frame goes to the
 * view together with whether audio is playing. Tapping the visualizer switches its type and saves
 * it. Tapping the full container closes the screen with a scale-out animation that matches the
 * scale-in used by start. onDestroy releases the shared GlVisualizerManager.
 */
package com.prisario.music.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.audio.AudioController;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.glvisualizer.GlVisualizerManager;
import com.prisario.music.model.glvisualizer.OpenGLVisualizer;
import com.lb.library.AndroidUtil;

import visualizer.VisualizerManager;

import free.download.mp3.audio.music.R;

import util.WindowUtil;

import helper.SettingManager;

import theme.ThemeSkin;

public class ActivityVisualizerFull extends BaseActivity implements View.OnClickListener, VisualizerManager.VisualizerListener {
    public OpenGLVisualizer visualizer;

    /**
     * Opens the screen with the scale-in animation; finish plays the matching scale-out.
     */
    public static void start(Activity activity) {
        AndroidUtil.start(activity, ActivityVisualizerFull.class);
        activity.overridePendingTransition(R.anim.b_menu_scale_in, 0);
    }

    /**
     * The play state goes with each frame, so the renderer can tell paused audio from silence.
     */
    @Override
    public void onFftData(byte[] fft) {
        this.visualizer.processFrame(AudioController.getInstance().isPlaying(), fft);
    }

    @Override
    public void onThemeChanged(ThemeSkin themeSkin) {
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void onWaveData(byte[] wave) {
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.b_menu_scale_out);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.glvisualizer_full) {
            finish();
        } else if (view.getId() == R.id.glvisualizer) {
            this.visualizer.toggle();
            // Persists the chosen type, which initViews reads on the next launch.
            SettingManager.getInstance().setVisualizerType(this.visualizer.getType());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_visualizer_full;
    }

    /**
     * Stops frames first, under the same key onResume uses, then pauses the GL view.
     */
    @Override
    protected void onPause() {
        super.onPause();
        VisualizerManager.removeListener(this);
        VisualizerManager.setActive("ActivityVisualizerFull", false);
        this.visualizer.onPause();
    }

    /**
     * The GL view is resumed and reset before the listener is added, so the first frame reaches a
     * ready view.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.visualizer.onResume();
        this.visualizer.reset();
        VisualizerManager.setActive("ActivityVisualizerFull", true);
        VisualizerManager.addListener(this);
    }

    @Override
    public void onDestroy() {
        GlVisualizerManager.getInstance().release();
        super.onDestroy();
    }

    @Override
    protected void initViews(View view, Bundle bundle) {
        WindowUtil.setFullScreen(this);
        this.visualizer = view.findViewById(R.id.glvisualizer);
        this.visualizer.setType(SettingManager.getInstance().getVisualizerType());
        this.visualizer.setOnClickListener(this);
        findViewById(R.id.glvisualizer_full).setOnClickListener(this);
        // The Visualizer effect needs RECORD_AUDIO; after the answer onResume asks the manager again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
    }

}
