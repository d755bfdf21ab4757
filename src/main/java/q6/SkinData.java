package q6;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import org.json.JSONException;
import org.json.JSONObject;

import theme.ThemeManager;
import theme.ThemeSkin;
import u3.ThemeBackground;

/**
 * A skin as the theme screen edits it. Type 0 = built-in, 2 = custom image skin (blur allowed), 99 = applied
 * through SkinProvider.applySkin. Image skins draw their (blurred) image under a black overlay of getAlpha().
 */
public class SkinData extends ThemeSkin {
    private int alpha;
    private int blur;
    private int imageScale = 100;
    private String imagePath;
    private int imageType;
    private String sourcePath;
    private Bitmap blurredImage;

    public SkinData(int id, String name, int type, int themeColor, int backgroundColor, int primaryColor,
                    boolean dark, boolean darkTheme) {
        super(id, name, type, themeColor, backgroundColor, primaryColor, dark, darkTheme);
    }

    /** Persists the skin through the provider (call it off the main thread); false when it can't be stored. */
    public boolean save(Context context) {
        return ((SkinProvider) ThemeManager.getInstance().getSkinProvider()).save(context, this);
    }

    /** The same skin (same id); withImage also shares the blurred image already computed. */
    public SkinData copy(boolean withImage) {
        SkinData copy = new SkinData(id, name, type, themeColor, backgroundColor, primaryColor, dark, darkTheme);
        copy.defaultThemeColor = defaultThemeColor;
        copy.alpha = alpha;
        copy.blur = blur;
        copy.imageScale = imageScale;
        copy.imagePath = imagePath;
        copy.imageType = imageType;
        copy.sourcePath = sourcePath;
        copy.blurredImage = withImage ? blurredImage : null;
        return copy;
    }

    /** A new skin (no id until saved) of another type built from this one. */
    public SkinData copyAsType(int type, boolean withImage) {
        SkinData copy = copy(withImage);
        copy.id = 0;
        copy.type = type;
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
            if (blurredImage == null) {
                blurredImage = BlurUtil.blur(imageScale, imagePath, blur);
            }
            background.setBitmap(blurredImage);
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

    public String getSourcePath() {
        return sourcePath;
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
        JSONObject o = new JSONObject();
        o.put("id", id).put("name", name).put("type", type).put("theme", themeColor).put("defaultTheme", defaultThemeColor)
                .put("background", backgroundColor).put("primary", primaryColor).put("dark", dark)
                .put("darkTheme", darkTheme).put("alpha", alpha).put("blur", blur).put("imageScale", imageScale)
                .put("imagePath", imagePath).put("imageType", imageType).put("sourcePath", sourcePath);
        return o;
    }

    static SkinData fromJson(JSONObject o) {
        SkinData s = new SkinData(o.optInt("id"), o.optString("name", null), o.optInt("type"), o.optInt("theme"),
                o.optInt("background"), o.optInt("primary"), o.optBoolean("dark"), o.optBoolean("darkTheme"));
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
