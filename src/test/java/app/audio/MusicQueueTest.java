/*
 * Walks a MusicQueue through two long scenarios, one in its default repeat-all mode and one in a
 * shuffle mode, and checks the current item, the item order and the result flags after every step.
 * setUp builds a fresh queue for each test, so the five shared Music fields carry no queue state
 * from one test to the next.
 */
package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prisario.music.entity.Music;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import playmode.PlayMode;

@RunWith(RobolectricTestRunner.class)
public class MusicQueueTest {
    private final Music a = new Music(1), b = new Music(2), c = new Music(3), d = new Music(4), e = new Music(5);
    private MusicQueue<Music> queue;

    @Before
    public void setUp() {
        // The queue is handed a lambda that treats two items as equal when their ids match.
        queue = new MusicQueue<>((x, y) -> x.getId() == y.getId());
    }

    @Test
    public void walkUnderRepeatAll() {
        assertEquals(PlayMode.REPEAT_ALL, queue.getPlayMode().getKind());
        queue.appendAll(Arrays.asList(a, b, c));
        assertEquals(a, queue.getCurrent());
        queue.next(false);
        assertEquals(b, queue.getCurrent());
        // From b, the first next(true) reaches c and the second wraps past the end to a; only the
        // second result is checked.
        queue.next(true);
        assertTrue(queue.next(true).isSucceed());
        assertEquals(a, queue.getCurrent());
        // Stepping back from the first item wraps around to the last item, c.
        queue.previous();
        assertEquals(c, queue.getCurrent());

        queue.insertNext(d);
        assertEquals(Arrays.asList(a, b, c, d), queue.getItems());
        // b is already queued, so it becomes current while the item list stays a, b, c, d.
        MusicQueue.QueueResult r = queue.addAndSelect(b);
        assertTrue(r.isDataChanged());
        assertFalse(r.isQueueChanged());

        // Current stays b after the swap, so the selection follows the item rather than index 1.
        queue.swap(1, 3);
        assertEquals(Arrays.asList(a, d, c, b), queue.getItems());
        assertEquals(b, queue.getCurrent());

        r = queue.removeAll(Arrays.asList(a, c));
        assertEquals(Arrays.asList(d, b), queue.getItems());
        assertEquals(b, queue.getCurrent());
        // Neither removed item was current, so dataChanged stays false here, unlike the removeAt
        // of the current b below.
        assertFalse(r.isDataChanged());
        assertTrue(r.isQueueChanged());

        r = queue.removeAt(1);
        assertTrue(r.isDataChanged());
        assertEquals(d, queue.getCurrent());
        queue.appendAll(Arrays.asList(a, b, c));
        // The queue is d, a, b, c at this point, so index 3 selects c before a and b are removed.
        queue.moveTo(3);
        r = queue.removeContained(Arrays.asList(a, b));
        assertEquals(c, queue.getCurrent());
        assertFalse(r.isDataChanged());

        assertTrue(queue.clearQueue().isSucceed());
        assertNull(queue.getCurrent());
        assertFalse(queue.clearQueue().isSucceed());
    }

    @Test
    public void walkUnderShuffle() {
        List<Music> songs = Arrays.asList(a, b, c, d);
        queue.shuffle(songs, PlayMode.create(0, 1));
        assertEquals(PlayMode.create(0, 1), queue.getPlayMode());

        List<Music> played = new ArrayList<>();
        played.add(queue.getCurrent());
        for (int i = 0; i < 3; i++) {
            queue.next(true);
            played.add(queue.getCurrent());
        }
        // Four picks that form a four-element set mean next(true) visited every song once, with no
        // repeat.
        assertEquals(new HashSet<>(songs), new HashSet<>(played));
        queue.previous();
        // previous returns to the third song played, so it follows the play order rather than the
        // list order.
        assertEquals(played.get(2), queue.getCurrent());

        queue.moveTo(queue.getItems().indexOf(played.get(0)));
        queue.append(e);
        Set<Music> round = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            queue.next(true);
            round.add(queue.getCurrent());
        }
        // Restarting from the first song played, e must come up within the next four steps.
        assertTrue(round.contains(e));

        Music current = queue.getCurrent();
        queue.removeAll(Arrays.asList(current));
        assertEquals(4, queue.size());
        assertFalse(queue.getItems().contains(current));
        Set<Music> back = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            queue.previous();
            back.add(queue.getCurrent());
        }
        assertEquals(new HashSet<>(queue.getItems()), back);

        queue.clearQueue();
        assertFalse(queue.next(true).isSucceed());
    }
}
