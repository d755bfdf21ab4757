/*
 * Shows a two-item popup at an anchor view: one item opens the new-playlist dialog, and the other
 * opens the batch editor on playlists.
 */
package popup;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;

import com.prisario.music.activity.ActivityMusicSetEdit;

import dialog.PlaylistCreateDialog;
import free.download.mp3.audio.music.R;

public class ListPopupMenu {
    private final Activity activity;

    public ListPopupMenu(Activity activity) {
        this.activity = activity;
    }

    public void show(View anchor) {
        PopupMenu popup = new PopupMenu(activity, anchor);
        // String resource ids double as item ids, so the click handler compares against them; the
        // third argument sets the display order.
        popup.getMenu().add(0, R.string.new_playlist, 0, R.string.new_playlist);
        popup.getMenu().add(0, R.string.batch_edit, 1, R.string.batch_edit);
        popup.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.string.new_playlist) {
                // The cast needs the activity to be a FragmentActivity in order to reach its
                // fragment manager.
                PlaylistCreateDialog.newInstance(0).show(((FragmentActivity) activity).getSupportFragmentManager(), null);
            } else {
                // Any item that is not new-playlist ends up here.
                ActivityMusicSetEdit.open(activity, ActivityMusicSetEdit.PLAYLISTS, null, null);
            }
            return true;
        });
        popup.show();
    }
}
