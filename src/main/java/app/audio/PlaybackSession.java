/*
 * Keeps one shared record of the loaded track id, with -1 meaning no track, and a saved position
 * within that track.
 */
package app.audio;

public class PlaybackSession {
    private static final PlaybackSession instance = new PlaybackSession();
    private int musicId = -1;
    private int savedPosition;

    public static PlaybackSession getInstance() {
        return instance;
    }

    public void reset() {
        setMusicId(-1);
    }

    public int getMusicId() {
        return musicId;
    }

    public void setMusicId(int musicId) {
        this.musicId = musicId;
        // Changing the track, including through reset, zeroes the saved position.
        savedPosition = 0;
    }

    public int getSavedPosition() {
        return savedPosition;
    }

    public void setSavedPosition(int savedPosition) {
        this.savedPosition = savedPosition;
    }
}
