/*
 * Shows songs as rows with a title, an artist and a select box, and keeps a set of selected songs
 * that survives list replacement. Every selection change ends in notifySelection, whether it comes
 * from setMusics, setSelectAll or a tap, and that method reports the new count to the
 * SelectionListener. Taps reach the inner Holder. It either hands a copy of the list to
 * AudioController to play, or toggles the song in the set and redraws that row.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.audio.AudioController;
import free.download.mp3.audio.music.R;
import theme.ThemeManager;

// Songs with a select box on each row; a row tap plays the list from that song when playOnClick is on, else selects.
public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.Holder> {
    private final LayoutInflater inflater;
    private final boolean playOnClick;
    private final List<Music> musics = new ArrayList<>();
    /**
     * Insertion order is kept, so selected songs come back in the order they were picked, and
     * equal songs count once.
     */
    private final Set<Music> selected = new LinkedHashSet<>();
    private SelectionListener selectionListener;

    public MusicListAdapter(MusicRecyclerView recyclerView, LayoutInflater inflater, MusicSet set, boolean playOnClick) {
        this.inflater = inflater;
        this.playOnClick = playOnClick;
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    // Keeps the selection of the songs still in the list, as the new objects.
    public void setMusics(List<Music> list) {
        musics.clear();
        musics.addAll(list);
        List<Music> kept = new ArrayList<>(musics);
        // Example: selection {A, B} and a new list [B', C], where B' equals B, leave the selection
        // as {B'} and report a count of 1.
        kept.retainAll(selected);
        selected.clear();
        selected.addAll(kept);
        notifyDataSetChanged();
        notifySelection();
    }

    public Collection<Music> getSelectedMusics() {
        // Returns the live set, so later selection changes show through it.
        return selected;
    }

    public void setSelectAll(boolean all) {
        selected.clear();
        if (all) {
            selected.addAll(musics);
        }
        notifyDataSetChanged();
        notifySelection();
    }

    public void clearSelection() {
        setSelectAll(false);
    }

    private void notifySelection() {
        // The listener is called without a null check, so it must be set before the first list or
        // selection change.
        selectionListener.onSelectionChanged(selected.size());
    }

    @Override
    public int getItemCount() {
        return musics.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        Holder holder = new Holder(inflater.inflate(R.layout.item_music_select, parent, false));
        // The skin is applied once, when a row is created, and not on each bind.
        ThemeManager.getInstance().applyTheme(holder.itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Music music = musics.get(position);
        holder.title.setText(music.getTitle());
        holder.artist.setText(music.getArtist());
        holder.box.setSelected(selected.contains(music));
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        final TextView artist;
        final View box;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.music_item_title);
            artist = view.findViewById(R.id.music_item_artist);
            box = view.findViewById(R.id.music_item_select);
            view.setOnClickListener(this);
            box.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A tap can land while its row is being removed or rebound, and with no adapter
            // position there is nothing to play or toggle.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (playOnClick && v == itemView) {
                // The queue gets its own copy, so a later setMusics on this adapter does not
                // change what is playing.
                AudioController.getInstance().setMusicAndPlay(new ArrayList<>(musics), position);
                return;
            }
            Music music = musics.get(position);
            // remove returns false when the song was not selected, so this one test both deselects
            // the song and, through add, selects it.
            if (!selected.remove(music)) {
                selected.add(music);
            }
            notifyItemChanged(position);
            notifySelection();
        }
    }
}
