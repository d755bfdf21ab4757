/*
 * Mini player bar that shows the current track's title and artist with a play/pause button, opens
 * the full player on tap, and skips to the next track. It reads the current state in onStart and
 * then follows AudioController's change callbacks.
 */
package app.music.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lb.library.AndroidUtil;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;

import app.audio.AudioController;
import base.BaseFragment;
import free.download.mp3.audio.music.R;

public class ControlFragment extends BaseFragment {
    private TextView titleView;
    private TextView artistView;
    private TextView playPauseView;

    public static ControlFragment newInstance() {
        return new ControlFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_control;
    }

    @Override
    protected void initViews(View root, LayoutInflater inflater, Bundle savedInstanceState) {
        titleView = root.findViewById(R.id.mini_title);
        artistView = root.findViewById(R.id.mini_artist);
        playPauseView = root.findViewById(R.id.mini_play_pause);
        root.setOnClickListener(v -> AndroidUtil.start(activity, MusicPlayActivity.class));
        playPauseView.setOnClickListener(v -> AudioController.getInstance().playOrPause());
        root.findViewById(R.id.mini_next).setOnClickListener(v -> AudioController.getInstance().playNext());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resyncs on each start, because BaseFragment removes the listener in onStop and no
        // callbacks arrive while the fragment is stopped.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        onPlayStateChanged(AudioController.getInstance().isPlaying());
    }

    @Override
    public void onMusicChanged(Music music) {
        // A null track, or one whose id is 0 or below, counts as no track and shows the
        // placeholder title with a blank artist.
        boolean empty = music == null || music.getId() <= 0;
        titleView.setText(empty ? getString(R.string.base_mini_no_song) : music.getTitle());
        artistView.setText(empty ? "" : music.getArtist());
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        playPauseView.setText(playing ? R.string.base_mini_pause : R.string.base_mini_play);
        // The icon sits above the label: the pause icon while playing, the play icon otherwise.
        playPauseView.setCompoundDrawablesWithIntrinsicBounds(0, playing ? R.drawable.base_pause : R.drawable.base_play, 0, 0);
    }
}
