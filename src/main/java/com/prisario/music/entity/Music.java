package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One song of the library. Equality and hash go by id only, so a bare {@code new Music(id)} finds
 * the full song in lists and sets. Delete state: 1 in the library, 0 deleted from it, 2 source
 * file deleted. Folder state: 1 visible, 0 in a hidden folder.
 */
public class Music implements Parcelable {
    private int id;
    private String title = "";
    private String artist = "";
    private String album = "";
    private String path = "";
    private int duration;
    private boolean favorite;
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
        m.updateFrom(this);
        return m;
    }

    /** Copies every field but the id from source. */
    public void updateFrom(Music source) {
        title = source.title;
        artist = source.artist;
        album = source.album;
        path = source.path;
        duration = source.duration;
        favorite = source.favorite;
        albumInfo = source.albumInfo;
        lyricOffset = source.lyricOffset;
        folderState = source.folderState;
        deleteState = source.deleteState;
        deleteTime = source.deleteTime;
        updateTime = source.updateTime;
    }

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
        return id;
    }

    @Override
    public String toString() {
        return "Music{" + id + ", " + title + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(path);
        dest.writeInt(duration);
        dest.writeInt(favorite ? 1 : 0);
        dest.writeString(albumInfo);
        dest.writeInt(lyricOffset);
        dest.writeInt(folderState);
        dest.writeInt(deleteState);
        dest.writeLong(deleteTime);
        dest.writeLong(updateTime);
    }

    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            Music m = new Music(in.readInt());
            m.title = in.readString();
            m.artist = in.readString();
            m.album = in.readString();
            m.path = in.readString();
            m.duration = in.readInt();
            m.favorite = in.readInt() == 1;
            m.albumInfo = in.readString();
            m.lyricOffset = in.readInt();
            m.folderState = in.readInt();
            m.deleteState = in.readInt();
            m.deleteTime = in.readLong();
            m.updateTime = in.readLong();
            return m;
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };
}
