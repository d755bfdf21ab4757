/*
 * Runs on TaskExecutor from loadLastPlayed: it loads the startup set's songs, then posts
 * LastPlayRestorer through ThreadUtil with that list to finish restoring.
 */
package app.audio;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.List;

import util.ThreadUtil;

class StartupLoader implements Runnable {
  final AudioController controller;
  final MusicSet set;
  final int[] lastPlay;

  StartupLoader(AudioController controller, MusicSet set, int[] lastPlay) {
    this.controller = controller;
    this.set = set;
    this.lastPlay = lastPlay;
  }

  @Override
  public void run() {
    List<Music> musics = controller.loadMusicList(set);
    ThreadUtil.getInstance().post(new LastPlayRestorer(this, musics));
  }
}
