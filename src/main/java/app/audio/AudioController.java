/*
 * Singleton that ties a MusicQueue of Music items to a PlaybackEngine. Public calls change the
 * queue, prepare the engine with the resulting current song, and pass the QueueResult to
 * applyQueueResult. That method fans the change out to listeners, the widget, the notification
 * service and system broadcasts. The engine reports back through the PlaybackCallback methods, and
 * onCompleted drives auto-advance, error skipping and the sleep timer. Many methods check
 * TaskExecutor.isMainThread; when it is false they post themselves through ThreadUtil and run the
 * check again later. StartupLoader and LastPlayRestorer restore the queue asynchronously, and
 * until they set loaded, play() only records playPending.
 */
package app.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.widget.BaseAppWidget;

import free.download.mp3.audio.music.R;

import database.DatabaseExecutor;
import data.MusicSetManager;

import event.PlayerSettingChangedEvent;

import history.ListenHistoryDao;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import listener.MusicStateListener;

import helper.MusicSetFactory;
import helper.SettingManager;

import playmode.PlayMode;
import playmode.PlayModeUtil;

import observer.PlaybackObserver;

import player.CompletionInfo;
import player.PlaybackCallback;

import range.PlaybackRange;
import range.RangeTarget;

import state.PlayStateRecorder;

import task.TaskExecutor;
import task.TaskScheduler;

import util.AppContext;
import util.Callback;
import util.ListUtil;
import util.DebugConfig;
import util.FileUtil;
import util.FlagUtil;
import util.MusicUtil;
import util.ThreadUtil;
import util.ToastUtil;

public class AudioController implements PlaybackCallback {

  /**
   * Gets the prepared song and played duration from onMusicPrepared, then position and duration
   * from each main-thread onProgressChanged call.
   */
  private final PlayStats stats;
  /**
   * Created lazily by getInstance, which also starts loadLastPlayed once, when the instance is
   * created.
   */
  @SuppressLint("StaticFieldLeak")
  private static AudioController instance;
  private final Context context;
  /**
   * Stays false until LastPlayRestorer finishes; while false, play() only sets playPending. It is
   * package-private so LastPlayRestorer can set it.
   */
  boolean loaded;
  /**
   * Set by play() before loading completes. LastPlayRestorer clears it and calls play() once
   * loaded, and cancelPendingPlay drops it.
   */
  boolean playPending;
  /**
   * Set only by enableSleepTimer. While true, the next completion, normal or failed, calls
   * SleepTimer.onTimeUp instead of advancing. cancelPendingPlay and cancelSleepTimer turn it off
   * and cancel the SleepTimer.
   */
  private boolean sleepTimerOn;
  /**
   * Set when previous() moves the cursor. If a song then fails and is skipped, onCompleted steps
   * backward with queue.previous() instead of forward. Forward moves, queue edits and a clean
   * completion clear it.
   */
  private boolean rewindPending;
  /**
   * One shared instance, so playDelayed, pause and pauseWithoutSlide can remove an earlier delayed
   * post before it fires.
   */
  private final Runnable playRunnable = new Runnable() {
    @Override
    public void run() {
      play();
    }
  };
  /**
   * Package-private together with player, so LastPlayRestorer can restore the queue and prepare
   * the engine directly.
   */
  final MusicQueue<Music> queue;
  final PlaybackEngine player;
  /**
   * Kept in insertion order; addListener skips duplicates, and getListeners hands out this same
   * list.
   */
  private final List<MusicStateListener> listeners = new LinkedList<>();
  /**
   * Released in applyQueueResult whenever the queue itself changed, and by releaseFocus.
   */
  private final AudioFocusManager focusManager;

  /**
   * Announces the current song with the com.android.music.metachanged action, carrying id, track,
   * album, artist, duration and this app's package name. applyQueueResult calls it when the result
   * reports a data change.
   */
  private void broadcastMetaChanged(Music music) {
    Intent intent = new Intent("com.android.music.metachanged");
    intent.putExtra("id", music.getId());
    intent.putExtra("track", music.getTitle());
    intent.putExtra("album", music.getAlbum());
    intent.putExtra("artist", music.getArtist());
    intent.putExtra("duration", music.getDuration());
    context.sendBroadcast(intent.putExtra("package", context.getPackageName()));
  }

  /**
   * Sends the same extras as broadcastMetaChanged plus the playing flag, on the playstatechanged
   * action; onPlayStateChanged sends it on each change.
   */
  private void broadcastPlayState(Music music, boolean playing) {
    Intent intent = new Intent("com.android.music.playstatechanged");
    intent.putExtra("id", music.getId());
    intent.putExtra("track", music.getTitle());
    intent.putExtra("album", music.getAlbum());
    intent.putExtra("artist", music.getArtist());
    intent.putExtra("duration", music.getDuration());
    intent.putExtra("package", context.getPackageName());
    intent.putExtra("playing", playing);
    context.sendBroadcast(intent);
  }

  /**
   * Tells listeners the play mode changed and refreshes the widget. Off the main thread it posts
   * itself and repeats the check when run. setPlayMode calls it, and so does shuffleAndPlay when
   * the mode differs.
   */
  private void notifyListenersAndWidget() {
    if (TaskExecutor.isMainThread()) {
      for (MusicStateListener listener : this.listeners) {
        listener.onPlayModeChanged();
      }
      updateWidget();
    } else {
      ThreadUtil.getInstance().post(new Runnable() {
        @Override
        public void run() {
          notifyListenersAndWidget();
        }
      });
    }
  }

  /**
   * applyQueueResult sends this command only while MusicPlayService is running; onPlayStateChanged
   * sends it without that check.
   */
  private void updateNotification(Music music) {
    MusicPlayService.sendCommand(this.context, "ACTION_UPDATE_NOTIFICATION");
  }

  /**
   * Private, so getInstance is the only creator. It registers this object as the engine's callback
   * before any song is prepared.
   */
  private AudioController() {
    this.queue = new MusicQueue<>(new MusicEquality());
    this.player = new PlaybackEngine();
    this.player.setCallback(this);
    context = AppContext.getInstance().getContext();
    focusManager = new AudioFocusManager();
    stats = new PlayStats();
  }

