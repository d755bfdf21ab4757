/*
 * Builds the more menu for a music-set list, with list and grid toggles, play-all and batch-edit,
 * and acts as its own click listener. The chosen view mode is stored per set id in settings, and
 * then every set list with that id anywhere in the activity's fragment tree, nested ones included,
 * is told to redo its layout. A static entry point forwards the request to the more menu of
 * whichever tab the main fragment now shows.
 */
package popup;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.music.ui.MainFragment;
import app.music.ui.MusicListFragment;
import app.music.ui.MusicSetListFragment;
import app.music.ui.PlaylistsFragment;
import free.download.mp3.audio.music.R;
import helper.SettingManager;

public class MusicSetPopupMenu implements PopupMenu.OnMenuItemClickListener {
    private final Activity activity;
    private final int setId;
    private final List<MusicSet> sets;

    public MusicSetPopupMenu(Activity activity, int setId, List<MusicSet> sets) {
        this.activity = activity;
        this.setId = setId;
        this.sets = sets;
    }

    /** MainActivity's "list options": the more menu of the tab shown in its MainFragment. */
    public static void showForTab(FragmentActivity activity, View anchor) {
        Fragment main = activity.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getSimpleName());
        // If the fragment under that tag is not a MainFragment, or the tab is of some other type,
        // no menu is shown.
        Fragment tab = main instanceof MainFragment ? ((MainFragment) main).getCurrentFragment() : null;
        if (tab instanceof MusicSetListFragment) ((MusicSetListFragment) tab).showMoreMenu(anchor);
        else if (tab instanceof PlaylistsFragment) ((PlaylistsFragment) tab).showMoreMenu(anchor);
        else if (tab instanceof MusicListFragment) ((MusicListFragment) tab).showMoreMenu(anchor);
    }

    public PopupMenu show(View anchor) {
        PopupMenu popup = new PopupMenu(activity, anchor);
        Menu menu = popup.getMenu();
        // Set id -6 gets no list or grid toggle, only play-all and batch-edit.
        if (setId != -6) {
            // Only a stored mode of 1 counts as grid; any other value shows list as checked.
            boolean grid = SettingManager.getInstance().getViewMode(setId) == 1;
            menu.add(0, R.string.view_list, 0, R.string.view_list).setCheckable(true).setChecked(!grid);
            menu.add(0, R.string.view_grid, 1, R.string.view_grid).setCheckable(true).setChecked(grid);
        }
        menu.add(0, R.string.play_all, 2, R.string.play_all);
        menu.add(0, R.string.batch_edit, 3, R.string.batch_edit);
        popup.setOnMenuItemClickListener(this);
        popup.show();
        return popup;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.string.view_list || id == R.string.view_grid) {
            // The grid item stores 1 and the list item stores 0, the same values the menu reads
            // back when checking its items.
            SettingManager.getInstance().setViewMode(setId, id == R.string.view_grid ? 1 : 0);
            updateLists(((FragmentActivity) activity).getSupportFragmentManager());
        } else if (id == R.string.play_all) {
            // Plays only the sets whose id equals this menu's set id; a null sets list gives an
            // empty list to play.
            List<MusicSet> kind = new ArrayList<>();
            for (MusicSet set : sets == null ? kind : sets) {
                if (set.getId() == setId) kind.add(set);
            }
            ActivityMusicSetEdit.play(activity, kind);
        } else if (id == R.string.batch_edit) {
            // The batch editor gets the full sets list as given, which may be null.
            ActivityMusicSetEdit.open(activity, setId, sets, null);
        }
        return true;
    }

    private void updateLists(FragmentManager manager) {
        // Walks the tree depth-first, descending into a fragment's child manager only while that
        // fragment is added, so sets shown in nested fragments are updated too.
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof MusicSetListFragment && ((MusicSetListFragment) fragment).setId == setId) {
                ((MusicSetListFragment) fragment).updateLayoutManager();
            }
            if (fragment.isAdded()) updateLists(fragment.getChildFragmentManager());
        }
    }
}
