/*
 * Stores the song library, playlists and play queue in one SQLite database and turns each music
 * set id into a query. Negative ids name built-in views such as all songs, recently added,
 * recently played, most played, per artist, album or folder, hidden and deleted. Other ids are
 * lists kept in the member table, with id 1 reserved for favourites. getMusicList and
 * getMusicCount share the same query builder, so a set always lists and counts the same rows.
 * Writes that touch several rows go through inTransaction, and readMusics maps each row by column
 * position.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import free.download.mp3.audio.music.R;
import util.AppContext;

public class MusicSetManager {
    /**
     * Every song query selects m.* and then a 0/1 flag telling whether the song is in list 1, the
     * favourites.
     */
    private static final String SELECT = "SELECT m.*, EXISTS(SELECT 1 FROM member f WHERE f.list_id=1 AND f.music_id=m.id) FROM ";
    /**
     * Library songs have delete_state 1 and folder_state 1. HIDDEN keeps undeleted songs whose
     * folder is switched off, and delete_state 0 marks deleted songs.
     */
    private static final String LIBRARY = "m.delete_state=1 AND m.folder_state=1";
    private static final String HIDDEN = "m.delete_state=1 AND m.folder_state=0";
    private static final String IN_LIBRARY = "music m WHERE " + LIBRARY;
    private static final String BY_TITLE = " ORDER BY m.title COLLATE NOCASE";
    /**
     * Caps the recent and most-played sets at 100 rows. Because counts wrap the same query, their
     * counts also stop at 100.
     */
    private static final String RECENT_LIMIT = " LIMIT 100";
    private static MusicSetManager instance;

    private final Context context;
    private final SQLiteDatabase db;
    private volatile int lastSetId = -1;

    private MusicSetManager(Context context) {
        this.context = context;
        // Opens or creates music.db at version 1, and only the writable handle is kept.
        db = new SQLiteOpenHelper(context, "music.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE music (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, artist TEXT,"
                        + " album TEXT, path TEXT NOT NULL UNIQUE, folder TEXT, duration INTEGER DEFAULT 0,"
                        + " album_info TEXT, lyric_offset INTEGER DEFAULT 0, delete_state INTEGER DEFAULT 1,"
                        + " delete_time INTEGER DEFAULT 0, folder_state INTEGER DEFAULT 1, update_time INTEGER DEFAULT 0,"
                        + " add_time INTEGER DEFAULT 0, play_count INTEGER DEFAULT 0, last_played INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE playlist (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, sort INTEGER DEFAULT 0)");
                // One row per song per list. The primary key stops a song from appearing twice in
                // the same list, and position sets its order.
                db.execSQL("CREATE TABLE member (list_id INTEGER, music_id INTEGER, position INTEGER,"
                        + " PRIMARY KEY (list_id, music_id))");
                // Playlist 1 is created up front for favourites with an empty name, and
                // getPlaylists supplies its display name.
                db.execSQL("INSERT INTO playlist (id, name, sort) VALUES (1, '', 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    // re-opens when the application context changes (each Robolectric test has its own app)
    public static synchronized MusicSetManager getInstance() {
        Context context = AppContext.getInstance().getContext();
        if (instance == null || instance.context != context) {
            instance = new MusicSetManager(context);
        }
        return instance;
    }

    /**
     * Returns the part of the query after FROM and appends any bound values to args in placeholder
     * order. Callers prefix either SELECT or a COUNT wrapper.
     */
    private static String query(MusicSet set, List<String> args) {
        String key = set.getKey();
        switch (set.getId()) {
            case -1:
                return IN_LIBRARY + BY_TITLE;
            case -2:
                // Newest additions come first. The id breaks ties between songs of one addMusics
                // batch, which share an add_time.
                return IN_LIBRARY + " ORDER BY m.add_time DESC, m.id DESC" + RECENT_LIMIT;
            case -3:
                return IN_LIBRARY + " AND m.last_played>0 ORDER BY m.last_played DESC" + RECENT_LIMIT;
            case -11:
                // Songs with the same play count are ordered by the most recent play.
                return IN_LIBRARY + " AND m.play_count>0 ORDER BY m.play_count DESC, m.last_played DESC" + RECENT_LIMIT;
            case -4:
            case -5:
            case -6:
                // A null key is bound as an empty string, so the query still has its one argument.
                args.add(key == null ? "" : key);
                return IN_LIBRARY + " AND m." + column(set.getId()) + "=?" + BY_TITLE;
            case -14:
                String where = "music m WHERE " + HIDDEN;
                // Without a key every hidden song is listed; with a key only that folder's hidden
                // songs are listed.
                if (key != null) {
                    args.add(key);
                    where += " AND m.folder=?";
                }
                return where + " ORDER BY m.path";
            case -15:
                return "music m WHERE m.delete_state=0 ORDER BY m.delete_time DESC";
            case -16:
                // Matches every path under the folder, subfolders included. For example, key
                // /music/rock binds /music/rock/% when the separator is '/'. A null key binds %,
                // which matches every library song.
                args.add(key == null ? "%" : key + File.separator + "%");
                return IN_LIBRARY + " AND m.path LIKE ? ORDER BY m.path";
            default:
                // Any other id, including 1 for favourites and -9 for the queue, reads that list's
                // member rows in stored position order and keeps only library songs.
                args.add(String.valueOf(set.getId()));
                return "music m JOIN member p ON p.music_id=m.id WHERE p.list_id=? AND " + LIBRARY + " ORDER BY p.position";
        }
    }

    private static String column(int setId) {
        // -4 is the artist column and -5 the album column. Any other id, here -6 or -14, uses the
        // folder column.
        return setId == -4 ? "artist" : setId == -5 ? "album" : "folder";
    }

    public List<Music> getMusicList(MusicSet set) {
        List<String> args = new ArrayList<>();
        String from = query(set, args);
        return readMusics(SELECT + from, args.toArray(new String[0]));
    }

    public int getMusicCount(int setId) {
        // Wraps the id in a MusicSet built from the id alone, so kinds that match on a key count
        // as they would with a null key.
        return getMusicCount(new MusicSet(setId));
    }

    private int getMusicCount(MusicSet set) {
        List<String> args = new ArrayList<>();
        String from = query(set, args);
        // Counting over the same FROM clause as the listing keeps filters and limits identical.
        // For example, set -2 with 250 songs counts 100.
        return readInt("SELECT COUNT(*) FROM (SELECT m.id FROM " + from + ")", args.toArray(new String[0]));
    }

    public void updateMusicSetInfo(MusicSet set) {
        set.setMusicCount(getMusicCount(set));
        // Only playlists above 1 reread their name and sort value. Favourites and the built-in
        // sets keep the name they already have.
        if (set.getId() > 1) {
            try (Cursor c = db.rawQuery("SELECT name, sort FROM playlist WHERE id=?", new String[]{String.valueOf(set.getId())})) {
                if (c.moveToFirst()) {
                    set.setName(c.getString(0));
                    set.setSort(c.getInt(1));
                }
            }
        }
    }

    public List<Music> queryDeletedMusics(MusicSet set) {
        return getMusicList(new MusicSet(-15));
    }

    public List<Music> searchMusics(String text) {
        // The text is wrapped in % on both sides and matched against title, artist and album.
        // SQLite's LIKE ignores case for ASCII letters only.
        String like = "%" + text + "%";
        return readMusics(SELECT + IN_LIBRARY + " AND (m.title LIKE ? OR m.artist LIKE ? OR m.album LIKE ?)" + BY_TITLE,
                new String[]{like, like, like});
    }

    // Songs of a folder still in the library, whether the folder is hidden or not.
    public List<Music> getMusicsInFolder(String folderPath) {
        return readMusics(SELECT + "music m WHERE m.delete_state=1 AND m.folder=?" + BY_TITLE, new String[]{folderPath});
    }

    public List<MusicSet> getMusicSets(int setId) {
        ArrayList<MusicSet> sets = new ArrayList<>();
        // Only artist, album, folder and hidden-folder ids produce sets; any other id returns an
        // empty list.
        if (setId != -4 && setId != -5 && setId != -6 && setId != -14) return sets;
        String column = column(setId);
        String where = setId == -14 ? HIDDEN : LIBRARY;
        // Produces one set per distinct value with its song count, sorted case-insensitively. SQL
        // puts all NULL values into one group, which gives a set with a null name.
        try (Cursor c = db.rawQuery("SELECT m." + column + ", COUNT(*) FROM music m WHERE " + where
                + " GROUP BY m." + column + " ORDER BY m." + column + " COLLATE NOCASE", null)) {
            while (c.moveToNext()) {
                MusicSet set = new MusicSet(setId, c.getString(0));
                // For the folder kinds the grouped value is the folder path, so it serves as both
                // the name and the path.
                if (setId == -6 || setId == -14) set.setFolderPath(set.getName());
                set.setMusicCount(c.getInt(1));
                sets.add(set);
            }
        }
        return sets;
    }

    public List<MusicSet> getPlaylists(boolean withFavourites) {
        List<MusicSet> sets = new ArrayList<>();
        // Binding 0 keeps favourites (id 1) in the result, and binding 1 leaves it out. Rows are
        // ordered by their sort value, then by id.
        try (Cursor c = db.rawQuery("SELECT id, name, sort FROM playlist WHERE id>? ORDER BY sort, id",
                new String[]{withFavourites ? "0" : "1"})) {
            while (c.moveToNext()) {
                int id = c.getInt(0);
                MusicSet set = new MusicSet(id, id == 1 ? context.getString(R.string.set_favourite) : c.getString(1));
                set.setSort(c.getInt(2));
                // Each playlist costs one extra COUNT query.
                set.setMusicCount(getMusicCount(set));
                sets.add(set);
            }
        }
        return sets;
    }

    public int createPlaylist(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // A new playlist sorts after all others, one past the highest sort value.
        values.put("sort", readInt("SELECT IFNULL(MAX(sort), 0) + 1 FROM playlist", null));
        // Returns the new row id, or -1 when the insert fails.
        return (int) db.insert("playlist", null, values);
    }

    public void renamePlaylist(int id, String name) {
        db.execSQL("UPDATE playlist SET name=? WHERE id=?", new Object[]{name, id});
    }

    public void deletePlaylist(int id) {
        // The id guard keeps favourites and every non-playlist id from being deleted. Memberships
        // are removed in the same transaction so that no member rows outlive their list.
        if (id > 1) inTransaction(() -> {
            db.execSQL("DELETE FROM member WHERE list_id=?", new Object[]{id});
            db.execSQL("DELETE FROM playlist WHERE id=?", new Object[]{id});
        });
    }

    public void updatePlaylistSort(List<MusicSet> sets) {
        inTransaction(() -> {
            for (MusicSet set : sets) {
                // Only the sort column is written, and ids of 1 or below are skipped.
                if (set.getId() > 1) db.execSQL("UPDATE playlist SET sort=? WHERE id=?", new Object[]{set.getSort(), set.getId()});
            }
        });
    }

    public void addMusicSet(MusicSet set, boolean unused) {
        // Adding a set -14 hides its folder by setting folder_state to 0. Any other set becomes a
        // new playlist named after it.
        if (set.getId() == -14) {
            setFolderState(set.getFolderPath(), 0);
        } else {
            createPlaylist(set.getName());
        }
    }

    public void addToList(int musicId, int listId) {
        addToList(Collections.singletonList(new Music(musicId)), listId);
    }

    public void addToList(List<Music> musics, int listId) {
        inTransaction(() -> {
            // Positions continue after the list's highest one. A pair that is already present is
            // refused by the primary key, returns -1 and does not use up a position. For example,
            // with positions 1 and 2 taken, adding an existing song and then a new one gives the
            // new one position 3.
            int next = readInt("SELECT IFNULL(MAX(position), 0) + 1 FROM member WHERE list_id=?", new String[]{String.valueOf(listId)});
            for (Music music : musics) {
                ContentValues values = new ContentValues();
                values.put("list_id", listId);
                values.put("music_id", music.getId());
                values.put("position", next);
                if (db.insertWithOnConflict("member", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1) {
                    next++;
                }
            }
        });
    }

    public void removeFromList(int musicId, int listId) {
        db.execSQL("DELETE FROM member WHERE list_id=? AND music_id=?", new Object[]{listId, musicId});
    }

    public void saveQueue(List<Music> musics) {
        inTransaction(() -> {
            // Clearing and refilling run in one transaction, with addToList's own transaction
            // nested inside, so the saved queue is replaced as a whole or not at all. Positions
            // restart at 1.
            db.execSQL("DELETE FROM member WHERE list_id=-9");
            addToList(musics, -9);
        });
    }

    public void addMusics(List<Music> musics) {
        // The whole batch shares one timestamp.
        long now = System.currentTimeMillis();
        inTransaction(() -> {
            for (Music music : musics) {
                String path = music.getPath();
                // Insert-or-ignore on the unique path keeps an existing row, along with its id,
                // add_time, play count and list memberships. The update then refreshes its tags,
                // folder and update_time.
                db.execSQL("INSERT OR IGNORE INTO music (path, add_time) VALUES (?, ?)", new Object[]{path, now});
                db.execSQL("UPDATE music SET title=?, artist=?, album=?, duration=?, folder=?, update_time=? WHERE path=?",
                        new Object[]{music.getTitle(), music.getArtist(), music.getAlbum(), music.getDuration(),
                                new File(path).getParent(), now, path});
                // Writes the database id back into each Music passed in, so the caller's objects
                // can go straight to id-based methods such as addToList.
                music.setId(readInt("SELECT id FROM music WHERE path=?", new String[]{path}));
            }
        });
    }

    // The folder state belongs to the whole folder, so it is applied to every song beside this one.
    public void updateMusic(Music music, boolean ignored) {
        // Overwrites every editable column from the object, so the object must hold the song's
        // full current state. Path, add_time, play_count and last_played stay as stored.
        db.execSQL("UPDATE music SET title=?, artist=?, album=?, album_info=?, lyric_offset=?, delete_state=?,"
                + " delete_time=?, folder_state=?, update_time=? WHERE id=?", new Object[]{music.getTitle(),
                music.getArtist(), music.getAlbum(), music.getAlbumInfo(), music.getLyricOffset(), music.getDeleteState(),
                music.getDeleteTime(), music.getFolderState(), music.getUpdateTime(), music.getId()});
        setFolderState(new File(music.getPath()).getParent(), music.getFolderState());
    }

    public void updateMusics(List<Music> musics) {
        // Each updateMusic call runs two statements, and the outer transaction commits them all
        // together.
        inTransaction(() -> {
            for (Music music : musics) {
                updateMusic(music, false);
            }
        });
    }

    public void setFolderState(String folderPath, int state) {
        // Matches the folder column exactly, so subfolders keep their own state.
        db.execSQL("UPDATE music SET folder_state=? WHERE folder=?", new Object[]{state, folderPath});
    }

    public void updateLyricOffset(int musicId, int offsetMs) {
        db.execSQL("UPDATE music SET lyric_offset=? WHERE id=?", new Object[]{offsetMs, musicId});
    }

    public void recordPlay(int musicId) {
        // The count is incremented in SQL, so no read of the old value is needed.
        db.execSQL("UPDATE music SET play_count=play_count+1, last_played=? WHERE id=?",
                new Object[]{System.currentTimeMillis(), musicId});
    }

    public void setLastSetId(int setId) {
        lastSetId = setId;
    }

    /**
     * Success is marked only when work returns normally. An exception ends the transaction
     * unmarked, rolls it back and propagates to the caller. Calls may nest, as in saveQueue.
     */
    private void inTransaction(Runnable work) {
        db.beginTransaction();
        try {
            work.run();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private int readInt(String sql, String[] args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            // An empty result reads as 0.
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    private List<Music> readMusics(String sql, String[] args) {
        List<Music> musics = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                // m.* in table order, then the favourite flag
                Music m = new Music(c.getInt(0));
                m.setTitle(c.getString(1));
                m.setArtist(c.getString(2));
                m.setAlbum(c.getString(3));
                m.setPath(c.getString(4));
                // Column 5 (folder) and columns 13 to 15 (add_time, play_count, last_played) are
                // not copied into the Music.
                m.setDuration(c.getInt(6));
                m.setAlbumInfo(c.getString(7));
                m.setLyricOffset(c.getInt(8));
                m.setDeleteState(c.getInt(9));
                m.setDeleteTime(c.getLong(10));
                m.setFolderState(c.getInt(11));
                m.setUpdateTime(c.getLong(12));
                // Column 16 is the flag that follows the 16 columns of m.*, and it is 1 when the
                // song is in list 1.
                m.setFavorite(c.getInt(16) == 1);
                musics.add(m);
            }
        }
        return musics;
    }
}