  /**
   * Fills an empty queue from the default set, starting at index 0, through setMusicAndPlay. play,
   * playNext and previous call it first, so they act on that set instead of an empty queue.
   */
  private void ensurePlaylist() {
    if (queue.size() == 0) {
      setMusicAndPlay(loadMusicList(null), 0);
    }
  }

  /**
   * A null set means MusicSetFactory's default set. StartupLoader and LastPlayRestorer also load
   * through this method.
   */
  final List<Music> loadMusicList(MusicSet set) {
    if (set == null) {
      set = MusicSetFactory.getDefaultSet(context);
    }
    return MusicSetManager.getInstance().getMusicList(set);
  }

  /**
   * Creates the instance under the class lock after a second null check. The first creation also
   * starts loadLastPlayed, so restoring begins on first access and finishes later.
   */
  public static AudioController getInstance() {
    if (instance == null) {
      synchronized (AudioController.class) {
        if (instance == null) {
          instance = new AudioController();
          instance.loadLastPlayed();
        }
      }
    }
    return instance;
  }

  /**
   * Clears the backward-skip hint that previous() sets. Forward moves, queue edits and clean
   * completions call it.
   */
  private void clearRewindFlag() {
    if (rewindPending) {
      rewindPending = false;
    }
  }

  /**
   * Nothing happens unless the result succeeded and either the queue changed or the data changed.
   * A queue change releases audio focus and sends onMusicListChanged. The widget is refreshed here
   * only when the data did not change, because notifyMusicChanged refreshes it in that case. A
   * data change re-reads the current song, updates the notification only while the service runs,
   * notifies listeners and sends the meta broadcast.
   */
  final void applyQueueResult(MusicQueue.QueueResult result) {
    if (DebugConfig.DEBUG) {
      Log.i("AudioController", result.toString());
    }
    if (result.isSucceed() && (result.isQueueChanged() || result.isDataChanged())) {
      if (result.isQueueChanged()) {
        focusManager.release();
        notifyListenersUpdated();
        if (!result.isDataChanged()) {
          updateWidget();
        }
      }
      if (result.isDataChanged()) {
        Music music = getCurrentMusic();
        if (MusicPlayService.isRunning()) {
          updateNotification(music);
        }
        notifyMusicChanged(music);
        broadcastMetaChanged(music);
      }
    }
  }

  /**
   * Used as an ItemMatchAction: it copies only the favorite flag from the source onto the matched
   * queue item.
   */
  private static void copyFavorite(Music music, Music source) {
    music.setFavorite(source.isFavorite());
  }

  /**
   * applyQueueResult already sends onMusicListChanged when the queue changed, so this sends it
   * only otherwise; lists hear about the new flag either way.
   */
  private boolean onFavoriteUpdated(MusicQueue.QueueResult result) {
    if (!result.isQueueChanged()) {
      notifyListenersUpdated();
    }
    return true;
  }

  /**
   * Runs on TaskExecutor from toggleFavorite. It passes the song id and 1 to MusicSetManager's
   * addToList or removeFromList, then copies the flag onto matching queue items. Because this runs
   * off the main thread, updateMusicWith posts that second step.
   */
  private void syncFavorite(boolean favorite, Music music) {
    if (favorite) {
      MusicSetManager.getInstance().addToList(music.getId(), 1);
    } else {
      MusicSetManager.getInstance().removeFromList(music.getId(), 1);
    }
    updateMusicWith(music, (to, from) -> copyFavorite(to, from), result -> onFavoriteUpdated(result));
  }

  /**
   * This and the other ...Later helpers are targets of ThreadUtil posts. Each one re-enters the
   * public method, which checks the thread again before touching the queue or listeners.
   */
  private void notifyListenersLater(Object event) {
    notifyListeners(event);
  }

  private void removeMusicLater(Music music) {
    removeMusic(music);
  }

  private void removeMusicsLater(List<Music> musics) {
    removeMusics(musics);
  }

  /**
   * The match uses List.contains, so it is exact string equality. Folder strings must be in the
   * same form that FileUtil.getParentPath returns.
   */
  private static boolean matchesFolders(List<String> folders, Music music, int index) {
    return folders.contains(FileUtil.getParentPath(music.getPath()));
  }

  private void removeMusicInFoldersLater(List<String> folders) {
    removeMusicInFolders(folders);
  }

  /**
   * Reached through player.post from scheduleRestart. It restarts from the current position only
   * while playing.
   */
  private void restartIfPlaying() {
    if (isPlaying()) {
      player.restartFrom(player.getPosition());
    }
  }

  /**
   * Runs on DatabaseExecutor from setMusicSet, so the set is loaded there. setMusicListAndPlay
   * then continues with a non-null list and lets setMusicInternal make the thread hop.
   */
  private void setMusicLater(MusicSet set, Music music, int flags) {
    setMusicListAndPlay(loadMusicList(set), music, flags);
  }

  private void setMusicListLater(List<Music> musics, Music music, int flags) {
    setMusicListAndPlay(musics, music, flags);
  }

  private void setMusicIndexLater(List<Music> musics, int startIndex, int flags,
                                  Callback<MusicQueue.QueueResult> callback) {
    setMusicInternal(musics, startIndex, flags, callback);
  }

  private void updateMusicLater(Music music, MusicQueue.ItemMatchAction<Music> action,
                                Callback<MusicQueue.QueueResult> callback) {
    updateMusicWith(music, action, callback);
  }

  private void updateMusicsLater(List<Music> musics, MusicQueue.ItemMatchAction<Music> action,
                                 Callback<MusicQueue.QueueResult> callback) {
    updateMusicList(musics, action, callback);
  }

  /**
   * Follows the same rule as onFavoriteUpdated: list listeners are told here only when
   * applyQueueResult did not already tell them.
   */
  private boolean onAlbumUpdated(MusicQueue.QueueResult result) {
    if (!result.isQueueChanged()) {
      notifyListenersUpdated();
    }
    return true;
  }

  private static void copyAlbum(Music music, Music source) {
    music.setAlbumInfo(source.getAlbumInfo());
  }

