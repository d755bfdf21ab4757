/*
 * Fluent holder for a song, a music set and a dialog builder: each with-setter stores its value
 * and returns the same object so calls can chain. Only the song and the builder have getters, and
 * DialogHandler.create reads them.
 */
package handler;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import dialog.CommonDialog;

public class DialogData {
    private Music music;
    private MusicSet musicSet;
    private CommonDialog.Builder builder;

    public DialogData withMusic(Music music) {
        this.music = music;
        return this;
    }

    public DialogData withMusicSet(MusicSet musicSet) {
        this.musicSet = musicSet;
        return this;
    }

    public DialogData withBuilder(CommonDialog.Builder builder) {
        this.builder = builder;
        return this;
    }

    public Music getMusic() {
        return music;
    }

    public CommonDialog.Builder getBuilder() {
        return builder;
    }
}
