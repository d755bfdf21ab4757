/*
 * Drives one reused MediaPlayer and reports to a PlaybackCallback through a main-thread handler.
 * prepare either reuses the loaded song or calls load, which resets the player and prepares it
 * asynchronously. onPrepared then picks the start position and starts playback when playing is
 * set. Pauses and starts go through FadeController, which calls back with volume steps and
 * onFadeOutDone, and the real pause and any deferred stop happen there. While playing, a handler
 * task reports progress every second and enforces the playback range; errors and song ends reach
 * the callback as a CompletionInfo.
 */
package app.audio;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.prisario.music.entity.Music;

import java.io.File;
import java.util.Random;

import helper.SettingManager;
import player.CompletionInfo;
import player.PlaybackCallback;
import range.PlaybackRange;
import range.RangeTarget;
import util.Callback;

public class PlaybackEngine implements FadeController.FadeCallback {
    // MediaPlayer volume only attenuates.
    private static final RangeTarget GAIN_RANGE = new RangeTarget(-15f, 0f);

    /**
     * Progress ticks, posted completions and post() all run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final FadeController fade = new FadeController(handler, this);
    private final AudioFocusManager focus = new AudioFocusManager();
    private final Runnable progressTask = this::tick;
    private PlaybackCallback callback;
    private MediaPlayer player;
    private Music music;
    /**
     * playing is the intended state and can be true while preparing, and prepared means the player
     * may be queried.
     */
    private boolean preparing, prepared, playing, fadingOut, restoring, loop, random;
    /**
     * pendingSeek is the start to use once prepared, and seekingTo is a seek target still in
     * flight, -1 when there is none.
     */
    private int pendingSeek, seekingTo = -1;
    /**
     * playedMs holds closed play spans, and startedAt is the elapsed-realtime start of the open
     * span, -1 when none is open.
     */
    private long playedMs, startedAt = -1;
    private float speed = SettingManager.getInstance().getSpeed(), pitch = SettingManager.getInstance().getPitch();
    /**
     * The player volume is fadeVolume times gain.
     */
    private float fadeVolume = 1f, gain = savedGain();
    private PlaybackRange range;
    /**
     * Deferred action set by stop, and run once the fade-out pause finishes.
     */
    private Runnable onFadedOut;

    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    public Music getMusic() {
        return music;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPlaying() {
        return playing;
    }

    // flags: 1 play, 2 by the user, 4 from the start, 8 stay paused, 16 startup restore.
    public void prepare(Music music, int flags) {
        // Flag 8 wins over flag 1, and without either the current play state carries over.
        // Example: flags 5 reloads from the start and plays, even when the song is already loaded.
        boolean play = (flags & 8) == 0 && ((flags & 1) != 0 || playing);
        if (music == null || TextUtils.isEmpty(music.getPath())) {
            // A song without a path clears the player and stops, with no completion callback.
            releasePlayer(false);
            this.music = music;
            setPlaying(false);
        } else if (music.equals(this.music) && (prepared || preparing) && (flags & 4) == 0) {
            if (play) {
                play();
            } else {
                pauseWithoutSlide();
            }
        } else {
            // A fresh load passes position 0, so onPrepared may choose a range or random start.
            load(music, play, 0, (flags & 16) != 0);
        }
    }

    private void load(Music music, boolean play, int position, boolean restore) {
        releasePlayer(false);
        this.music = music;
        restoring = restore;
        pendingSeek = position;
        playedMs = 0;
        startedAt = -1;
        // Set before preparing so that onPrepared knows whether to start.
        setPlaying(play);
        if (!new File(music.getPath()).exists()) {
            fail(1);
            return;
        }
        try {
            ensurePlayer();
            player.setDataSource(music.getPath());
            preparing = true;
            // onPrepared or the error listener follows later.
            player.prepareAsync();
        } catch (Exception e) {
            fail(2);
        }
    }

    // Reset, not rebuilt, from song to song: the audio session stays for the effects.
    private void ensurePlayer() {
        if (player == null) {
            player = new MediaPlayer();
            // Set only when the player is built.
            player.setOnPreparedListener(mp -> onPrepared());
            player.setOnCompletionListener(mp -> onCompletion());
            // Clearing seekingTo makes getPosition read the player again.
            player.setOnSeekCompleteListener(mp -> seekingTo = -1);
            player.setOnErrorListener((mp, what, extra) -> {
                fail(what == MediaPlayer.MEDIA_ERROR_SERVER_DIED ? 3 : 2);
                // Returning true keeps MediaPlayer from also calling onCompletion for the error.
                return true;
            });
        }
    }

    // CompletionInfo's error types: 1 missing file, 2 bad format, 3 retry
    private void fail(int errorType) {
        // Built before setPlaying(false), so it records whether the song was playing when it
        // failed.
        CompletionInfo info = new CompletionInfo(music, errorType, false, playing);
        preparing = prepared = false;
        stopProgress();
        setPlaying(false);
        // Posted rather than called, so the callback runs after the current call, such as prepare,
        // has returned.
        handler.post(() -> callback.onCompleted(info));
    }

    private void onPrepared() {
        preparing = false;
        prepared = true;
        int duration = player.getDuration();
        int start = pendingSeek;
        // An explicit start wins, and a restore with no start begins at 0. Otherwise the range
        // start is used, or else a random point in the first half: a duration of 200000 gives a
        // start from 0 to 100000.
        if (start <= 0 && !restoring) {
            if (range != null) {
                start = range.getStart(duration);
            } else if (random && duration > 0) {
                start = new Random().nextInt(duration / 2 + 1);
            }
        }
        pendingSeek = 0;
        if (start > 0) {
            // Until the seek completes, getPosition reports this target rather than the player's
            // position.
            seekingTo = start;
            player.seekTo(start);
        }
        // Looping and volume need a prepared player, so they are applied now.
        applyLooping();
        applyVolume();
        callback.onMusicPrepared(music);
        if (playing) {
            startPlayer();
        } else {
            // A paused song still reports its start, so the display shows where it will begin.
            callback.onProgressChanged(start, duration);
        }
    }

    private void onCompletion() {
        stopProgress();
        int duration = player.getDuration();
        // The final report shows the full duration.
        callback.onProgressChanged(duration, duration);
        // Gapless off: a one-second gap before the next song.
        callback.onCompleted(new CompletionInfo(music, 0, !SettingManager.getInstance().getBoolean("gapless_playback", true), false));
    }

    public void play() {
        if (music == null) {
            return;
        }
        // Clearing fadingOut cancels a fade-out in progress, so onFadeOutDone will not pause.
        fadingOut = false;
        if (prepared) {
            setPlaying(true);
            startPlayer();
        } else if (preparing) {
            // While preparing, only the intent is recorded, and onPrepared starts the player.
            setPlaying(true);
        }
    }

    private void startPlayer() {
        focus.request();
        if (!player.isPlaying()) {
            player.start();
        }
        applyParams();
        // Fades in from the current position, and startedAt is set only when no span is already
        // open.
        fade.startFadeIn(getPosition(), player.getDuration());
        if (startedAt < 0) {
            startedAt = SystemClock.elapsedRealtime();
        }
        // Removing the task first keeps a single tick loop running.
        stopProgress();
        handler.post(progressTask);
    }

    public void pause() {
        // There is nothing audible to fade, so it pauses at once.
        if (!prepared || !player.isPlaying()) {
            pauseWithoutSlide();
            return;
        }
        // The state flips now, but the player keeps sounding until onFadeOutDone pauses it.
        setPlaying(false);
        fadingOut = true;
        fade.startFadeOut();
    }

    public void pauseWithoutSlide() {
        fadingOut = false;
        setPlaying(false);
        pausePlayer();
    }

    private void pausePlayer() {
        stopProgress();
        if (prepared && player.isPlaying()) {
            player.pause();
            // Reports the exact paused position once, since the ticks were stopped.
            reportProgress();
        }
        // Back to full fade volume, so a paused player is not left at a faded level.
        fadeVolume = 1f;
        applyVolume();
        // Taken and cleared before it runs, so it runs at most once.
        Runnable r = onFadedOut;
        onFadedOut = null;
        if (r != null) {
            r.run();
        }
    }

    public int getPosition() {
        // Before prepare finishes this is the pending start, during a seek it is the seek target,
        // and otherwise it is the player's position.
        return !prepared ? pendingSeek : seekingTo >= 0 ? seekingTo : player.getCurrentPosition();
    }

    public long getPlayedDuration() {
        // Closed spans plus the span still open, if any.
        return playedMs + (startedAt >= 0 ? SystemClock.elapsedRealtime() - startedAt : 0);
    }

    public void seekTo(int position, boolean allowLive) {
        // Negative positions become 0 and positions past the end become the duration, while
        // unprepared seeks are kept for onPrepared.
        position = Math.max(0, position);
        if (prepared) {
            seekingTo = Math.min(position, player.getDuration());
            player.seekTo(seekingTo);
            callback.onProgressChanged(seekingTo, player.getDuration());
        } else {
            pendingSeek = position;
        }
    }

    public void restartFrom(int position) {
        if (music != null && !TextUtils.isEmpty(music.getPath())) {
            // restore is true, so onPrepared uses this position as given, even 0, instead of a
            // range or random start.
            load(music, playing, position, true);
        }
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        // Stored even when not applied, and startPlayer applies it on the next start; setPitch
        // works the same way.
        this.speed = speed;
        applyParams();
    }

    public float getPitch() {
        return pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
        applyParams();
    }

    // Params set on a paused player start it.
    private void applyParams() {
        if (prepared && player.isPlaying() && Build.VERSION.SDK_INT >= 23) {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed).setPitch(pitch));
        }
    }

    public void setFadeDuration(int fadeDurationMs) {
        fade.setFadeDuration(fadeDurationMs, playing);
    }

    public void setRandomEnabled(boolean enabled) {
        // Read only in onPrepared, so it affects the next song loaded.
        random = enabled;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        applyLooping();
    }

    public void setPlaybackRange(PlaybackRange range, boolean allowLive) {
        this.range = range;
        applyLooping();
        if (prepared && allowLive) {
            // Jumps to the new range's start at once only when allowLive is set.
            seekTo(range.getStart(player.getDuration()), false);
        }
    }

    private void applyLooping() {
        if (prepared) {
            // With a range set, the player does not loop itself, and reportProgress seeks back to
            // the range start instead.
            player.setLooping(loop && range == null);
        }
    }

    // Songs carry no ReplayGain tag here, so the "without tag" preamp applies.
    public void reloadGain(Callback<RangeTarget> rangeCheck, boolean allowLive) {
        // The caller receives the allowed dB range, -15 to 0, before the gain is read again.
        rangeCheck.onResult(GAIN_RANGE);
        gain = savedGain();
        if (allowLive) {
            applyVolume();
        }
    }

    private static float savedGain() {
        float db = GAIN_RANGE.clamp(SettingManager.getInstance().getFloat("preamp_without_tag", 0f));
        // Converts decibels to a linear factor: -6 dB gives about 0.5, and 0 dB gives 1.
        return (float) Math.pow(10, db / 20.0);
    }

    private void applyVolume() {
        if (player != null) {
            // Example: a fade at 0.5 with a gain of 0.5 sets both channels to 0.25.
            player.setVolume(fadeVolume * gain, fadeVolume * gain);
        }
    }

    public int getAudioSessionId() {
        // Builds the player if needed, so a session id exists before any song loads.
        ensurePlayer();
        return player.getAudioSessionId();
    }

    public void stop(boolean forceExit, Runnable onStopped) {
        Runnable release = () -> {
            releasePlayer(true);
            focus.release();
            if (onStopped != null) {
                onStopped.run();
            }
        };
        // A playing song fades out first and is released from pausePlayer through onFadedOut, and
        // in every other case the release happens now.
        if (!forceExit && prepared && player.isPlaying()) {
            onFadedOut = release;
            pause();
        } else {
            setPlaying(false);
            release.run();
        }
    }

    private void releasePlayer(boolean release) {
        stopProgress();
        fadingOut = prepared = preparing = false;
        // Dropped so that a stop waiting on a fade does not run after a new load.
        onFadedOut = null;
        if (player != null) {
            // true frees the player for good, and false resets it for the next song.
            if (release) {
                player.release();
                player = null;
            } else {
                player.reset();
            }
        }
        pendingSeek = 0;
        seekingTo = -1;
    }

    private void setPlaying(boolean value) {
        // Turning playing off closes the open span into playedMs, and startPlayer opens a new one.
        if (!value && startedAt >= 0) {
            playedMs += SystemClock.elapsedRealtime() - startedAt;
            startedAt = -1;
        }
        // The callback hears only real changes.
        if (playing != value) {
            playing = value;
            callback.onPlayStateChanged(value);
        }
    }

    private void stopProgress() {
        handler.removeCallbacks(progressTask);
    }

    private void tick() {
        reportProgress();
        // Reschedules itself every second until stopProgress removes it.
        handler.postDelayed(progressTask, 1000);
    }

    private void reportProgress() {
        if (!prepared) {
            return;
        }
        int position = getPosition();
        int duration = player.getDuration();
        fade.updateProgress(position, duration);
        // Reaching the range end either loops back to the range start or pauses and reports
        // completion with error type 0.
        if (range != null && playing && position >= range.getEnd(duration)) {
            if (loop) {
                // seekTo reports the start; the old end position is not reported after it.
                seekTo(range.getStart(duration), false);
                return;
            } else {
                pauseWithoutSlide();
                callback.onCompleted(new CompletionInfo(music, 0, false, false));
                return;
            }
        }
        callback.onProgressChanged(position, duration);
    }

    @Override
    public void onVolumeChange(float volume) {
        // Each fade step sets the fade factor, and gain is applied on top.
        fadeVolume = volume;
        applyVolume();
    }

    @Override
    public void onFadeOutDone() {
        // Ignored when play was called during the fade.
        if (fadingOut) {
            fadingOut = false;
            pausePlayer();
        }
    }

    @Override
    public void onFadeIdle() {
    }
}
