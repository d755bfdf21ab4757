/*
 * Shows at most one non-cancelable, untitled waiting dialog for the whole app, held in a static
 * field. show first closes any previous dialog, then does nothing for a finishing activity;
 * otherwise it builds, styles and shows a new one.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import free.download.mp3.audio.music.R;
import theme.ThemeManager;
import theme.ThemeSkin;
import util.ColorUtil;
import util.DensityUtil;

public final class WaitingDialog {
    private static Dialog dialog;

    public static void show(Activity activity, String message) {
        dismiss();
        if (activity.isFinishing()) {
            return;
        }
        ThemeSkin skin = ThemeManager.getInstance().getSkin();
        Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.dialog_waiting);
        TextView text = d.findViewById(R.id.waiting_message);
        text.setText(message);
        text.setTextColor(skin.getTextColor());
        // The background is a 12 dp rounded rectangle in the current skin's background color.
        d.getWindow().setBackgroundDrawable(ColorUtil.roundRect(DensityUtil.dp2px(activity, 12), skin.getBackgroundColor()));
        d.setCancelable(false);
        d.show();
        dialog = d;
    }

    public static void dismiss() {
        Dialog d = dialog;
        // Clearing the field first means repeated calls, or a throwing dismiss, leave no stale
        // reference behind.
        dialog = null;
        if (d != null && d.isShowing()) {
            try {
                d.dismiss();
            } catch (IllegalArgumentException ignored) {
                // the window is gone with the activity
            }
        }
    }
}
