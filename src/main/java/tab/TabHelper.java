/*
 * Persists the order and visibility of five library tabs as a comma-separated string in the "tabs"
 * preferences, and rebuilds the list from it. Each entry is the tab type, a colon, and 1 or 0 for
 * visible. getTabs keeps stored entries in order and then appends each type not seen as visible;
 * getVisibleTabs filters that list.
 */
package tab;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import free.download.mp3.audio.music.R;
import util.AppContext;

public final class TabHelper {
    public static final int TAB_SONGS = 0;
    public static final int TAB_PLAYLISTS = 1;
    public static final int TAB_ALBUMS = 2;
    public static final int TAB_ARTISTS = 3;
    public static final int TAB_FOLDERS = 4;
    /**
     * Indexed by the TAB_ constants, so each type's number is also its title's position.
     */
    private static final int[] TITLES = {R.string.base_tab_songs, R.string.base_tab_playlists, R.string.base_tab_albums,
            R.string.base_tab_artists, R.string.base_tab_folders};
    private static final String KEY = "tabs";

    public static class TabItem {
        public int type;
        public boolean visible;

        public TabItem(int type, boolean visible) {
            this.type = type;
            this.visible = visible;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof TabItem && ((TabItem) o).type == type && ((TabItem) o).visible == visible;
        }

        @Override
        public int hashCode() {
            // Distinct for each type and flag pair: type 3 visible hashes to 7.
            return type * 2 + (visible ? 1 : 0);
        }
    }

    public static List<TabItem> getTabs() {
        List<TabItem> tabs = new ArrayList<>();
        boolean[] seen = new boolean[TITLES.length];
        // Nothing stored gives one empty entry, which is skipped, so all five tabs appear visible
        // in type order; "3:0,0:1," yields artists hidden and songs visible, then playlists,
        // albums and folders.
        for (String entry : prefs().getString(KEY, "").split(",")) {
            if (!entry.isEmpty()) {
                int type = entry.charAt(0) - '0';
                seen[type] = true;
                tabs.add(new TabItem(type, entry.endsWith("1")));
            }
        }
        for (int type = 0; type < TITLES.length; type++) {
            if (!seen[type]) {
                tabs.add(new TabItem(type, true));
            }
        }
        return tabs;
    }

    public static List<TabItem> getVisibleTabs() {
        List<TabItem> tabs = new ArrayList<>();
        for (TabItem item : getTabs()) {
            if (item.visible) {
                tabs.add(item);
            }
        }
        return tabs;
    }

    public static void saveTabs(List<TabItem> tabs) {
        StringBuilder value = new StringBuilder();
        for (TabItem item : tabs) {
            value.append(item.type).append(':').append(item.visible ? 1 : 0).append(',');
        }
        prefs().edit().putString(KEY, value.toString()).apply();
    }

    public static CharSequence getTabTitle(Context context, int type, boolean normalCase) {
        String title = context.getString(TITLES[type]);
        // Upper-casing uses the default locale.
        return normalCase ? title : title.toUpperCase();
    }

    private static SharedPreferences prefs() {
        return AppContext.getInstance().getContext().getSharedPreferences("tabs", Context.MODE_PRIVATE);
    }
}
