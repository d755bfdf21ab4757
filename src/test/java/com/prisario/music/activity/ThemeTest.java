/*
 * Checks ActivityTheme, the skin screen opened from the main menu. setUp switches back to the
 * default skin, opens the screen through the menu item, and waits until the adapter holds three
 * skins. One test taps through the built-in skins and checks the alpha and blur bars. The other
 * picks an image, crops it through CropActivity and checks the saved picture's ratio and blur,
 * then restore, delete and "save a copy". Every wait advances the main looper in 10 ms steps.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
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
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import free.download.mp3.audio.music.R;
import util.CacheFiles;
import skin.BlurUtil;
import skin.SkinData;
import skin.SkinProvider;
import theme.ThemeManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeTest {
    private ActivityTheme activity;
    private SeekBar alpha;
    private SeekBar blur;

    @Before
    public void setUp() {
        // Each test starts from the default skin, whatever an earlier test chose.
        ThemeManager.getInstance().setCurrentSkin(ThemeManager.getInstance().getSkinProvider().getDefaultSkin());
        // the theme screen is opened from the main screen's menu
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // onMenuItemClick must return true for the theme item and start ActivityTheme.
        assertTrue(main.onMenuItemClick(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_theme)));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityTheme.class.getName(), open.getComponent().getClassName());
        activity = Robolectric.buildActivity(ActivityTheme.class, open).setup().get();
        alpha = activity.findViewById(R.id.alpha_seek);
        blur = activity.findViewById(R.id.blur_seek);
        // The skin list loads asynchronously, so the test waits for its three built-in entries.
        waitFor(() -> activity.adapter.getSkins().size() == 3);
    }

    @Test
    public void skinListTapsAndBars() {
        // The check mark appears only on the current skin's row, which is row 0 at first.
        assertEquals(View.VISIBLE, item(0).findViewById(R.id.skin_check).getVisibility());
        assertEquals(View.GONE, item(1).findViewById(R.id.skin_check).getVisibility());
        // the default skin: alpha editable, blur only for image skins (parked at max)
        assertTrue(alpha.isEnabled());
        assertFalse(blur.isEnabled());
        assertEquals(50, blur.getProgress());
        // The listener is called directly with fromUser true, and the value 120 must reach the
        // current skin's alpha.
        activity.onProgressChanged(alpha, 120, true);
        waitFor(() -> skin().getAlpha() == 120);

        item(1).performClick();
        waitFor(() -> skin().getId() == SkinProvider.LIGHT_ID);
        // The light skin sets the status bar to its primary colour, disables the alpha bar and
        // shows it at 255.
        assertEquals(skin().getPrimaryColor(), activity.getWindow().getStatusBarColor());
        assertEquals(View.VISIBLE, item(1).findViewById(R.id.skin_check).getVisibility());
        assertFalse(alpha.isEnabled());
        assertEquals(255, alpha.getProgress());
        item(2).performClick();
        waitFor(() -> skin().getId() == SkinProvider.DARK_ID);
        assertFalse(alpha.isEnabled());
        assertFalse(blur.isEnabled());
        // Going back to the default skin brings back its alpha of 120, so the value is kept for
        // that skin.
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

        // left half red, right half blue
        int[] pixels = new int[200 * 100];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = i % 200 < 100 ? Color.RED : Color.BLUE;
        }
        File picked = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(pixels, 200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Item 3, the entry after the three skins, asks for an image with ACTION_GET_CONTENT and
        // request code 1. Returning a picked file makes the screen start the crop with request
        // code 2.
        item(3).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(2, crop.requestCode);
        assertEquals(Activity.RESULT_OK, crop(crop));
        waitFor(() -> skin().getType() == 2);
        // The new image skin goes to the top of the list and becomes both current and selected.
        SkinData image = activity.adapter.getSkins().get(0);
        assertEquals(skin(), image);
        assertEquals(image, activity.adapter.getSelectedSkin());
        // centre crop to the screen's ratio
        Bitmap saved = BlurUtil.blur(100, image.getImagePath(), 0);
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        // The saved picture keeps the screen's width-to-height ratio within 0.05.
        assertEquals((float) screen.widthPixels / screen.heightPixels, (float) saved.getWidth() / saved.getHeight(), 0.05f);
        // blur: the red side takes on blue
        Bitmap blurred = BlurUtil.blur(100, image.getImagePath(), 10);
        // A sample a quarter of the way across lies in the red half. With the last argument at 10
        // its blue value rises above 30, while at 0 it stays below 30.
        assertTrue(Color.blue(blurred.getPixel(blurred.getWidth() / 4, blurred.getHeight() / 2)) > 30);
        assertTrue(Color.blue(saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2)) < 30);

        assertTrue(blur.isEnabled());
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_restore).getActionView().performClick();
        waitFor(() -> skin().getBlur() == 10);
        assertEquals(30, skin().getAlpha());
        assertEquals(30, alpha.getProgress());
        assertEquals(10, blur.getProgress());

        // deleting the current skin falls back to the default one
        openMenu(0).findViewById(R.id.skin_delete).performClick();
        waitFor(() -> skin().getId() == SkinProvider.DEFAULT_ID);
        assertEquals(3, activity.adapter.getSkins().size());
        assertFalse(ThemeManager.getInstance().getSkinProvider().loadSkins(activity).contains(image));
        // built-in skins can't be deleted; "save a copy" makes that skin current
        View menu = openMenu(1);
        assertEquals(View.GONE, menu.findViewById(R.id.skin_delete).getVisibility());
        menu.findViewById(R.id.skin_select).performClick();
        waitFor(() -> skin().getId() == SkinProvider.LIGHT_ID);
        assertEquals(SkinProvider.LIGHT_ID, activity.adapter.getSelectedSkin().getId());
    }

    /**
     * A CropActivity that finishes by itself during setup, as with an unreadable image, is not
     * clicked. Either way, its result code and intent are passed to ActivityTheme as the answer to
     * the request, and the code is returned.
     */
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
        item(position).findViewById(R.id.skin_menu).performClick();
        idle();
        // The menu is looked up by its "SkinMenuDialog" tag, and requireView throws if its view
        // was never created.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SkinMenuDialog")).requireView();
    }

    private static SkinData skin() {
        return (SkinData) ThemeManager.getInstance().getSkin();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recycler_view);
    }

    private View item(int position) {
        // The row is scrolled into view first, because findViewHolderForAdapterPosition returns
        // null for rows that are not laid out.
        list().scrollToPosition(position);
        idle();
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /**
     * Up to 400 rounds, each running 10 ms of looper time and parking for 5 ms, which is at least
     * about 2 seconds of wall time. The condition is asserted only after the loop, not at a
     * deadline inside it.
     */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            idle();
            LockSupport.parkNanos(5_000_000);
        }
        assertTrue(done.getAsBoolean());
    }
}
