/*
 * Computes a playback volume multiplier from two sources and reports it to a callback. The first
 * is a crossfade ramp at the start and end of each song, active while gapless playback is off; the
 * second is a one-second manual fade in or out. A single Runnable reposts itself on the Handler
 * every 100 ms while either source is active, reads the shared state under lock, and calls back
 * outside it. Callers keep the playback clock in step through startFadeIn and updateProgress.
 * startFadeOut ends with onFadeOutDone once the volume reaches zero.
 */
package app.audio;

import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.AccelerateInterpolator;

import helper.SettingManager;

import math.MathUtil;

public class FadeController {
    private final Handler handler;
    private final FadeCallback callback;

    /**
     * 0 is idle, 1 a manual fade in and 2 a manual fade out; a finished fade sets it back to 0.
     */
    private int fadeMode;
    /**
     * Last reported volume in thousandths. -1 means nothing has been reported yet, so the next
     * tick always calls onVolumeChange.
     */
    private int lastVolume;
    private long fadeStartedAt;

    /**
     * Playback position in ms at the moment startedAt (elapsedRealtime); the tick adds the time
     * since then to estimate where playback is now.
     */
    private long position;
    private long duration;
    private long startedAt;

    private boolean fadeEnabled;
    private int fadeDuration;
    private boolean gaplessDisabled;
    private boolean fadeDisabled;

    private final Runnable fadeRunnable;
    /**
     * Guards the fields shared by the tick, which runs on the handler's thread, and by the public
     * setters.
     */
    private final Object lock;

    public FadeController(Handler handler, FadeCallback callback) {
        this.lock = new Object();
        this.lastVolume = -1;
        this.fadeRunnable = new Runnable() {
            private final AccelerateInterpolator interpolator = new AccelerateInterpolator();

            @Override
            public void run() {
                boolean updated = false;
                float volume = 1.0F;
                boolean shouldStop = false;

                synchronized (lock) {
                    // With gapless playback on and no manual fade there is nothing to compute, so
                    // the tick neither reposts nor reports and the loop ends here.
                    if (!gaplessDisabled && fadeMode == 0) {
                    } else {
                        // Schedule next update
                        handler.postDelayed(this, 100L);

                        // Estimated position: for example, position 10000 ms recorded 2500 ms ago
                        // gives 12500.
                        long elapsed = position + (SystemClock.elapsedRealtime() - startedAt);

                        // Handle crossfade between two songs
                        if (gaplessDisabled) {
                            // Half the song caps the ramp so that fade in and fade out never
                            // overlap: fadeDuration 3000 on a 4000 ms song gives 2000.
                            long activeFadeDuration = Math.min(fadeDuration, duration / 2L);

                            // Fade in at start of song
                            if (elapsed >= 0L && elapsed < activeFadeDuration) {
                                float progress = MathUtil.progress(0.0F, activeFadeDuration, elapsed);
                                // The accelerating curve makes the fade-in rise slowly at first,
                                // while the fade-out below uses the plain progress value.
                                volume = interpolator.getInterpolation(progress);
                            } else {
                                // Fade out near end of song
                                long remaining = duration - elapsed;
                                if (remaining >= 0L && remaining < activeFadeDuration) {
                                    // Progress is measured on the time left rather than the time
                                    // played, so the volume drops as the end nears.
                                    volume = MathUtil.progress(0.0F, activeFadeDuration, remaining);
                                }
                            }
                        }

                        // Handle manual fade mode
                        if (fadeMode == 1) { // Fading in
                            // Manual fades always last 1000 ms, independent of fadeDuration.
                            long fadeElapsed = SystemClock.elapsedRealtime() - fadeStartedAt;
                            if (fadeElapsed >= 0L && fadeElapsed <= 1000L) {
                                float progress = MathUtil.progress(0.0F, 1000.0F, fadeElapsed);
                                // Multiplies onto the crossfade volume, so both ramps combine
                                // instead of one replacing the other.
                                volume *= progress;
                            } else {
                                // Fade complete
                                fadeMode = 0;
                            }
                        } else if (fadeMode == 2) { // Fading out
                            long fadeElapsed = SystemClock.elapsedRealtime() - fadeStartedAt;
                            if (fadeElapsed >= 0L && fadeElapsed <= 1000L) {
                                float progress = MathUtil.progress(0.0F, 1000.0F, fadeElapsed);
                                volume *= (1.0F - progress);
                            } else {
                                // Fade complete, reset mode and stop
                                fadeMode = 0;
                                // Forces silence and signals completion. The tick has already
                                // reposted itself above, so it keeps running afterwards only if
                                // the crossfade still needs it.
                                volume = 0.0F;
                                shouldStop = true;
                            }
                        }

                        // Convert volume to integer (0-1000) to check if changed
                        int volumeInt = Math.round(volume * 1000.0F);
                        // Rounding to thousandths means a steady or nearly steady volume causes no
                        // repeated callbacks.
                        if (lastVolume != volumeInt) {
                            lastVolume = volumeInt;
                            updated = true;
                        }
                    }
                }

                // Notify callback outside of synchronized block
                if (updated) {
                    // Runs after the lock is released, so listener work does not hold up setters
                    // waiting on the lock.
                    callback.onVolumeChange(volume);
                }
                if (shouldStop) {
                    callback.onFadeOutDone();
                }
            }
        };

        this.handler = handler;
        this.callback = callback;

        SettingManager settings = SettingManager.getInstance();
        this.fadeEnabled = settings.isFadeEnabled();
        // Crossfade ramps run only when the gapless_playback setting is false; that setting
        // defaults to true.
        this.gaplessDisabled = !settings.getBoolean("gapless_playback", true);

        int configuredDuration = settings.getInt("fade_duration", 3000);
        // A negative setting disables fades and is stored as 0: for example, -1 gives fadeDuration
        // 0 and fadeDisabled true.
        if (configuredDuration >= 0) {
            this.fadeDuration = configuredDuration;
            this.fadeDisabled = false;
        } else {
            this.fadeDuration = 0;
            this.fadeDisabled = true;
        }
    }

