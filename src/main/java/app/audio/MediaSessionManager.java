/*
 * Keeps one MediaSession that forwards media buttons and transport controls to AudioController and
 * publishes the current song and play state. update has no effect until start has run. stop only
 * deactivates the session, while release destroys it, so the next start builds a new one.
 */
package app.audio;

import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;

import com.prisario.music.entity.Music;

import util.ActivityTracker;

public class MediaSessionManager {
    private static final MediaSessionManager instance = new MediaSessionManager();
    private MediaSession session;

    public static MediaSessionManager getInstance() {
        return instance;
    }

    public void start() {
        // The session and its callback are built once, and later calls only reactivate it.
        if (session == null) {
            session = new MediaSession(ActivityTracker.getInstance().getApplication(), "MusicPlayer");
            session.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
            session.setCallback(new MediaSession.Callback() {
                @Override
                public void onPlay() {
                    AudioController.getInstance().play();
                }

                @Override
                public void onPause() {
                    AudioController.getInstance().pause();
                }

                @Override
                public void onSkipToNext() {
                    AudioController.getInstance().playNext();
                }

                @Override
                public void onSkipToPrevious() {
                    AudioController.getInstance().previous();
                }

                @Override
                public void onSeekTo(long pos) {
                    // The position is narrowed to int milliseconds for AudioController.seekTo.
                    AudioController.getInstance().seekTo((int) pos, false);
                }

                @Override
                public void onStop() {
                    AudioController.getInstance().stop();
                }
            });
        }
        session.setActive(true);
    }

    public void update(Music music, boolean playing, int position) {
        // Updates sent before start or after release are dropped.
        if (session == null) {
            return;
        }
        session.setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, music.getTitle())
                .putString(MediaMetadata.METADATA_KEY_ARTIST, music.getArtist())
                .putString(MediaMetadata.METADATA_KEY_ALBUM, music.getAlbum())
                .putLong(MediaMetadata.METADATA_KEY_DURATION, music.getDuration())
                .build());
        // Every listed action is offered in both states, and the speed is 1 while playing and 0
        // while paused, so controllers advance the position only during playback.
        session.setPlaybackState(new PlaybackState.Builder()
                .setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY_PAUSE
                        | PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS
                        | PlaybackState.ACTION_SEEK_TO | PlaybackState.ACTION_STOP)
                .setState(playing ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED, position, playing ? 1f : 0f)
                .build());
    }

    public void stop() {
        if (session != null) {
            session.setActive(false);
        }
    }

    public void release() {
        if (session != null) {
            session.release();
            // Cleared so that update becomes a no-op and start creates a fresh session.
            session = null;
        }
    }
}
