/*
 * Drives an empty-state view under a RecyclerView that is inflated from its stub the first time it
 * has to show. Every setter re-applies text and button to the current state. While loading, the
 * view is forced visible with the loading text and no button; once loading ends, visibility
 * follows the auto-hide rule. With auto-hide on, each adapter change re-checks visibility unless
 * loading is in progress.
 */
package presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.view.recycle.MusicRecyclerView;

import free.download.mp3.audio.music.R;

public class EmptyViewPresenter {
    private final RecyclerView recyclerView;
    private final ViewStub stub;
    private View emptyView;
    private boolean loading;
    private boolean autoHide;
    private boolean showButton;
    private String buttonText;
    private String emptyText;
    private View.OnClickListener buttonClickListener;

    public EmptyViewPresenter(RecyclerView recyclerView, ViewStub stub) {
        this.recyclerView = recyclerView;
        this.stub = stub;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        // Turning loading on always shows the view; turning it off hands the decision to
        // updateVisibility.
        if (loading) showEmpty();
        else updateVisibility();
    }

    /** Call once the list has its adapter. */
    public void setAutoHide(boolean autoHide) {
        // Passing false returns at once, so auto-hide cannot be switched off once it is on.
        if (!autoHide) return;
        this.autoHide = true;
        recyclerView.getAdapter().registerAdapterDataObserver(MusicRecyclerView.observer(() -> {
            if (!loading) updateVisibility();
        }));
    }

    /** Out of loading, an auto-hide list shows the empty view only while it has no items; others hide it. */
    private void updateVisibility() {
        if (autoHide && recyclerView.getAdapter().getItemCount() == 0) showEmpty();
        else hideEmpty();
    }

    public void setShowButton(boolean showButton) {
        this.showButton = showButton;
        bind();
    }

    public void setButtonText(String text) {
        buttonText = text;
        bind();
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        buttonClickListener = listener;
        bind();
    }

    public void setEmptyText(String text) {
        emptyText = text;
        bind();
    }

    public void showEmpty() {
        // A ViewStub can be inflated only once, so the inflated view is kept and reused on later
        // calls.
        if (emptyView == null) emptyView = stub.inflate();
        emptyView.setVisibility(View.VISIBLE);
        bind();
    }

    public void hideEmpty() {
        if (emptyView != null) emptyView.setVisibility(View.GONE);
    }

    private void bind() {
        // Before the first show, the setters only store their values; showEmpty applies them after
        // inflating.
        if (emptyView == null) return;
        Context context = emptyView.getContext();
        TextView text = emptyView.findViewById(R.id.empty_text);
        // The loading text wins, then a custom empty text, then the default empty message.
        text.setText(loading ? context.getString(R.string.loading) : emptyText != null ? emptyText : context.getString(R.string.list_is_empty));
        TextView button = emptyView.findViewById(R.id.empty_button);
        // The button shows only when it is enabled and loading is not in progress.
        button.setVisibility(showButton && !loading ? View.VISIBLE : View.GONE);
        // A null text keeps whatever label the button already has.
        if (buttonText != null) button.setText(buttonText);
        button.setOnClickListener(buttonClickListener);
    }
}
