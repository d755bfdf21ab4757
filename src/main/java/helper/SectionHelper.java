package helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import theme.ThemeSkin;

/**
 * Stand-in for the native-ad mixer: there is no ad source, so it mixes in no ad slots and adapter
 * positions equal data positions.
 */
public class SectionHelper {
    private final Context context;

    public static class AdHolder extends RecyclerView.ViewHolder {
        public AdHolder(View itemView) {
            super(itemView);
        }

        public void bindTheme(ThemeSkin skin) {
        }
    }

    public SectionHelper(Context context, boolean enabled) {
        this.context = context;
    }

    public int getItemCount(int dataCount) {
        return dataCount;
    }

    public boolean isAdPosition(int position) {
        return false;
    }

    public int getDataPosition(int adapterPosition) {
        return adapterPosition;
    }

    public View inflateAdView(int layoutRes) {
        return LayoutInflater.from(context).inflate(layoutRes, null);
    }

    public void release() {
    }
}
