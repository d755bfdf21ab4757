/*
 * Now-playing screen: hosts a content fragment and a control fragment, keeps the toolbar on the
 * current song's title and artist, and feeds visualizer wave data to the content fragment while
 * resumed. On start it hands the current song to every fragment with a view that listens for music
 * state, since they only hear of later changes from the player. A guide fragment can be added on
 * request; its view being destroyed, other than when the activity finishes or changes
 * configuration, turns the guide setting off.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.audio.AudioController;
import app.music.ui.GuideFragment;
import app.music.ui.PlayContentFragment;
import app.music.ui.PlayControlFragment;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import dialog.LyricAdjustDialog;
import dialog.LyricFeedbackDialog;
import dialog.ReplayGainPreampDialog;
import dialog.VolumeFadeDialog;
import free.download.mp3.audio.music.R;
import helper.SettingManager;
import listener.MusicStateListener;
import visualizer.VisualizerManager;

public class MusicPlayActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener,
        VisualizerManager.VisualizerListener {
    private static final String TAG_GUIDE = "GuideFragment";
    /**
     * Name under which this screen marks the visualizer active; the same name clears it on pause.
     */
    private static final String TAG_VISUALIZER = "MusicPlayActivity";
    private Toolbar toolbar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_play;
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        toolbar.inflateMenu(R.menu.menu_music_play);
        toolbar.setOnMenuItemClickListener(this);
        // The guide clears its setting when its button closes it.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                // Views are also destroyed when the activity finishes or rotates, so those cases
                // are excluded to keep the guide setting on.
                if (f instanceof GuideFragment && !isFinishing() && !isChangingConfigurations())
                    SettingManager.getInstance().setShowPlayGuide(false);
            }
        }, false);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.play_content_container, new PlayContentFragment())
                    .replace(R.id.play_control_container, new PlayControlFragment())
                    .commit();
        }
        // Sets the toolbar at once from the current song; later songs arrive through
        // onMusicChanged.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fragments hear of later changes from the player; the song already playing is handed over here.
        Music music = AudioController.getInstance().getCurrentMusic();
        // Fragments without a view yet are skipped.
        for (Fragment fragment : getSupportFragmentManager().getFragments())
            if (fragment instanceof MusicStateListener && fragment.getView() != null)
                ((MusicStateListener) fragment).onMusicChanged(music);
    }

    // The content page draws the player's waveform while this screen is in front.
    @Override
    protected void onResume() {
        super.onResume();
        VisualizerManager.addListener(this);
        VisualizerManager.setActive(TAG_VISUALIZER, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        VisualizerManager.removeListener(this);
        // Marked inactive as soon as the screen leaves the front, matching the listener removal
        // above.
        VisualizerManager.setActive(TAG_VISUALIZER, false);
    }

    @Override
    public void onWaveData(byte[] wave) {
        // Looked up on each call since the fragment is recreated with the activity; anything else
        // in the container gets no data.
        Fragment content = getSupportFragmentManager().findFragmentById(R.id.play_content_container);
        if (content instanceof PlayContentFragment)
            ((PlayContentFragment) content).onWaveformUpdate(wave);
    }

    @Override
    public void onFftData(byte[] fft) {
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    public void showPlayGuide() {
        // The tag check keeps repeated calls from stacking guides.
        if (getSupportFragmentManager().findFragmentByTag(TAG_GUIDE) == null)
            getSupportFragmentManager().beginTransaction().add(R.id.play_guide_container, new GuideFragment(), TAG_GUIDE).commit();
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        // A null song clears both lines.
        toolbar.setTitle(music == null ? null : music.getTitle());
        toolbar.setSubtitle(music == null ? null : music.getArtist());
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        // Maps each menu id to its dialog; any other id gives null.
        DialogFragment dialog = id == R.id.menu_lyric_offset ? LyricAdjustDialog.newInstance()
                : id == R.id.menu_lyric_feedback ? LyricFeedbackDialog.newInstance()
                : id == R.id.menu_fade_duration ? VolumeFadeDialog.newInstance()
                : id == R.id.menu_replay_gain ? ReplayGainPreampDialog.newInstance() : null;
        if (dialog != null)
            dialog.show(getSupportFragmentManager(), null);
        // Reports the item handled only when a dialog was shown.
        return dialog != null;
    }
}
