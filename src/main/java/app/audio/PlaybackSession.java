package app.audio;

/**
 * What the current listening session has seen: the song last saved as the current one and the
 * last reported position. A stop ends the session.
 */
public class PlaybackSession {
    private static final PlaybackSession instance = new PlaybackSession();
    private int musicId = -1;
    private int position;
    private int savedPosition;

    public static PlaybackSession getInstance() {
        return instance;
    }

    public void reset() {
        musicId = -1;
        position = 0;
        savedPosition = 0;
    }

    public int getMusicId() {
        return musicId;
    }

    public void setMusicId(int musicId) {
        this.musicId = musicId;
        this.position = 0;
        this.savedPosition = 0;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getSavedPosition() {
        return savedPosition;
    }

    public void setSavedPosition(int savedPosition) {
        this.savedPosition = savedPosition;
    }
}
