/*
 * Picks the queue index to play next or before, for four kinds of mode, and lets a mode react to
 * queue edits through the on* hooks, which the base kinds ignore. Callers pass the current list
 * and cursor on every call. The base kinds keep no list state, while the shuffle kind keeps its
 * own permuted copy of the queue and a position in it, and realigns them with the real list in
 * most hooks and in both steps. Setting an equality also records the mode as in use in
 * PlayModeUtil.
 */
package playmode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import app.audio.ItemEquality;
import util.MusicUtil;

// Repeat all, repeat one and in order walk the list; Shuffle keeps its own order.
public class PlayMode<T> {
    public static final int REPEAT_ALL = 0;
    public static final int REPEAT_ONE = 1;
    public static final int IN_ORDER = 2;
    public static final int SHUFFLE = 3;

    private final int kind;
    protected ItemEquality<T> equality;

    PlayMode(int kind) {
        this.kind = kind;
    }

    /**
     * A non-zero random flag wins over loop: create(1, 1) gives shuffle, and create(1, 0) gives
     * repeat-one.
     */
    public static <T> PlayMode<T> create(int loop, int random) {
        return ofKind(random != 0 ? SHUFFLE : loop);
    }

    static <T> PlayMode<T> ofKind(int kind) {
        // Any unknown kind falls back to repeat-all, so ofKind(7) or ofKind(-1) both give
        // REPEAT_ALL.
        return kind == SHUFFLE ? new Shuffle<>() : new PlayMode<>(kind == REPEAT_ONE || kind == IN_ORDER ? kind : REPEAT_ALL);
    }

    public int getKind() {
        return kind;
    }

    public void setEquality(ItemEquality<T> equality) {
        this.equality = equality;
        // Marks this mode as in use; PlayModeUtil also remembers its kind as the last loop kind
        // unless it is shuffle.
        PlayModeUtil.onModeInUse(this);
    }

    public Step next(List<T> items, int cursor, boolean auto) {
        // Only a step with auto set stays on the same song under repeat-one; a step without it
        // moves on as in repeat-all.
        if (auto && kind == REPEAT_ONE) return new Step(cursor, false);
        // Past the end, the index wraps to 0, and only an in-order auto step flags that wrap as
        // stopped. For example, with size 3 and cursor 2, IN_ORDER auto gives Step(0, true), while
        // every other case gives Step(0, false).
        return cursor + 1 < items.size() ? new Step(cursor + 1, false) : new Step(0, auto && kind == IN_ORDER);
    }

    public Step previous(List<T> items, int cursor) {
        // From index 0 it wraps to the last index; on an empty list that is -1.
        return new Step(cursor > 0 ? cursor - 1 : items.size() - 1, false);
    }

    public void onCleared(List<T> items, int cursor, T current) {
    }

    public void onAdded(List<T> items, List<T> added, int cursor, T current) {
    }

    public void onQueueChanged(List<T> items, int cursor, T current) {
    }

    public void onCursorChanged(List<T> items, int cursor, T current) {
    }

    public void onSwapped(List<T> items, int from, int to) {
    }

    public void onInserted(List<T> items, List<T> inserted, int cursor, T current) {
        // Insertion is handled as an addition unless a subclass overrides this method.
        onAdded(items, inserted, cursor, current);
    }

    public void onRemoved(List<T> items, List removed, int cursor, T current) {
    }

    @Override
    public boolean equals(Object o) {
        // Modes compare by kind alone, so two shuffle modes are equal whatever their orders are,
        // and hashCode returns the kind to match.
        return o instanceof PlayMode && ((PlayMode<?>) o).kind == kind;
    }

    @Override
    public int hashCode() {
        return kind;
    }

    /**
     * A step result: the queue index to play and whether playback should stop there.
     */
    public static class Step {
        private final int index;
        private final boolean stopped;

        Step(int index, boolean stopped) {
            this.index = index;
            this.stopped = stopped;
        }

        public int getIndex() {
            return index;
        }

        public boolean isStopped() {
            return stopped;
        }
    }

