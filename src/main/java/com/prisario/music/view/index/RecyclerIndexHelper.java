package com.prisario.music.view.index;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.MusicSet;

import helper.SectionHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Feeds the first letters of the artist and album names to an index bar and scrolls the list to
 * the first set of the touched letter.
 */
public class RecyclerIndexHelper implements RecyclerIndexBar.OnIndexSelectedListener {
    private RecyclerView recyclerView;
    private RecyclerIndexBar bar;
    private SectionHelper sectionHelper;
    private final List<String> letters = new ArrayList<>();
    private final List<Integer> firstPositions = new ArrayList<>();

    public RecyclerIndexHelper(RecyclerView recyclerView, RecyclerIndexBar bar) {
        this.recyclerView = recyclerView;
        this.bar = bar;
        bar.setOnIndexSelectedListener(this);
    }

    public void setSectionHelper(SectionHelper sectionHelper) {
        this.sectionHelper = sectionHelper;
    }

    static String letterOf(String name) {
        if (name == null || name.trim().isEmpty()) return "#";
        char c = Character.toUpperCase(name.trim().charAt(0));
        return Character.isLetter(c) ? String.valueOf(c).toUpperCase(Locale.ROOT) : "#";
    }

    /**
     * Only artists (-4) and albums (-5) get an index, and only when it has two letters or more.
     */
    public void update(int setId, List<MusicSet> sets) {
        letters.clear();
        firstPositions.clear();
        if ((setId == -4 || setId == -5) && sets != null) {
            for (int i = 0; i < sets.size(); i++) {
                String letter = letterOf(sets.get(i).getName());
                if (!letters.contains(letter)) {
                    letters.add(letter);
                    firstPositions.add(i);
                }
            }
        }
        if (bar == null) return;
        bar.setLetters(new ArrayList<>(letters));
        bar.setVisibility(letters.size() > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onIndexSelected(int index) {
        if (recyclerView == null || index >= firstPositions.size()) return;
        int dataPosition = firstPositions.get(index);
        int position = dataPosition;
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (sectionHelper != null && adapter != null) {
            for (int p = 0; p < adapter.getItemCount(); p++) {
                if (!sectionHelper.isAdPosition(p) && sectionHelper.getDataPosition(p) == dataPosition) {
                    position = p;
                    break;
                }
            }
        }
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        }
    }

    public void release() {
        if (bar != null) bar.setOnIndexSelectedListener(null);
        bar = null;
        recyclerView = null;
    }
}
