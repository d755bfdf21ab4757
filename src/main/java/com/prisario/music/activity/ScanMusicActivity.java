/*
 * Walks the public Music directory for audio files, reads each file's tags into Music objects and
 * adds them to MusicSetManager. initViews starts a scan at once, and the button starts it again.
 * startScan requests the read permission when it is missing, and onRequestPermissionsResult
 * retries once it is granted. The walk and tag reading run on TaskExecutor. The result is posted
 * back to the main thread, where the flag and button are reset and AudioController listeners are
 * notified.
 */
package com.prisario.music.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.prisario.music.entity.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.audio.AudioController;
import data.MusicSetManager;
import free.download.mp3.audio.music.R;
import task.TaskExecutor;
import util.ThreadUtil;
import util.ToastUtil;

public class ScanMusicActivity extends LibraryListActivity {
    /**
     * READ_MEDIA_AUDIO from API 33 (TIRAMISU) on, READ_EXTERNAL_STORAGE before it.
     */
    private static final String PERMISSION = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;
    private TextView statusView;
    private View scanButton;
    /**
     * Set on the main thread before the background task and cleared in the posted callback, so the
     * button and a permission grant cannot start overlapping scans.
     */
    private boolean scanning;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_music;
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        initToolbar(root, R.string.scan_music);
        statusView = root.findViewById(R.id.scan_status);
        scanButton = root.findViewById(R.id.scan_button);
        scanButton.setOnClickListener(v -> startScan());
        startScan();
    }

    private void startScan() {
        if (scanning) return;
        if (ContextCompat.checkSelfPermission(this, PERMISSION) != PackageManager.PERMISSION_GRANTED) {
            statusView.setText(R.string.scan_permission);
            ActivityCompat.requestPermissions(this, new String[]{PERMISSION}, 1);
            return;
        }
        scanning = true;
        scanButton.setEnabled(false);
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        statusView.setText(getString(R.string.scanning, root.getPath()));
        // Resolved once and passed down to every read call as a plain string.
        String unknown = getString(R.string.unknown);
        TaskExecutor.getExecutor().execute(() -> {
            List<Music> musics = new ArrayList<>();
            scan(root, musics, unknown);
            // The found songs are added in one batch after the whole walk, and an empty list is
            // passed on as well.
            MusicSetManager.getInstance().addMusics(musics);
            ThreadUtil.getInstance().post(() -> {
                scanning = false;
                scanButton.setEnabled(true);
                String result = getString(R.string.scan_result, musics.size());
                statusView.setText(result);
                ToastUtil.show(this, result);
                AudioController.getInstance().notifyListenersUpdated();
            });
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, because a single permission is requested; the request
        // code is not compared.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) startScan();
    }

    /**
     * Depth-first recursion. listFiles gives null for an unreadable folder, which just ends that
     * branch.
     */
    private static void scan(File dir, List<Music> out, String unknown) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            // The name is lowercased with Locale.ROOT, so "Song.MP3" matches. The pattern needs at
            // least one character before the extension, so a file named ".mp3" is skipped.
            if (file.isDirectory()) scan(file, out, unknown);
            else if (file.getName().toLowerCase(Locale.ROOT).matches(".+\\.(mp3|m4a|aac|flac|wav|ogg|opus|amr|wma)")) out.add(read(file, unknown));
        }
    }

    /** The file's tags; the file name stands in for a missing title, its folder for a missing album. */
    private static Music read(File file, String unknown) {
        // Id -1 means not yet stored, so isValid is false.
        Music music = new Music(-1);
        music.setPath(file.getPath());
        String name = file.getName();
        String title = null, artist = null, album = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            // A missing duration makes parseInt throw NumberFormatException, a RuntimeException
            // caught below; the tags read before it are kept.
            music.setDuration(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
        } catch (RuntimeException e) {
            // unreadable tags: the fallbacks stand in
        } finally {
            // Release runs even after a failure, and its own exception is swallowed so it cannot
            // escape read.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        // "song.mp3" gives the title "song"; lastIndexOf always finds a dot, because scan only
        // passes names with an extension. For the album, /Music/Live/a.mp3 falls back to "Live".
        music.setTitle(or(title, name.substring(0, name.lastIndexOf('.'))));
        music.setArtist(or(artist, unknown));
        music.setAlbum(or(album, file.getParentFile().getName()));
        return music;
    }

    private static String or(String tag, String fallback) {
        // A null, empty or whitespace-only tag counts as missing.
        return tag == null || tag.trim().isEmpty() ? fallback : tag;
    }
}
