/*
 * Builds MusicSet objects for the app's fixed sets and resolves their display names. Each create
 * method passes a fixed id to build, which looks the id up in the parallel IDS and NAMES arrays.
 * An id not found there gets the generic playlist name. getTitle and getDescription turn a set
 * into list text, reading strings through the application context.
 */
package helper;

import android.content.Context;

import com.prisario.music.entity.MusicSet;

import java.io.File;

import free.download.mp3.audio.music.R;
import util.AppContext;

public class MusicSetFactory {

    private static MusicSet build(Context context, int id) {
        return new MusicSet(id, context.getString(nameRes(id)));
    }

    /**
     * IDS and NAMES are parallel, so IDS[i] is named by NAMES[i] and both must change together;
     * for example, -11 sits at index 4 and gets set_most_played.
     */
    private static final int[] IDS = {-1, 1, -2, -3, -11, -4, -5, -6, -9, -14, -15, -16};
    private static final int[] NAMES = {R.string.set_all, R.string.set_favourite, R.string.set_recent_added,
            R.string.set_recent_play, R.string.set_most_played, R.string.set_artists, R.string.set_albums,
            R.string.set_folders, R.string.set_queue, R.string.set_hidden_folders, R.string.set_deleted, R.string.set_directory};

    private static int nameRes(int id) {
        for (int i = 0; i < IDS.length; i++) {
            if (IDS[i] == id) return NAMES[i];
        }
        // Any id not listed, such as 7, gets the playlist name.
        return R.string.set_playlist;
    }

    public static MusicSet getDefaultSet(Context context) {
        return build(context, -1);
    }

    public static MusicSet createFavourite(Context context) {
        return build(context, 1);
    }

    public static MusicSet createRecentAdded(Context context) {
        return build(context, -2);
    }

    public static MusicSet createRecentPlay(Context context) {
        return build(context, -3);
    }

    public static MusicSet createMostPlayed(Context context) {
        return build(context, -11);
    }

    public static MusicSet createDirectory(Context context) {
        return build(context, -16);
    }

    public static MusicSet createHiddenFolders(Context context) {
        return build(context, -14);
    }

    public static CharSequence getTitle(MusicSet set) {
        // A set with a folder path is titled by its last path segment, before the stored name is
        // looked at.
        if (set.getFolderPath() != null) return new File(set.getFolderPath()).getName();
        String name = set.getName();
        // An empty or null stored name falls back to the name for the set's id.
        return name == null || name.isEmpty() ? AppContext.getInstance().getContext().getString(nameRes(set.getId())) : name;
    }

    public static CharSequence getDescription(MusicSet set) {
        // The count and the word are joined with a space, giving text such as "12 songs".
        return set.getMusicCount() + " " + AppContext.getInstance().getContext().getString(R.string.songs);
    }
}