    /**
     * Keeps order, a shuffled copy of the queue, with position pointing at the entry now playing;
     * next and previous walk order and then map the entry back to its index in the queue.
     */
    private static final class Shuffle<T> extends PlayMode<T> {
        private final List<T> order = new ArrayList<>();
        private final Random random = new Random();
        private int position;

        Shuffle() {
            super(SHUFFLE);
        }

        private boolean same(T a, T b) {
            // Uses the custom equality only when one is set and both items are non-null; in every
            // other case it falls back to MusicUtil.isEqual.
            return equality != null && a != null && b != null ? equality.areEquivalent(a, b) : MusicUtil.isEqual(a, b);
        }

        private int find(List<T> list, T item) {
            for (int i = 0; i < list.size(); i++) {
                if (same(list.get(i), item)) return i;
            }
            return -1;
        }

        /**
         * Reshuffles the whole queue and moves the current item to the front, so the round starts
         * from what is playing; when current is null or not found, the shuffled order is kept as
         * it is, and position resets to 0 either way.
         */
        private void rebuild(List<T> items, T current) {
            order.clear();
            order.addAll(items);
            Collections.shuffle(order, random);
            int i = find(order, current);
            if (i > 0) order.add(0, order.remove(i));
            position = 0;
        }

        private void sync(List<T> items, T current) {
            // order is trusted only when it has exactly as many entries as the queue; position
            // then jumps to the current item, and a size mismatch or a current item not found
            // reshuffles everything.
            int i = order.size() == items.size() ? find(order, current) : -1;
            if (i >= 0) position = i;
            else rebuild(items, current);
        }

        @Override
        public void onCleared(List<T> items, int cursor, T current) {
            // Empties order without reshuffling; the next sync sees a size mismatch and rebuilds
            // it.
            order.clear();
            position = 0;
        }

        @Override
        public void onQueueChanged(List<T> items, int cursor, T current) {
            rebuild(items, current);
        }

        @Override
        public void onCursorChanged(List<T> items, int cursor, T current) {
            sync(items, current);
        }

        @Override
        public void onAdded(List<T> items, List<T> added, int cursor, T current) {
            // If order is empty or its size plus the added items does not equal the queue size, it
            // is out of step, so it is reshuffled instead.
            if (order.isEmpty() || order.size() + added.size() != items.size()) {
                rebuild(items, current);
                return;
            }
            for (T item : added) {
                // Each new item goes into a random slot after position, so it plays later in this
                // round. For example, with 5 entries and position 2, nextInt(3) gives 0 to 2, so
                // the slot is 3 to 5.
                order.add(position + 1 + random.nextInt(order.size() - position), item);
            }
            sync(items, current);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onRemoved(List<T> items, List removed, int cursor, T current) {
            // Removed items are found by equivalence, not by index; the removed list is raw, which
            // is why the cast is unchecked.
            for (Object item : removed) {
                int i = find(order, (T) item);
                if (i >= 0) order.remove(i);
            }
            sync(items, current);
        }

        @Override
        public Step next(List<T> items, int cursor, boolean auto) {
            // cursor must be a valid index into items, because items.get is called on it before
            // anything else.
            sync(items, items.get(cursor));
            position++;
            // When position runs past the end of order, the round is over.
            if (position >= order.size()) {
                // a new round, which does not start with the song just played
                T last = items.get(cursor);
                rebuild(items, null);
                if (order.size() > 1 && same(order.get(0), last)) {
                    // Swaps a random later entry to the front; with 4 entries, the index drawn is
                    // 1 to 3, so the song just played never comes first.
                    Collections.swap(order, 0, 1 + random.nextInt(order.size() - 1));
                }
            }
            return current(items);
        }

        private Step current(List<T> items) {
            // If the order entry is missing from the queue, the step falls back to index 0.
            return new Step(Math.max(0, find(items, order.get(position))), false);
        }

        @Override
        public Step previous(List<T> items, int cursor) {
            sync(items, items.get(cursor));
            // Stepping back from the first entry wraps to the last entry of the current round.
            position = position > 0 ? position - 1 : order.size() - 1;
            return current(items);
        }
    }
}