  /**
   * Ignores the source item and writes the same albumName onto every matched queue item.
   */
  private static void setAlbumOnMusic(String albumName, Music music, Music source) {
    music.setAlbumInfo(albumName);
  }

  private boolean onSetAlbumUpdated(MusicQueue.QueueResult result) {
    if (!result.isQueueChanged()) {
      notifyListenersUpdated();
    }
    return true;
  }

  /**
   * Reads the saved last-play data and hands it to StartupLoader on TaskExecutor, together with a
   * MusicSet built with -9. LastPlayRestorer fills the queue later.
   */
  private void loadLastPlayed() {
    int[] lastPlayData = SettingManager.getInstance().getLastPlayData();
    MusicSet startupSet = new MusicSet(-9);
    TaskExecutor.getExecutor().execute(new StartupLoader(this, startupSet, lastPlayData));
  }

  /**
   * Moves the cursor with queue.next(false). It always prepares the current song again with flags
   * 5, even when the cursor did not move. Listeners hear about it only when the result reports a
   * data change. Automatic advance after a song ends goes through playNextTrack and next(true)
   * instead.
   */
  public void playNext() {
    if (DebugConfig.DEBUG) {
      Log.d("AudioController", "next");
    }
    ensurePlaylist();
    MusicQueue.QueueResult result = queue.next(false);
    if (result.isDataChanged()) {
      clearRewindFlag();
      cancelPendingPlay();
    }
    player.prepare(getCurrentMusic(), 5);
    if (result.isDataChanged()) {
      applyQueueResult(result);
    }
  }

  /**
   * Applies action to the queue items that musics matches. On the main thread it updates the
   * queue, fans out the result, then passes that same result to callback. Elsewhere it posts
   * itself, and the callback runs later.
   */
  public void updateMusicList(List<Music> musics, MusicQueue.ItemMatchAction<Music> action,
                              Callback<MusicQueue.QueueResult> callback) {
    if (DebugConfig.DEBUG) {
      Log.d("AudioController", "updateMusic3");
    }
    if (TaskExecutor.isMainThread()) {
      MusicQueue.QueueResult result = this.queue.updateItems(musics, action);
      this.applyQueueResult(result);
      if (callback != null) {
        callback.onResult(result);
      }
    } else {
      ThreadUtil.getInstance().post(() -> updateMusicsLater(musics, action, callback));
    }
  }

  /**
   * Builds a throwaway Music holding only the id and the new album to act as the source. Queue
   * items that match it get its album copied onto them.
   */
  public void updateMusicAlbum(final int musicId, String albumName) {
    if (DebugConfig.DEBUG) {
      Log.d("AudioController", "updateMusicAlbum");
    }
    Music temp = new Music(musicId);
    temp.setAlbumInfo(albumName);
    updateMusicWith(temp, (to, from) -> copyAlbum(to, from), result -> onAlbumUpdated(result));
  }

  /**
   * Every matched item gets albumName, whatever the album of the matched source item.
   */
  public void updateMusicSetAlbum(List<Music> musics, final String albumName) {
    if (DebugConfig.DEBUG) {
      Log.d("AudioController", "updateMusicSetAlbum");
    }
    updateMusicList(musics, (to, from) -> setAlbumOnMusic(albumName, to, from),
        result -> onSetAlbumUpdated(result));
  }

  /**
   * On the main thread, sends the new current song to listeners, the widget and PlaybackObserver.
   * Off it, the method posts itself with the same music.
   */
  public void notifyMusicChanged(final Music music) {
    if (TaskExecutor.isMainThread()) {
      for (MusicStateListener listener : this.listeners) {
        listener.onMusicChanged(music);
      }
      updateWidget();
      PlaybackObserver.getInstance().onMusicChanged(music);
    } else {
      ThreadUtil.getInstance().post(new Runnable() {
        @Override
        public void run() {
          notifyMusicChanged(music);
        }
      });
    }
  }

  public void notifyListenersUpdated() {
    if (TaskExecutor.isMainThread()) {
      for (MusicStateListener listener : this.listeners) {
        listener.onMusicListChanged();
      }
    } else {
      ThreadUtil.getInstance().post(new Runnable() {
        @Override
        public void run() {
          notifyListenersUpdated();
        }
      });
    }
  }

  public void updateWidget() {
    if (DebugConfig.DEBUG) {
      Log.e("BaseAppWidget", "updateWidget");
    }
    TaskScheduler.postDelayed("updateWidget", new Runnable() {
      @Override
      public void run() {
        BaseAppWidget.updateWidgets(context);
      }
    }, 50L);
  }

  /**
   * Duplicates are detected through contains, so the listener's equals decides what counts as one.
   */
  public void addListener(MusicStateListener stateChangeListener) {
    if (!this.listeners.contains(stateChangeListener)) {
      this.listeners.add(stateChangeListener);
    }
  }

  /**
   * Also removes any delayed play from playDelayed and calls cancelPendingPlay. So pausing turns
   * off an active sleep timer and cancels a scheduled auto-advance or error skip.
   */
  public void pause() {
    if (DebugConfig.DEBUG) {
      Log.d("AudioController", "pause");
    }
    ThreadUtil.getInstance().remove(this.playRunnable);
    cancelPendingPlay();
    this.player.pause();
  }

  /**
   * Appends music.copy() after a one-item toast. If the append reports a data change, the engine
   * is prepared with flags 12 for the current song before the fan-out.
   */
  public void appendMusic(Music music) {
    if (DebugConfig.DEBUG) {
      Log.d("AudioController", "appendMusic1");
    }
    ToastUtil.show(this.context,
        PlaybackUtil.getCountString(this.context, R.string.enqueue_msg_count, 1));
    MusicQueue.QueueResult result = queue.append(music.copy());
    if (result.isDataChanged()) {
      clearRewindFlag();
      cancelPendingPlay();
      this.player.prepare(getCurrentMusic(), 12);
    }
    applyQueueResult(result);
  }

  /**
   * Does the same cancelling as pause; only the engine call differs.
   */
  public void pauseWithoutSlide() {
    if (DebugConfig.DEBUG) {
      Log.d("AudioController", "pauseWithOutSlide");
    }
    ThreadUtil.getInstance().remove(this.playRunnable);
    cancelPendingPlay();
    this.player.pauseWithoutSlide();
  }

