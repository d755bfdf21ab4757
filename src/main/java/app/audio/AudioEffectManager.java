/*
 * Converts between slider levels in 0..1 and playback speed or pitch values, and formats them for
 * display. Speed follows two straight lines that meet at 1x at level 0.5. Pitch rounds the level
 * to whole semitones and turns them into a frequency ratio. getStereoLevel turns AudioController's
 * current speed and pitch back into levels.
 */
package app.audio;

import java.util.Locale;

// Levels 0..1, 0.5 = unchanged: speed 0.5x..2x, pitch +-12 semitones (a frequency ratio).
public final class AudioEffectManager {
    public static float progressToSpeed(float fraction) {
        float f = clamp(fraction);
        // Example: 0.25 gives 0.75x, 0.75 gives 1.5x and 1 gives 2x.
        return f <= 0.5f ? 0.5f + f : 1f + (f - 0.5f) * 2f;
    }

    public static float speedToLevel(float speed) {
        // Inverse of progressToSpeed: 1.5x gives 0.5 + 0.25 = 0.75.
        return clamp(speed <= 1f ? speed - 0.5f : 0.5f + (speed - 1f) / 2f);
    }

    public static float progressToPitch(float fraction) {
        return (float) Math.pow(2, semitones(fraction) / 12.0);
    }

    public static float pitchToLevel(float pitch) {
        // 0.5 plus half the number of octaves: a ratio of 2 (12 semitones up) gives 1, and a ratio
        // of 1.414 gives 0.75.
        return clamp((float) (0.5 + Math.log(pitch) / Math.log(2) / 2));
    }

    public static String formatSpeed(float fraction) {
        return String.format(Locale.US, "%.2f", progressToSpeed(fraction));
    }

    public static String formatPitch(float fraction) {
        int semitones = semitones(fraction);
        // Example: 0.75 gives "+6", 0.5 gives "0" and 0.25 gives "-6".
        return semitones > 0 ? "+" + semitones : String.valueOf(semitones);
    }

    public static StereoLevel getStereoLevel() {
        AudioController controller = AudioController.getInstance();
        // Type 3 sets both bits, so isSpeedChanged and isPitchChanged both report true.
        return new StereoLevel(speedToLevel(controller.getSpeed()), pitchToLevel(controller.getPitch()), 3);
    }

    private static int semitones(float fraction) {
        return Math.round((clamp(fraction) - 0.5f) * 24);
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    public static class StereoLevel {
        private final float speedLevel, pitchLevel;
        private final int changedType;

        public StereoLevel(float speedLevel, float pitchLevel, int changedType) {
            this.speedLevel = speedLevel;
            this.pitchLevel = pitchLevel;
            this.changedType = changedType;
        }

        public float getSpeedProgress() {
            return speedLevel;
        }

        public float getPitchProgress() {
            return pitchLevel;
        }

        public boolean isSpeedChanged() {
            return (changedType & 1) != 0;
        }

        public boolean isPitchChanged() {
            return (changedType & 2) != 0;
        }
    }
}
