/*
 * Robolectric tests of FadeController's volume ramps, using a callback that records the last
 * volume and counts finished fade-outs. Time advances by idling the main looper, which the
 * controller's Handler posts to.
 */
package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;


@RunWith(RobolectricTestRunner.class)
public class FadeControllerTest {
    /**
     * -1 marks that no volume has been reported yet.
     */
    private float volume = -1;
    private int fadeOutDone;
    private FadeController fade;

    @Before
    public void setUp() {
        fade = new FadeController(new Handler(Looper.getMainLooper()), new FadeController.FadeCallback() {
            @Override
            public void onVolumeChange(float v) {
                volume = v;
            }

            @Override
            public void onFadeOutDone() {
                fadeOutDone++;
            }

            @Override
            public void onFadeIdle() {
            }
        });
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void fadesInAndOut() {
        // Fade in from position 0 of a 60000 ms song; the checks show a ramp from 0 to 1 over
        // roughly one second, passing 0.5 at 500 ms.
        fade.startFadeIn(0, 60000);
        idle(0);
        assertEquals(0f, volume, 0.01f);
        idle(500);
        assertEquals(0.5f, volume, 0.06f);
        idle(700);
        assertEquals(1f, volume, 0.001f);

        // Fade out from full volume: about 0.7 after 300 ms, and once 1100 ms have passed, exactly
        // one completion and a volume of 0.
        fade.startFadeOut();
        idle(300);
        assertEquals(0.7f, volume, 0.06f);
        assertEquals(0, fadeOutDone);
        idle(800);
        assertEquals(1, fadeOutDone);
        assertEquals(0f, volume, 0.001f);
    }

    @Test
    public void crossfadesAtSongEdges() {
        // With a 2000 ms fade set, the volume follows the song position reported through
        // updateProgress.
        fade.setFadeDuration(2000, true);
        // At 1000 of 10000 ms, the volume sits between 0.1 and 0.5, partway up the opening fade.
        fade.updateProgress(1000, 10000);
        idle(0);
        assertTrue(volume > 0.1f && volume < 0.5f);
        // In the middle of the song, far from either edge, the volume is full.
        fade.updateProgress(5000, 10000);
        idle(100);
        assertEquals(1f, volume, 0.001f);
        // 500 ms from the end, the volume is near 0.2 on its way down.
        fade.updateProgress(9500, 10000);
        idle(100);
        assertEquals(0.2f, volume, 0.06f);
        // A duration of 0 turns edge fading off and puts the volume back to full at once, without
        // any idling.
        fade.setFadeDuration(0, true);
        assertEquals(1f, volume, 0.001f);
    }
}
