/*
 * Hosts an add-to-playlist dialog through the createDialog hook of QueueListActivity, for songs
 * passed in the start intent.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import com.prisario.music.entity.Music;

import dialog.AddToPlaylistDialog;

import java.util.ArrayList;
import java.util.List;

public class ActivityPlaylistSelect extends QueueListActivity {

    public static void start(Context context, List<Music> musics) {
        Intent intent = new Intent(context, ActivityPlaylistSelect.class);
        // Copied into an ArrayList because the parcelable list extra needs one.
        intent.putParcelableArrayListExtra("musics", new ArrayList<>(musics));
        context.startActivity(intent);
    }

    @Override
    protected DialogFragment createDialog() {
        return AddToPlaylistDialog.newInstance(getIntent().<Music>getParcelableArrayListExtra("musics"));
    }
}
