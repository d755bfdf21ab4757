/*
 * The album detail screen launched under its own activity class, with the same set and collapse
 * extras.
 */
package com.prisario.music.activity;

import android.app.Activity;

import com.prisario.music.entity.MusicSet;

public class ActivityPlaylistMusic extends ActivityAlbumMusic {

    public static void open(Activity activity, MusicSet set, boolean collapse) {
        open(activity, ActivityPlaylistMusic.class, set, collapse);
    }
}