  /**
   * Copies each song first, and the toast counts the copies. An empty input still shows the toast,
   * with a count of 0.
   */
  public void appendMusicList(List<Music> musics) {
    if (DebugConfig.DEBUG) {
      Log.d("AudioController", "appendMusic2");
    }
    List<Music> musicsCopy = new ArrayList<>(musics.size());
    for (Music music : musics) {
      musicsCopy.add(music.copy());
    }
    ToastUtil.show(this.context,
        PlaybackUtil.getCountString(this.context, R.string.enqueue_msg_count, musicsCopy.size()));
    MusicQueue.QueueResult result = queue.appendAll(musicsCopy);
    if (result.isDataChanged()) {
      clearRewindFlag();
      cancelPendingPlay();
      player.prepare(getCurrentMusic(), 12);
    }
    applyQueueResult(result);
  }

  /**
   * Before the startup restore finishes, this only sets playPending, and LastPlayRestorer calls
   * play() again afterwards. Otherwise it cancels pending work and fills an empty queue from the
   * default set. If the engine is already prepared with the same song, it resumes; if not, it
   * prepares the current song with flags 1. A song with an empty path is not started; the
   * invalid_music toast shows instead.
   */
  public void play() {
    if (DebugConfig.DEBUG) {
      Log.d("AudioController", "play");
    }
    if (!this.loaded) {
      this.playPending = true;
    } else {
      this.cancelPendingPlay();
      this.ensurePlaylist();
      if (this.queue.size() == 0) {
        ToastUtil.show(this.context, R.string.list_is_empty);
      } else {
        Music music = this.getCurrentMusic();
        if (!TextUtils.isEmpty(music.getPath())) {
          if (this.player.isPrepared() && music.equals(this.player.getMusic())) {
            this.player.play();
          } else {
            this.player.prepare(music, 1);
          }
        } else {
          ToastUtil.show(this.context, R.string.invalid_music);
        }
      }
    }
  }

  /**
   * Uses queue.insertNext instead of append; the rest works as in appendMusic.
   */
  public void appendMusicToNext(Music music) {
    if (DebugConfig.DEBUG) {
      Log.d("AudioController", "appendMusicToNext");
    }
    ToastUtil.show(this.context,
        PlaybackUtil.getCountString(this.context, R.string.enqueue_msg_count, 1));
    MusicQueue.QueueResult result = this.queue.insertNext(music.copy());
    if (result.isDataChanged()) {
      this.clearRewindFlag();
      this.cancelPendingPlay();
      this.player.prepare(this.getCurrentMusic(), 12);
    }
    this.applyQueueResult(result);
  }

  /**
   * Removing first means only the latest call's delay counts. For example, playDelayed(500)
   * followed at once by playDelayed(2000) plays once, 2000 ms after the second call.
   */
  public void playDelayed(long delay) {
    ThreadUtil.getInstance().remove(playRunnable);
    ThreadUtil.getInstance().postDelayed(playRunnable, delay);
  }

  /**
   * Works like appendMusicList but uses queue.insertAllNext, and shows a count-0 toast for an
   * empty list too.
   */
  public void appendMusicListToNext(List<Music> musics) {
    if (DebugConfig.DEBUG) {
      Log.d("AudioController", "appendMusicToNext");
    }
    List<Music> musicsCopy = new ArrayList<>(musics.size());
    for (Music music : musics) {
      musicsCopy.add(music.copy());
    }
    ToastUtil.show(this.context,
        PlaybackUtil.getCountString(this.context, R.string.enqueue_msg_count, musicsCopy.size()));
    MusicQueue.QueueResult result = queue.insertAllNext(musicsCopy);
    if (result.isDataChanged()) {
      clearRewindFlag();
      cancelPendingPlay();
      player.prepare(getCurrentMusic(), 12);
    }
    applyQueueResult(result);
  }

  public void playOrPause() {
    if (DebugConfig.DEBUG) {
      Log.d("AudioController", "playOrPause");
    }
    if (this.isPlaying()) {
      this.pause();
    } else {
      this.play();
    }
  }

  /**
   * Clears a deferred startup play and cancels tasks posted under TAG_PLAY_NEXT, which are the
   * delayed auto-advance and error skip from onCompleted. If a sleep timer is on, it also cancels
   * it with a sleep_close toast. Every method that moves the queue calls this, so changing songs
   * by hand ends the sleep timer.
   */
  public void cancelPendingPlay() {
    if (playPending) {
      playPending = false;
    }
    TaskScheduler.cancel("TAG_PLAY_NEXT");
    if (this.sleepTimerOn) {
      this.sleepTimerOn = false;
      SleepTimer.getInstance().cancel();
      ToastUtil.show(this.context, R.string.sleep_close);
    }
  }

  public void notifyListeners(Object event) {
    if (TaskExecutor.isMainThread()) {
      for (MusicStateListener listener : this.listeners) {
        listener.onEvent(event);
      }
    } else {
      ThreadUtil.getInstance().post(() -> notifyListenersLater(event));
    }
  }

  /**
   * Removes the queue items contained in musics. isPlaying is read before the removal so the
   * re-prepare keeps the old state: (1 or 8) | 4 gives 5 while playing and 12 otherwise. Listeners
   * get onMusicListChanged even when the queue reports no change.
   */
  public void checkMusic(List<Music> musics) {
    if (DebugConfig.DEBUG) {
      Log.d("AudioController", "checkMusic");
    }
    if (TaskExecutor.isMainThread()) {
      boolean isPlaying = this.isPlaying();
      MusicQueue.QueueResult result = this.queue.removeContained(musics);
      if (result.isDataChanged()) {
        ToastUtil.show(this.context, R.string.filter_playing_song_tips);
        player.prepare(this.getCurrentMusic(), (isPlaying ? 1 : 8) | 4);
      }
      this.applyQueueResult(result);
      if (!result.isQueueChanged()) {
        this.notifyListenersUpdated();
      }
    } else {
      ThreadUtil.getInstance().post(new Runnable() {
        @Override
        public void run() {
          checkMusic(musics);
        }
      });
    }
  }

