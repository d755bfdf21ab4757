package app.audio;

import util.ThreadUtil;

// The pause is posted so it runs after the engine's completion.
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
