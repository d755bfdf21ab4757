/*
 * Shows a guide overlay with two sample list items whose song counts read "0", which slide in
 * opposite vertical directions in an endless loop until the fragment stops. The root view swallows
 * every touch, and the guide button closes the fragment. The two item fields are set in initViews,
 * and the animations are started in onStart and cleared in onStop.
 */
package app.music.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import base.BaseFragment;

import free.download.mp3.audio.music.R;

public class GuideFragment extends BaseFragment implements View.OnClickListener {
    private View gideItem1;
    private View gideItem2;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gide;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Returning true consumes every touch on the overlay, so taps do not pass through to views
        // beneath it.
        view.setOnTouchListener((v, event) -> true);
        gideItem1 = view.findViewById(R.id.gide_item_1);
        gideItem2 = view.findViewById(R.id.gide_item_2);
        ((TextView)view.findViewById(R.id.music_item_artist)).setText("0 " + getString(R.string.songs));
        ((TextView)view.findViewById(R.id.music_item_artist_2)).setText("0 " + getString(R.string.songs));
        view.findViewById(R.id.gide_button).setOnClickListener(this);
    }

    protected void startAnimations() {
        // Moves the view from its place to minus one times its own height, so it goes up by its
        // full height, with easing, repeating without end after a 2000 ms start offset.
        TranslateAnimation upAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1f);
        upAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        upAnimation.setRepeatCount(Animation.INFINITE);
        upAnimation.setDuration(1500);
        upAnimation.setStartOffset(2000);

        // The mirror of the up animation: plus one times its own height, so the view moves down by
        // its full height.
        TranslateAnimation downAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f);
        downAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        downAnimation.setDuration(1500);
        downAnimation.setRepeatCount(Animation.INFINITE);
        downAnimation.setStartOffset(2000);

        // The first item moves down and the second moves up, so they travel in opposite
        // directions.
        gideItem1.startAnimation(downAnimation);
        gideItem2.startAnimation(upAnimation);
    }

    @Override
    public void onClick(View v) {
        close();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears any animation left from an earlier start before the new ones begin.
        gideItem1.clearAnimation();
        gideItem2.clearAnimation();
        startAnimations();
    }

    @Override
    public void onStop() {
        // Stops the endless animations while the fragment is not started.
        gideItem1.clearAnimation();
        gideItem2.clearAnimation();
        super.onStop();
    }
}
