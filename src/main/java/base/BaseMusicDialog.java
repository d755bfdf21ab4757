/*
 * Base for music bottom sheets. It wraps the subclass content in a DragLayout that can be dragged
 * down to dismiss, pins the window to the bottom with rounded top corners, and listens to
 * AudioController from view creation until the view is destroyed. Track changes reach subclasses
 * as onPlayIndexChanged with the current index, and list changes as refreshPosition; both are
 * empty by default.
 */
package base;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.prisario.music.entity.Music;

import app.audio.AudioController;
import listener.MusicStateListener;
import theme.ThemeSkin;

public abstract class BaseMusicDialog extends BaseDialog implements MusicStateListener {
    private DragLayout sheet;
    private boolean draggable = true;

    protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sheet = new DragLayout(inflater.getContext());
        View content = onCreateContentView(inflater, sheet, savedInstanceState);
        // Content that is already attached, for example inflated into the sheet with attachToRoot
        // true, is not added again, since adding a view that has a parent throws.
        if (content.getParent() == null) {
            sheet.addView(content);
        }
        return sheet;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AudioController.getInstance().addListener(this);
    }

    @Override
    public void onDestroyView() {
        AudioController.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    protected void styleWindow(ThemeSkin skin) {
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        // Does nothing until onCreateView has built the sheet, because the background is set on
        // the sheet.
        if (window == null || sheet == null) {
            return;
        }
        float radius = 12 * getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(skin.getBackgroundColor());
        // Radii pairs run top-left, top-right, bottom-right, bottom-left, so only the top corners
        // are rounded.
        background.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        sheet.setBackground(background);
        // The transparent window lets the sheet's own rounded background show.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(calculateDialogWidth(getResources().getConfiguration()), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected int calculateDialogWidth(Configuration configuration) {
        float width = configuration.screenWidthDp * getResources().getDisplayMetrics().density;
        // Full width in portrait, 60% in landscape. For example, 800 dp at density 2 gives 1600
        // px, or 960 px in landscape.
        return (int) (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? width * 0.6f : width);
    }

    protected void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void onPlayIndexChanged(int index) {
    }

    public void refreshPosition() {
    }

    @Override
    public void onMusicChanged(Music music) {
        onPlayIndexChanged(AudioController.getInstance().getCurrentIndex());
    }

    @Override
    public void onMusicListChanged() {
        refreshPosition();
    }

    private class DragLayout extends FrameLayout {
        private final int slop;
        private float downY;
        private boolean dragging;

        DragLayout(Context context) {
            super(context);
            slop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            // Takes over the gesture only after a downward move beyond touch slop that no
            // scrollable child under the finger can absorb. Once this returns true, later events
            // go to onTouchEvent.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downY = event.getRawY();
                dragging = false;
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && draggable && !dragging
                    && event.getRawY() - downY > slop && !canScrollUp(this, event.getX(), event.getY())) {
                dragging = true;
            }
            return dragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (draggable) {
                        // The offset is clamped at 0 so the sheet never moves above its resting
                        // place.
                        setTranslationY(Math.max(0, event.getRawY() - downY));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    // Releasing past a quarter of the height dismisses the sheet. For example, an
                    // 800 px sheet dragged 250 px exceeds 200 and closes, while a 150 px drag
                    // animates back.
                    if (getTranslationY() > getHeight() / 4f) {
                        dismissAllowingStateLoss();
                    } else {
                        animate().translationY(0).start();
                    }
            }
            // Returning true keeps the rest of the gesture coming to this view.
            return true;
        }

        /** A view under (x, y) that can still scroll up owns the drag. */
        private boolean canScrollUp(View view, float x, float y) {
            // The sheet itself is skipped. canScrollVertically(-1) is true when the content is
            // scrolled down and can still move toward its top, so that view takes the drag first.
            if (view != this && view.canScrollVertically(-1)) {
                return true;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                // Walks the children from last to first, which checks the topmost drawn child
                // first, and converts (x, y) into each child's coordinates using its offset and
                // the parent's scroll.
                for (int i = group.getChildCount() - 1; i >= 0; i--) {
                    View child = group.getChildAt(i);
                    float cx = x - child.getLeft() + group.getScrollX();
                    float cy = y - child.getTop() + group.getScrollY();
                    if (child.getVisibility() == VISIBLE && cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()
                            && canScrollUp(child, cx, cy)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