    /**
     * Cancels any pending tick and reports fade-out done at once, whatever fade was in progress.
     */
    public void stop() {
        handler.removeCallbacks(fadeRunnable);
        callback.onFadeOutDone();
    }

    public boolean isFadeDisabled() {
        return fadeDisabled;
    }

    /**
     * Rebases the playback clock; ticks extrapolate the current position from this point.
     */
    public void updateProgress(int posMs, int durationMs) {
        synchronized (lock) {
            position = posMs;
            duration = durationMs;
            startedAt = SystemClock.elapsedRealtime();
        }
    }

    /**
     * With fades off, the fade-out completes immediately through onFadeOutDone.
     */
    public void startFadeOut() {
        handler.removeCallbacks(fadeRunnable);

        if (fadeEnabled) {
            synchronized (lock) {
                fadeMode = 2; // Fade out mode
                fadeStartedAt = SystemClock.elapsedRealtime();
            }
            handler.post(fadeRunnable);
        } else {
            callback.onFadeOutDone();
        }
    }

    /**
     * fadeMode is set only when fades are enabled, but the clock and lastVolume are reset either
     * way, so the next tick reports its first volume. The loop restarts only if a manual fade or a
     * crossfade needs it, and onFadeIdle is called in every case.
     */
    public void startFadeIn(int startPositionMs, int durationMs) {
        synchronized (lock) {
            if (fadeEnabled) {
                fadeMode = 1; // Fade in mode
            }
            fadeStartedAt = SystemClock.elapsedRealtime();
            lastVolume = -1;
            position = startPositionMs;
            duration = durationMs;
            startedAt = SystemClock.elapsedRealtime();
        }

        if (fadeEnabled || gaplessDisabled) {
            handler.removeCallbacks(fadeRunnable);
            handler.post(fadeRunnable);
        }

        callback.onFadeIdle();
    }

    /**
     * A positive duration also turns crossfading on, while zero or a negative value turns it off
     * and restores full volume at once. Pending ticks are always removed, and the loop restarts
     * only when applyNow is true.
     */
    public void setFadeDuration(int newDurationMs, boolean applyNow) {
        synchronized (lock) {
            if (newDurationMs >= 0) {
                fadeDuration = newDurationMs;
                fadeDisabled = false;
            } else {
                fadeDuration = 0;
                fadeDisabled = true;
            }
            gaplessDisabled = newDurationMs > 0;
        }
        handler.removeCallbacks(fadeRunnable);
        if (gaplessDisabled) {
            if (applyNow) {
                handler.post(fadeRunnable);
            }
        } else {
            callback.onVolumeChange(1.0F); // Full volume
        }
    }

    /**
     * Turning gapless on stops the tick loop and restores full volume; turning it off restarts the
     * loop only when applyNow is true.
     */
    public void setGapless(boolean enabled, boolean applyNow) {
        synchronized (lock) {
            gaplessDisabled = !enabled;
        }
        handler.removeCallbacks(fadeRunnable);
        if (gaplessDisabled) {
            if (applyNow) {
                handler.post(fadeRunnable);
            }
        } else {
            callback.onVolumeChange(1.0F); // Full volume
        }
    }

    /**
     * Read only by startFadeIn and startFadeOut, so the change affects the next fade started, not
     * one already running.
     */
    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    /**
     * onVolumeChange receives the combined multiplier. onFadeOutDone follows a finished or skipped
     * fade-out and every stop(). onFadeIdle follows each startFadeIn.
     */
    public interface FadeCallback {
        void onVolumeChange(float volume);
        void onFadeOutDone();
        void onFadeIdle();
    }
}
