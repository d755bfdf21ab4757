/*
 * Requests and gives up music audio focus, and pauses or resumes AudioController as focus changes.
 * The focus state lives in static fields, so every instance shares it along with the one static
 * listener.
 */
package app.audio;

import android.content.Context;
import android.media.AudioManager;

import util.AppContext;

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
            // A permanent loss pauses with the fade and clears held, so the next request asks the
            // system again.
            held = resumeOnGain = false;
            controller.pause();
        } else if (controller.isPlaying()) {
            // Any other change, such as a transient loss, pauses at once and marks the song to
            // resume on the next gain.
            resumeOnGain = true;
            controller.pauseWithoutSlide();
        }
    };

    private static AudioManager audioManager() {
        return (AudioManager) AppContext.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public void request() {
        if (!held) {
            // held stays false when the request is refused, so a later call tries again.
            held = audioManager().requestAudioFocus(LISTENER, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
    }

    public void release() {
        if (held) {
            held = resumeOnGain = false;
            audioManager().abandonAudioFocus(LISTENER);
        }
    }
}
