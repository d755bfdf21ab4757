/*
 * Mirrors the player's queue as a pager of cover pages and keeps the shown page and the playing
 * song in step in both directions: a page the user picks starts that song, and queue or song
 * changes move the pager. The syncing flag marks moves made by this code, so onPageSelected does
 * not start playback for them. The current page's cover is scaled to show play or pause and pulses
 * with waveform loudness.
 */
package presenter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import app.audio.AudioController;

import com.prisario.music.entity.Music;
import com.prisario.music.view.viewpager.ViewPager;

import free.download.mp3.audio.music.R;
import image.CoverLoader;

import task.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public class LyricPagerPresenter extends ViewPager.SimpleOnPageChangeListener {
    private final Activity activity;
    private final ViewPager viewPager;
    private final View.OnClickListener clickListener;
    private final List<Music> musics = new ArrayList<>();
    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return musics.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every page be rebuilt on notifyDataSetChanged, so no page keeps
            // an old song after the queue changes.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = LayoutInflater.from(activity).inflate(R.layout.item_play_pager, container, false);
            page.setOnClickListener(clickListener);
            ImageView image = page.findViewById(R.id.music_play_pager_item_image);
            image.setOnClickListener(clickListener);
            loadCover(image, musics.get(position));
            // The page is tagged with its song, which isCurrent compares against the player's
            // current music.
            page.setTag(musics.get(position));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };
    private boolean syncing;
    private boolean playing;

    public LyricPagerPresenter(Activity activity, ViewPager viewPager, View.OnClickListener clickListener) {
        this.activity = activity;
        this.viewPager = viewPager;
        this.clickListener = clickListener;
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
    }

    /** The song's embedded picture, read in the background; the page keeps the default art otherwise. */
    private static void loadCover(ImageView image, Music music) {
        // The image is tagged with its song, so a cover that arrives after the image has been
        // tagged with another song is dropped by the check in the posted task.
        image.setTag(music);
        TaskExecutor.getExecutor().execute(() -> {
            // The picture is read on the executor, and only the bitmap is posted back to the
            // view's own thread.
            Bitmap cover = CoverLoader.readPicture(music.getPath(), null);
            if (cover != null)
                image.post(() -> {
                    if (music.equals(image.getTag()))
                        image.setImageBitmap(cover);
                });
        });
    }

    @Override
    public void onPageSelected(int position) {
        // Only a page change this code did not make, and only to an index other than the current
        // one, starts playback there.
        if (!syncing && position != AudioController.getInstance().getCurrentIndex())
            AudioController.getInstance().setMusicAndPlay(null, position);
        applyPlaying();
    }

    public void refreshQueue() {
        // The pager may move its page while the data changes; that is no user's choice.
        syncing = true;
        musics.clear();
        musics.addAll(AudioController.getInstance().getMusicList(false));
        adapter.notifyDataSetChanged();
        syncing = false;
        // After rebuilding, the pager is moved to the player's current index.
        showCurrent();
    }

    public void refreshPlayMode() {
        // A play-mode change is handled as a full queue reload.
        refreshQueue();
    }

    public void refresh() {
        // Also handled as a full queue reload.
        refreshQueue();
    }

    public void setMusic(Music music) {
        // A song missing from the shown list means the queue has changed, so it is reloaded;
        // otherwise the pager only moves.
        if (!musics.contains(music))
            refreshQueue();
        else
            showCurrent();
    }

    private void showCurrent() {
        int index = AudioController.getInstance().getCurrentIndex();
        // An index outside the shown list, such as -1, leaves the pager where it is; a valid one
        // jumps there without animation.
        if (index >= 0 && index < musics.size() && index != viewPager.getCurrentItem()) {
            syncing = true;
            viewPager.setCurrentItem(index, false);
            syncing = false;
        }
        applyPlaying();
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        applyPlaying();
    }

    /** The cover of the current page is full size while playing and shrinks when paused. */
    private void applyPlaying() {
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View page = viewPager.getChildAt(i);
            // Every page other than the current one, and the current one while paused, is drawn at
            // 0.85.
            float scale = isCurrent(page) && playing ? 1f : 0.85f;
            page.findViewById(R.id.music_play_pager_item_image).animate().scaleX(scale).scaleY(scale).setDuration(300).start();
        }
    }

    private boolean isCurrent(View page) {
        return page.getTag() != null && page.getTag().equals(AudioController.getInstance().getCurrentMusic());
    }

    /** The current cover pulses with the loudness of the waveform frame. */
    public void setWaveform(byte[] data) {
        // Nothing pulses while paused or when a frame is missing or empty.
        if (!playing || data == null || data.length == 0)
            return;
        int peak = 0;
        for (byte b : data)
            peak = Math.max(peak, Math.abs((b & 0xFF) - 128));
        // A peak of 64 gives 1 + 0.5 × 0.05 = 1.025, and the largest peak of 128 gives 1.05.
        float scale = 1f + peak / 128f * 0.05f;
        for (int i = 0; i < viewPager.getChildCount(); i++)
            if (isCurrent(viewPager.getChildAt(i))) {
                View image = viewPager.getChildAt(i).findViewById(R.id.music_play_pager_item_image);
                // The scale is set directly without animation and holds until the next
                // applyPlaying animates it.
                image.setScaleX(scale);
                image.setScaleY(scale);
            }
    }
}
