/*
 * Finds a cover picture for a music set: load first looks in the shared ArtworkCache under the
 * set's hash code, then reads each song's picture in list order and caches the first one found.
 */
package com.prisario.music.model.image.artwork;

import android.graphics.Bitmap;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import artwork.ArtworkCache;
import data.MusicSetManager;
import image.CoverLoader;

public class ArtworkRequest {
    private final MusicSet set;

    private ArtworkRequest(MusicSet set) {
        this.set = set;
    }

    public static ArtworkRequest create(MusicSet set) {
        return new ArtworkRequest(set);
    }

    public MusicSet getSet() {
        return set;
    }

    /** Runs off the main thread; null when no song of the set carries a picture. */
    public Bitmap load() {
        Bitmap bitmap = ArtworkCache.get(set.hashCode());
        if (bitmap != null) return bitmap;
        for (Music music : MusicSetManager.getInstance().getMusicList(set)) {
            bitmap = CoverLoader.readPicture(music.getPath(), null);
            if (bitmap != null) {
                // Only a found picture is cached, so a set without any picture reads every song
                // again on each load.
                ArtworkCache.put(set.hashCode(), bitmap);
                return bitmap;
            }
        }
        return null;
    }
}
