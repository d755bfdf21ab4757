/*
 * Shows the songs that MusicSetManager.queryDeletedMusics returns for deletedSet and lets the user
 * select them, restore them or delete their source files. initViews builds the adapter, adds the
 * select-all control to the toolbar, wires the two bottom buttons and calls reload. loadData runs
 * the query, and onDataLoaded gives the list to the adapter and switches the empty view. Restoring
 * writes deleteState 1 on a database thread. Deleting runs OperationUtil over the selection and
 * marks each removed entry whose deleteState is still 0. A restore, or a delete with at least one
 * success, calls AudioController.notifyListenersUpdated, which leads back to reload.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.AudioController;

import callback.OperationCallback;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import database.DatabaseExecutor;
import data.MusicSetManager;

import dialog.CommonDialog;
import dialog.WaitingDialog;

import free.download.mp3.audio.music.R;

import helper.DialogFactory;

import model.OperationData;

import operation.MusicOperationData;
import operation.OperationUtil;

import util.ColorUtil;
import util.DebugConfig;
import util.ToastUtil;
import util.DensityUtil;
import util.StatusBarUtil;
import util.TintUtil;
import util.ViewBackgroundUtil;

import java.util.ArrayList;
import java.util.List;

import presenter.EmptyViewPresenter;

import adapter.MusicListAdapter;
import adapter.SelectionListener;

import skin.SkinAttrs;

import task.OperationItem;
import task.OperationTask;

import theme.ThemeManager;
import theme.ThemeSkin;

/**
 * Lists entries returned by queryDeletedMusics for deletedSet. The user can select them, restore
 * them, or delete their source files. While anything is selected, the toolbar title shows the
 * selection count.
 */
