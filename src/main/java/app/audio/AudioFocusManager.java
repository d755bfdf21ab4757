package app.audio;

import android.content.Context;
import android.media.AudioManager;

import util.AppContext;

/**
 * Audio focus for the player: requested when playing starts, abandoned on release. The focus
 * listener is shared, so any instance's release abandons the one request. A transient loss pauses
 * and the regained focus resumes; a permanent loss pauses.
 */
public class AudioFocusManager {
    private static boolean held;
    private static boolean resumeOnGain;
    private static final AudioManager.OnAudioFocusChangeListener LISTENER = focusChange -> {
        AudioController controller = AudioController.getInstance();
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            if (resumeOnGain) {
                resumeOnGain = false;
                controller.play();
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            held = false;
            resumeOnGain = false;
            controller.pause();
        } else if (controller.isPlaying()) {
            resumeOnGain = true;
            controller.pauseWithoutSlide();
        }
    };

    private static AudioManager audioManager() {
        return (AudioManager) AppContext.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean request() {
        if (!held) {
            held = audioManager().requestAudioFocus(LISTENER, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        return held;
    }

    public void release() {
        if (held) {
            held = false;
            resumeOnGain = false;
            audioManager().abandonAudioFocus(LISTENER);
        }
    }
}
