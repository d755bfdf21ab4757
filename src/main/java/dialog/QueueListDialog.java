/*
 * Shows AudioController's current play queue in a RecyclerView, with a "(current/total)" position
 * label and per-row remove, favourite, play and drag-handle controls. It registers as an
 * AudioController listener while its view exists, and the onMusicListChanged and onMusicChanged
 * callbacks reload the adapter and the label. Dragging from a row's handle goes through
 * ItemTouchHelper. onItemMove swaps the adapter list and the controller queue together, and
 * onItemClear redraws the list and sends one PlayModeEvent if anything moved. The header buttons
 * open playlist selection or a CommonDialog that confirms clearing the queue.
 */
package dialog;

import adapter.BaseAdapter;
import drag.ItemMoveListener;
import drag.ItemStateListener;
import drag.ItemTouchCallback;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.audio.AudioController;
import app.audio.PlaybackUtil;

import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import free.download.mp3.audio.music.R;

import event.PlayModeEvent;

import util.ScreenUtil;
import util.TintUtil;
import util.ToastUtil;

import base.BaseMusicDialog;

import helper.ClickUtil;
import helper.EventRegistry;

import theme.ThemeManager;
import handler.DialogData;
import handler.DialogHandler;

import java.util.Collections;
import java.util.List;

public class QueueListDialog extends BaseMusicDialog implements View.OnClickListener {
    private PlaylistAdapter adapter;
    private MusicRecyclerView recyclerView;
    private TextView positionText;
    private ItemTouchHelper itemTouchHelper;
    private WrapContentLinearLayoutManager layoutManager;
    /**
     * Set by onItemMove, cleared when a drag starts, and consumed in onItemClear so one drag sends
     * at most one event.
     */
    private boolean listChanged;
    /**
     * notifyDataSetChanged is skipped while the RecyclerView computes layout and retried every 100
     * ms until it can run; removing earlier callbacks first keeps a single retry pending.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (!recyclerView.isComputingLayout()) {
                adapter.notifyDataSetChanged();
            } else {
                recyclerView.removeCallbacks(this);
                recyclerView.postDelayed(this, 100);
            }
        }
    };

    public static QueueListDialog newInstance() {
        return new QueueListDialog();
    }

    @Override
    public void onMusicChanged(Music playMusic) {
        // The highlight is updated even for null, but the full redraw and label run only for a
        // real track. With controller index 2 in a 10-item queue the label reads "(3/10)".
        adapter.setCurrentMusic(playMusic);
        if (playMusic != null) {
            adapter.notifyDataSetChanged();
            int size = adapter.getItemCount();
            int index = size == 0 ? 0 : AudioController.getInstance().getCurrentIndex() + 1;
            positionText.setText("(" + index + "/" + size + ")");
        }
    }

    @Override
    protected int calculateDialogWidth(Configuration configuration) {
        // The dialog is 60% of the screen width for the current orientation.
        return (int) ((configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? ScreenUtil.getLandscapeWidth(context) : ScreenUtil.getPortraitWidth(context)) * 0.6f);
    }

    @Override
    public void onMusicListChanged() {
        // The adapter takes the controller's list, then the label and the highlight are recomputed
        // from the controller's current index and track.
        adapter.setData(AudioController.getInstance().getMusicList(false));
        int size = adapter.getItemCount();
        int index = size == 0 ? 0 : AudioController.getInstance().getCurrentIndex() + 1;
        positionText.setText("(" + index + "/" + size + ")");
        adapter.setCurrentMusic(AudioController.getInstance().getCurrentMusic());
        refreshPosition();
    }

    @Override
    public void onPlayIndexChanged(final int playIndex) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.current_list_add:
                // Both list actions need a non-empty queue; an empty one only shows a toast.
                // Otherwise the action also has to pass ClickUtil.check().
                if (adapter.getItemCount() <= 0) {
                    ToastUtil.show(context, R.string.list_is_empty);
                } else if (ClickUtil.check()) {
                    // The adapter's current queue list is handed to the playlist picker.
                    ActivityPlaylistSelect.start(context, adapter.musicList);
                }
                break;
            case R.id.current_list_close:
                dismiss();
                break;
            case R.id.current_list_delete:
                if (adapter.getItemCount() <= 0) {
                    ToastUtil.show(context, R.string.list_is_empty);
                } else if (ClickUtil.check()) {
                    // The confirmation is handled by CommonDialog in mode 4, with the data passed
                    // through CommonDialog's stored data. The child fragment manager ties it to
                    // this dialog.
                    CommonDialog.newInstanceWithData(DialogHandler.MODE_CLEAR_QUEUE, new DialogData().withMusicSet(new MusicSet(-9))).show(getChildFragmentManager(), null);
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the addListener call in onCreateContentView.
        AudioController.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // On each resume the current track is scrolled to the top of the list.
        layoutManager.scrollToPositionWithOffset(AudioController.getInstance().getCurrentIndex(), 0);
        super.onResume();
    }

    @Override
    public void onPlayStateChanged(final boolean isPlaying) {

    }

    @Override
    public void refreshPosition() {
        // The label uses the controller's index plus one, or 0 when the queue is empty. Index 4 of
        // 7 gives "(5/7)", and an empty queue gives "(0/0)".
        int size = adapter.getItemCount();
        int index = size == 0 ? 0 : AudioController.getInstance().getCurrentIndex() + 1;
        positionText.setText("(" + index + "/" + size + ")");
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_queue_list, null);
        positionText = rootView.findViewById(R.id.position);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setEmptyView(rootView.findViewById(R.id.layout_list_empty));
        adapter = new PlaylistAdapter(inflater);
        layoutManager = new WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        // Auto-measure is off and the size is fixed, so item changes do not resize the
        // RecyclerView.
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // Drag is turned off in the callback, and rows are started explicitly with startDrag from
        // their handle's touch listener.
        ItemTouchCallback itemTouchCallback = new ItemTouchCallback(null);
        itemTouchCallback.setDragEnabled(false);
        itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        rootView.findViewById(R.id.current_list_close).setOnClickListener(this);
        rootView.findViewById(R.id.current_list_add).setOnClickListener(this);
        rootView.findViewById(R.id.current_list_delete).setOnClickListener(this);
        // Registered before the first fill. onMusicListChanged already refreshes the label, so the
        // refreshPosition call after it repeats that work.
        AudioController.getInstance().addListener(this);
        onMusicListChanged();
        refreshPosition();
        return rootView;
    }

    /**
     * Adapter over the controller's queue list, which it reorders in step with the controller
     * during drags.
     */
    private class PlaylistAdapter extends BaseAdapter implements ItemMoveListener {
        /**
         * Index of the highlighted row; -1 means none.
         */
        private int currentPosition = -1;
        private List<Music> musicList;
        private LayoutInflater inflater;

