/*
 * Chooses default cover drawables. getDefaultCover maps a set id to an image: every id above 1 is
 * a playlist, and unlisted ids such as -5 fall to the album cover. getFolderCover gives only the
 * exact lowercase keys "download" and "downloads" their own image.
 */
package image;

import free.download.mp3.audio.music.R;

public class CoverProvider {

    public static int getDefaultCover(int setId) {
        if (setId > 1) return R.drawable.cover_playlist;
        switch (setId) {
            case 1: return R.drawable.cover_favourite;
            case -2: return R.drawable.cover_recent_added;
            case -3: return R.drawable.cover_recent_play;
            case -11: return R.drawable.cover_most_played;
            case -4: return R.drawable.cover_artist;
            case -6: return R.drawable.cover_folder;
            case -14: return R.drawable.cover_hidden_folders;
            case -16: return R.drawable.cover_directory;
            default: return R.drawable.cover_album;
        }
    }

    public static int getFolderCover(String key) {
        return "download".equals(key) || "downloads".equals(key) ? R.drawable.cover_folder_download : R.drawable.cover_folder;
    }
}
