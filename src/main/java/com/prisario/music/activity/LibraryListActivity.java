/*
 * Base for the list screens: one layout with a toolbar, a RecyclerView and an empty-view
 * presenter. Subclasses call initList from initViews, which sets toolbar and emptyView for their
 * later use; bindFolder fills the folder rows of the folder lists.
 */
package com.prisario.music.activity;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;

import free.download.mp3.audio.music.R;
import presenter.EmptyViewPresenter;

abstract class LibraryListActivity extends BaseActivity {
    Toolbar toolbar;
    EmptyViewPresenter emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_library_list;
    }

    /** title 0 leaves the title to the screen. */
    void initToolbar(View root, int title) {
        toolbar = root.findViewById(R.id.toolbar);
        // Title 0 leaves the toolbar title for the screen to set later.
        if (title != 0) toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        // The back icon goes through onBackPressed, so an override such as folder navigation
        // applies to it too.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    void initList(View root, int title, RecyclerView.Adapter<?> adapter) {
        initToolbar(root, title);
        RecyclerView list = root.findViewById(R.id.recyclerview);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        emptyView = new EmptyViewPresenter(list, root.findViewById(R.id.layout_list_empty));
    }

    static void bindFolder(View itemView, CharSequence title, String path, CharSequence description, View.OnClickListener click) {
        ((TextView) itemView.findViewById(R.id.music_item_title)).setText(title);
        ((TextView) itemView.findViewById(R.id.music_item_artist)).setText(path);
        ((TextView) itemView.findViewById(R.id.music_item_des)).setText(description);
        // Folder rows have no item menu.
        itemView.findViewById(R.id.music_item_menu).setVisibility(View.GONE);
        itemView.setOnClickListener(click);
    }
}