        public PlaylistAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        private int indexOfMusic(Music music) {
            // Looks the track up with PlaybackUtil.indexOf rather than List.indexOf.
            return PlaybackUtil.indexOf(musicList, music);
        }

        /**
         * Redraws only the old and new rows that lie in range, and does nothing when the position
         * is unchanged. Moving from 3 to 5 redraws rows 3 and 5.
         */
        public void setCurrentPosition(int currentPosition) {
            if (this.currentPosition == currentPosition) {
                return;
            }
            int prePosition = this.currentPosition;
            this.currentPosition = currentPosition;
            if (prePosition >= 0 && prePosition < getItemCount()) {
                notifyItemChanged(prePosition);
            }
            if (currentPosition >= 0 && currentPosition < getItemCount()) {
                notifyItemChanged(currentPosition);
            }
        }

        public void setCurrentMusic(Music playMusic) {
            // A missing list, or a track not in it, gives -1.
            setCurrentPosition(musicList == null ? -1 : musicList.indexOf(playMusic));
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Moves with either index negative or past the data count are ignored.
            if (musicList == null || fromPosition >= getDataCount() || toPosition >= getDataCount() || fromPosition <= -1 || toPosition <= -1) {
                return;
            }
            // The highlight follows the swapped item. If it sat at fromPosition it moves to
            // toPosition; if it sat at toPosition it moves to fromPosition.
            if (currentPosition == fromPosition) {
                currentPosition = toPosition;
            } else if (currentPosition == toPosition) {
                currentPosition = fromPosition;
            }
            // The local list is swapped first, then the controller queue, so both keep the same
            // order.
            Collections.swap(musicList, fromPosition, toPosition);
            AudioController.getInstance().swapMusic(fromPosition, toPosition);
            // The label is recomputed from the moved track's new index. If the playing item at 2
            // is dragged to 3, it reads "(4/n)".
            positionText.setText("(" + (indexOfMusic(AudioController.getInstance().getCurrentMusic()) + 1) + "/" + adapter.getItemCount() + ")");
            listChanged = true;
        }

        @Override
        public int getDataCount() {
            // Returns 0 while no list has been set.
            return musicList != null ? musicList.size() : 0;
        }