  /**
   * Unlike playNext, a moved cursor sets rewindPending, which onCompleted reads if this song then
   * fails.
   */
  public void previous() {
    if (DebugConfig.DEBUG) {
      Log.d("AudioController", "previous");
    }
    ensurePlaylist();
    MusicQueue.QueueResult result = this.queue.previous();
    if (result.isDataChanged()) {
      this.rewindPending = true;
      this.cancelPendingPlay();
    }
    player.prepare(this.getCurrentMusic(), 5);
    if (result.isDataChanged()) {
      this.applyQueueResult(result);
    }
  }

  /**
   * The flags are reset before clearing. After the clear, getCurrentMusic returns Music.empty()
   * when queue.getCurrent() is null, and the engine is prepared with that value and flags 8.
   */
  public void clearMusic() {
    if (DebugConfig.DEBUG) {
      Log.d("AudioController", "clearMusic");
    }
    this.clearRewindFlag();
    this.cancelPendingPlay();
    MusicQueue.QueueResult result = queue.clearQueue();
    if (result.isDataChanged()) {
      player.prepare(getCurrentMusic(), 8);
    }
    applyQueueResult(result);
  }

  /**
   * isPlaying() is read after cancelPendingPlay and before prepare, and it picks flags 1 or 8.
   * When the count drops to 0, stop() runs; MusicPlayService may then be told to exit.
   */
  public void removeMusicAt(int index) {
    if (DebugConfig.DEBUG) {
      Log.d("AudioController", "removeMusic:position=" + index);
    }
    MusicQueue.QueueResult result = queue.removeAt(index);
    if (result.isDataChanged()) {
      clearRewindFlag();
      cancelPendingPlay();
      player.prepare(getCurrentMusic(), isPlaying() ? 1 : 8);
      if (queue.count() == 0) {
        stop();
      }
    }
    applyQueueResult(result);
  }

  /**
   * Unlike cancelPendingPlay, it shows no toast and leaves pending play and TAG_PLAY_NEXT tasks
   * alone.
   */
  public void cancelSleepTimer() {
    if (this.sleepTimerOn) {
      this.sleepTimerOn = false;
      SleepTimer.getInstance().cancel();
    }
  }

  /**
   * Null, or an id of -1, is rejected with list_is_empty and returns false. The flag flips on the
   * passed object at once. Saving it and copying it onto queue items happen later on TaskExecutor
   * in syncFavorite.
   */
  public boolean toggleFavorite(final Music music) {
    if (music == null || music.getId() == -1) {
      ToastUtil.show(this.context, R.string.list_is_empty);
      return false;
    }
    boolean willBeFavorite = !music.isFavorite();
    music.setFavorite(willBeFavorite);
    TaskExecutor.getExecutor().execute(() -> syncFavorite(willBeFavorite, music));
    return true;
  }

  /**
   * Off the main thread it posts itself. On it, it finds the index with PlaybackUtil.indexOf and
   * hands it to removeMusicAt.
   */
  public void removeMusic(Music music) {
    if (DebugConfig.DEBUG) {
      Log.d("AudioController", "removeMusic:music=" + music.getPath());
    }
    if (!TaskExecutor.isMainThread()) {
      ThreadUtil.getInstance().post(() -> removeMusicLater(music));
    } else {
      int index = PlaybackUtil.indexOf(this.queue.getItems(), music);
      this.removeMusicAt(index);
    }
  }

  /**
   * Re-prepares with 1 or 8 depending on the play state. Listeners get onMusicListChanged even
   * when nothing was removed.
   */
  public void removeMusics(List<Music> musics) {
    if (DebugConfig.DEBUG) {
      Log.d("AudioController", "removeMusic:musics=" + ListUtil.size(musics));
    }
    if (TaskExecutor.isMainThread()) {
      MusicQueue.QueueResult result = queue.removeAll(musics);
      if (result.isDataChanged()) {
        clearRewindFlag();
        cancelPendingPlay();
        player.prepare(getCurrentMusic(), isPlaying() ? 1 : 8);
      }
      applyQueueResult(result);
      if (!result.isQueueChanged()) {
        notifyListenersUpdated();
      }
    } else {
      ThreadUtil.getInstance().post(() -> removeMusicsLater(musics));
    }
  }

  /**
   * Changes only the in-memory favorite flags on queue items; nothing is saved here. needsNotify
   * is computed from the current song before the loop, so onMusicChanged fires only when that
   * song's flag actually flips.
   */
  public void setAllFavorite(boolean favorite) {
    List<Music> musics = queue.getItems();
    final boolean needsNotify = getCurrentMusic().isFavorite() != favorite;
    for (Music music : musics) {
      if (music.isFavorite() != favorite) {
        music.setFavorite(favorite);
      }
    }
    if (needsNotify) {
      notifyMusicChanged(getCurrentMusic());
    }
    notifyListenersUpdated();
  }

  public void removeListener(MusicStateListener stateChangeListener) {
    this.listeners.remove(stateChangeListener);
  }

  public void removeMusicInFolder(final String folder) {
    removeMusicInFolders(ListUtil.singleton(folder));
  }

  public PlayMode<Music> getPlayMode() {
    return this.queue.getPlayMode();
  }

  /**
   * Drops every queue item whose parent path is listed, re-prepares with 1 or 8 depending on the
   * play state, and tells list listeners even when nothing matched.
   */
  public void removeMusicInFolders(final List<String> folders) {
    if (DebugConfig.DEBUG) {
      Log.d("AudioController", "removeMusicInFolders");
    }
    if (TaskExecutor.isMainThread()) {
      MusicQueue.QueueResult result = queue.removeIf((music, n) -> matchesFolders(folders, music, n));
      if (result.isDataChanged()) {
        clearRewindFlag();
        cancelPendingPlay();
        player.prepare(getCurrentMusic(), isPlaying() ? 1 : 8);
      }
      applyQueueResult(result);
      if (!result.isQueueChanged()) {
        notifyListenersUpdated();
      }
    } else {
      ThreadUtil.getInstance().post(() -> removeMusicInFoldersLater(folders));
    }
  }

