/*
 * Holds an ordered list of items with a cursor on the current one, and keeps a pluggable play mode
 * informed of changes. Mutators edit the list and move the cursor through setCursor, which also
 * refreshes the cached current item. They then fire the matching play-mode callback and return a
 * QueueResult saying whether the current item and the list changed. Navigation asks the play mode
 * for the next or previous index. Most mutators must run on the main thread and throw
 * IllegalThreadStateException otherwise.
 */
package app.audio;

import android.util.Log;

import task.TaskExecutor;

import util.ListUtil;
import util.DebugConfig;
import util.MusicUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class MusicQueue<T> {
    private final List<T> items;
    private playmode.PlayMode<T> playMode;
    /**
     * Index of the current item; it is 0 when the list is empty.
     */
    private int cursor;
    /**
     * Cached items.get(cursor), or null when the list is empty; only setCursor assigns it.
     */
    private T currentItem;
    /**
     * Equality handed to every play mode this queue adopts.
     */
    private final ItemEquality<T> comparator;

    public MusicQueue(ItemEquality<T> comparator) {
        this.comparator = comparator;
        this.items = new ArrayList<>();
        this.playMode = playmode.PlayModeUtil.getDefault();
        this.playMode.setEquality(comparator);
    }

    // An out-of-range index falls back to the first item.
    private void setCursor(int index) {
        if (ListUtil.isOutOfRange(this.items, index)) {
            this.cursor = 0;
            this.currentItem = this.items.isEmpty() ? null : this.items.get(this.cursor);
        } else {
            this.cursor = index;
            this.currentItem = this.items.get(this.cursor);
        }
    }

    private void ensureMainThread() {
        if (!TaskExecutor.isMainThread()) {
            throw new IllegalThreadStateException("Cannot run in work thread!");
        }
    }

    /**
     * Leaves the cursor at 0 and the current item null, then tells the play mode the queue was
     * cleared.
     */
    private void resetQueue() {
        this.items.clear();
        setCursor(0);
        this.playMode.onCleared(this.items, this.cursor, this.currentItem);
    }

    /**
     * Looks the item up with List.indexOf (equals), appends it only if it is absent, then selects
     * it. Example: items [a, b] with cursor 0 and addAndSelect(b) give index 1, a selection change
     * and no add, so the result is (true, false).
     */
    public QueueResult addAndSelect(T item) {
        ensureMainThread();
        boolean wasEmpty = this.items.isEmpty();
        int index = this.items.indexOf(item);
        boolean selectionChanged = false;
        boolean added;
        if (index == -1) {
            this.items.add(item);
            index = this.items.size() - 1;
            added = true;
        } else {
            added = false;
        }
        if (wasEmpty || this.cursor != index) {
            selectionChanged = true;
        }
        if (selectionChanged) {
            setCursor(index);
        }
        if (added) {
            // Only an actual add notifies the play mode. Selecting an existing item fires no
            // callback.
            this.playMode.onAdded(this.items, ListUtil.singleton(item), this.cursor, this.currentItem);
        }
        return QueueResult.of(selectionChanged, added);
    }

    /**
     * An empty queue gives the new mode no callback.
     */
    public void setPlayMode(playmode.PlayMode<T> playMode) {
        this.playMode = playMode;
        playMode.setEquality(this.comparator);
        if (!this.items.isEmpty()) {
            this.playMode.onQueueChanged(this.items, this.cursor, this.currentItem);
        }
    }

    /**
     * Reports a data change even when the index equals the current cursor.
     */
    public QueueResult moveTo(int index) {
        ensureMainThread();

        setCursor(index);

        this.playMode.onCursorChanged(this.items, this.cursor, this.currentItem);
        return QueueResult.of(true, false);
    }

    public QueueResult replaceAll(List<T> newItems, int startIndex) {
        ensureMainThread();

        // With unchanged content the list is kept and the play mode hears only of the cursor move.
        boolean changed = !ListUtil.sameContent(this.items, newItems);
        if (changed) {
            this.items.clear();
            this.items.addAll(newItems);
        }
        setCursor(startIndex);

        if (changed) {
            this.playMode.onQueueChanged(this.items, this.cursor, this.currentItem);
        } else {
            this.playMode.onCursorChanged(this.items, this.cursor, this.currentItem);
        }
        return QueueResult.of(true, changed);
    }

    public QueueResult replaceAndSelect(List<T> newItems, T selected) {
        // A selected item not found in newItems gives index -1, which is raised to 0.
        int index = Math.max(0, newItems.indexOf(selected));
        return replaceAll(newItems, index);
    }

    /**
     * Unlike most mutators, this one does not check for the main thread, and it always reports
     * both the selection and the list as changed.
     */
    public QueueResult shuffle(List<T> newList, playmode.PlayMode<T> playMode) {
        // Swaps in the mode first. A non-empty list gets a random start cursor; an empty one gives
        // no play-mode callback.
        this.playMode = playMode;
        playMode.setEquality(this.comparator);

        boolean empty = ListUtil.size(newList) == 0;
        this.items.clear();

        if (!empty) {
            this.items.addAll(newList);
            // For five items, the start cursor is one of 0 to 4.
            setCursor(new Random().nextInt(this.items.size()));
            this.playMode.onQueueChanged(this.items, this.cursor, this.currentItem);
        } else {
            setCursor(0);
        }
        if (DebugConfig.DEBUG) {
            Log.e("queue_debug", "shuffle mCursor:" + this.cursor + "mCursorData:" + this.currentItem);
        }

        return QueueResult.of(true, true);
    }

    /**
     * Same as count().
     */
    public int size() {
        return this.items.size();
    }

    /**
     * Keeps the current item current across the swap: with cursor 2, swap(2, 5) moves the cursor
     * to 5. The play mode hears of the swap before the cursor is adjusted. Equal or out-of-range
     * indexes return EMPTY, whose succeed is false.
     */
    public QueueResult swap(int from, int to) {
        ensureMainThread();
        if (from != to && !ListUtil.isOutOfRange(this.items, from) && !ListUtil.isOutOfRange(this.items, to)) {
            Collections.swap(this.items, from, to);
            this.playMode.onSwapped(this.items, from, to);
            int current = this.cursor;
            if (current == from) {
                setCursor(to);
            } else if (current == to) {
                setCursor(from);
            }
            return QueueResult.of(false, false);
        }
        return QueueResult.EMPTY;
    }

    /**
     * Matches with equals and runs the action on every matching element. dataChanged tells whether
     * the current item was among the matches, queueChanged whether anything matched.
     */
    public QueueResult updateItem(T item, ItemMatchAction<T> action) {
        ensureMainThread();
        if (item != null && !this.items.isEmpty()) {
            List<Integer> indexes = new ArrayList<>();
            for (int i = 0; i < this.items.size(); i++) {
                if (item.equals(this.items.get(i))) {
                    indexes.add(i);
                }
            }
            boolean containsCursor = indexes.contains(this.cursor);
            boolean matched = !indexes.isEmpty();
            for (Integer index : indexes) {
                action.onMatch(this.items.get(index), item);
            }
            if (containsCursor) {
                // Re-reads the current item from the list after the action ran.
                setCursor(this.cursor);
            }
            return QueueResult.of(containsCursor, matched);
        }
        return QueueResult.EMPTY;
    }

    /**
     * Pairs are matched with MusicUtil.isEqual, testing every queue item against every updated
     * item, while the current-item check uses List.contains. queueChanged is always false here.
     */
    public QueueResult updateItems(List<T> updated, ItemMatchAction<T> action) {
        ensureMainThread();
        if (updated != null && !updated.isEmpty() && !this.items.isEmpty()) {
            T current = getCurrent();
            boolean currentUpdated = current != null && updated.contains(current);
            for (int i = 0; i < this.items.size(); i++) {
                for (int j = 0; j < updated.size(); j++) {
                    if (MusicUtil.isEqual(updated.get(j), this.items.get(i))) {
                        action.onMatch(this.items.get(i), updated.get(j));
                    }
                }
            }
            if (currentUpdated) {
                setCursor(this.cursor);
            }
            return QueueResult.of(currentUpdated, false);
        }
        return QueueResult.EMPTY;
    }

    /**
     * Appends even if an equal item is already queued. The cursor moves only when the queue was
     * empty, which makes the new item current.
     */
    public QueueResult append(T item) {
        ensureMainThread();
        boolean wasEmpty = this.items.isEmpty();
        this.items.add(item);
        if (wasEmpty) {
            setCursor(0);
        }

        this.playMode.onAdded(this.items, ListUtil.singleton(item), this.cursor, this.currentItem);

        return QueueResult.of(wasEmpty, true);
    }

    public QueueResult appendAll(List<T> toAppend) {
        ensureMainThread();
        // Null or empty input returns a succeeded result with no changes, unlike EMPTY.
        if (toAppend == null || toAppend.isEmpty())
            return QueueResult.of(false, false);

        boolean wasEmpty = this.items.isEmpty();
        this.items.addAll(toAppend);
        if (wasEmpty) {
            setCursor(0);
        }

        this.playMode.onAdded(this.items, toAppend, this.cursor, this.currentItem);

        return QueueResult.of(wasEmpty, true);
    }

    /**
     * Puts the item right after the cursor, so it plays next without changing the current one.
     * Example: [a, b, c] with cursor 1 becomes [a, b, x, c]. On an empty queue the item becomes
     * current and the result reports a selection change.
     */
    public QueueResult insertNext(T item) {
        ensureMainThread();

        if (this.items.isEmpty()) {
            this.items.add(item);
            setCursor(0);

            this.playMode.onInserted(this.items, ListUtil.singleton(item), this.cursor, this.currentItem);
            return QueueResult.of(true, true);
        } else {
            // At the last index, appending gives the same result as inserting at cursor + 1.
            if (this.cursor == size() - 1) {
                this.items.add(item);
            } else {
                this.items.add(this.cursor + 1, item);
            }
            this.playMode.onInserted(this.items, ListUtil.singleton(item), this.cursor, this.currentItem);
            return QueueResult.of(false, true);
        }
    }

    /**
     * Same placement as insertNext, for a whole list kept in its order.
     */
    public QueueResult insertAllNext(List<T> list) {
        ensureMainThread();

        if (this.items.isEmpty()) {
            this.items.addAll(list);
            setCursor(0);

            this.playMode.onInserted(this.items, list, this.cursor, this.currentItem);
            return QueueResult.of(true, true);
        } else {
            if (this.cursor == size() - 1) {
                this.items.addAll(list);
            } else {
                this.items.addAll(this.cursor + 1, list);
            }
            this.playMode.onInserted(this.items, list, this.cursor, this.currentItem);
            return QueueResult.of(false, true);
        }
    }

    /**
     * Removes every item equal to any listed one. Membership goes through a HashSet, so equals and
     * hashCode decide it.
     */
    public QueueResult removeAll(List<T> toRemove) {
        ensureMainThread();
        if (this.items.isEmpty() || ListUtil.size(toRemove) == 0)
            return QueueResult.EMPTY;

        T anchor = getCurrent();
        Set targetSet = new HashSet(toRemove);
        List removed = new ArrayList();
        ListUtil.extract(this.items, removed, item -> targetSet.contains(item));

        boolean gotRemoved = !removed.isEmpty();
        boolean selectionChanged = false;

        if (gotRemoved) {
            // indexOf finds the first equal item. If the current item survived, the cursor follows
            // it: [a, b, c] with cursor 2, removing a, gives cursor 1 with no selection change. If
            // the current item was removed, -1 drops the cursor to 0 and the selection counts as
            // changed.
            int newIndex = this.items.indexOf(anchor);
            if (this.cursor != newIndex) {
                selectionChanged = (newIndex == -1);
                setCursor(newIndex);
            }
            this.playMode.onRemoved(this.items, removed, this.cursor, this.currentItem);
        }

        return QueueResult.of(selectionChanged, gotRemoved);
    }

    /**
     * An already empty queue returns EMPTY and gives no onCleared callback.
     */
    public QueueResult clearQueue() {
        ensureMainThread();
        if (this.items.isEmpty())
            return QueueResult.EMPTY;

        resetQueue();
        return QueueResult.of(true, true);
    }

    public playmode.PlayMode<T> getPlayMode() {
        return this.playMode;
    }

    public T getCurrent() {
        return this.currentItem;
    }

    public int getCursor() {
        return this.cursor;
    }

    /**
     * Returns the live list, so edits made through it reach no play-mode callback.
     */
    public List<T> getItems() {
        return this.items;
    }

    public int count() {
        return items.size();
    }

    public QueueResult next(boolean auto) {
        ensureMainThread();
        if (DebugConfig.DEBUG) Log.e("AudioPlayerQueue", "moveToNext oldCursor->" + this.cursor);
        if (DebugConfig.DEBUG) Log.e("AudioPlayerQueue", "moveToNext useMode->" + String.valueOf(auto));

        if (items.isEmpty())
            return QueueResult.EMPTY;
        int prevCursor = this.cursor;

        // The play mode chooses the next index; auto is passed through unchanged.
        playmode.PlayMode.Step step = playMode.next(items, prevCursor, auto);
        setCursor(step.getIndex());

        // A stopped step is reported as a failure: succeed is false, and dataChanged is set only
        // if the cursor moved.
        if (step.isStopped()) {
            QueueResult result = new QueueResult();
            result.succeed = false;
            result.dataChanged = prevCursor != cursor;
            result.queueChanged = false;
            return result;
        }
        return QueueResult.of(true, false);
    }

    public QueueResult previous() {
        ensureMainThread();
        if (this.items.isEmpty())
            return QueueResult.EMPTY;
        // There is no stopped check here, so previous always reports success on a non-empty queue.
        setCursor(playMode.previous(items, cursor).getIndex());
        return QueueResult.of(true, false);
    }

    /**
     * Matches by the index that removeIf passes, not by item equality, so equal duplicates at
     * other positions stay.
     */
    public QueueResult removeAt(int targetIndex) {
        return removeIf((item, idx) ->
                targetIndex == idx);
    }

    /**
     * Shifts the cursor back to keep the current item when earlier items go. When the current item
     * itself is removed, the unchanged index lands on the item that followed it. Example: [a, b,
     * c, d] with cursor 2; removing index 0 gives cursor 1 on c, and removing index 2 gives cursor
     * 2 on d. Removing c from [a, b, c] at cursor 2 falls back to 0.
     */
    public QueueResult removeIf(ItemPredicate<T> predicate) {
        ensureMainThread();
        if (predicate == null || this.items.isEmpty())
            return QueueResult.EMPTY;

        T anchor = getCurrent();
        List removed = new ArrayList();
        AtomicInteger counter = new AtomicInteger(0);
        AtomicInteger adjustedCursor = new AtomicInteger(this.cursor);
        AtomicBoolean cursorRemoved = new AtomicBoolean(false);

        // Items before the cursor shift it back; removing the cursor item itself marks it for reselection.
        ListUtil.extract(this.items, removed, item -> {
            int position = counter.get();
            boolean matched = predicate.test(item, position);
            if (matched) {
                if (position < this.cursor) {
                    adjustedCursor.decrementAndGet();
                    cursorRemoved.set(true);
                } else if (position == this.cursor && !cursorRemoved.get()) {
                    cursorRemoved.set(true);
                }
            }
            counter.incrementAndGet();
            return matched;
        });

        boolean selectionChanged = cursorRemoved.get();
        boolean anythingRemoved = !removed.isEmpty();
        if (selectionChanged) {
            setCursor(adjustedCursor.get());
        }
        // The play mode is notified even when nothing matched.
        this.playMode.onRemoved(this.items, removed, this.cursor, this.currentItem);

        // dataChanged compares the old and new current items with MusicUtil.isEqual, so a shifted
        // cursor on the same item counts as no change.
        return QueueResult.of(!MusicUtil.isEqual(anchor, getCurrent()), anythingRemoved);
    }

    /**
     * Uses List.contains, so matching is by equals.
     */
    public QueueResult removeContained(List<T> contained) {
        return removeIf((item, i) ->
                contained.contains(item));
    }

    /**
     * succeed is false only for EMPTY and for a stopped step from next(). dataChanged means the
     * selection or current item changed; queueChanged means the list content changed.
     */
    public static class QueueResult {
        /**
         * Shared instance with every flag false; code outside MusicQueue cannot change it because
         * the fields are private.
         */
        public static final QueueResult EMPTY = new QueueResult();

        private boolean succeed;
        private boolean dataChanged;
        private boolean queueChanged;

        public static QueueResult of(boolean dataChanged, boolean queueChanged) {
            QueueResult result = new QueueResult();
            result.succeed = true;
            result.dataChanged = dataChanged;
            result.queueChanged = queueChanged;
            return result;
        }

        public boolean isDataChanged() {
            return dataChanged;
        }

        public boolean isQueueChanged() {
            return queueChanged;
        }

        public boolean isSucceed() {
            return succeed;
        }

        @Override
        public String toString() {
            return "QueueResult{succeed=" + this.succeed + ", dataChanged=" + this.dataChanged + ", queueChanged=" + this.queueChanged + "}";
        }
    }

    /**
     * Receives the queued element first and the incoming one second.
     */
    public interface ItemMatchAction<T> {
        void onMatch(T current, T target);
    }

    public interface ItemPredicate<T> {
        boolean test(T obj, int index);
    }
}
