/*
 * Lets the user change lyric text size, color and karaoke effect. open seeds the dialog from the
 * current config. Each control writes its new value to SettingManager at once and broadcasts a
 * LyricStyleEvent through AudioController, with the one flag that names what changed, so there is
 * no separate save step. The close button only dismisses.
 */
package dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import app.audio.AudioController;
import base.BaseDialog;
import com.prisario.music.view.SeekBar;
import event.LyricStyleEvent;
import free.download.mp3.audio.music.R;
import helper.SettingManager;
import lyric.LyricEffectController;
import util.DensityUtil;

public class LyricSettingsDialog extends BaseDialog implements SeekBar.SeekBarListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Seek bar progress p maps to size p + MIN_SIZE; with the max of 18 the range is 12 to 30.
     */
    private static final int MIN_SIZE = 12;
    /**
     * Swatch colors in display order; each becomes a swatch's tag and is compared against the
     * saved color to mark the selection.
     */
    public static final int[] COLORS = {0xFFFFD54F, 0xFF0CCF8D, 0xFF4FC3F7, 0xFFFF5A5A, 0xFFFFFFFF};
    private TextView sizeText;
    private LinearLayout colorGroup;

    public static void open(Activity activity, LyricEffectController.Config config) {
        LyricSettingsDialog dialog = new LyricSettingsDialog();
        Bundle args = new Bundle();
        args.putFloat("size", config.textSize);
        args.putInt("color", config.textColor);
        args.putInt("effect", config.effect);
        dialog.setArguments(args);
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "LyricSettingsDialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_lyric_settings, container, false);
        Bundle args = requireArguments();
        sizeText = view.findViewById(R.id.lyric_settings_size_text);
        SeekBar sizeSeek = view.findViewById(R.id.lyric_settings_size);
        sizeSeek.setMax(18);
        // A saved size of 16.4 rounds to 16 and gives progress 4; the listener is attached only
        // after this, so the initial value is not saved again.
        sizeSeek.setProgress(Math.round(args.getFloat("size")) - MIN_SIZE);
        showSize(sizeSeek.getProgress());
        sizeSeek.setOnSeekBarChangeListener(this);

        colorGroup = view.findViewById(R.id.lyric_settings_colors);
        // Square swatches of 32 dp, with a quarter-size margin of 8 dp on each side.
        int size = DensityUtil.dp2px(inflater.getContext(), 32);
        for (int color : COLORS) {
            View swatch = new View(inflater.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 4, 0, size / 4, 0);
            swatch.setBackgroundColor(color);
            swatch.setTag(color);
            // Masking drops the alpha byte, so 0xFF4FC3F7 is described as #4FC3F7.
            swatch.setContentDescription(String.format("#%06X", color & 0xFFFFFF));
            swatch.setOnClickListener(this);
            colorGroup.addView(swatch, params);
        }
        selectColor(args.getInt("color"));

        SwitchCompat effect = view.findViewById(R.id.lyric_settings_effect);
        effect.setChecked(args.getInt("effect") == LyricEffectController.EFFECT_KARAOKE);
        effect.setOnCheckedChangeListener(this);
        view.findViewById(R.id.lyric_settings_close).setOnClickListener(this);
        return view;
    }

    private void showSize(int progress) {
        sizeText.setText(getString(R.string.np_lyric_size, progress + MIN_SIZE));
    }

    private void selectColor(int color) {
        for (int i = 0; i < colorGroup.getChildCount(); i++) {
            View swatch = colorGroup.getChildAt(i);
            // The tag holds a boxed Integer, so equals against the autoboxed color compares
            // values; a saved color not in COLORS leaves every swatch dimmed to 0.4.
            swatch.setSelected(swatch.getTag().equals(color));
            swatch.setAlpha(swatch.isSelected() ? 1f : 0.4f);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        showSize(progress);
        // Changes not made by the user only update the label; nothing is saved or broadcast for
        // them.
        if (fromUser) {
            SettingManager.getInstance().setLyricTextSize(progress + MIN_SIZE);
            AudioController.getInstance().notifyListeners(new LyricStyleEvent(true, false, false));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lyric_settings_close) {
            dismiss();
        } else {
            // Every view with this listener other than close is a swatch, whose tag holds its
            // color.
            int color = (Integer) v.getTag();
            SettingManager.getInstance().setLyricTextColor(color);
            selectColor(color);
            AudioController.getInstance().notifyListeners(new LyricStyleEvent(false, true, false));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The effect is saved as an int under the controller's key: karaoke when on, none when
        // off.
        SettingManager.getInstance().putInt(LyricEffectController.KEY_EFFECT,
                isChecked ? LyricEffectController.EFFECT_KARAOKE : LyricEffectController.EFFECT_NONE);
        AudioController.getInstance().notifyListeners(new LyricStyleEvent(false, false, true));
    }
}
