package res;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public final class DrawableLoader {
    private DrawableLoader() {
    }

    /** A fresh (mutable) copy of the drawable, or null when the resource is missing. */
    public static Drawable getDrawable(Context context, int res) {
        try {
            Drawable d = ContextCompat.getDrawable(context, res);
            return d == null ? null : d.mutate();
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
