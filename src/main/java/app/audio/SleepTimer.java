package app.audio;

import util.ThreadUtil;

/**
 * The "stop after this song" timer. AudioController holds the armed flag; at the end of the song
 * onTimeUp pauses. The pause is posted, so it runs after the engine finishes its completion, and
 * cancel drops a pause that has not run yet.
 */
public class SleepTimer {
    private static final SleepTimer instance = new SleepTimer();
    private final Runnable pauseTask = () -> AudioController.getInstance().pauseWithoutSlide();

    public static SleepTimer getInstance() {
        return instance;
    }

    public void cancel() {
        ThreadUtil.getInstance().remove(pauseTask);
    }

    public void onTimeUp() {
        cancel();
        ThreadUtil.getInstance().post(pauseTask);
    }
}
