package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.crop.CropActivity;
import com.prisario.crop.CropHelper;
import com.prisario.music.view.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import free.download.mp3.audio.music.R;
import n5.CacheFiles;
import q6.BlurUtil;
import q6.SkinData;
import q6.SkinProvider;
import theme.ThemeManager;
import theme.ThemeSkin;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeTest {
    private ActivityTheme activity;

    @Before
    public void setUp() {
        ThemeManager.getInstance().setCurrentSkin(ThemeManager.getInstance().getSkinProvider().getDefaultSkin());
        activity = Robolectric.buildActivity(ActivityTheme.class).setup().get();
        waitFor(() -> activity.adapter.getSkins().size() == 3);
    }

    @Test
    public void skinListTapsAndBars() {
        assertEquals(4, list().getAdapter().getItemCount());
        assertEquals(SkinProvider.DEFAULT_ID, activity.adapter.getSelectedSkin().getId());
        assertEquals(View.VISIBLE, item(0).findViewById(R.id.skin_check).getVisibility());
        assertEquals(View.GONE, item(1).findViewById(R.id.skin_check).getVisibility());
        SeekBar alpha = activity.findViewById(R.id.alpha_seek);
        SeekBar blur = activity.findViewById(R.id.blur_seek);
        // the default skin: alpha editable, blur only for image skins (parked at max)
        assertTrue(alpha.isEnabled());
        assertFalse(blur.isEnabled());
        assertEquals(50, blur.getProgress());
        activity.onProgressChanged(alpha, 120, true);
        waitFor(() -> ((SkinData) skin()).getAlpha() == 120);

        item(1).performClick();
        waitFor(() -> skin().getId() == SkinProvider.LIGHT_ID);
        assertEquals(0xFFF5F5F5, skin().getBackgroundColor());
        assertEquals(skin().getPrimaryColor(), activity.getWindow().getStatusBarColor());
        assertEquals(View.VISIBLE, item(1).findViewById(R.id.skin_check).getVisibility());
        assertFalse(alpha.isEnabled());
        assertEquals(255, alpha.getProgress());
        item(2).performClick();
        waitFor(() -> skin().getId() == SkinProvider.DARK_ID);
        assertFalse(alpha.isEnabled());
        assertFalse(blur.isEnabled());
        assertEquals(255, alpha.getProgress());
        item(0).performClick();
        waitFor(() -> skin().getId() == SkinProvider.DEFAULT_ID);
        assertTrue(alpha.isEnabled());
        assertEquals(120, alpha.getProgress());
    }

    @Test
    public void imageSkinCropRestoreAndMenu() throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        // a crop that can't read its image comes back without output
        CropHelper.of(Uri.fromFile(new File("/missing.png")), Uri.fromFile(CacheFiles.getCropFile())).start(activity, 2);
        crop(shadow.getNextStartedActivityForResult());
        waitFor(() -> activity.getString(R.string.skin_result_null).equals(ShadowToast.getTextOfLatestToast()));

        File picked = new File(activity.getCacheDir(), "picked.png");
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        for (int x = 100; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                source.setPixel(x, y, Color.BLUE);
            }
        }
        try (FileOutputStream out = new FileOutputStream(picked)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        item(3).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(2, crop.requestCode);
        assertEquals(Activity.RESULT_OK, crop(crop));
        waitFor(() -> skin().getType() == 2);
        SkinData image = activity.adapter.getSkins().get(0);
        assertEquals(skin(), image);
        assertEquals(image, activity.adapter.getSelectedSkin());
        // centre crop to the screen's ratio
        Bitmap saved = BitmapFactory.decodeFile(image.getImagePath());
        View root = activity.getWindow().getDecorView();
        float ratio = (float) root.getResources().getDisplayMetrics().widthPixels / root.getResources().getDisplayMetrics().heightPixels;
        assertEquals(ratio, (float) saved.getWidth() / saved.getHeight(), 0.05f);
        // blur: the red side takes on blue
        Bitmap blurred = BlurUtil.blur(100, image.getImagePath(), 10);
        assertTrue(Color.blue(blurred.getPixel(blurred.getWidth() / 4, blurred.getHeight() / 2)) > 30);
        assertTrue(Color.blue(saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2)) < 30);

        SeekBar alpha = activity.findViewById(R.id.alpha_seek);
        SeekBar blur = activity.findViewById(R.id.blur_seek);
        assertTrue(blur.isEnabled());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.menu_restore).getActionView().performClick();
        waitFor(() -> ((SkinData) skin()).getBlur() == 10);
        assertEquals(30, ((SkinData) skin()).getAlpha());
        assertEquals(30, alpha.getProgress());
        assertEquals(10, blur.getProgress());

        // built-in skins can't be deleted
        View menu = openMenu(1);
        assertEquals(View.GONE, menu.findViewById(R.id.skin_delete).getVisibility());
        // deleting the current skin falls back to the default one
        openMenu(0).findViewById(R.id.skin_delete).performClick();
        waitFor(() -> skin().getId() == SkinProvider.DEFAULT_ID);
        assertEquals(3, activity.adapter.getSkins().size());
        assertFalse(ThemeManager.getInstance().getSkinProvider().loadSkins(activity).contains(image));
        // "save a copy" makes that skin current
        openMenu(1).findViewById(R.id.skin_select).performClick();
        waitFor(() -> skin().getId() == SkinProvider.LIGHT_ID);
        assertEquals(SkinProvider.LIGHT_ID, activity.adapter.getSelectedSkin().getId());
    }

    private int crop(ShadowActivity.IntentForResult request) {
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, request.intent).setup().get();
        if (!crop.isFinishing()) {
            crop.findViewById(R.id.crop_done).performClick();
        }
        ShadowActivity result = shadowOf(crop);
        shadowOf(activity).receiveResult(request.intent, result.getResultCode(), result.getResultIntent());
        return result.getResultCode();
    }

    private View openMenu(int position) {
        DialogFragment old = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SkinMenuDialog");
        if (old != null) {
            old.dismissNow();
        }
        item(position).findViewById(R.id.skin_menu).performClick();
        idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SkinMenuDialog")).requireView();
    }

    private static ThemeSkin skin() {
        return ThemeManager.getInstance().getSkin();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recycler_view);
    }

    private View item(int position) {
        list().scrollToPosition(position);
        idle();
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
