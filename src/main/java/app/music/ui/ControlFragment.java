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

/** The mini player: the current song, play/pause and next; a tap elsewhere opens the play screen. */
public class ControlFragment extends BaseFragment implements View.OnClickListener {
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
        root.setOnClickListener(this);
        playPauseView.setOnClickListener(this);
        root.findViewById(R.id.mini_next).setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        onPlayStateChanged(AudioController.getInstance().isPlaying());
    }

    @Override
    public void onMusicChanged(Music music) {
        boolean empty = music == null || music.getId() <= 0;
        titleView.setText(empty ? getString(R.string.base_mini_no_song) : music.getTitle());
        artistView.setText(empty ? "" : music.getArtist());
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        playPauseView.setText(playing ? R.string.base_mini_pause : R.string.base_mini_play);
        playPauseView.setCompoundDrawablesWithIntrinsicBounds(0, playing ? R.drawable.base_pause : R.drawable.base_play, 0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mini_play_pause) {
            AudioController.getInstance().playOrPause();
        } else if (id == R.id.mini_next) {
            AudioController.getInstance().playNext();
        } else {
            AndroidUtil.start(activity, MusicPlayActivity.class);
        }
    }
}
