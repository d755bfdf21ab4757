package app.audio;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.prisario.music.entity.Music;

import java.io.File;
import java.util.Random;

import helper.SettingManager;
import player.CompletionInfo;
import player.PlaybackCallback;
import range.PlaybackRange;
import range.RangeTarget;
import util.Callback;
import util.DebugConfig;

/**
 * Plays one song at a time on a MediaPlayer, on the main thread. prepare flags (decision 11):
 * 1 play once prepared, 2 chosen by the user (plays only if already playing), 4 from the
 * beginning (also re-prepares the same song), 8 stay paused, 16 startup restore (the saved
 * position follows through seekTo). The volume is the fade level times the ReplayGain preamp.
 */
public class PlaybackEngine implements FadeController.FadeCallback {
    private static final String TAG = "PlaybackEngine";
    private static final float MIN_GAIN_DB = -15f;
    private static final float MAX_GAIN_DB = 0f;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final FadeController fade;
    private final AudioFocusManager focus = new AudioFocusManager();
    private PlaybackCallback callback;
    private MediaPlayer player;
    private Music music;
    private boolean preparing;
    private boolean prepared;
    private boolean playing;
    private boolean fadingOut;
    private boolean restoring;
    private int pendingSeek;
    private long playedMs;
    private long startedAt = -1;
    private float speed;
    private float pitch;
    private float fadeVolume = 1f;
    private float gain;
    private boolean loop;
    private boolean random;
    private PlaybackRange range;
    private Runnable onFadedOut;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            reportProgress();
            handler.postDelayed(this, 1000);
        }
    };

    public PlaybackEngine() {
        SettingManager settings = SettingManager.getInstance();
        speed = settings.getSpeed();
        pitch = settings.getVolume();
        gain = dbToGain(new RangeTarget(MIN_GAIN_DB, MAX_GAIN_DB).clamp(settings.getFloat("preamp_without_tag", 0f)));
        fade = new FadeController(handler, this);
    }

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

    public void prepare(Music music, int flags) {
        boolean play = (flags & 8) == 0 && ((flags & 1) != 0 || playing);
        if (music == null || TextUtils.isEmpty(music.getPath())) {
            releasePlayer(false);
            this.music = music;
            setPlaying(false);
            return;
        }
        if (music.equals(this.music) && (prepared || preparing) && (flags & 4) == 0) {
            if (play) {
                play();
            } else {
                pauseWithoutSlide();
            }
            return;
        }
        load(music, play, 0, (flags & 16) != 0);
    }

    private void load(Music music, boolean play, int position, boolean restore) {
        stopProgress();
        fadingOut = false;
        this.music = music;
        prepared = false;
        preparing = false;
        restoring = restore;
        pendingSeek = position;
        playedMs = 0;
        startedAt = -1;
        setPlaying(play);
        if (!new File(music.getPath()).exists()) {
            fail(CompletionInfo.ERROR_NOT_EXISTS);
            return;
        }
        try {
            ensurePlayer();
            player.reset();
            player.setDataSource(music.getPath());
            preparing = true;
            player.prepareAsync();
        } catch (Exception e) {
            if (DebugConfig.DEBUG) {
                Log.e(TAG, "prepare failed: " + music.getPath(), e);
            }
            fail(CompletionInfo.ERROR_FORMAT);
        }
    }

    /**
     * One player is reused (reset) from song to song, so its audio session stays the same for
     * effects attached to it.
     */
    private void ensurePlayer() {
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(mp -> onPrepared());
            player.setOnCompletionListener(mp -> onCompletion());
            player.setOnErrorListener((mp, what, extra) -> {
                fail(what == MediaPlayer.MEDIA_ERROR_SERVER_DIED ? CompletionInfo.ERROR_RETRY : CompletionInfo.ERROR_FORMAT);
                return true;
            });
        }
    }

    private void fail(int errorType) {
        boolean skip = playing;
        preparing = false;
        prepared = false;
        stopProgress();
        setPlaying(false);
        final CompletionInfo info = CompletionInfo.error(music, errorType, skip);
        handler.post(() -> callback.onCompleted(info));
    }

    private void onPrepared() {
        preparing = false;
        prepared = true;
        int duration = player.getDuration();
        int start = pendingSeek;
        if (start <= 0 && !restoring) {
            if (range != null) {
                start = range.getStart(duration);
            } else if (random && duration > 0) {
                start = new Random().nextInt(duration / 2 + 1);
            }
        }
        pendingSeek = 0;
        if (start > 0) {
            player.seekTo(start);
        }
        player.setLooping(loop && range == null);
        applyVolume();
        callback.onMusicPrepared(music);
        if (playing) {
            startPlayer();
        } else {
            callback.onProgressChanged(start, duration);
        }
    }

    private void onCompletion() {
        stopProgress();
        int duration = player.getDuration();
        callback.onProgressChanged(duration, duration);
        // Gapless off (a fade duration is set) leaves a one-second gap before the next song.
        callback.onCompleted(CompletionInfo.finished(music, !SettingManager.getInstance().getBoolean("gapless_playback", true)));
    }

    public void play() {
        if (music == null) {
            return;
        }
        fadingOut = false;
        setPlaying(true);
        if (prepared) {
            startPlayer();
        }
    }

    private void startPlayer() {
        focus.request();
        if (!player.isPlaying()) {
            player.start();
        }
        applyParams();
        fade.startFadeIn(player.getCurrentPosition(), player.getDuration());
        if (startedAt < 0) {
            startedAt = SystemClock.elapsedRealtime();
        }
        stopProgress();
        handler.post(progressTask);
    }

    /**
     * Fades out first (FadeController), then pauses in onFadeOutDone.
     */
    public void pause() {
        if (!prepared || !player.isPlaying()) {
            pauseWithoutSlide();
            return;
        }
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
            reportProgress();
        }
        fadeVolume = 1f;
        applyVolume();
        if (onFadedOut != null) {
            Runnable r = onFadedOut;
            onFadedOut = null;
            r.run();
        }
    }

    public int getPosition() {
        return prepared ? player.getCurrentPosition() : pendingSeek;
    }

    public long getPlayedDuration() {
        return playedMs + (startedAt >= 0 ? SystemClock.elapsedRealtime() - startedAt : 0);
    }

    public void seekTo(int position, boolean allowLive) {
        position = Math.max(0, position);
        if (prepared) {
            player.seekTo(Math.min(position, player.getDuration()));
            callback.onProgressChanged(player.getCurrentPosition(), player.getDuration());
        } else {
            pendingSeek = position;
        }
    }

    /**
     * Builds the player afresh on the same song and goes on from position.
     */
    public void restartFrom(int position) {
        if (music != null && !TextUtils.isEmpty(music.getPath())) {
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
        this.speed = speed;
        applyParams();
    }

    public float getVolume() {
        return pitch;
    }

    public void setVolume(float pitch) {
        this.pitch = pitch;
        applyParams();
    }

    /**
     * Setting params on a paused player starts it, so they are applied only while it plays and
     * again at every start.
     */
    private void applyParams() {
        if (prepared && player.isPlaying() && Build.VERSION.SDK_INT >= 23) {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed).setPitch(pitch));
        }
    }

    public void setRepeatMode(int fadeDurationMs) {
        fade.setFadeDuration(fadeDurationMs, playing);
    }

    /**
     * On: each new song starts at a random point of its first half.
     */
    public void setRandomEnabled(boolean enabled) {
        random = enabled;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        if (prepared) {
            player.setLooping(loop && range == null);
        }
    }

    public void setPlaybackRange(PlaybackRange range, boolean allowLive) {
        this.range = range;
        if (prepared) {
            player.setLooping(loop && range == null);
            if (allowLive) {
                seekTo(range.getStart(player.getDuration()), false);
            }
        }
    }

    /**
     * The ReplayGain preamp: the listener checks the saved preamps against what the engine can
     * apply, and out-of-range values are clamped into it. Songs carry no ReplayGain tag here, so
     * the "without tag" preamp applies; allowLive applies it to the current song at once,
     * otherwise from the next song.
     */
    public void setPlaybackRange(Callback<RangeTarget> listener, boolean allowLive) {
        RangeTarget target = new RangeTarget(MIN_GAIN_DB, MAX_GAIN_DB);
        float db = SettingManager.getInstance().getFloat("preamp_without_tag", 0f);
        if (listener.onResult(target)) {
            db = target.clamp(db);
        }
        gain = dbToGain(target.clamp(db));
        if (allowLive) {
            applyVolume();
        }
    }

    private static float dbToGain(float db) {
        return (float) Math.pow(10, db / 20.0);
    }

    private void applyVolume() {
        if (player != null) {
            float volume = fadeVolume * gain;
            player.setVolume(volume, volume);
        }
    }

    public int getAudioSessionId() {
        ensurePlayer();
        return player.getAudioSessionId();
    }

    /**
     * forceExit releases at once; otherwise playing audio fades out first. onStopped runs once
     * the player is released.
     */
    public void stop(boolean forceExit, final Runnable onStopped) {
        final Runnable release = () -> {
            releasePlayer(true);
            focus.release();
            if (onStopped != null) {
                onStopped.run();
            }
        };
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
        fadingOut = false;
        onFadedOut = null;
        if (player != null && release) {
            player.release();
            player = null;
        } else if (player != null) {
            player.reset();
        }
        prepared = false;
        preparing = false;
        pendingSeek = 0;
    }

    private void setPlaying(boolean value) {
        if (!value && startedAt >= 0) {
            playedMs += SystemClock.elapsedRealtime() - startedAt;
            startedAt = -1;
        }
        if (playing != value) {
            playing = value;
            callback.onPlayStateChanged(value);
        }
    }

    private void stopProgress() {
        handler.removeCallbacks(progressTask);
    }

    private void reportProgress() {
        if (!prepared) {
            return;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        fade.updateProgress(position, duration);
        if (range != null && playing && position >= range.getEnd(duration)) {
            if (loop) {
                player.seekTo(range.getStart(duration));
            } else {
                pauseWithoutSlide();
                callback.onCompleted(CompletionInfo.finished(music, false));
                return;
            }
        }
        callback.onProgressChanged(position, duration);
    }

    @Override
    public void onVolumeChange(float volume) {
        fadeVolume = volume;
        applyVolume();
    }

    @Override
    public void onFadeOutDone() {
        if (fadingOut) {
            fadingOut = false;
            pausePlayer();
        }
    }

    @Override
    public void onFadeIdle() {
        // The fade-in loop sets the volume from its first tick on.
    }
}
