/*
 * Drives the karaoke lyric effect. The chosen effect is read from settings. While the effect is
 * karaoke and the controller is active, playing and resumed, run feeds the player position to the
 * LyricView on each animation frame. Every state setter calls update, which first removes any
 * pending run so at most one loop is queued. It then restarts the loop only when all four
 * conditions hold.
 */
package lyric;

import android.app.Activity;

import app.audio.AudioController;

import com.prisario.music.model.lrc.view.LyricView;

import event.LyricStyleEvent;
import helper.SettingManager;

public class LyricEffectController implements Runnable {
    public static final String KEY_EFFECT = "lyric_effect";
    public static final int EFFECT_NONE = 0;
    public static final int EFFECT_KARAOKE = 1;

    public static class Config {
        public final float textSize;
        public final int textColor;
        public final int effect;

        public Config(float textSize, int textColor, int effect) {
            this.textSize = textSize;
            this.textColor = textColor;
            this.effect = effect;
        }
    }

    private final LyricView lyricView;
    private int effect;
    private boolean active;
    private boolean playing;
    private boolean resumed;

    public LyricEffectController(Activity activity, LyricView lyricView) {
        this.lyricView = lyricView;
        applyStyle(new LyricStyleEvent(false, false, true));
    }

    public void applyStyle(LyricStyleEvent event) {
        // Only an effect change rereads the saved effect and restarts the loop check; other style
        // changes are ignored here.
        if (event.isEffectChanged()) {
            effect = SettingManager.getInstance().getInt(KEY_EFFECT, EFFECT_NONE);
            lyricView.setKaraoke(effect == EFFECT_KARAOKE);
            update();
        }
    }

    public void setActive(boolean active) {
        this.active = active;
        update();
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        update();
    }

    public void setResumed(boolean resumed) {
        this.resumed = resumed;
        update();
    }

    public Config getConfig() {
        SettingManager settings = SettingManager.getInstance();
        // Text size and colour are read fresh from settings, while the effect is the last value
        // applied.
        return new Config(settings.getLyricTextSize(), settings.getLyricTextColor(), effect);
    }

    private void update() {
        lyricView.removeCallbacks(this);
        if (effect == EFFECT_KARAOKE && active && playing && resumed)
            lyricView.post(this);
    }

    @Override
    public void run() {
        lyricView.setCurrentTime(AudioController.getInstance().getPlayerPosition());
        // Reposts itself each frame; the only place in this class that ends the loop is
        // removeCallbacks in update.
        lyricView.postOnAnimation(this);
    }
}
