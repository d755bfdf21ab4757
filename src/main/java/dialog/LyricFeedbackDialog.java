/*
 * Shows a short list of lyric feedback choices. Tapping either choice closes the dialog and shows
 * a success toast; nothing else is sent or stored by this code. Theme tags on the choice rows are
 * styled in applyThemeTag.
 */
package dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.BaseMusicDialog;

import free.download.mp3.audio.music.R;

import theme.ThemeSkin;

import util.ColorUtil;
import util.DensityUtil;
import util.ToastUtil;
import util.ViewBackgroundUtil;

public class LyricFeedbackDialog extends BaseMusicDialog implements View.OnClickListener {

    public static LyricFeedbackDialog newInstance() {
        return new LyricFeedbackDialog();
    }

    public boolean applyThemeTag(ThemeSkin theme, Object tag, View view) {
        // Only "dialogItem" views are styled here; the rest go to the base class.
        if (!"dialogItem".equals(tag)) {
            return super.applyThemeTag(theme, tag, view);
        }
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(theme.getTextColor());
            // A corner radius of 2 dp is converted to pixels for the rounded row background.
            int radius = DensityUtil.dp2px(view.getContext(), 2.0f);
            // The fill color depends on theme.isDark(); the pressed state uses the skin's pressed
            // color.
            ViewBackgroundUtil.setBackground(view, ColorUtil.createSolidBackground(theme.isDark() ? 0x0D000000 : 0x0DFFFFFF, theme.getPressedColor(), radius));
        }
        // The tag is reported as handled even when the view is not a TextView and nothing was
        // styled.
        return true;
    }

    /**
     * Both choice rows share this handler, so the chosen row makes no difference to the result.
     */
    public void onClick(View view) {
        dismiss();
        ToastUtil.show(view.getContext(), R.string.lyric_feedback_succeed);
    }

    protected View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.dialog_lyric_feedback, null);
        view.findViewById(R.id.lyric_feedback_1).setOnClickListener(this);
        view.findViewById(R.id.lyric_feedback_2).setOnClickListener(this);
        return view;
    }
}
