/*
 * Connects an index bar to a list of music sets. update builds the letters together with the data
 * position where each letter first appears. A selection on the bar scrolls the list to that
 * position, shifted past ad slots when a SectionHelper is set.
 */
package com.prisario.music.view.index;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.MusicSet;

import helper.SectionHelper;

import java.util.ArrayList;
import java.util.List;

public class RecyclerIndexHelper implements RecyclerIndexBar.OnIndexSelectedListener {
    private final RecyclerView recyclerView;
    private final RecyclerIndexBar bar;
    private SectionHelper sectionHelper;
    private final List<String> letters = new ArrayList<>();
    /**
     * This list runs parallel to letters: entry i is the data index of the first set filed under
     * letters.get(i).
     */
    private final List<Integer> firstPositions = new ArrayList<>();

    public RecyclerIndexHelper(RecyclerView recyclerView, RecyclerIndexBar bar) {
        this.recyclerView = recyclerView;
        this.bar = bar;
        bar.setOnIndexSelectedListener(this);
    }

    public void setSectionHelper(SectionHelper sectionHelper) {
        this.sectionHelper = sectionHelper;
    }

    /** Only artists (-4) and albums (-5) get an index, and only with two letters or more. */
    public void update(int setId, List<MusicSet> sets) {
        letters.clear();
        firstPositions.clear();
        if ((setId == -4 || setId == -5) && sets != null) {
            for (int i = 0; i < sets.size(); i++) {
                // Names are trimmed, and a null or empty name or a non-letter first character is
                // filed under "#". For example, "abba", "Air", " 2Pac" give A at 0 and # at 2.
                String name = sets.get(i).getName() == null ? "" : sets.get(i).getName().trim();
                char c = name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
                String letter = Character.isLetter(c) ? String.valueOf(c) : "#";
                // Letters keep the order of their first appearance, so the bar reads
                // alphabetically only when the sets arrive sorted by name.
                if (!letters.contains(letter)) {
                    letters.add(letter);
                    firstPositions.add(i);
                }
            }
        }
        // The bar gets a copy, so the next clear here does not change what it draws.
        bar.setLetters(new ArrayList<>(letters));
        // With a single letter, or none, the bar is hidden.
        bar.setVisibility(letters.size() > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onIndexSelected(int index) {
        // An index beyond the known letters is ignored.
        if (index >= firstPositions.size()) return;
        int dataPosition = firstPositions.get(index);
        int position = dataPosition;
        // the adapter position of that set, past any ad slots
        for (int p = position; sectionHelper != null && p < recyclerView.getAdapter().getItemCount(); p++) {
            if (!sectionHelper.isAdPosition(p) && sectionHelper.getDataPosition(p) == dataPosition) {
                position = p;
                break;
            }
        }
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
    }

    /**
     * Detaches this helper from the bar, so it no longer receives selections.
     */
    public void release() {
        bar.setOnIndexSelectedListener(null);
    }
}
