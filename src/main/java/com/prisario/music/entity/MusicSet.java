package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A list of songs. Ids: -1 all songs, 1 favourites, -2 recently added, -3 recently played,
 * -11 most played, -9 the play queue, -15 deleted songs, -16 the music directory entry, playlists
 * above 1. An entry of the artist (-4), album (-5), folder (-6) or hidden-folder (-14) lists keeps
 * the kind as its id and has a key: the artist or album name, or the folder path (a folder entry
 * also shows its path as its name). Such entries are equal only when the key matches too; -14 and
 * -16 without a folder path stand for all hidden folders and the whole music directory.
 */
public class MusicSet implements Parcelable {
    private final int id;
    private String name;
    private String folderPath;
    private int musicCount;
    private int sort;

    public MusicSet(int id) {
        this.id = id;
    }

    public MusicSet(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public static MusicSet createAll() {
        return new MusicSet(-1);
    }

    /** The artist or album of a -4/-5 entry, else the folder path (null for other sets). */
    public String getKey() {
        return id == -4 || id == -5 ? name : folderPath;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public int getMusicCount() {
        return musicCount;
    }

    public void setMusicCount(int musicCount) {
        this.musicCount = musicCount;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MusicSet)) return false;
        MusicSet s = (MusicSet) o;
        return s.id == id && Objects.equals(s.getKey(), getKey());
    }

    @Override
    public int hashCode() {
        return 31 * id + Objects.hashCode(getKey());
    }

    @Override
    public String toString() {
        return "MusicSet{" + id + ", " + name + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(folderPath);
        dest.writeInt(musicCount);
        dest.writeInt(sort);
    }

    public static final Creator<MusicSet> CREATOR = new Creator<MusicSet>() {
        @Override
        public MusicSet createFromParcel(Parcel in) {
            MusicSet s = new MusicSet(in.readInt(), in.readString());
            s.folderPath = in.readString();
            s.musicCount = in.readInt();
            s.sort = in.readInt();
            return s;
        }

        @Override
        public MusicSet[] newArray(int size) {
            return new MusicSet[size];
        }
    };
}
