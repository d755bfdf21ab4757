/*
 * Stores the skin list as a JSON array under one key of the "skins" preferences, and the current
 * skin as a JSON object under another. save reads the list fresh, assigns an id and copies a type
 * 2 image into app storage. It then replaces or prepends the entry and commits. applySkin
 * optionally saves, then hands the skin to ThemeManager.
 */
package skin;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import theme.ThemeManager;
import util.AppContext;

/** Built-in skins and saved ones (JSON in prefs "skins"); saved image skins get their own image copy. */
public class SkinProvider {
    public static final int DEFAULT_ID = 1;
    public static final int LIGHT_ID = 2;
    public static final int DARK_ID = 3;
    private static final String KEY_LIST = "list";
    private static final String KEY_CURRENT = "current";

    public SkinData getDefaultSkin() {
        return new SkinData(DEFAULT_ID, "Default", 0, 0xFF0CCF8D, 0xFF24313F, 0xFF1B2631, false, false);
    }

    public synchronized List<SkinData> loadSkins(Context context) {
        List<SkinData> list = new ArrayList<>();
        try {
            // A string that fails to parse gives an empty list; if an entry fails partway, the
            // skins read before it are kept.
            JSONArray array = new JSONArray(prefs(context).getString(KEY_LIST, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(SkinData.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException ignored) {
        }
        for (SkinData builtIn : new SkinData[]{getDefaultSkin(),
                new SkinData(LIGHT_ID, "Light", 0, 0xFF0CCF8D, 0xFFF5F5F5, 0xFFFFFFFF, true, false),
                new SkinData(DARK_ID, "Dark", 0, 0xFF0CCF8D, 0xFF121212, 0xFF1E1E1E, false, true)}) {
            // contains uses ThemeSkin.equals (same class, id and type), so a stored skin with id 1
            // and type 0 stands in for the built-in default.
            if (!list.contains(builtIn)) {
                list.add(builtIn);
            }
        }
        return list;
    }

    public synchronized void saveSkins(List<SkinData> skins) {
        write(AppContext.getInstance().getContext(), skins);
    }

    synchronized boolean save(Context context, SkinData skin) {
        List<SkinData> list = loadSkins(context);
        if (skin.getId() == 0) {
            // New ids start above 100: with only ids 1 to 3 stored the skin gets 101, and with 101
            // and 105 stored it gets 106.
            int max = 100;
            for (SkinData s : list) {
                max = Math.max(max, s.getId());
            }
            skin.setId(max + 1);
        }
        String path = skin.getImagePath();
        if (path != null && skin.getType() == 2) {
            File dir = new File(context.getFilesDir(), "skins");
            File target = new File(dir, "skin_" + skin.getId() + ".img");
            // Skips the copy when the image already sits at this skin's target file, as it does
            // after an earlier save.
            if (!target.getAbsolutePath().equals(path)) {
                if (!(dir.isDirectory() || dir.mkdirs()) || !copy(new File(path), target)) {
                    // Returns before writing the list, though the skin may already hold its new
                    // id.
                    return false;
                }
                skin.setImagePath(target.getAbsolutePath());
            }
        }
        // indexOf matches by id and type, so a resave replaces the entry in place; new skins go to
        // the front.
        int index = list.indexOf(skin);
        if (index >= 0) {
            list.set(index, skin);
        } else {
            list.add(0, skin);
        }
        return write(context, list);
    }

    public void applySkin(boolean save, Context context, SkinData skin) {
        if (save) {
            // The save result is ignored, so the skin becomes current even if saving failed.
            save(context, skin);
        }
        ThemeManager.getInstance().setCurrentSkin(skin);
    }

    public SkinData loadCurrent(Context context) {
        String json = prefs(context).getString(KEY_CURRENT, null);
        if (json != null) {
            try {
                return SkinData.fromJson(new JSONObject(json));
            } catch (JSONException ignored) {
            }
        }
        return getDefaultSkin();
    }

    public void saveCurrent(Context context, SkinData skin) {
        try {
            prefs(context).edit().putString(KEY_CURRENT, skin.toJson().toString()).apply();
        } catch (JSONException ignored) {
        }
    }

    private boolean write(Context context, List<SkinData> skins) {
        JSONArray array = new JSONArray();
        try {
            for (SkinData s : skins) {
                array.put(s.toJson());
            }
        } catch (JSONException e) {
            // One entry failing to serialize aborts the whole write and leaves the stored list as
            // it was.
            return false;
        }
        return prefs(context).edit().putString(KEY_LIST, array.toString()).commit();
    }

    private static boolean copy(File from, File to) {
        // FileOutputStream truncates an existing target, and the try closes both channels.
        try (FileChannel in = new FileInputStream(from).getChannel();
             FileChannel out = new FileOutputStream(to).getChannel()) {
            in.transferTo(0, in.size(), out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("skins", Context.MODE_PRIVATE);
    }
}
