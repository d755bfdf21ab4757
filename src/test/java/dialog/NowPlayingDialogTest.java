package dialog;

import static dialog.NowPlayingSupport.get;
import static dialog.NowPlayingSupport.idle;
import static dialog.NowPlayingSupport.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.AudioController;
import app.audio.AudioEffectManager;

import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.QueueListActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import data.MusicSetManager;
import drag.ItemMoveListener;
import free.download.mp3.audio.music.R;
import helper.SettingManager;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingDialogTest {

    @Before
    public void noGuide() {
        SettingManager.getInstance().setShowPlayGuide(false);
    }

    /** The dialog of that type shown by the activity's fragment manager or a fragment's. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment))
                return (T) fragment;
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static <T extends Fragment> T menu(FragmentActivity activity, int item, Class<T> type) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        idle(10);
        return find(activity.getSupportFragmentManager().getFragments(), type);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle(10);
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    private static float volume() throws Exception {
        return shadowOf((MediaPlayer) get(get(AudioController.getInstance(), "player"), "player")).getLeftVolume();
    }

    @Test
    public void tempoChangesSpeedAndPitchAndResetsThem() throws Exception {
        play(1, 0);
        MusicPlayActivity activity = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        TempoDialog tempo = TempoDialog.newInstance();
        tempo.show(activity.getSupportFragmentManager(), null);
        idle(10);
        SeekBar pitch = tempo.getView().findViewById(R.id.popup_seek_pitch);
        SeekBar speed = tempo.getView().findViewById(R.id.popup_seek_speed);
        tempo.onProgressChanged(pitch, 18, true);
        tempo.onProgressChanged(speed, 15, true);
        idle(10);
        AudioController player = AudioController.getInstance();
        assertEquals(AudioEffectManager.progressToPitch(0.75f), player.getVolume(), 0.001f);
        assertEquals(1.5f, player.getSpeed(), 0.001f);
        click(tempo.getView(), R.id.popup_refresh_speed);
        click(tempo.getView(), R.id.popup_refresh_pitch);
        assertEquals(1f, player.getSpeed(), 0.001f);
        assertEquals(1f, player.getVolume(), 0.001f);
        assertEquals(10, speed.getProgress());
        assertEquals(12, pitch.getProgress());
    }

    @Test
    public void queuePlaysRemovesReordersSavesAndClears() throws Exception {
        List<Music> songs = play(4, 0);
        QueueListActivity host = Robolectric.buildActivity(QueueListActivity.class).setup().get();
        idle(10);
        QueueListDialog queue = find(host.getSupportFragmentManager().getFragments(), QueueListDialog.class);
        View view = queue.getView();
        RecyclerView list = view.findViewById(R.id.recyclerview);
        AudioController player = AudioController.getInstance();
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle(10);
        assertEquals(songs.get(2), player.getCurrentMusic());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.remove).performClick();
        idle(10);
        assertEquals(Arrays.asList(songs.get(1), songs.get(2), songs.get(3)), player.getMusicList(false));
        assertEquals("(2/3)", ((TextView) view.findViewById(R.id.position)).getText().toString());
        ((ItemMoveListener) list.getAdapter()).onItemMove(0, 2);
        assertEquals(Arrays.asList(songs.get(3), songs.get(2), songs.get(1)), player.getMusicList(false));

        click(view, R.id.current_list_add);
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityPlaylistSelect select = Robolectric.buildActivity(ActivityPlaylistSelect.class, intent).setup().get();
        idle(10);
        View add = find(select.getSupportFragmentManager().getFragments(), AddToPlaylistDialog.class).getView();
        ((TextView) add.findViewById(R.id.add_playlist_name)).setText("Queue");
        click(add, R.id.add_playlist_create);
        assertTrue(select.isFinishing());
        NowPlayingSupport.waitFor(() -> MusicSetManager.getInstance().getPlaylists(false).size() == 1);
        MusicSet set = MusicSetManager.getInstance().getPlaylists(false).get(0);
        assertEquals(player.getMusicList(false), MusicSetManager.getInstance().getMusicList(set));

        idle(600);
        click(view, R.id.current_list_delete);
        CommonDialog confirm = find(queue.getChildFragmentManager().getFragments(), CommonDialog.class);
        click(confirm.getView(), R.id.dialog_button_ok);
        assertEquals(0, player.getQueueSize());
        click(view, R.id.current_list_close);
        assertTrue(host.isFinishing());
    }

    @Test
    public void lyricOffsetStepsResetsAndIsKeptAndFeedbackAnswers() throws Exception {
        Music song = play(1, 0).get(0);
        MusicPlayActivity activity = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        View adjust = menu(activity, R.id.menu_lyric_offset, LyricAdjustDialog.class).getView();
        TextView title = adjust.findViewById(R.id.lyric_adjust_title);
        touch(adjust.findViewById(R.id.lrc_time_forward), MotionEvent.ACTION_DOWN);
        touch(adjust.findViewById(R.id.lrc_time_forward), MotionEvent.ACTION_UP);
        assertEquals("Lyric offset : +0.1s", title.getText().toString());
        touch(adjust.findViewById(R.id.lrc_time_back), MotionEvent.ACTION_DOWN);
        idle(650);
        touch(adjust.findViewById(R.id.lrc_time_back), MotionEvent.ACTION_UP);
        assertEquals("Lyric offset : -0.3s", title.getText().toString());
        idle(1600);
        NowPlayingSupport.waitFor(() -> MusicSetManager.getInstance().searchMusics(song.getTitle()).get(0).getLyricOffset() == -300);
        click(adjust, R.id.lrc_time_undo);
        assertEquals("Lyric offset : Reset", title.getText().toString());
        assertEquals(0, AudioController.getInstance().getCurrentMusic().getLyricOffset());

        View feedback = menu(activity, R.id.menu_lyric_feedback, LyricFeedbackDialog.class).getView();
        click(feedback, R.id.lyric_feedback_2);
        assertEquals(activity.getString(R.string.lyric_feedback_succeed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fadeDurationAndPreampsAreSavedAndApplied() throws Exception {
        play(1, 0);
        MusicPlayActivity activity = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        View gain = menu(activity, R.id.menu_replay_gain, ReplayGainPreampDialog.class).getView();
        ((SeekBar) gain.findViewById(R.id.with_tag_seek)).setProgress(75);
        ((SeekBar) gain.findViewById(R.id.without_tag_seek)).setProgress(30);
        click(gain, R.id.dialog_button_ok);
        assertEquals(7.5f, SettingManager.getInstance().getFloat("preamp_with_tag", 0), 0.01f);
        assertEquals(-6f, SettingManager.getInstance().getFloat("preamp_without_tag", 0), 0.01f);

        View fade = menu(activity, R.id.menu_fade_duration, VolumeFadeDialog.class).getView();
        ((SeekBar) fade.findViewById(R.id.fade_duration_seek)).setProgress(5);
        click(fade, R.id.dialog_confirm);
        assertEquals(4000, SettingManager.getInstance().getInt("fade_duration", 0));
        AudioController.getInstance().seekTo(500, false);
        idle(500);
        assertTrue(volume() < 0.3f);

        fade = menu(activity, R.id.menu_fade_duration, VolumeFadeDialog.class).getView();
        ((SeekBar) fade.findViewById(R.id.fade_duration_seek)).setProgress(1);
        click(fade, R.id.dialog_confirm);
        assertTrue(SettingManager.getInstance().getBoolean("gapless_playback", false));
        assertEquals(0.501f, volume(), 0.01f);
    }
}
