package s4;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityTheme;

import java.util.ArrayList;
import java.util.List;

import a4.ImageCache;
import dialog.SkinMenuDialog;
import free.download.mp3.audio.music.R;
import q6.SkinData;
import util.MusicUtil;
import util.ToastUtil;

/**
 * The theme screen's horizontal skin list: one item per skin (a tap makes it current, its "More" button opens the
 * skin menu) and a last "+ Image" item that picks a picture from the gallery (request code 1).
 */
public class SkinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_SKIN = 0;
    private static final int TYPE_ADD = 1;

    private final ActivityTheme activity;
    private final List<SkinData> skins = new ArrayList<>();
    private SkinData selectedSkin;

    public SkinAdapter(ActivityTheme activity) {
        this.activity = activity;
    }

    public void setSkins(List<SkinData> list) {
        skins.clear();
        if (list != null) {
            skins.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<SkinData> getSkins() {
        return new ArrayList<>(skins);
    }

    public void addSkin(SkinData skin) {
        skins.add(0, skin);
        notifyItemInserted(0);
    }

    public void removeSkin(SkinData skin) {
        int index = indexOf(skin);
        if (index >= 0) {
            skins.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void setSelectedSkin(SkinData skin) {
        selectedSkin = skin;
        notifyDataSetChanged();
    }

    public SkinData getSelectedSkin() {
        return selectedSkin;
    }

    public int getSelectedPosition() {
        return Math.max(0, indexOf(selectedSkin));
    }

    private int indexOf(SkinData skin) {
        for (int i = 0; i < skins.size(); i++) {
            if (MusicUtil.isEqual(skins.get(i), skin)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return skins.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < skins.size() ? TYPE_SKIN : TYPE_ADD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_ADD) {
            View view = inflater.inflate(R.layout.item_skin_add, parent, false);
            view.setOnClickListener(v -> pickImage());
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return new SkinHolder(inflater.inflate(R.layout.item_skin, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SkinHolder) {
            ((SkinHolder) holder).bind(skins.get(position));
        }
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(activity, R.string.failed);
        }
    }

    private class SkinHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final View color;
        final View check;
        SkinData skin;

        SkinHolder(View view) {
            super(view);
            image = view.findViewById(R.id.skin_image);
            color = view.findViewById(R.id.skin_color);
            check = view.findViewById(R.id.skin_check);
            view.setOnClickListener(v -> {
                if (!MusicUtil.isEqual(skin, selectedSkin)) {
                    activity.saveSkinCopy(skin);
                }
            });
            view.findViewById(R.id.skin_menu).setOnClickListener(v ->
                    SkinMenuDialog.newInstance(skin).show(activity.getSupportFragmentManager(), "SkinMenuDialog"));
        }

        void bind(SkinData skin) {
            this.skin = skin;
            Bitmap thumbnail = ImageCache.getThumbnail(skin.getImagePath(), itemView.getLayoutParams().width);
            if (thumbnail != null) {
                image.setImageBitmap(thumbnail);
            } else {
                image.setImageDrawable(new ColorDrawable(skin.getBackgroundColor()));
            }
            color.setBackgroundColor(skin.getThemeColor());
            check.setVisibility(MusicUtil.isEqual(skin, selectedSkin) ? View.VISIBLE : View.GONE);
        }
    }
}
