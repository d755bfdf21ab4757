/*
 * Extends ThemeSkin with overlay, blur and image settings, so the background can be a blurred
 * image, and serializes to the JSON that SkinProvider stores. getBackgroundDrawable builds a
 * ThemeBackground, blurring the image once and caching the bitmap until setImagePath replaces the
 * path. save delegates to the provider, and copy relies on Object.clone.
 */
package skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import org.json.JSONException;
import org.json.JSONObject;

import theme.ThemeBackground;
import theme.ThemeManager;
import theme.ThemeSkin;

/** Type 0 built-in, 2 custom image (blur allowed), 99 applied through SkinProvider.applySkin. */
public class SkinData extends ThemeSkin implements Cloneable {
    /**
     * Overlay opacity, kept in 0..255 by setAlpha; fromJson assigns the stored number directly.
     */
    private int alpha;
    private int blur;
    private int imageScale = 100;
    private String imagePath;
    private int imageType;
    private String sourcePath;
    /**
     * Cached blur result; it is never serialized and is not carried by copy(false).
     */
    private Bitmap blurredImage;

    public SkinData(int id, String name, int type, int themeColor, int backgroundColor, int primaryColor,
                    boolean dark, boolean darkTheme) {
        super(id, name, type, themeColor, backgroundColor, primaryColor, dark, darkTheme);
    }

    public boolean save(Context context) {
        return ThemeManager.getInstance().getSkinProvider().save(context, this);
    }

    public SkinData copy(boolean withImage) {
        try {
            // Object.clone copies fields shallowly, so strings and the bitmap are shared; the
            // catch cannot fire because the class implements Cloneable.
            SkinData copy = (SkinData) clone();
            copy.blurredImage = withImage ? blurredImage : null;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public SkinData copyAsType(int type, boolean withImage) {
        SkinData copy = copy(withImage);
        // Id 0 marks the copy as unsaved, so SkinProvider.save gives it a new id and equals never
        // matches it to the source.
        copy.id = 0;
        copy.type = type;
        // Becoming a custom-image skin also clears both dark flags and the name.
        if (type == 2) {
            copy.dark = false;
            copy.darkTheme = false;
            copy.name = null;
        }
        return copy;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        ThemeBackground background = new ThemeBackground(backgroundColor);
        if (imagePath != null) {
            // Blurs only on the first call after a path is set; later calls reuse the cache.
            if (blurredImage == null) {
                blurredImage = BlurUtil.blur(imageScale, imagePath, blur);
            }
            background.setBitmap(blurredImage);
            // Alpha becomes the top byte of black: 153 gives 0x99000000, and 0 gives 0, which
            // ThemeBackground skips.
            background.setOverlayColor(alpha << 24);
        }
        return background;
    }

    void setId(int id) {
        this.id = id;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        // Clamped: -5 stores 0, and 300 stores 255.
        this.alpha = Math.max(0, Math.min(255, alpha));
    }

    public int getBlur() {
        return blur;
    }

    public void setBlur(int blur) {
        this.blur = Math.max(0, Math.min(50, blur));
    }

    public void setBlurredImage(Bitmap blurredImage) {
        this.blurredImage = blurredImage;
    }

    public int getImageScale() {
        return imageScale;
    }

    public void setImageScale(int imageScale) {
        this.imageScale = imageScale;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
        this.blurredImage = null;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    public void setDefaultThemeColor(int defaultThemeColor) {
        this.defaultThemeColor = defaultThemeColor;
    }

    JSONObject toJson() throws JSONException {
        // Null name or path values passed to Android's JSONObject.put remove the key, and
        // fromJson's null fallbacks read them back as null.
        return new JSONObject().put("id", id).put("name", name).put("type", type).put("theme", themeColor).put("defaultTheme", defaultThemeColor)
                .put("background", backgroundColor).put("primary", primaryColor).put("dark", dark)
                .put("darkTheme", darkTheme).put("alpha", alpha).put("blur", blur).put("imageScale", imageScale)
                .put("imagePath", imagePath).put("imageType", imageType).put("sourcePath", sourcePath);
    }

    static SkinData fromJson(JSONObject o) {
        SkinData s = new SkinData(o.optInt("id"), o.optString("name", null), o.optInt("type"), o.optInt("theme"),
                o.optInt("background"), o.optInt("primary"), o.optBoolean("dark"), o.optBoolean("darkTheme"));
        // Entries lacking defaultTheme fall back to the theme color, as the constructor does;
        // other missing ints read as 0.
        s.defaultThemeColor = o.optInt("defaultTheme", s.themeColor);
        s.alpha = o.optInt("alpha");
        s.blur = o.optInt("blur");
        s.imageScale = o.optInt("imageScale", 100);
        s.imagePath = o.optString("imagePath", null);
        s.imageType = o.optInt("imageType");
        s.sourcePath = o.optString("sourcePath", null);
        return s;
    }
}
