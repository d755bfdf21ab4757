/*
 * Posted by StartupLoader with the songs it loaded. It restores the queue only if nothing filled
 * it in the meantime, then marks the controller loaded and runs any play() requested earlier.
 * Missing last-play data, data not of length 2, or an id of -1 makes it load the set again from
 * index 0.
 */
package app.audio;

import android.util.Log;

import com.prisario.music.entity.Music;

import java.util.Arrays;
import java.util.List;

import util.DebugConfig;

class LastPlayRestorer implements Runnable {
  final StartupLoader loader;
  final List songs;

  LastPlayRestorer(StartupLoader loader, List songs) {
    this.loader = loader;
    this.songs = songs;
  }

  @Override
  public void run() {
    if (loader.controller.queue.count() == 0) {
      if (loader.lastPlay == null || loader.lastPlay.length != 2 || loader.lastPlay[0] == -1) {
        MusicQueue.QueueResult result = loader.controller.queue.replaceAll(loader.controller.loadMusicList(loader.set), 0);
        loader.controller.applyQueueResult(result);
      } else {
        if (DebugConfig.DEBUG) {
          Log.e("AudioController", "lastPlayData:" + Arrays.toString(loader.lastPlay));
        }
        // lastPlay[0] is the song id to select in songs. lastPlay[1] is a position, used for a
        // seek only when positive and when that song became current.
        Music target = new Music(loader.lastPlay[0]);
        MusicQueue.QueueResult result = loader.controller.queue.replaceAndSelect(songs, target);
        if (result.isDataChanged()) {
          loader.controller.player.prepare(loader.controller.getCurrentMusic(), 24);
        }
        if (loader.lastPlay[1] > 0 && target.equals(loader.controller.getCurrentMusic())) {
          loader.controller.seekTo(loader.lastPlay[1], false);
        }
        loader.controller.applyQueueResult(result);
      }
    }
    loader.controller.loaded = true;
    if (loader.controller.playPending) {
      loader.controller.playPending = false;
      loader.controller.play();
    }
  }
}
