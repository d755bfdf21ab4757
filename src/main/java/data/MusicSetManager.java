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
import java.util.List;

import free.download.mp3.audio.music.R;
import util.AppContext;

/**
 * The song library in SQLite: songs, playlists (1 = favourites) and playlist members; the saved
 * play queue is the member list of id -9. Library queries keep songs with delete_state 1 and
 * folder_state 1. Every call may run on any thread.
 */
public class MusicSetManager {
    private static final String LIBRARY = "m.delete_state=1 AND m.folder_state=1";
    private static final String COLUMNS = "m.*, EXISTS(SELECT 1 FROM member f WHERE f.list_id=1 AND f.music_id=m.id) AS fav";
    private static final String RECENT_LIMIT = " LIMIT 100";
    private static MusicSetManager instance;

    private final Context context;
    private final SQLiteDatabase db;
    private volatile int lastSetId = -1;

    private MusicSetManager(Context context) {
        this.context = context;
        db = new Helper(context).getWritableDatabase();
    }

    /** Re-opens when the application context changes (each Robolectric test has its own app). */
    public static synchronized MusicSetManager getInstance() {
        Context context = AppContext.getInstance().getContext();
        if (instance == null || instance.context != context) {
            instance = new MusicSetManager(context);
        }
        return instance;
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "music.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE music (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, artist TEXT,"
                    + " album TEXT, path TEXT NOT NULL UNIQUE, folder TEXT, duration INTEGER DEFAULT 0,"
                    + " album_info TEXT, lyric_offset INTEGER DEFAULT 0, delete_state INTEGER DEFAULT 1,"
                    + " delete_time INTEGER DEFAULT 0, folder_state INTEGER DEFAULT 1, update_time INTEGER DEFAULT 0,"
                    + " add_time INTEGER DEFAULT 0, play_count INTEGER DEFAULT 0, last_played INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE playlist (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, sort INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE member (list_id INTEGER, music_id INTEGER, position INTEGER,"
                    + " PRIMARY KEY (list_id, music_id))");
            db.execSQL("INSERT INTO playlist (id, name, sort) VALUES (1, '', 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /** The FROM/WHERE/ORDER part that selects the songs of a set, and its arguments. */
    private static String[] query(MusicSet set, List<String> args) {
        String key = set.getKey();
        switch (set.getId()) {
            case -1:
                return new String[]{"music m WHERE " + LIBRARY, " ORDER BY m.title COLLATE NOCASE"};
            case -2:
                return new String[]{"music m WHERE " + LIBRARY, " ORDER BY m.add_time DESC, m.id DESC" + RECENT_LIMIT};
            case -3:
                return new String[]{"music m WHERE " + LIBRARY + " AND m.last_played>0", " ORDER BY m.last_played DESC" + RECENT_LIMIT};
            case -11:
                return new String[]{"music m WHERE " + LIBRARY + " AND m.play_count>0", " ORDER BY m.play_count DESC, m.last_played DESC" + RECENT_LIMIT};
            case -4:
            case -5:
            case -6:
                args.add(key == null ? "" : key);
                String column = set.getId() == -4 ? "artist" : set.getId() == -5 ? "album" : "folder";
                return new String[]{"music m WHERE " + LIBRARY + " AND m." + column + "=?", " ORDER BY m.title COLLATE NOCASE"};
            case -14:
                String where = "music m WHERE m.delete_state=1 AND m.folder_state=0";
                if (key != null) {
                    args.add(key);
                    where += " AND m.folder=?";
                }
                return new String[]{where, " ORDER BY m.path"};
            case -15:
                return new String[]{"music m WHERE m.delete_state=0", " ORDER BY m.delete_time DESC"};
            case -16:
                args.add(key == null ? "%" : key + File.separator + "%");
                return new String[]{"music m WHERE " + LIBRARY + " AND m.path LIKE ?", " ORDER BY m.path"};
            default:
                // playlists, favourites (1) and the saved queue (-9)
                args.add(String.valueOf(set.getId()));
                return new String[]{"music m JOIN member p ON p.music_id=m.id WHERE p.list_id=? AND " + LIBRARY, " ORDER BY p.position"};
        }
    }

    public List<Music> getMusicList(MusicSet set) {
        List<String> args = new ArrayList<>();
        String[] q = query(set, args);
        return readMusics("SELECT " + COLUMNS + " FROM " + q[0] + q[1], args);
    }

    public int getMusicCount(int setId) {
        return getMusicCount(new MusicSet(setId));
    }

    private int getMusicCount(MusicSet set) {
        List<String> args = new ArrayList<>();
        String[] q = query(set, args);
        String sql = q[1].contains("LIMIT") ? "SELECT COUNT(*) FROM (SELECT m.id FROM " + q[0] + q[1] + ")"
                : "SELECT COUNT(*) FROM " + q[0];
        return readInt(sql, args.toArray(new String[0]));
    }

    /** Fills in the count, and a playlist's name and sort, in place. */
    public void updateMusicSetInfo(MusicSet set) {
        set.setMusicCount(getMusicCount(set));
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
        List<String> args = new ArrayList<>();
        String like = "%" + text + "%";
        args.add(like);
        args.add(like);
        args.add(like);
        return readMusics("SELECT " + COLUMNS + " FROM music m WHERE " + LIBRARY
                + " AND (m.title LIKE ? OR m.artist LIKE ? OR m.album LIKE ?) ORDER BY m.title COLLATE NOCASE", args);
    }

    public List<Music> getMusicsInFolder(String folderPath) {
        MusicSet set = new MusicSet(-6);
        set.setFolderPath(folderPath);
        return getMusicList(set);
    }

    /** One entry per artist (-4), album (-5), folder (-6) or hidden folder (-14), with its count. */
    public List<MusicSet> getMusicSets(int setId) {
        ArrayList<MusicSet> sets = new ArrayList<>();
        if (setId != -4 && setId != -5 && setId != -6 && setId != -14) return sets;
        String column = setId == -4 ? "artist" : setId == -5 ? "album" : "folder";
        String where = setId == -14 ? "m.delete_state=1 AND m.folder_state=0" : LIBRARY;
        try (Cursor c = db.rawQuery("SELECT m." + column + ", COUNT(*) FROM music m WHERE " + where
                + " GROUP BY m." + column + " ORDER BY m." + column + " COLLATE NOCASE", null)) {
            while (c.moveToNext()) {
                MusicSet set = new MusicSet(setId, c.getString(0));
                if (setId == -6 || setId == -14) set.setFolderPath(set.getName());
                set.setMusicCount(c.getInt(1));
                sets.add(set);
            }
        }
        return sets;
    }

    /** Custom playlists (ids above 1) by sort order, favourites first when asked. */
    public List<MusicSet> getPlaylists(boolean withFavourites) {
        List<MusicSet> sets = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT id, name, sort FROM playlist WHERE id>? ORDER BY sort, id",
                new String[]{withFavourites ? "0" : "1"})) {
            while (c.moveToNext()) {
                int id = c.getInt(0);
                MusicSet set = new MusicSet(id, id == 1 ? context.getString(R.string.set_favourite) : c.getString(1));
                set.setSort(c.getInt(2));
                sets.add(set);
            }
        }
        for (MusicSet set : sets) {
            set.setMusicCount(getMusicCount(set));
        }
        return sets;
    }

    public int createPlaylist(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("sort", readInt("SELECT IFNULL(MAX(sort), 0) + 1 FROM playlist", null));
        return (int) db.insert("playlist", null, values);
    }

    public void renamePlaylist(int id, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        db.update("playlist", values, "id=?", new String[]{String.valueOf(id)});
    }

    public void deletePlaylist(int id) {
        if (id <= 1) return;
        String[] args = {String.valueOf(id)};
        db.beginTransaction();
        try {
            db.delete("member", "list_id=?", args);
            db.delete("playlist", "id=?", args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void updatePlaylistSort(List<MusicSet> sets) {
        db.beginTransaction();
        try {
            for (MusicSet set : sets) {
                if (set.getId() <= 1) continue;
                ContentValues values = new ContentValues();
                values.put("sort", set.getSort());
                db.update("playlist", values, "id=?", new String[]{String.valueOf(set.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Hides a folder when given a -14 set carrying its path; otherwise creates a playlist of the set's name. */
    public void addMusicSet(MusicSet set, boolean unused) {
        if (set.getId() == -14) {
            setFolderState(set.getFolderPath(), 0);
        } else {
            createPlaylist(set.getName());
        }
    }

    public void addToList(int musicId, int listId) {
        List<Music> one = new ArrayList<>();
        one.add(new Music(musicId));
        addToList(one, listId);
    }

    /** Appends the songs not yet in the list, in order. */
    public void addToList(List<Music> musics, int listId) {
        String list = String.valueOf(listId);
        db.beginTransaction();
        try {
            int next = readInt("SELECT IFNULL(MAX(position), 0) + 1 FROM member WHERE list_id=?", new String[]{list});
            for (Music music : musics) {
                ContentValues values = new ContentValues();
                values.put("list_id", listId);
                values.put("music_id", music.getId());
                values.put("position", next);
                if (db.insertWithOnConflict("member", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1) next++;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void removeFromList(int musicId, int listId) {
        db.delete("member", "list_id=? AND music_id=?", new String[]{String.valueOf(listId), String.valueOf(musicId)});
    }

    /** Replaces the saved play queue (set -9). */
    public void saveQueue(List<Music> musics) {
        db.beginTransaction();
        try {
            db.delete("member", "list_id=?", new String[]{"-9"});
            addToList(musics, -9);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Inserts new songs, updates the tags of known paths, and sets the ids on the objects. */
    public void addMusics(List<Music> musics) {
        long now = System.currentTimeMillis();
        db.beginTransaction();
        try {
            for (Music music : musics) {
                ContentValues values = new ContentValues();
                values.put("title", music.getTitle());
                values.put("artist", music.getArtist());
                values.put("album", music.getAlbum());
                values.put("duration", music.getDuration());
                values.put("folder", new File(music.getPath()).getParent());
                values.put("update_time", now);
                int id = readInt("SELECT IFNULL(MAX(id), -1) FROM music WHERE path=?", new String[]{music.getPath()});
                if (id != -1) {
                    db.update("music", values, "id=?", new String[]{String.valueOf(id)});
                } else {
                    values.put("path", music.getPath());
                    values.put("add_time", now);
                    id = (int) db.insert("music", null, values);
                }
                music.setId(id);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Writes the song's editable fields; folderWide also gives its folder state to its whole folder. */
    public void updateMusic(Music music, boolean folderWide) {
        ContentValues values = new ContentValues();
        values.put("title", music.getTitle());
        values.put("artist", music.getArtist());
        values.put("album", music.getAlbum());
        values.put("album_info", music.getAlbumInfo());
        values.put("lyric_offset", music.getLyricOffset());
        values.put("delete_state", music.getDeleteState());
        values.put("delete_time", music.getDeleteTime());
        values.put("folder_state", music.getFolderState());
        values.put("update_time", music.getUpdateTime());
        db.update("music", values, "id=?", new String[]{String.valueOf(music.getId())});
        if (folderWide) {
            setFolderState(new File(music.getPath()).getParent(), music.getFolderState());
        }
    }

    public void updateMusics(List<Music> musics) {
        db.beginTransaction();
        try {
            for (Music music : musics) {
                updateMusic(music, false);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** 1 shows the folder's songs in the library, 0 hides them. */
    public void setFolderState(String folderPath, int state) {
        ContentValues values = new ContentValues();
        values.put("folder_state", state);
        db.update("music", values, "folder=?", new String[]{folderPath});
    }

    public void updateLyricOffset(int musicId, int offsetMs) {
        ContentValues values = new ContentValues();
        values.put("lyric_offset", offsetMs);
        db.update("music", values, "id=?", new String[]{String.valueOf(musicId)});
    }

    public void recordPlay(int musicId) {
        db.execSQL("UPDATE music SET play_count=play_count+1, last_played=? WHERE id=?",
                new Object[]{System.currentTimeMillis(), musicId});
    }

    public void setLastSetId(int setId) {
        lastSetId = setId;
    }

    private int readInt(String sql, String[] args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    private List<Music> readMusics(String sql, List<String> args) {
        List<Music> musics = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, args.toArray(new String[0]))) {
            while (c.moveToNext()) {
                Music m = new Music(c.getInt(c.getColumnIndexOrThrow("id")));
                m.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
                m.setArtist(c.getString(c.getColumnIndexOrThrow("artist")));
                m.setAlbum(c.getString(c.getColumnIndexOrThrow("album")));
                m.setPath(c.getString(c.getColumnIndexOrThrow("path")));
                m.setDuration(c.getInt(c.getColumnIndexOrThrow("duration")));
                m.setAlbumInfo(c.getString(c.getColumnIndexOrThrow("album_info")));
                m.setLyricOffset(c.getInt(c.getColumnIndexOrThrow("lyric_offset")));
                m.setDeleteState(c.getInt(c.getColumnIndexOrThrow("delete_state")));
                m.setDeleteTime(c.getLong(c.getColumnIndexOrThrow("delete_time")));
                m.setFolderState(c.getInt(c.getColumnIndexOrThrow("folder_state")));
                m.setUpdateTime(c.getLong(c.getColumnIndexOrThrow("update_time")));
                m.setFavorite(c.getInt(c.getColumnIndexOrThrow("fav")) == 1);
                musics.add(m);
            }
        }
        return musics;
    }
}
