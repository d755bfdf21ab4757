/*
 * Holds the play-mode state that the UI shows: the mode last put in use and the last kind that was
 * not shuffle. It derives the next mode for the shuffle toggle, the loop button and the two
 * arrows, and draws those buttons. Until some mode is put in use, the kind is read from saved
 * settings. Kinds index NAMES and the loop icon array directly, so they must stay within 0 to 3
 * and 0 to 2.
 */
package playmode;

import android.widget.ImageView;

import free.download.mp3.audio.music.R;
import helper.SettingManager;

public final class PlayModeUtil {
    private static final int[] NAMES = {R.string.play_mode_repeat_all, R.string.play_mode_repeat_one,
            R.string.play_mode_in_order, R.string.play_mode_shuffle};
    private static PlayMode<?> current;
    /**
     * Survives switches to shuffle, so that turning shuffle off or showing the loop button can go
     * back to the loop kind used before.
     */
    private static int lastLoopKind = PlayMode.REPEAT_ALL;

    static void onModeInUse(PlayMode<?> mode) {
        current = mode;
        if (mode.getKind() != PlayMode.SHUFFLE) {
            lastLoopKind = mode.getKind();
        }
    }

    private static int currentKind() {
        return current != null ? current.getKind() : SettingManager.getInstance().getPlayMode();
    }

    private static int loopKind() {
        // While shuffle is active, the loop button reflects the remembered loop kind, not shuffle.
        return currentKind() == PlayMode.SHUFFLE ? lastLoopKind : currentKind();
    }

    public static <T> PlayMode<T> getDefault() {
        return PlayMode.ofKind(SettingManager.getInstance().getPlayMode());
    }

    public static void save(PlayMode mode) {
        SettingManager.getInstance().setPlayMode(mode.getKind());
    }

    public static int getModeTip(PlayMode oldMode, PlayMode newMode) {
        // Going from shuffle to any other mode shows the shuffle-off tip instead of the new mode's
        // name.
        return newMode.getKind() != PlayMode.SHUFFLE && oldMode != null && oldMode.getKind() == PlayMode.SHUFFLE
                ? R.string.play_mode_shuffle_off : NAMES[newMode.getKind()];
    }

    public static PlayMode nextRandomMode() {
        // The shuffle toggle goes back to the remembered loop kind when shuffle is on, and to
        // shuffle otherwise.
        return PlayMode.ofKind(currentKind() == PlayMode.SHUFFLE ? lastLoopKind : PlayMode.SHUFFLE);
    }

    public static PlayMode nextLoopMode() {
        // Cycles through the three loop kinds, with mod 3 keeping shuffle out: in-order (2)
        // becomes 3 % 3 = repeat-all. Under shuffle, it starts from the remembered loop kind, so
        // pressing it leaves shuffle.
        return PlayMode.ofKind((loopKind() + 1) % PlayMode.SHUFFLE);
    }

    public static PlayMode getPreviousPlayMode() {
        // The arrows clamp at the ends: previous from repeat-all stays repeat-all, and next from
        // shuffle stays shuffle.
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

    public static void updateLoopButton(ImageView view, boolean dark) {
        int kind = loopKind();
        view.setImageResource(new int[]{R.drawable.mode_repeat_all, R.drawable.mode_repeat_one, R.drawable.mode_in_order}[kind]);
        // The loop button stays visible but dimmed while shuffle is active.
        view.setAlpha(currentKind() == PlayMode.SHUFFLE ? 0.4f : 1f);
        view.setContentDescription(view.getContext().getString(NAMES[kind]));
    }

    public static void applyLeftArrow(ImageView view, boolean dark) {
        applyArrow(view, dark, currentKind() > PlayMode.REPEAT_ALL, R.string.play_mode_previous);
        // Uses the same image as the right arrow, turned half a circle.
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
