/*
 * Tests CommonDialog inside a MainActivity built by Robolectric, reusing MainActivityTest's
 * helpers. freshPlayer runs before each test, idle lets the dialog's fragment transaction run, and
 * waitFor polls until background work finishes. show builds a new activity, shows the dialog
 * through its fragment manager, then looks it up again among the fragments. It therefore returns
 * null when the dialog dismissed itself at once.
 */
package dialog;

import static com.prisario.music.activity.MainActivityTest.idle;
import static com.prisario.music.activity.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import data.MusicSetManager;
import free.download.mp3.audio.music.R;
import handler.DialogData;
import helper.DialogFactory;
import testutil.Songs;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        com.prisario.music.activity.MainActivityTest.freshPlayer();
    }

    private CommonDialog show(CommonDialog dialog) {
        // Each call replaces the activity field, which find() reads, so a lookup always searches
        // the newest activity.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialog.show(activity.getSupportFragmentManager(), null);
        idle(10);
        return find();
    }

    private CommonDialog find() {
        // Returns the first CommonDialog fragment or null; a null result is how the tests see that
        // a dialog was dismissed.
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommonDialog) {
                return (CommonDialog) f;
            }
        }
        return null;
    }

    private String text(CommonDialog dialog, int id) {
        // getView() is only valid while the dialog's fragment is shown, so this is called on
        // dialogs returned by find().
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void builderDialogRunsItsPositiveActionAndUnknownModeCloses() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        boolean[] ran = {false};
        // The builder's fields are set directly and handed to CommonDialog.show, instead of
        // creating the dialog through newInstanceWithData.
        CommonDialog.Builder builder = DialogFactory.create(activity);
        builder.title = "Delete?";
        builder.message = "Really";
        builder.positiveListener = (d, which) -> ran[0] = true;
        CommonDialog.show(activity, builder);
        idle(10);
        CommonDialog dialog = find();
        assertEquals("Delete?", text(dialog, R.id.dialog_title));
        // No negative text was set on the builder, so this checks the label the dialog falls back
        // to.
        assertEquals("Cancel", text(dialog, R.id.dialog_button_cancel));
        dialog.getView().findViewById(R.id.dialog_button_ok).performClick();
        idle(10);
        assertTrue(ran[0]);
        // Clicking OK must both run the positive listener and dismiss the dialog.
        assertNull(find());

        // The test treats mode 7 with no data as unknown; the dialog is expected to close before
        // it can be found.
        assertNull(show(CommonDialog.newInstanceWithData(7, null)));
    }

    @Test
    public void folderModeTakesTheFolderOutOfTheLibrary() throws Exception {
        Music gone = Songs.add("Old", "A", "Gone", 60000);
        // Songs puts each album in its own folder, so Old and Older share Gone's folder while Kept
        // is elsewhere.
        Songs.add("Older", "A", "Gone", 60000);
        Songs.add("Kept", "B", "Kept", 60000);
        CommonDialog dialog = show(CommonDialog.newInstanceWithData(1, new DialogData().withMusic(gone)));
        assertTrue(text(dialog, R.id.dialog_message).contains("Gone"));
        dialog.getView().findViewById(R.id.dialog_button_ok).performClick();
        MusicSetManager manager = MusicSetManager.getInstance();
        // The removal is awaited with waitFor rather than checked right after the click, because
        // it completes later.
        waitFor(() -> manager.getMusicList(MusicSet.createAll()).size() == 1);
        assertEquals("Kept", manager.getMusicList(MusicSet.createAll()).get(0).getTitle());
        // Both songs of the folder land in the deleted set -15, so the folder is taken out by
        // marking its songs deleted rather than erasing them.
        assertEquals(2, manager.queryDeletedMusics(new MusicSet(-15)).size());
    }
}
