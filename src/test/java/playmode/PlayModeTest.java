/*
 * Checks the PlayMode stepping rules on a three-item list and the PlayModeUtil helpers that cycle,
 * save and show the mode on buttons. The second test is one sequence: each nextLoopMode,
 * nextRandomMode, next or previous expectation follows from the modes chosen and set on the queue
 * before it, so its steps cannot be reordered.
 */
package playmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import app.audio.MusicQueue;
import free.download.mp3.audio.music.R;

@RunWith(RobolectricTestRunner.class)
public class PlayModeTest {
    @Test
    public void stepsOfEachMode() {
        List<String> items = Arrays.asList("x", "y", "z");
        PlayMode<String> inOrder = PlayMode.create(PlayMode.IN_ORDER, 0);
        // Each call starts from the last index 2: with true the first reports a stop and the
        // second gives index 0, while with false there is no stop.
        assertTrue(inOrder.next(items, 2, true).isStopped());
        assertEquals(0, inOrder.next(items, 2, true).getIndex());
        assertFalse(inOrder.next(items, 2, false).isStopped());
        // previous from index 0 wraps to the last index, 2.
        assertEquals(2, inOrder.previous(items, 0).getIndex());

        PlayMode<String> repeatOne = PlayMode.create(PlayMode.REPEAT_ONE, 0);
        // With true repeat-one stays on index 1; with false it advances to 2.
        assertEquals(1, repeatOne.next(items, 1, true).getIndex());
        assertEquals(2, repeatOne.next(items, 1, false).getIndex());

        // With second argument 1, create(0, 1) reports kind SHUFFLE and still equals
        // create(REPEAT_ONE, 1).
        assertEquals(PlayMode.create(PlayMode.REPEAT_ONE, 1), PlayMode.create(0, 1));
        assertEquals(PlayMode.SHUFFLE, PlayMode.create(0, 1).getKind());
        assertNotEquals(PlayMode.create(PlayMode.REPEAT_ALL, 0), repeatOne);
    }

    @Test
    public void buttonsSwitchSaveAndShowTheMode() {
        Context app = RuntimeEnvironment.getApplication();
        MusicQueue<String> queue = new MusicQueue<>(String::equals);

        PlayMode loop = PlayModeUtil.nextLoopMode();
        // Starting from the default, the loop button moves to REPEAT_ONE.
        assertEquals(PlayMode.REPEAT_ONE, loop.getKind());
        queue.setPlayMode(loop);
        PlayModeUtil.save(loop);
        // A saved mode reads back as an equal default.
        assertEquals(loop, PlayModeUtil.getDefault());

        PlayMode shuffle = PlayModeUtil.nextRandomMode();
        // Switching from the loop mode to shuffle yields the shuffle tip.
        assertEquals(R.string.play_mode_shuffle, PlayModeUtil.getModeTip(loop, shuffle));
        queue.setPlayMode(shuffle);
        ImageView random = new ImageView(app);
        PlayModeUtil.updateRandomButton(random, false);
        assertTrue(random.isSelected());
        ImageView left = new ImageView(app);
        ImageView right = new ImageView(app);
        // Under shuffle with true, the left arrow stays enabled while the right one is disabled.
        PlayModeUtil.applyLeftArrow(left, true);
        PlayModeUtil.applyRightArrow(right, true);
        assertTrue(left.isEnabled());
        assertFalse(right.isEnabled());
        assertEquals(shuffle, PlayModeUtil.getNextPlayMode());
        assertEquals(PlayMode.IN_ORDER, PlayModeUtil.getPreviousPlayMode().getKind());

        PlayMode off = PlayModeUtil.nextRandomMode();
        // A second press of the random button turns shuffle off and returns to the loop mode, with
        // the matching tip.
        assertEquals(loop, off);
        assertEquals(R.string.play_mode_shuffle_off, PlayModeUtil.getModeTip(shuffle, off));
        queue.setPlayMode(off);
        PlayModeUtil.updateRandomButton(random, false);
        // With shuffle off the random button is no longer selected.
        assertFalse(random.isSelected());
    }
}
