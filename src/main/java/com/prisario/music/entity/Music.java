/*
 * Song record that can be parcelled. copy, updateFrom and parcelling all go through the
 * fields/setFields pair. That pair lists every field except id in one fixed order, so id stays the
 * identity while everything else is copied or transported. A new field must be added to both at
 * the same index.
 */
package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

// Equal by id only, so a bare new Music(id) finds the full song. Delete state: 1 kept, 0 deleted, 2 file gone.
public class Music implements Parcelable {
    /**
     * Not final: since equals and hashCode use only id, changing it while the song sits in a
     * hashed collection loses the entry.
     */
    private int id;
    private String title = "";
    private String artist = "";
    private String album = "";
    private String path = "";
    private int duration;
    private boolean favorite;
    /**
     * The only String field without a default, so it may be null.
     */
    private String albumInfo;
    private int lyricOffset;
    private int folderState = 1;
    private int deleteState = 1;
    private long deleteTime;
    private long updateTime;

    public Music(int id) {
        this.id = id;
    }

    public static Music empty() {
        return new Music(-1);
    }

    public Music copy() {
        Music m = new Music(id);
        // Same id, all other fields assigned from this song; the strings are shared, since they
        // are immutable.
        m.updateFrom(this);
        return m;
    }

    /**
     * Overwrites every field except id, so the receiver keeps its own identity.
     */
    public void updateFrom(Music source) {
        setFields(source.fields());
    }

    /**
     * Index order is the contract read by setFields and by the parcel; the primitives are boxed as
     * Integer, Boolean and Long.
     */
    private Object[] fields() {
        return new Object[]{title, artist, album, path, duration, favorite, albumInfo, lyricOffset, folderState,
                deleteState, deleteTime, updateTime};
    }

    /**
     * Each cast must match the boxed type at its index; a mismatch, such as an Integer at index
     * 10, throws ClassCastException.
     */
    private void setFields(Object[] f) {
        title = (String) f[0];
        artist = (String) f[1];
        album = (String) f[2];
        path = (String) f[3];
        duration = (Integer) f[4];
        favorite = (Boolean) f[5];
        albumInfo = (String) f[6];
        lyricOffset = (Integer) f[7];
        folderState = (Integer) f[8];
        deleteState = (Integer) f[9];
        deleteTime = (Long) f[10];
        updateTime = (Long) f[11];
    }

    /**
     * Only positive ids count, so the -1 songs from empty or the scanner are invalid.
     */
    public boolean isValid() {
        return id > 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getAlbumInfo() {
        return albumInfo;
    }

    public void setAlbumInfo(String albumInfo) {
        this.albumInfo = albumInfo;
    }

    public int getLyricOffset() {
        return lyricOffset;
    }

    public void setLyricOffset(int lyricOffset) {
        this.lyricOffset = lyricOffset;
    }

    public int getFolderState() {
        return folderState;
    }

    public void setFolderState(int folderState) {
        this.folderState = folderState;
    }

    public int getDeleteState() {
        return deleteState;
    }

    public void setDeleteState(int deleteState) {
        this.deleteState = deleteState;
    }

    public long getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(long deleteTime) {
        this.deleteTime = deleteTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Music && ((Music) o).id == id;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, which also uses only id.
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        // writeArray keeps each value's type, so CREATOR's readArray gets back the same 12 boxes
        // in the same order.
        dest.writeArray(fields());
    }

    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            Music m = new Music(in.readInt());
            m.setFields(in.readArray(Music.class.getClassLoader()));
            return m;
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };
}
