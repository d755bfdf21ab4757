package playmode;

import android.widget.ImageView;

import free.download.mp3.audio.music.R;
import helper.SettingManager;

/** The saved play mode, the modes the buttons switch to, and the buttons' icons. */
public final class PlayModeUtil {
    private static PlayMode<?> current;
    private static int lastLoopKind = PlayMode.REPEAT_ALL;

    private PlayModeUtil() {
    }

    static void onModeInUse(PlayMode<?> mode) {
        current = mode;
        if (mode.getKind() != PlayMode.SHUFFLE) {
            lastLoopKind = mode.getKind();
        }
    }

    private static int currentKind() {
        return current != null ? current.getKind() : SettingManager.getInstance().getPlayMode();
    }

    public static <T> PlayMode<T> getDefault() {
        return PlayMode.ofKind(SettingManager.getInstance().getPlayMode());
    }

    public static void save(PlayMode mode) {
        SettingManager.getInstance().setPlayMode(mode.getKind());
    }

    public static int getModeTip(PlayMode oldMode, PlayMode newMode) {
        if (newMode.getKind() != PlayMode.SHUFFLE && oldMode != null && oldMode.getKind() == PlayMode.SHUFFLE) {
            return R.string.play_mode_shuffle_off;
        }
        return getName(newMode.getKind());
    }

    private static int getName(int kind) {
        switch (kind) {
            case PlayMode.REPEAT_ONE:
                return R.string.play_mode_repeat_one;
            case PlayMode.IN_ORDER:
                return R.string.play_mode_in_order;
            case PlayMode.SHUFFLE:
                return R.string.play_mode_shuffle;
            default:
                return R.string.play_mode_repeat_all;
        }
    }

    /** Shuffle on, or off again to the loop mode used before. */
    public static PlayMode nextRandomMode() {
        return PlayMode.ofKind(currentKind() == PlayMode.SHUFFLE ? lastLoopKind : PlayMode.SHUFFLE);
    }

    /** Repeat all, repeat one, in order, round again; from shuffle the loop mode after the one used before. */
    public static PlayMode nextLoopMode() {
        int kind = currentKind() == PlayMode.SHUFFLE ? lastLoopKind : currentKind();
        return PlayMode.ofKind((kind + 1) % PlayMode.SHUFFLE);
    }

    /** The drive-mode arrows step through the kinds 0..3 and stop at either end. */
    public static PlayMode getPreviousPlayMode() {
        return PlayMode.ofKind(Math.max(PlayMode.REPEAT_ALL, currentKind() - 1));
    }

    public static PlayMode getNextPlayMode() {
        return PlayMode.ofKind(Math.min(PlayMode.SHUFFLE, currentKind() + 1));
    }

    public static void updateRandomButton(ImageView view, boolean dark) {
        boolean on = currentKind() == PlayMode.SHUFFLE;
        view.setImageResource(on ? R.drawable.mode_shuffle : dark ? R.drawable.mode_shuffle_off_dark : R.drawable.mode_shuffle_off);
        view.setSelected(on);
        view.setContentDescription(view.getContext().getString(on ? R.string.play_mode_shuffle : R.string.play_mode_shuffle_off));
    }

    /** Shows the loop mode; dimmed while shuffle is on. */
    public static void updateLoopButton(ImageView view, boolean dark) {
        boolean shuffle = currentKind() == PlayMode.SHUFFLE;
        int kind = shuffle ? lastLoopKind : currentKind();
        view.setImageResource(kind == PlayMode.REPEAT_ONE ? R.drawable.mode_repeat_one
                : kind == PlayMode.IN_ORDER ? R.drawable.mode_in_order : R.drawable.mode_repeat_all);
        view.setAlpha(shuffle ? 0.4f : 1f);
        view.setContentDescription(view.getContext().getString(getName(kind)));
    }

    public static void applyLeftArrow(ImageView view, boolean dark) {
        applyArrow(view, dark, currentKind() > PlayMode.REPEAT_ALL, R.string.play_mode_previous);
        view.setRotation(180);
    }

    public static void applyRightArrow(ImageView view, boolean dark) {
        applyArrow(view, dark, currentKind() < PlayMode.SHUFFLE, R.string.play_mode_next);
    }

    private static void applyArrow(ImageView view, boolean dark, boolean enabled, int description) {
        view.setImageResource(dark ? R.drawable.mode_arrow_dark : R.drawable.mode_arrow);
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : 0.3f);
        view.setContentDescription(view.getContext().getString(description));
    }
}