        @Override
        public void onBindHolder(BaseAdapter.BaseViewHolder baseViewHolder, int position) {
            // The theme is reapplied on every bind because rows are recycled.
            ThemeManager.getInstance().applyTheme(baseViewHolder.itemView, QueueListDialog.this);
            QueueViewHolder holder = (QueueViewHolder) baseViewHolder;
            Music music = musicList.get(position);
            holder.favoriteButton.setSelected(music.isFavorite());
            holder.titleText.setText(music.getTitle());
            holder.artistText.setText(music.getArtist());
            // The play indicator and favourite button show only on the row at the controller's
            // current index.
            if (position == AudioController.getInstance().getCurrentIndex()) {
                holder.playStateView.setVisibility(true);
                holder.favoriteButton.setVisibility(View.VISIBLE);
            } else {
                holder.playStateView.setVisibility(false);
                holder.favoriteButton.setVisibility(View.GONE);
            }
            // Remembered for the holder's remove and favourite clicks.
            holder.currentMusic = music;
        }

        @Override
        public QueueViewHolder onCreateHolder(ViewGroup viewGroup, int viewType) {
            return new QueueViewHolder(inflater.inflate(R.layout.dialog_queue_list_current_item, viewGroup, false));
        }

        public void setData(List<Music> list) {
            // Stores the given list and redraws every row.
            musicList = list;
            notifyDataSetChanged();
        }
    }

    private class QueueViewHolder extends BaseAdapter.BaseViewHolder implements ItemStateListener, View.OnClickListener, View.OnTouchListener {
        Music currentMusic;
        ImageView menuButton;
        ImageView favoriteButton;
        ImageView removeButton;
        TextView titleText;
        TextView artistText;
        PlayStateView playStateView;

        public QueueViewHolder(View itemView) {
            super(itemView);
            menuButton = itemView.findViewById(R.id.musicplay_list_item_menu);
            favoriteButton = itemView.findViewById(R.id.current_list_favorite);
            removeButton = itemView.findViewById(R.id.remove);
            titleText = itemView.findViewById(R.id.musicplay_list_item_title);
            artistText = itemView.findViewById(R.id.musicplay_list_item_artist);
            playStateView = itemView.findViewById(R.id.musicplay_list_item_state);
            // Favourite, remove and row taps share onClick; the menu icon is a drag handle handled
            // in onTouch.
            favoriteButton.setOnClickListener(this);
            removeButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
            menuButton.setOnTouchListener(this);
            // The unselected favourite icon is chosen by whether the skin is dark, and only once,
            // when the holder is created.
            if (ThemeManager.getInstance().getSkin().isDark()) {
                favoriteButton.setImageDrawable(TintUtil.createStateDrawable(context, new int[]{R.drawable.vector_favourite_default_queue_b, R.drawable.vector_favourite_select_queue}));
            } else {
                favoriteButton.setImageDrawable(TintUtil.createStateDrawable(context, new int[]{R.drawable.vector_favourite_default_queue_w, R.drawable.vector_favourite_select_queue}));
            }
        }

        @Override
        public void onItemClear() {
            // Restores full opacity after the drag and redraws the whole list, waiting out any
            // layout pass.
            itemView.setAlpha(1.0f);
            refreshRunnable.run();
            // Tell the player once after the queue was reordered by dragging
            if (listChanged) {
                // Cleared before notifying, so a later drop without a move sends nothing.
                listChanged = false;
                AudioController.getInstance().notifyListeners(new PlayModeEvent(0));
            }
        }

        @Override
        public void onItemSelected() {
            // A new drag starts with no changes recorded and dims the lifted row to 80%.
            listChanged = false;
            itemView.setAlpha(0.8f);
        }

        @Override
        public void onClick(View view) {
            if (view == removeButton) {
                AudioController.getInstance().removeMusic(currentMusic);
            } else if (favoriteButton == view) {
                // The animation plays only when toggleFavorite returns true.
                if (AudioController.getInstance().toggleFavorite(currentMusic)) {
                    EventRegistry.getInstance().playAnimation(view);
                }
            } else {
                // A tap elsewhere on the row plays the item at this holder's adapter position.
                AudioController.getInstance().setMusicAndPlay(null, getAdapterPosition());
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touches are ignored while layout is computed or item animations run; returning false
            // leaves the event unconsumed.
            if (recyclerView.isComputingLayout() || recyclerView.getItemAnimator().isRunning()) {
                return false;
            }
            // Pressing the handle starts moving this item
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                itemTouchHelper.startDrag(this);
                return true;
            }
            // Other touch actions pass through unconsumed.
            return false;
        }
    }
}
