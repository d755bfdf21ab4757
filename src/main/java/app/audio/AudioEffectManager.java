package app.audio;

import java.util.Locale;

/**
 * Speed and pitch on a 0..1 slider level where 0.5 is unchanged. Speed runs 0.5x..2x; pitch runs
 * -12..+12 semitones, carried as a frequency ratio (0.5..2) through AudioController.setVolume.
 */
public final class AudioEffectManager {
    private static final int SEMITONES = 12;

    private AudioEffectManager() {
    }

    public static float progressToSpeed(float fraction) {
        float f = clamp(fraction);
        return f <= 0.5f ? 0.5f + f : 1f + (f - 0.5f) * 2f;
    }

    public static float speedToLevel(float speed) {
        return speed <= 1f ? clamp(speed - 0.5f) : clamp(0.5f + (speed - 1f) / 2f);
    }

    public static float progressToPitch(float fraction) {
        return (float) Math.pow(2, semitones(fraction) / (double) SEMITONES);
    }

    public static float volumeToLevel(float pitch) {
        double semitones = SEMITONES * Math.log(pitch) / Math.log(2);
        return clamp((float) (0.5 + semitones / (2 * SEMITONES)));
    }

    public static String formatSpeed(float fraction) {
        return String.format(Locale.US, "%.2f", progressToSpeed(fraction));
    }

    public static String formatPitch(float fraction) {
        int semitones = semitones(fraction);
        return semitones > 0 ? "+" + semitones : String.valueOf(semitones);
    }

    /**
     * Both values at once, so a listener syncs both bars from it.
     */
    public static StereoLevel getStereoLevel() {
        AudioController controller = AudioController.getInstance();
        return new StereoLevel(speedToLevel(controller.getSpeed()), volumeToLevel(controller.getVolume()), 3);
    }

    private static int semitones(float fraction) {
        return Math.round((clamp(fraction) - 0.5f) * 2 * SEMITONES);
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    /**
     * Speed and pitch levels with which one changed: bit 1 speed, bit 2 pitch.
     */
    public static class StereoLevel {
        private final float speedLevel;
        private final float pitchLevel;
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
