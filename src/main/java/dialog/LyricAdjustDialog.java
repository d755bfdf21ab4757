/*
 * Shifts the current song's lyric timing in 100 ms steps and shows the offset in the dialog title.
 * The back and forward buttons repeat through onRepeat while held, and the undo button resets
 * through onClick. Both paths go through applyStep, which changes the Music object in place,
 * refreshes the label and notifies listeners. It then schedules a save of the new offset 1.5
 * seconds later.
 */
package dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;

import app.audio.AudioController;

import base.BaseMusicDialog;

import com.prisario.music.entity.Music;

import data.MusicSetManager;

import event.MusicChangedEvent;

import free.download.mp3.audio.music.R;

import theme.ThemeSkin;

import task.TaskScheduler;

import util.ColorUtil;
import util.Filter;
import util.ToastUtil;
import util.ViewBackgroundUtil;

import widget.RepeatTouchListener;

public class LyricAdjustDialog extends BaseMusicDialog implements View.OnClickListener, RepeatTouchListener.Callback {

    /**
     * Text shown after the prefix when the offset is exactly zero, instead of a number.
     */
    private String normalLabel;
    /**
     * Prefix for every title text; both labels are loaded in onCreateContentView before the first
     * updateLabel call.
     */
    private String progressLabel;
    /**
     * Stays null until the content view is built, which is why updateLabel checks it.
     */
    private TextView titleText;

    /**
     * Step used by the back button; it always reports a change, so every repeat refreshes,
     * notifies and schedules a save.
     */
    private static boolean stepBackward(Music music) {
        music.setLyricOffset(music.getLyricOffset() - 100);
        return true;
    }

    private static boolean stepForward(Music music) {
        music.setLyricOffset(music.getLyricOffset() + 100);
        return true;
    }

    private static void applyOffset(int id, int offset) {
        MusicSetManager.getInstance().updateLyricOffset(id, offset);
    }

    /**
     * The step both mutates the music and returns whether anything changed, so a reset on a zero
     * offset costs no notify and no save.
     */
    private void applyStep(Filter<Music> step) {
        Music current = AudioController.getInstance().getCurrentMusic();
        // With nothing valid playing, the step is not applied and only a toast is shown.
        if (!current.isValid()) {
            ToastUtil.show(this.activity, R.string.no_music_playing);
            return;
        }
        if (step.accept(current)) {
            updateLabel(current.getLyricOffset());
            AudioController.getInstance().notifyListeners(new MusicChangedEvent(current));
            // The id and offset are captured now, so the delayed save writes this step's value
            // even if the current song changes before it runs.
            final int id = current.getId();
            final int offset = current.getLyricOffset();
            // The task key is built from the music id, so saves for different songs carry
            // different keys.
            TaskScheduler.postDelayed(
                 "lyric_offset_" + id,
                 () -> applyOffset(id, offset),
                 1500L);
        }
    }

    /**
     * Offsets are in milliseconds and shown in seconds: -300 gives "-0.3s", 1500 gives "+1.5s" and
     * 0 gives the normal label. Only the positive branch adds a "+" because the float of a
     * negative value already prints its minus sign.
     */
    private void updateLabel(int offset) {
        TextView textView = this.titleText;
        if (textView != null) {
            if (offset == 0) {
                StringBuilder sb = new StringBuilder();
                sb.append(this.progressLabel);
                sb.append(" : ");
                sb.append(this.normalLabel);
                textView.setText(sb.toString());
            } else if (offset < 0) {
                StringBuilder sb = new StringBuilder();
                sb.append(this.progressLabel);
                sb.append(" : ");
                sb.append(((float) offset) / 1000.0f);
                sb.append("s");
                textView.setText(sb.toString());
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append(this.progressLabel);
                sb.append(" : +");
                sb.append(((float) offset) / 1000.0f);
                sb.append("s");
                textView.setText(sb.toString());
            }
        }
    }

    public static LyricAdjustDialog newInstance() {
        return new LyricAdjustDialog();
    }

    /**
     * Returns false when the offset is already zero, so applyStep does no update for an undo with
     * no effect.
     */
    private static boolean resetOffset(Music music) {
        if (music.getLyricOffset() != 0) {
            music.setLyricOffset(0);
            return true;
        }
        return false;
    }

    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        updateLabel(music.getLyricOffset());
    }

    /**
     * Returning true marks the tag as handled here; every other tag goes to the base class.
     */
    public boolean applyThemeTag(ThemeSkin theme, Object tag, View view) {
        if ("dialogLyricButton".equals(tag)) {
            AppCompatTextView appCompatTextView = (AppCompatTextView) view;
            // Index 1 of getCompoundDrawables is the top drawable, so only the icon above the
            // button text is tinted.
            DrawableCompat.setTint(appCompatTextView.getCompoundDrawables()[1], theme.getTextColor());
            appCompatTextView.setTextColor(theme.getTextColor());
            ViewBackgroundUtil.setBackground(appCompatTextView, ColorUtil.createStateDrawable(0, theme.getPressedColor()));
            return true;
        } else if (!"dialogButton".equals(tag)) {
            return super.applyThemeTag(theme, tag, view);
        } else {
            // A "dialogButton" tag on a view that is not a TextView is left unstyled but still
            // counts as handled.
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(theme.getTextColor());
                ViewBackgroundUtil.setBackground(textView, ColorUtil.createStateDrawable(0, theme.getPressedColor()));
            }
            return true;
        }
    }

    public void onClick(View view) {
        if (view.getId() == R.id.lrc_time_undo) {
            applyStep(t -> resetOffset(t));
        } else if (view.getId() == R.id.lyric_adjust_close) {
            dismiss();
        }
    }

    /**
     * Called repeatedly by RepeatTouchListener while a step button is held; views other than the
     * two step buttons are ignored.
     */
    public void onRepeat(View view) {
        Filter<Music> step;
        if (view.getId() == R.id.lrc_time_back) {
            step = t -> stepBackward(t);
        } else if (view.getId() == R.id.lrc_time_forward) {
            step = t -> stepForward(t);
        } else {
            return;
        }
        applyStep(step);
    }

    protected View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.dialog_lyric_adjust, null);
        // The labels and titleText must be set before the onMusicChanged call below, which writes
        // the first title through updateLabel.
        this.progressLabel = this.activity.getString(R.string.lrc_progress);
        this.normalLabel = this.activity.getString(R.string.lrc_time_normal);
        this.titleText = view.findViewById(R.id.lyric_adjust_title);
        view.findViewById(R.id.lrc_time_undo).setOnClickListener(this);
        view.findViewById(R.id.lyric_adjust_close).setOnClickListener(this);
        view.findViewById(R.id.lrc_time_back).setOnTouchListener(new RepeatTouchListener(100, this));
        view.findViewById(R.id.lrc_time_forward).setOnTouchListener(new RepeatTouchListener(100, this));
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        return view;
    }
}
