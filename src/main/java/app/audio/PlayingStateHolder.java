package app.audio;

// The play state, readable without building AudioController (e.g. from a receiver).
public class PlayingStateHolder {
    private static final PlayingStateHolder instance = new PlayingStateHolder();
    private volatile boolean playing;

    public static PlayingStateHolder getInstance() {
        return instance;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
