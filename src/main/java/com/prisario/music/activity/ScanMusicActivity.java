package com.prisario.music.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.audio.AudioController;
import data.MusicSetManager;
import event.SetsChangedEvent;
import free.download.mp3.audio.music.R;
import task.TaskExecutor;
import util.ThreadUtil;
import util.ToastUtil;

/**
 * Scans the shared Music directory and its subfolders for audio files, reads their tags and
 * stores them in the library; reports how many songs it found.
 */
public class ScanMusicActivity extends BaseActivity {
    private static final String[] AUDIO = {".mp3", ".m4a", ".aac", ".flac", ".wav", ".ogg", ".opus", ".amr", ".wma"};
    private TextView statusView;
    private View scanButton;
    private boolean scanning;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_music;
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.scan_music);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> finish());
        statusView = root.findViewById(R.id.scan_status);
        scanButton = root.findViewById(R.id.scan_button);
        scanButton.setOnClickListener(v -> startScan());
        startScan();
    }

    private static String permission() {
        return Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    private void startScan() {
        if (scanning) return;
        if (ContextCompat.checkSelfPermission(this, permission()) != PackageManager.PERMISSION_GRANTED) {
            statusView.setText(R.string.scan_permission);
            ActivityCompat.requestPermissions(this, new String[]{permission()}, 1);
            return;
        }
        scanning = true;
        scanButton.setEnabled(false);
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        statusView.setText(getString(R.string.scanning, root.getPath()));
        TaskExecutor.getExecutor().execute(() -> {
            List<Music> musics = new ArrayList<>();
            scan(root, musics, getString(R.string.unknown));
            MusicSetManager.getInstance().addMusics(musics);
            ThreadUtil.getInstance().post(() -> onScanned(musics.size()));
        });
    }

    private void onScanned(int count) {
        scanning = false;
        scanButton.setEnabled(true);
        String result = getString(R.string.scan_result, count);
        statusView.setText(result);
        ToastUtil.show(this, result);
        AudioController.getInstance().notifyListeners(new SetsChangedEvent());
        AudioController.getInstance().notifyListenersUpdated();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) startScan();
    }

    static void scan(File dir, List<Music> out, String unknown) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file, out, unknown);
            } else if (isAudio(file.getName())) {
                out.add(read(file, unknown));
            }
        }
    }

    private static boolean isAudio(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String ext : AUDIO) {
            if (lower.endsWith(ext)) return true;
        }
        return false;
    }

    /** The file's tags; the file name stands in for a missing title, its folder for a missing album. */
    private static Music read(File file, String unknown) {
        Music music = new Music(-1);
        music.setPath(file.getPath());
        String name = file.getName();
        String title = null, artist = null, album = null, duration = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (RuntimeException e) {
            // unreadable tags: the file name stands in
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        music.setTitle(isEmpty(title) ? name.substring(0, name.lastIndexOf('.')) : title);
        music.setArtist(isEmpty(artist) ? unknown : artist);
        music.setAlbum(isEmpty(album) ? file.getParentFile().getName() : album);
        try {
            music.setDuration(duration == null ? 0 : Integer.parseInt(duration));
        } catch (NumberFormatException e) {
            music.setDuration(0);
        }
        return music;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
