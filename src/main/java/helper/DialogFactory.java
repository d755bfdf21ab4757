/*
 * Starts a CommonDialog.Builder with the localized OK and cancel texts already set, leaving the
 * title, message and listener to the caller.
 */
package helper;

import android.app.Activity;

import dialog.CommonDialog;
import free.download.mp3.audio.music.R;

public final class DialogFactory {
    public static CommonDialog.Builder create(Activity activity) {
        CommonDialog.Builder builder = new CommonDialog.Builder();
        builder.positiveText = activity.getString(R.string.base_ok);
        builder.negativeText = activity.getString(R.string.cancel);
        return builder;
    }
}