  /**
   * Never returns null: when queue.getCurrent() is null it returns Music.empty(), so callers can
   * read fields without checking.
   */
  public Music getCurrentMusic() {
    Music music = this.queue.getCurrent();
    return music == null ? Music.empty() : music;
  }

  /**
   * With original true, the caller gets the list that queue.getItems returns. With false, the
   * caller gets a new ArrayList it can change without touching that list.
   */
  public List<Music> getMusicList(boolean original) {
    if (original) {
      return this.queue.getItems();
    } else {
      return new ArrayList<>(this.queue.getItems());
    }
  }

  public void scheduleRestart() {
    player.post(() -> restartIfPlaying());
  }

  public int getCurrentIndex() {
    return this.queue.getCursor();
  }

  public void releaseFocus() {
    this.focusManager.release();
  }

  public int getPlayerPosition() {
    return this.player.getPosition();
  }

  public void seekTo(int position, boolean allowLive) {
    if (DebugConfig.DEBUG) {
      Log.e("jdoe", "seek :" + position);
    }
    this.player.seekTo(position, allowLive);
  }

  /**
   * A clean end clears rewindPending. A sleep timer that is on takes priority: it fires once,
   * turns off, and nothing advances. Otherwise a clean end runs playNextTrack, 1000 ms later under
   * TAG_PLAY_NEXT when shouldDelayNext asks. A failure shows a toast naming the title unless the
   * title is empty. If shouldSkip, the queue moves 2000 ms later under the same tag, so
   * cancelPendingPlay can stop either delay.
   */
  @Override
  public void onCompleted(final CompletionInfo info) {
    if (DebugConfig.DEBUG) {
      Log.e(AudioController.class.getSimpleName(), "onCompleted:" + info.toString());
    }
    if (!info.isError()) {
      clearRewindFlag();
    }
    if (this.sleepTimerOn) {
      this.sleepTimerOn = false;
      SleepTimer.getInstance().onTimeUp();
    } else if (!info.isError()) {
      // Play finished: move on to the next song, delayed if requested.
      Runnable playNext = () -> playNextTrack();
      if (info.shouldDelayNext()) {
        TaskScheduler.postDelayed("TAG_PLAY_NEXT", playNext, 1000);
      } else {
        playNext.run();
      }
    } else {
      // An error occurred while playing or loading media.
      final Music failed = info.getMusic();
      if (!TextUtils.isEmpty(failed.getTitle())) {
        String errorMessage;
        // Error type 2 picks the invalid_music_format text, type 1 picks invalid_music_not_exists,
        // and any other type picks the generic invalid_music text.
        if (info.getErrorType() == 2) {
          errorMessage = this.context.getString(R.string.invalid_music_format, failed.getTitle());
        } else if (info.getErrorType() == 1) {
          errorMessage = this.context.getString(R.string.invalid_music_not_exists,
              failed.getTitle());
        } else {
          errorMessage = this.context.getString(R.string.invalid_music, failed.getTitle());
        }
        ToastUtil.show(this.context, errorMessage);
      }
      if (info.shouldSkip()) {
        TaskScheduler.postDelayed("TAG_PLAY_NEXT", new Runnable() {
          @Override
          public void run() {
            // Type 3 does not move the cursor; it only prepares the current song again with flags
            // 5.
            if (info.getErrorType() == 3) {
              player.prepare(getCurrentMusic(), 5);
              return;
            }
            MusicQueue.QueueResult result;
            // Skips in the direction of the last manual move: backward after previous(), forward
            // otherwise.
            if (rewindPending) {
              result = queue.previous();
            } else {
              result = queue.next(true);
            }

            if (DebugConfig.DEBUG) {
              Log.e("AudioController", "onError:" + result.toString());
            }
            Music nextMusic = getCurrentMusic();
            // If the move failed, or landed on the same song that just failed, that song is
            // prepared with 12 instead of 5. The result is then rebuilt with false as its second
            // argument before the fan-out.
            if (!result.isSucceed() || MusicUtil.isEqual(nextMusic, failed)) {
              player.prepare(nextMusic, 12);
              result = MusicQueue.QueueResult.of(result.isDataChanged(), false);
            } else {
              player.prepare(nextMusic, 5);
            }
            applyQueueResult(result);
          }
        }, 2000);
      }
    }
  }

  /**
   * If queue.next(true) fails, the current song is prepared with 12 instead of 5, and the result
   * passed on becomes QueueResult.of(true, false).
   */
  private void playNextTrack() {
    MusicQueue.QueueResult result = queue.next(true);
    if (result.isSucceed()) {
      player.prepare(getCurrentMusic(), 5);
    } else {
      player.prepare(getCurrentMusic(), 12);
      result = MusicQueue.QueueResult.of(true, false);
    }
    applyQueueResult(result);
  }

  public List<MusicStateListener> getListeners() {
    return this.listeners;
  }

  /**
   * Only the lower bound is clamped: a position of 3000 with a delta of -5000 seeks to 0.
   */
  public void seekBy(int delta, boolean allowLive) {
    int target = this.player.getPosition() + delta;
    if (target < 0) {
      target = 0;
    }

    if (DebugConfig.DEBUG) {
      Log.e("jdoe", "seekBy :" + target);
    }

    this.player.seekTo(target, allowLive);
  }

  @Override
  public void onMusicPrepared(Music currentMusic) {
    stats.onMusicStart(currentMusic, player.getPlayedDuration());
  }

  public float getSpeed() {
    return this.player.getSpeed();
  }

  /**
   * With play-on-select on, flag 2 is swapped for 4 and 1 through FlagUtil; without flag 2, 4 is
   * added. Unlike the append methods, it prepares the engine with these flags even without a data
   * change.
   */
  public void appendMusicWithMode(Music music, int flags) {
    if (DebugConfig.DEBUG) {
      Log.d("AudioController", "appendMusic1");
    }
    if (SettingManager.getInstance().isPlayOnSelect()) {
      if (FlagUtil.has(flags, 2)) {
        flags = FlagUtil.add(FlagUtil.remove(flags, 2), 4,
            1);
      } else {
        flags = FlagUtil.add(flags, 4);
      }
    }
    MusicQueue.QueueResult result = this.queue.addAndSelect(music.copy());
    if (result.isDataChanged()) {
      this.clearRewindFlag();
      this.cancelPendingPlay();
    }
    this.player.prepare(this.getCurrentMusic(), flags);
    this.applyQueueResult(result);
  }

