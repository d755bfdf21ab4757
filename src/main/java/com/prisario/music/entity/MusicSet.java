/*
 * Names a song collection by id and, for keyed kinds, a key, and carries its display name, folder
 * path, count and sort. Identity is id plus getKey. Two folder sets with the same id but different
 * paths therefore differ, while count and sort never affect equality or hashing.
 */
package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

// Ids: -1 all, 1 favourites, -2/-3 recently added/played, -11 most played, -9 queue, -15 deleted, -16 directory,
// >1 playlists; artist (-4), album (-5), folder (-6) and hidden-folder (-14) entries also carry a key.
public class MusicSet implements Parcelable {
    /**
     * Id is final, but name and folderPath feed getKey. Neither may change while the set is used
     * as a hash key.
     */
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

    /**
     * MusicSet(-5, "Live") has the key "Live". Every other id uses folderPath, which stays null
     * unless it was set.
     */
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
        // createAll, with id -1 and a null key, hashes to 31 * -1 + 0 = -31.
        return 31 * id + Objects.hashCode(getKey());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match createFromParcel: id, name, folderPath, count, sort.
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
