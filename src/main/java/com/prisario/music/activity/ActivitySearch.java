/*
 * Searches songs as the user types: each text change trims and stores the query and starts a load,
 * and the results replace the song list. An empty query yields an empty list without asking
 * MusicSetManager.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

import adapter.BaseAdapter;
import app.music.ui.MusicListFragment;
import data.MusicSetManager;
import free.download.mp3.audio.music.R;

public class ActivitySearch extends LibraryListActivity {
    /**
     * volatile so a read on another thread sees the latest text the watcher stored.
     */
    private volatile String query = "";
    private final BaseAdapter.ListAdapter<Music> adapter = MusicListFragment.songAdapter();

    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, ActivitySearch.class));
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        initList(root, R.string.search, adapter);
        emptyView.setEmptyText(getString(R.string.search_no_result));
        EditText edit = root.findViewById(R.id.search_edit);
        edit.setVisibility(View.VISIBLE);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes text of spaces alone count as empty, which shows no results and
                // no empty message.
                query = s.toString().trim();
                loadData();
            }
        });
        edit.requestFocus();
    }

    @Override
    protected Object loadData(Object mark) {
        return query.isEmpty() ? new ArrayList<>() : MusicSetManager.getInstance().searchMusics(query);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onDataLoaded(Object mark, Object result) {
        // only the newest load arrives here (BaseActivity drops older ones)
        adapter.setItems((List<Music>) result);
        // The no-result message shows only for a non-empty query with no hits; an empty query
        // leaves a blank list.
        if (adapter.getItemCount() == 0 && !query.isEmpty()) emptyView.showEmpty();
        else emptyView.hideEmpty();
    }
}
