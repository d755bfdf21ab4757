package presenter;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import free.download.mp3.audio.music.R;

/**
 * Shows a list's empty view (inflated from a ViewStub on first use) with a text and an optional
 * button. While loading it shows a progress text instead. With auto-hide it follows the adapter's
 * count by itself.
 */
public class EmptyViewPresenter {
    private final RecyclerView recyclerView;
    private final ViewStub stub;
    private View emptyView;
    private boolean loading;
    private boolean showButton;
    private String buttonText;
    private String emptyText;
    private View.OnClickListener buttonClickListener;
    private RecyclerView.AdapterDataObserver observer;

    public EmptyViewPresenter(RecyclerView recyclerView, ViewStub stub) {
        this.recyclerView = recyclerView;
        this.stub = stub;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        if (loading) {
            showEmpty();
        } else if (emptyView != null) {
            bind();
        }
    }

    public void setAutoHide(boolean autoHide) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter == null) return;
        if (observer != null) {
            adapter.unregisterAdapterDataObserver(observer);
            observer = null;
        }
        if (autoHide) {
            observer = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    if (loading) return;
                    if (recyclerView.getAdapter().getItemCount() == 0) showEmpty();
                    else hideEmpty();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    onChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    onChanged();
                }
            };
            adapter.registerAdapterDataObserver(observer);
        }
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
        if (emptyView == null) {
            emptyView = stub.inflate();
        }
        emptyView.setVisibility(View.VISIBLE);
        bind();
    }

    public void hideEmpty() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void bind() {
        if (emptyView == null) return;
        TextView text = emptyView.findViewById(R.id.empty_text);
        TextView button = emptyView.findViewById(R.id.empty_button);
        if (loading) {
            text.setText(R.string.loading);
        } else if (emptyText != null) {
            text.setText(emptyText);
        } else {
            text.setText(R.string.list_is_empty);
        }
        button.setVisibility(showButton && !loading ? View.VISIBLE : View.GONE);
        if (buttonText != null) button.setText(buttonText);
        button.setOnClickListener(buttonClickListener);
    }
}
