/*
 * Loads a drawable resource as a mutated instance, so tint or alpha changes do not spread to other
 * users of the same resource; a missing resource gives null instead of throwing.
 */
package res;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public final class DrawableLoader {
    public static Drawable getDrawable(Context context, int res) {
        try {
            Drawable d = ContextCompat.getDrawable(context, res);
            return d == null ? null : d.mutate();
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
