package helper;

import android.content.Context;

import com.prisario.music.entity.MusicSet;

import java.io.File;

import free.download.mp3.audio.music.R;
import util.AppContext;

/** Builds the built-in sets with their localised names, and their titles and descriptions. */
public class MusicSetFactory {

    private static MusicSet build(Context context, int id) {
        return new MusicSet(id, context.getString(nameRes(id)));
    }

    private static int nameRes(int id) {
        switch (id) {
            case -1: return R.string.set_all;
            case 1: return R.string.set_favourite;
            case -2: return R.string.set_recent_added;
            case -3: return R.string.set_recent_play;
            case -11: return R.string.set_most_played;
            case -4: return R.string.set_artists;
            case -5: return R.string.set_albums;
            case -6: return R.string.set_folders;
            case -9: return R.string.set_queue;
            case -14: return R.string.set_hidden_folders;
            case -15: return R.string.set_deleted;
            case -16: return R.string.set_directory;
            default: return R.string.set_playlist;
        }
    }

    /** All songs: what plays when no set was chosen. */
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

    /** A folder's last path segment, else the set's name, else the built-in name of its kind. */
    public static CharSequence getTitle(MusicSet set) {
        if (set.getFolderPath() != null) return new File(set.getFolderPath()).getName();
        String name = set.getName();
        return name == null || name.isEmpty() ? AppContext.getInstance().getContext().getString(nameRes(set.getId())) : name;
    }

    /** "N songs". */
    public static CharSequence getDescription(MusicSet set) {
        return set.getMusicCount() + " " + AppContext.getInstance().getContext().getString(R.string.songs);
    }
}