public class ActivityDeletedMusic extends BaseActivity implements SelectionListener, View.OnClickListener {
    /**
     * Built in initData with id -15, and this same instance is used by the adapter and by every
     * loadData query.
     */
    private MusicSet deletedSet;
    /**
     * Its selected state follows whether every listed item is selected; onSelectionChanged,
     * resetSelection and the select-all click keep it in step.
     */
    private ImageView selectAllButton;
    private MusicRecyclerView recyclerView;
    private MusicListAdapter adapter;
    private EmptyViewPresenter emptyView;
    private Toolbar toolbar;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityDeletedMusic.class));
    }

    @Override
    public void reload() {
        loadData();
    }

    // Restores and deletes end in notifyListenersUpdated: the list then drops the songs that left it.
    @Override
    public void onMusicListChanged() {
        reload();
    }

    private void showWaiting() {
        WaitingDialog.show(this, this.getString(R.string.common_waiting));
    }

    private void dismissWaiting() {
        WaitingDialog.dismiss();
    }

    /**
     * deletedSet is assigned before the super call; both the adapter built in initViews and loadData
     * read it.
     */
    @Override
    protected boolean initData(Bundle savedInstanceState) {
        deletedSet = new MusicSet(-15);
        return super.initData(savedInstanceState);
    }


    @Override
    protected void initViews(View contentView, Bundle bundle) {
        StatusBarUtil.setStatusBarHeight(contentView.findViewById(R.id.status_bar_space));
        toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.batch_edit);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The select-all control is inflated without a parent and added to the toolbar at its end
        // edge, vertically centred and as tall as the toolbar.
        View selectView = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbar.addView(selectView, lp);

        selectAllButton = selectView.findViewById(R.id.main_info_selectall);
        selectAllButton.setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new MusicListAdapter(recyclerView, getLayoutInflater(), deletedSet, false);
        adapter.setSelectionListener(this);
        recyclerView.setAdapter(adapter);
        // Shown or hidden in onDataLoaded, according to the adapter's item count.
        emptyView = new EmptyViewPresenter(recyclerView, contentView.findViewById(R.id.layout_list_empty));
        emptyView.setEmptyText(getString(R.string.music_empty));
    
        findViewById(R.id.restore_deleted_music).setOnClickListener(this);
        findViewById(R.id.delete_source_file).setOnClickListener(this);
        // The first load comes after the adapter and empty view exist, because onDataLoaded writes
        // to both.
        reload();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_deleted_music;
    }


    @Override
    protected Object loadData(Object data) {
        // The query is keyed on deletedSet, so it needs initData to have run first.
        return MusicSetManager.getInstance().queryDeletedMusics(deletedSet);
    }


    @Override
    protected void onDataLoaded(Object data, Object result) {
        // The unchecked cast relies on loadData returning the List<Music> from queryDeletedMusics.
        List<Music> musicList = (List<Music>) result;
        adapter.setMusics(musicList);
        // The count is read from the adapter after setMusics, so the empty view follows what the
        // adapter actually holds.
        if (adapter.getItemCount() == 0) {
            emptyView.showEmpty();
        } else {
            emptyView.hideEmpty();
        }
    }

    @Override
    public boolean applyThemeToView(ThemeSkin skin, Object value, View child) {
        // Select-all icon tint: when the skin's primary and theme colors are equal, the pair is
        // background color then secondary color; otherwise it is secondary color then theme color.
        if ("selectAll".equals(value)) {
            int startColor, endColor;
            if (skin.getPrimaryColor() == skin.getThemeColor()) {
                startColor = skin.getBackgroundColor();
                endColor = skin.getSecondaryColor();
            } else {
                startColor = skin.getSecondaryColor();
                endColor = skin.getThemeColor();
            }
            ColorStateList stateList = TintUtil.createColorStateList(startColor, endColor);
            ImageViewCompat.setImageTintList((ImageView) child, stateList);
            return true;
        }
        // Bottom buttons get a stroked background built from 4 dp and 1.5 dp sizes, the theme
        // color and the ripple color, plus the skin's text color; a child that is not a TextView
        // is left unstyled, but true is still returned so the base class skips it.
        if ("bottomButton".equals(value)) {
            if (child instanceof TextView) {
                ViewBackgroundUtil.setBackground(child, ColorUtil.createStrokeBackground(DensityUtil.dp2px(child.getContext(), 4), DensityUtil.dp2px(child.getContext(), 1.5f), skin.getThemeColor(), skin.getRippleColor()));
                ((TextView) child).setTextColor(skin.getTextColor());
            }
            return true;
        }
        // Any other tag is handled by the base activity.
        return super.applyThemeToView(skin, value, child);
    }

    @Override
    public void applyTheme(ThemeSkin skin) {
        super.applyTheme(skin);
        // After the base theme is applied, recyclerView is registered for the recycler divider
        // skin attribute.
        ThemeManager.getInstance().addThemeView(recyclerView, SkinAttrs.RECYCLER_DIVIDER, "TAG_RECYCLER_DIVIDER");
    }

    /**
     * Clears both the button state and the adapter's selection; called once a restore has
     * finished.
     */
    public void resetSelection() {
        selectAllButton.setSelected(false);
        adapter.clearSelection();
    }

    @Override
    public void onSelectionChanged(int selectCount) {
        // Selected only with at least one item and all of them selected: 0 of 0 leaves it off, 5
        // of 5 turns it on and 4 of 5 turns it off.
        selectAllButton.setSelected(selectCount > 0 && selectCount == adapter.getItemCount());
    
        String title;
        // Exactly one picks the singular string; every other count, 0 included, uses the plural
        // one, so 3 gives select_musics formatted with 3.
        if (selectCount == 1) {
            title = getString(R.string.select_music, selectCount);
        } else {
            title = getString(R.string.select_musics, selectCount);
        }
        toolbar.setTitle(title);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.restore_deleted_music) {
            // The selection is copied into a new list, so the work that follows holds a list
            // separate from the adapter's own collection.
            @SuppressWarnings({"rawtypes", "unchecked"}) final ArrayList<Music> musics = new ArrayList(adapter.getSelectedMusics());
            // With nothing selected only a toast is shown, and no waiting dialog or database work
            // starts.
            if (musics.isEmpty()) {
                ToastUtil.show(this, R.string.select_musics_empty);
                return;
            }
            restoreMusics(musics);
        } else if (id == R.id.delete_source_file) {
            @SuppressWarnings({"rawtypes", "unchecked"}) final ArrayList<Music> musics = new ArrayList(adapter.getSelectedMusics());
            if (musics.isEmpty()) {
                ToastUtil.show(this, R.string.select_musics_empty);
                return;
            }
            showDeleteDialog(musics);
        } else if (id == R.id.main_info_selectall) {
            // On an empty list the click is ignored, so the button cannot turn selected with
            // nothing to select.
            if (adapter.getItemCount() == 0) {
                return;
            }
            // The button is flipped first and its new state is then passed to the adapter, so both
            // agree.
            v.setSelected(!v.isSelected());
            adapter.setSelectAll(v.isSelected());
        }
    }

    private void restoreMusics(final List<Music> musics) {
        showWaiting();
        // deleteState is set on the main thread before the background write, and updateMusics then
        // stores the changed objects.
        for (Music music : musics) {
            music.setDeleteState(1);
        }
        // The database write runs on DatabaseExecutor; the dialog, toast, notify and selection
        // reset are posted back with runOnUiThread because they touch views.
        DatabaseExecutor.execute(new Runnable() {
            @Override
            public void run() {
                MusicSetManager.getInstance().updateMusics(musics);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissWaiting();
                        ToastUtil.show(ActivityDeletedMusic.this, R.string.succeed);
                        AudioController.getInstance().notifyListenersUpdated();
                        // Selection is cleared after the notify, when the restored songs are
                        // leaving the list.
                        resetSelection();
                    }
                });
            }
        });
    }

    private void deleteSourceFiles(List<Music> musics) {
        showWaiting();
        // OperationUtil.execute calls onOperation for each item and onResult once with the success
        // count; the waiting dialog opened here is closed only in onResult.
        OperationUtil.execute(musics, new OperationCallback() {
            @Override
            public void onOperation(Context context, OperationItem<? extends OperationData> operationItem, boolean result) {
                super.onOperation(context, operationItem, result);
                // Only items whose operation succeeded are updated, so a failed item keeps its
                // stored state.
                if (result) {
                    Music music = ((MusicOperationData) operationItem.getData()).getMusic();
                    if (DebugConfig.DEBUG) {
                        Log.e("ActivityDeletedMusic", "doOperationOnEnd:" + music.getPath());
                    }
                    // Only an entry still at deleteState 0 is changed to 2 with the current time
                    // and written with updateMusic(music, false); entries in any other state are
                    // not rewritten.
                    if (music.getDeleteState() == 0) {
                        music.setDeleteState(2);
                        music.setDeleteTime(System.currentTimeMillis());
                        MusicSetManager.getInstance().updateMusic(music, false);
                    }
                }

            }
        }, new OperationTask.ResultListener() {
            @Override
            public void onResult(List<OperationItem<? extends OperationData>> taskList, int successCount) {
                dismissWaiting();
                // Listeners are notified only if at least one item succeeded; with 0 successes the
                // list and the selection stay as they were.
                if (successCount > 0) {
                    if (DebugConfig.DEBUG) {
                        Log.e("ActivityDeletedMusic", "onResult:" + successCount);
                    }
                    AudioController.getInstance().notifyListenersUpdated();
                }
            }
        });
    }

    private void showDeleteDialog(final ArrayList<Music> musics) {
        CommonDialog.Builder builder = DialogFactory.create(this);
        builder.title = this.getString(R.string.delete);
        builder.message = this.getString(R.string.delete_musics);
        builder.positiveText = this.getString(R.string.delete);
        builder.negativeText = this.getString(R.string.cancel);
        // No negative listener is set here, so deletion starts only from the positive button.
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Any open waiting dialog is dismissed before deleteSourceFiles opens its own.
                WaitingDialog.dismiss();
                deleteSourceFiles(musics);
            }
        };
        CommonDialog.show(this, builder);
    }

    @Override
    protected void onDestroy() {
        // Closes a waiting dialog that a restore or delete still running may have left open when
        // the activity is destroyed.
        dismissWaiting();
        super.onDestroy();
    }
}
