package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.music.ui.MusicListFragment;
import data.MusicSetManager;
import free.download.mp3.audio.music.R;
import presenter.EmptyViewPresenter;

/**
 * Finds songs whose title, artist or album contains the typed text; tapping one plays the results
 * from it.
 */
public class ActivitySearch extends BaseActivity {
    private volatile String query = "";
    private MusicListFragment.SongAdapter adapter;
    private EmptyViewPresenter emptyView;

    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, ActivitySearch.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_library_list;
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.search);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> finish());
        MusicRecyclerView recyclerView = root.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MusicListFragment.SongAdapter(getLayoutInflater(), (musics, position) -> AudioController.getInstance().setMusicAndPlay(musics, position));
        recyclerView.setAdapter(adapter);
        emptyView = new EmptyViewPresenter(recyclerView, (ViewStub) root.findViewById(R.id.layout_list_empty));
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
                query = s.toString().trim();
                loadData();
            }
        });
        edit.requestFocus();
    }

    @Override
    protected Object loadData(Object mark) {
        String text = query;
        List<Music> musics = text.isEmpty() ? new ArrayList<>() : MusicSetManager.getInstance().searchMusics(text);
        return new Object[]{text, musics};
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onDataLoaded(Object mark, Object result) {
        Object[] data = (Object[]) result;
        if (!data[0].equals(query)) return;
        adapter.setMusics((List<Music>) data[1]);
        if (adapter.getItemCount() == 0 && !query.isEmpty()) {
            emptyView.showEmpty();
        } else {
            emptyView.hideEmpty();
        }
    }
}