  /**
   * On the main thread, reports a play/pause change to the recorder, listeners, widget and
   * PlayingStateHolder, then sends a playstatechanged broadcast and a notification update.
   * PlayingStateHolder gets the engine's own isPlaying, not the argument.
   */
  @Override
  public void onPlayStateChanged(final boolean playing) {
    if (TaskExecutor.isMainThread()) {
      PlayStateRecorder.setPlaying(playing);
      for (MusicStateListener listener : this.listeners) {
        listener.onPlayStateChanged(playing);
      }
      this.updateWidget();
      PlayingStateHolder.getInstance().setPlaying(getInstance().isPlaying());
      Music currentMusic = this.getCurrentMusic();
      broadcastPlayState(currentMusic, playing);
      this.updateNotification(currentMusic);
    } else {
      ThreadUtil.getInstance().post(new Runnable() {
        @Override
        public void run() {
          onPlayStateChanged(playing);
        }
      });
    }
  }

  public int getQueueSize() {
    return this.queue.count();
  }

  /**
   * The toast text is built from the old and new modes, so it must come before queue.setPlayMode
   * replaces the old mode.
   */
  public void setPlayMode(PlayMode mode) {
    if (DebugConfig.DEBUG) {
      Log.d("AudioController", "setAudioMode");
    }
    ToastUtil.show(this.context, PlayModeUtil.getModeTip(this.queue.getPlayMode(), mode));
    this.queue.setPlayMode(mode);
    PlayModeUtil.save(mode);
    this.notifyListenersAndWidget();
  }

  @Override
  public void onProgressChanged(final int position, final int duration) {
    if (TaskExecutor.isMainThread()) {
      for (MusicStateListener listener : this.listeners) {
        listener.onProgressChanged(position);
      }
      stats.onProgress(position, duration);
      ListenHistoryDao.getInstance().onProgress(position);
      PlaybackObserver.getInstance().onProgress(position);
    } else {
      ThreadUtil.getInstance().post(new Runnable() {
        @Override
        public void run() {
          onProgressChanged(position, duration);
        }
      });
    }
  }

  public float getPitch() {
    return this.player.getPitch();
  }

  public void setFadeDuration(int fadeDurationMs) {
    this.player.setFadeDuration(fadeDurationMs);
    this.notifyListeners(new PlayerSettingChangedEvent());
  }

  public void setRandomEnabled(boolean randomize) {
    this.player.setRandomEnabled(randomize);
  }

  public boolean isPlaying() {
    return this.player.isPlaying();
  }

  /**
   * With musics null, the set is loaded on DatabaseExecutor and setMusicLater continues there;
   * otherwise the given list is used at once.
   */
  public void setMusicSet(MusicSet set, List<Music> musics, Music music, int flags) {
    if (DebugConfig.DEBUG) {
      Log.d("AudioController", "setMusic5");
    }
    if (musics == null) {
      DatabaseExecutor.execute(() -> setMusicLater(set, music, flags));
    } else {
      setMusicListAndPlay(musics, music, flags);
    }
  }

  /**
   * Uses flags 2; under play-on-select, setMusicInternal swaps that flag for 4 and 1.
   */
  public void setMusicAndPlay(List<Music> musics, int startIndex) {
    setMusicWithFlags(musics, startIndex, 2);
  }

  public void setMusicWithFlags(List<Music> musics, int startIndex, int flags) {
    setMusicInternal(musics, startIndex, flags, null);
  }

  /**
   * Off the main thread it posts itself. Under play-on-select, flag 2 is swapped for 4 and 1;
   * without flag 2, 4 is added. With musics null, the queue only moves its cursor to startIndex;
   * otherwise its contents are replaced, starting there. The engine is prepared only when the
   * result reports a data change, then the result fans out and reaches the optional callback.
   */
  public void setMusicInternal(final List<Music> musics, final int startIndex, final int flags,
                               Callback<MusicQueue.QueueResult> callback) {
    if (DebugConfig.DEBUG) {
      Log.d("AudioController", "setMusic index :" + startIndex);
    }
    if (!TaskExecutor.isMainThread()) {
      ThreadUtil.getInstance().post(() -> setMusicIndexLater(musics, startIndex, flags, callback));
    } else {
      int actualFlags = flags;
      if (SettingManager.getInstance().isPlayOnSelect()) {
        if (FlagUtil.has(actualFlags, 2)) {
          actualFlags = FlagUtil.add(FlagUtil.remove(actualFlags, 2),
              4, 1);
        } else {
          actualFlags = FlagUtil.add(actualFlags, 4);
        }
      }

      MusicQueue.QueueResult result;
      if (musics == null) {
        result = this.queue.moveTo(startIndex);
      } else {
        result = this.queue.replaceAll(musics, startIndex);
      }

      if (result.isDataChanged()) {
        this.clearRewindFlag();
        this.cancelPendingPlay();
        this.player.prepare(this.getCurrentMusic(), actualFlags);
      }
      this.applyQueueResult(result);
      if (callback != null) {
        callback.onResult(result);
      }
    }
  }

  public void setMusicListAt(List<Music> musics, Music music) {
    setMusicListAndPlay(musics, music, 2);
  }

  /**
   * With a list, the index of music in it is found at once, even off the main thread, and
   * setMusicInternal makes the thread hop. Without a list the index comes from the queue's own
   * items, so that lookup waits until it runs on the main thread.
   */
  public void setMusicListAndPlay(List<Music> musics, Music music, int flags) {
    if (DebugConfig.DEBUG) {
      Log.d("AudioController", "setMusic2");
    }
    if (TaskExecutor.isMainThread() || musics != null) {
      int index = musics == null ? PlaybackUtil.indexOf(this.queue.getItems(), music)
          : PlaybackUtil.indexOf(musics, music);
      this.setMusicInternal(musics, index, flags, null);
    } else {
      ThreadUtil.getInstance().post(() -> setMusicListLater(musics, music, flags));
    }
  }

