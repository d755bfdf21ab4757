package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.view.Window;
import android.widget.TextView;

import free.download.mp3.audio.music.R;
import theme.ThemeManager;
import theme.ThemeSkin;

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
        GradientDrawable background = new GradientDrawable();
        background.setColor(skin.getBackgroundColor());
        background.setCornerRadius(12 * activity.getResources().getDisplayMetrics().density);
        d.getWindow().setBackgroundDrawable(background);
        d.setCancelable(false);
        d.show();
        dialog = d;
    }

    public static void dismiss() {
        Dialog d = dialog;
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
