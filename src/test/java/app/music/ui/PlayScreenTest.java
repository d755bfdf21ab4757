package app.music.ui;

import static dialog.NowPlayingSupport.idle;
import static dialog.NowPlayingSupport.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import app.audio.AudioController;

import com.prisario.music.activity.ActivityEffectGroup;
import com.prisario.music.activity.JYEffectActivity;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import data.MusicSetManager;
import dialog.AddToPlaylistDialog;
import dialog.LyricSettingsDialog;
import dialog.NowPlayingSupport;
import dialog.TempoDialog;
import free.download.mp3.audio.music.R;
import helper.SettingManager;
import playmode.PlayMode;

@RunWith(RobolectricTestRunner.class)
public class PlayScreenTest {

    static MusicPlayActivity open() {
        MusicPlayActivity activity = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        idle(10);
        return activity;
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle(10);
    }

    @Test
    public void opensFromMiniPlayerAndShowsTheGuideOnce() throws Exception {
        play(3, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.getWindow().getDecorView(), R.id.mini_player);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MusicPlayActivity.class.getName(), intent.getComponent().getClassName());

        MusicPlayActivity activity = Robolectric.buildActivity(MusicPlayActivity.class, intent).setup().get();
        idle(10);
        assertEquals("Song 1", ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        Fragment guide = activity.getSupportFragmentManager().findFragmentByTag("GuideFragment");
        assertNotNull(guide);
        click(guide.getView(), R.id.gide_button);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("GuideFragment"));
        assertFalse(SettingManager.getInstance().isShowPlayGuide());
        assertNull(open().getSupportFragmentManager().findFragmentByTag("GuideFragment"));
    }

    @Test
    public void flipsPagesAndTheLyricFollowsThePosition() throws Exception {
        SettingManager.getInstance().setShowPlayGuide(false);
        Music song = play(2, 0).get(0);
        NowPlayingSupport.writeLyric(song, "[ti:x]\n[00:00.00]One\n[00:05.50]Two\n[00:10.00][00:20.00]Three\n");
        MusicPlayActivity activity = open();
        ViewFlipper flipper = activity.findViewById(R.id.music_play_flipper);
        LyricView lyric = activity.findViewById(R.id.music_play_lrc);
        LyricView small = activity.findViewById(R.id.music_play_pager_item_lrc);
        click(activity.getWindow().getDecorView(), R.id.music_play_pager_item_lrc);
        assertEquals(1, flipper.getDisplayedChild());
        click(flipper, R.id.music_play_lrc);
        assertEquals(0, flipper.getDisplayedChild());
        click(flipper, R.id.music_play_pager_item_image);
        assertEquals(1, flipper.getDisplayedChild());

        AudioController.getInstance().seekTo(6000, false);
        idle(1000);
        assertEquals("Two", lyric.getContentDescription());
        assertEquals("Two", small.getContentDescription());
        AudioController.getInstance().seekTo(21000, false);
        idle(1000);
        assertEquals(3, lyric.getCurrentIndex());
        assertEquals("Three", lyric.getContentDescription());
    }

    @Test
    public void headerButtonsOpenEffectsPlaylistsAndLyricSettings() throws Exception {
        SettingManager.getInstance().setShowPlayGuide(false);
        play(2, 0);
        MusicPlayActivity activity = open();
        View root = activity.getWindow().getDecorView();
        click(root, R.id.music_play_lrc_setting);
        assertEquals(ActivityEffectGroup.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(root, R.id.music_play_lrc_search);
        assertEquals(JYEffectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        click(root, R.id.music_play_pager_item_lrc);
        click(root, R.id.music_play_lrc_search);
        Fragment content = activity.getSupportFragmentManager().findFragmentById(R.id.play_content_container);
        AddToPlaylistDialog add = (AddToPlaylistDialog) content.getChildFragmentManager().getFragments().get(0);
        ((TextView) add.getView().findViewById(R.id.add_playlist_name)).setText("Mine");
        click(add.getView(), R.id.add_playlist_create);
        NowPlayingSupport.waitFor(() -> MusicSetManager.getInstance().getPlaylists(false).size() == 1
                && MusicSetManager.getInstance().getPlaylists(false).get(0).getMusicCount() == 1);

        click(root, R.id.music_play_lrc_setting);
        LyricSettingsDialog settings = (LyricSettingsDialog) activity.getSupportFragmentManager().findFragmentByTag("LyricSettingsDialog");
        ((android.view.ViewGroup) settings.getView().findViewById(R.id.lyric_settings_colors)).getChildAt(2).performClick();
        idle(10);
        LyricView lyric = activity.findViewById(R.id.music_play_lrc);
        assertEquals(LyricSettingsDialog.COLORS[2], lyric.getCurrentTextColor());
        settings.onProgressChanged(settings.getView().findViewById(R.id.lyric_settings_size), 10, true);
        idle(10);
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, activity.getResources().getDisplayMetrics());
        assertEquals(px, lyric.getTextSize(), 0.01f);

        AudioController.getInstance().clearMusic();
        idle(10);
        click(root, R.id.music_play_lrc_search);
        assertEquals(activity.getString(R.string.list_is_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void controlsPlaySkipSeekAndSetModes() throws Exception {
        SettingManager.getInstance().setShowPlayGuide(false);
        SettingManager.getInstance().putBoolean("show_forward_backward", true);
        List<Music> songs = play(5, 2);
        MusicPlayActivity activity = open();
        View root = activity.getWindow().getDecorView();
        AudioController player = AudioController.getInstance();
        TextView count = activity.findViewById(R.id.control_count);
        assertEquals("3/5", count.getText().toString());
        click(root, R.id.control_play_pause);
        assertFalse(player.isPlaying());
        click(root, R.id.control_play_pause);
        assertTrue(player.isPlaying());
        click(root, R.id.control_next);
        assertEquals("4/5", count.getText().toString());
        click(root, R.id.control_previous);
        assertEquals(songs.get(2), player.getCurrentMusic());

        SeekBar bar = activity.findViewById(R.id.music_play_progress);
        long now = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        idle(10);
        int dragged = player.getPlayerPosition();
        assertTrue(dragged > 20000 && dragged < 40000);
        click(root, R.id.control_forward);
        assertEquals(dragged + 10000, player.getPlayerPosition(), 200);
        click(root, R.id.control_backward);
        assertEquals(dragged, player.getPlayerPosition(), 200);

        click(root, R.id.control_mode_random);
        assertEquals(PlayMode.SHUFFLE, player.getPlayMode().getKind());
        click(root, R.id.control_mode_loop);
        assertTrue(player.getPlayMode().getKind() != PlayMode.SHUFFLE);

        click(root, R.id.control_favourite);
        assertTrue(player.getCurrentMusic().isFavorite());
        click(root, R.id.music_play_tempo);
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof TempoDialog));

        player.clearMusic();
        idle(10);
        click(root, R.id.control_favourite);
        assertEquals(activity.getString(R.string.list_is_empty), ShadowToast.getTextOfLatestToast());
    }
}
