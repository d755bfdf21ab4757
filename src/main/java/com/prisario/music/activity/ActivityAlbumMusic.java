package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import app.music.ui.MusicSetDetailFragment;
import free.download.mp3.audio.music.R;

/**
 * Hosts the detail (header and songs) of an album or artist; collapse starts with the header
 * folded.
 */
public class ActivityAlbumMusic extends BaseActivity {

    public static void open(Activity activity, MusicSet set, boolean collapse) {
        open(activity, ActivityAlbumMusic.class, set, collapse);
    }

    static void open(Activity activity, Class<?> screen, MusicSet set, boolean collapse) {
        Intent intent = new Intent(activity, screen);
        intent.putExtra("KEY_MUSIC_SET", set);
        intent.putExtra("collapse", collapse);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_detail;
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        if (savedInstanceState != null) return;
        MusicSet set = getIntent().getParcelableExtra("KEY_MUSIC_SET");
        MusicSetDetailFragment fragment = MusicSetDetailFragment.newInstance(set);
        // in the content frame, so the fragment's close() finishes this screen
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        if (getIntent().getBooleanExtra("collapse", false)) {
            root.post(fragment::collapseAppBar);
        }
    }
}
