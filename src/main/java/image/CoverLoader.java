/*
 * Loads cover art for music sets into ImageViews. loadCoverWithShape shows the default drawable at
 * once, then uses a cached bitmap or reads artwork on a TaskExecutor thread. It caches the result
 * per set and posts it to the view through ThreadUtil. The view's cover_set tag records which set
 * the view waits for, and loadDefault clears it, so a late result is dropped when the view was
 * reset or rebound. A set with no readable artwork is not cached and is searched again on each
 * load.
 */
package image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.util.LruCache;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.List;

import data.MusicSetManager;
import free.download.mp3.audio.music.R;
import task.TaskExecutor;
import util.ThreadUtil;

public class CoverLoader {
    /**
     * Holds at most 64 bitmaps, counted by entry rather than by size. Lookups use MusicSet
     * equality.
     */
    private static final LruCache<MusicSet, Bitmap> CACHE = new LruCache<>(64);

    public static void loadDefault(ImageView view, int defaultRes) {
        view.setTag(R.id.cover_set, null);
        view.setImageResource(defaultRes);
    }

    public static void loadCover(ImageView view, MusicSet set, int defaultRes) {
        loadCoverWithShape(view, set, defaultRes, false);
    }

    public static void loadCoverWithShape(final ImageView view, final MusicSet set, int defaultRes, final boolean round) {
        // Clearing the tag first means a pending load for an earlier set can no longer replace
        // this picture, even when the cached branch returns at once.
        loadDefault(view, defaultRes);
        Bitmap cached = CACHE.get(set);
        if (cached != null) {
            show(view, cached, round);
            return;
        }
        view.setTag(R.id.cover_set, set);
        TaskExecutor.getExecutor().execute(() -> {
            final Bitmap bitmap = findArtwork(set);
            // With no artwork, the default image stays and nothing is cached.
            if (bitmap == null) return;
            CACHE.put(set, bitmap);
            ThreadUtil.getInstance().post(() -> {
                // the view may have been rebound to another set meanwhile
                if (set.equals(view.getTag(R.id.cover_set))) show(view, bitmap, round);
            });
        });
    }

    private static void show(ImageView view, Bitmap bitmap, boolean round) {
        if (round) {
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(view.getResources(), bitmap);
            drawable.setCircular(true);
            view.setImageDrawable(drawable);
        } else {
            view.setImageBitmap(bitmap);
        }
    }

    private static Bitmap findArtwork(MusicSet set) {
        List<Music> musics = MusicSetManager.getInstance().getMusicList(set);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at half the width and half the height, a quarter of the pixels, so cached
        // bitmaps stay small.
        options.inSampleSize = 2;
        // Only the first ten songs are tried, so a set whose early songs lack pictures keeps the
        // default; an empty list yields null.
        for (Music music : musics.subList(0, Math.min(10, musics.size()))) {
            Bitmap bitmap = readPicture(music.getPath(), options);
            if (bitmap != null) return bitmap;
        }
        return null;
    }

    /** The song file's embedded picture, decoded with the options; null when it has none or can't be read. */
    public static Bitmap readPicture(String path, BitmapFactory.Options options) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            byte[] picture = retriever.getEmbeddedPicture();
            return picture == null ? null : BitmapFactory.decodeByteArray(picture, 0, picture.length, options);
        } catch (RuntimeException e) {
            return null; // unreadable file
        } finally {
            try {
                // Release runs on every path, and its own failure is swallowed so it cannot
                // replace the result.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
