package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import com.prisario.music.entity.Music;

import dialog.AddToPlaylistDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds the given songs to a chosen or new playlist, then ends.
 */
public class ActivityPlaylistSelect extends QueueListActivity {

    public static void start(Context context, List<Music> musics) {
        Intent intent = new Intent(context, ActivityPlaylistSelect.class);
        intent.putParcelableArrayListExtra("musics", new ArrayList<>(musics));
        context.startActivity(intent);
    }

    @Override
    protected DialogFragment createDialog() {
        List<Music> musics = getIntent().getParcelableArrayListExtra("musics");
        return AddToPlaylistDialog.newInstance(musics);
    }
}