  /**
   * Mirrors setPitch: listeners get a StereoLevel from the new speed and the current pitch, with 1
   * as the third argument where setPitch passes 2.
   */
  public void setSpeed(float value, boolean commit) {
    this.player.setSpeed(value);
    if (commit) {
      SettingManager.getInstance().saveSpeed(value);
    }
    this.notifyListeners(new AudioEffectManager.StereoLevel(AudioEffectManager.speedToLevel(value), AudioEffectManager.pitchToLevel(this.getPitch()), 1));
  }

  public void setLoop(boolean value) {
    this.player.setLoop(value);
  }


  public void enableSleepTimer() {
    this.sleepTimerOn = true;
  }

  public void setPitch(float value, boolean commit) {
    this.player.setPitch(value);
    // Without commit, the pitch applies but is not saved.
    if (commit) {
      SettingManager.getInstance().savePitch(value);
    }
    this.notifyListeners(new AudioEffectManager.StereoLevel(AudioEffectManager.speedToLevel(this.getSpeed()), AudioEffectManager.pitchToLevel(value), 2));
  }

  /**
   * Calls setPlaybackRangeWith with allowLive set to true.
   */
  public void setPlaybackRange(float start, float end) {
    setPlaybackRangeWith(start, end, true);
  }


  public void setPlaybackRangeWith(float startTime, float endTime, boolean allowLive) {
    this.player.setPlaybackRange(new PlaybackRange(startTime, endTime), allowLive);
  }


  public void reloadGain(Callback<RangeTarget> rangeCheck, boolean allowLive) {
    this.player.reloadGain(rangeCheck, allowLive);
  }


  /**
   * With no songs given, a non-null set is loaded on DatabaseExecutor. If that set comes back
   * empty and its id is not -1, the set from MusicSet.createAll() is loaded instead. The result is
   * then posted to shuffleAndPlay. With no songs and no set, nothing happens.
   */
  public void playMusicSet(MusicSet set, final List<Music> musics) {
    if (ListUtil.size(musics) == 0) {
      if (set != null) {
        DatabaseExecutor.execute(new Runnable() {
          @Override
          public void run() {
            List<Music> resolved = loadMusicList(set);
            if (ListUtil.size(resolved) == 0 && set.getId() != -1) {
              resolved = loadMusicList(MusicSet.createAll());
            }
            final List<Music> finalResolved = resolved;
            ThreadUtil.getInstance().post(new Runnable() {
              @Override
              public void run() {
                shuffleAndPlay(finalResolved);
              }
            });
          }
        });
      }
    } else {
      shuffleAndPlay(musics);
    }
  }

  public void stop() {
    this.stopWithExit(false);
  }

  /**
   * cancelPendingPlay and the session reset run before the engine stops. The runnable given to
   * stop asks MusicPlayService to exit if it is running.
   */
  public void stopWithExit(final boolean forceExit) {
    if (DebugConfig.DEBUG) {
      Log.d("AudioController", "stop");
    }

    this.cancelPendingPlay();
    PlaybackSession.getInstance().reset();
    this.player.stop(forceExit, new Runnable() {
      @Override
      public void run() {
        if (MusicPlayService.isRunning()) {
          MusicPlayService.sendCommand(context, "opraton_action_exit");
        }
      }
    });
  }

  /**
   * Prepares nothing; applyQueueResult acts on whatever the swap result reports.
   */
  public void swapMusic(int from, int to) {
    if (DebugConfig.DEBUG) {
      Log.d("AudioController", "swapMusic");
    }
    applyQueueResult(queue.swap(from, to));
  }

  public void updateMusicInfo(final Music music) {
    if (DebugConfig.DEBUG) {
      Log.d("AudioController", "updateMusic");
    }
    updateMusicWith(music, Music::updateFrom, null);
  }

  /**
   * On the main thread, queue.updateItem runs copyAction on the matching item, then the result
   * fans out and reaches the callback. Off the main thread, the same steps run later through
   * ThreadUtil.
   */
  public void updateMusicWith(final Music music, MusicQueue.ItemMatchAction<Music> copyAction,
                              Callback<MusicQueue.QueueResult> callback) {
    if (DebugConfig.DEBUG) {
      Log.d("AudioController", "updateMusic2");
    }
    if (TaskExecutor.isMainThread()) {
      MusicQueue.QueueResult result = queue.updateItem(music, copyAction);
      applyQueueResult(result);
      if (callback != null) {
        callback.onResult(result);
      }
    } else {
      ThreadUtil.getInstance().post(() -> updateMusicLater(music, copyAction, callback));
    }
  }

  public void updateMusicListInfo(List<Music> musics) {
    if (DebugConfig.DEBUG) {
      Log.d("AudioController", "updateMusic3");
    }
    updateMusicList(musics, Music::updateFrom, null);
  }

  /**
   * Shuffles the given list into the queue under the mode from PlayMode.create(0, 1). The engine
   * is prepared even without a data change: with 5 under play-on-select, with 1 otherwise. Mode
   * listeners are told only when MusicUtil.isEqual finds the old mode differs from the new one.
   */
  private void shuffleAndPlay(List<Music> shuffledList) {
    if (DebugConfig.DEBUG) {
      Log.d("AudioController", "shuffle");
    }
    PlayMode<Music> oldMode = getPlayMode();
    PlayMode<Music> newMode = PlayMode.create(0, 1);
    MusicQueue.QueueResult result = queue.shuffle(shuffledList, newMode);
    if (result.isDataChanged()) {
      clearRewindFlag();
      cancelPendingPlay();
    }
    if (SettingManager.getInstance().isPlayOnSelect()) {
      player.prepare(getCurrentMusic(), 5);
    } else {
      player.prepare(getCurrentMusic(), 1);
    }
    if (!MusicUtil.isEqual(oldMode, newMode)) {
      notifyListenersAndWidget();
    }
    applyQueueResult(result);
  }

  public int getAudioSessionId() {
    return this.player.getAudioSessionId();
  }
}
