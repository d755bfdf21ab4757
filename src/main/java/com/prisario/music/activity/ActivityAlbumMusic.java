/*
 * Shows one music set's detail screen by hosting a detail fragment built from the set in the
 * launch intent; callers start it through open, which packs the set and a collapse flag as extras.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import app.music.ui.MusicSetDetailFragment;
import free.download.mp3.audio.music.R;

public class ActivityAlbumMusic extends BaseActivity {

    public static void open(Activity activity, MusicSet set, boolean collapse) {
        open(activity, ActivityAlbumMusic.class, set, collapse);
    }

    /**
     * Shared launcher so a subclass can start itself with the same two extras; screen picks the
     * activity class.
     */
    static void open(Activity activity, Class<?> screen, MusicSet set, boolean collapse) {
        activity.startActivity(new Intent(activity, screen).putExtra("KEY_MUSIC_SET", set).putExtra("collapse", collapse));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_detail;
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would stack two.
        if (savedInstanceState != null) return;
        MusicSetDetailFragment fragment = MusicSetDetailFragment.newInstance(getIntent().getParcelableExtra("KEY_MUSIC_SET"));
        // in the content frame, so the fragment's close() finishes this screen
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        // Posted so the collapse runs after the pending commit has attached the fragment and its
        // views.
        if (getIntent().getBooleanExtra("collapse", false)) root.post(fragment::collapseAppBar);
    }
}
