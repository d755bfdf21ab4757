/*
 * Fans audio capture data out to registered listeners through one shared Visualizer. setActive
 * keeps a set of tags. The Visualizer is built on the player's current audio session while the set
 * is non-empty, and it is released when the set empties or the session changes. After each
 * setActive call, every listener is told whether capture is running, and the capture callback
 * forwards waveform and FFT bytes to all listeners.
 */
package visualizer;

import android.media.audiofx.Visualizer;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.audio.AudioController;

// One Visualizer on the player's session, running while some screen has called setActive(tag, true) (main thread).
public final class VisualizerManager {
    /**
     * Copy-on-write, so listeners can be added or removed while capture callbacks are iterating
     * over them.
     */
    private static final CopyOnWriteArrayList<VisualizerListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * A duplicate tag counts once, so one remove undoes any number of adds of the same tag.
     */
    private static final Set<String> activeTags = new HashSet<>();
    private static Visualizer visualizer;
    /**
     * Session that the current visualizer was built on, compared so the visualizer is rebuilt when
     * the player's session changes.
     */
    private static int sessionId;

    public interface VisualizerListener {
        void onFftData(byte[] fft);

        void onWaveData(byte[] wave);

        void onVisibilityChanged(boolean visible);
    }

    private static final Visualizer.OnDataCaptureListener CAPTURE = new Visualizer.OnDataCaptureListener() {
        @Override
        public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
            for (VisualizerListener listener : listeners) {
                listener.onWaveData(waveform);
            }
        }

        @Override
        public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
            for (VisualizerListener listener : listeners) {
                listener.onFftData(fft);
            }
        }
    };

    public static void addListener(VisualizerListener listener) {
        // addIfAbsent keeps a listener from being registered twice and receiving each buffer
        // twice.
        listeners.addIfAbsent(listener);
    }

    public static void removeListener(VisualizerListener listener) {
        listeners.remove(listener);
    }

    public static void setActive(String tag, boolean active) {
        if (active) {
            activeTags.add(tag);
        } else {
            activeTags.remove(tag);
        }
        boolean on = !activeTags.isEmpty();
        // The session is read only while some tag is active; otherwise it is 0.
        int session = on ? AudioController.getInstance().getAudioSessionId() : 0;
        // Releasing first, when every tag is gone or the player has a new session, lets the next
        // block build a fresh visualizer; for example, session 12 followed by session 17 causes a
        // rebuild.
        if (visualizer != null && (!on || session != sessionId)) {
            visualizer.release();
            visualizer = null;
        }
        if (on && visualizer == null) {
            Visualizer v = null;
            try {
                v = new Visualizer(session);
                v.setCaptureSize(512);
                // Capture runs at half the maximum rate, with both waveform and FFT delivery
                // switched on.
                v.setDataCaptureListener(CAPTURE, Visualizer.getMaxCaptureRate() / 2, true, true);
                v.setEnabled(true);
                // The fields are set only after every setup step has succeeded, so a failure
                // leaves visualizer null.
                visualizer = v;
                sessionId = session;
            } catch (RuntimeException e) {
                // no RECORD_AUDIO permission, or no visualizer effect on the device
                if (v != null) {
                    // A partly built Visualizer is released so that its effect is not kept.
                    v.release();
                }
            }
        }
        for (VisualizerListener listener : listeners) {
            // Listeners learn whether capture is running, which is false when setup failed even
            // though a tag is active.
            listener.onVisibilityChanged(visualizer != null);
        }
    }
}
