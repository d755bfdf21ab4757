/*
 * Lists skin thumbnails for the theme activity, followed by one extra tile that opens the image
 * picker. The adapter holds the skin list and the selected skin. setSelectedSkin redraws every
 * row, so only the selected row shows its check mark. Tapping a skin other than the selected one
 * passes it to the activity's saveSkinCopy, and a row's More button opens SkinMenuDialog for that
 * skin.
 */
package adapter;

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

import image.ImageCache;
import dialog.SkinMenuDialog;
import free.download.mp3.audio.music.R;
import skin.SkinData;
import util.MusicUtil;
import util.ToastUtil;

/** The theme screen's skin list; its last item, "+ Image", picks a picture from the gallery (request code 1). */
public class SkinAdapter extends RecyclerView.Adapter<SkinAdapter.Holder> {
    private final ActivityTheme activity;
    private final List<SkinData> skins = new ArrayList<>();
    private SkinData selectedSkin;

    public SkinAdapter(ActivityTheme activity) {
        this.activity = activity;
    }

    public void setSkins(List<SkinData> list) {
        skins.clear();
        skins.addAll(list);
        notifyDataSetChanged();
    }

    public List<SkinData> getSkins() {
        // Returns a copy, so changing it does not change the rows shown.
        return new ArrayList<>(skins);
    }

    public void addSkin(SkinData skin) {
        // New skins go to the front, ahead of the existing skins and the add tile.
        skins.add(0, skin);
        notifyItemInserted(0);
    }

    public void removeSkin(SkinData skin) {
        // Found by equals, and a skin not in the list is ignored.
        int index = skins.indexOf(skin);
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
        // A selected skin that is null or not in the list makes indexOf return -1, which becomes
        // 0, the first skin.
        return Math.max(0, skins.indexOf(selectedSkin));
    }

    @Override
    public int getItemCount() {
        // One more than the skins for the add tile, so an empty list still shows that tile.
        return skins.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id doubles as the view type, and onCreateViewHolder inflates it directly, so
        // add-tile holders are never reused for skins.
        return position < skins.size() ? R.layout.item_skin : R.layout.item_skin_add;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The add tile is never bound, so its holder's skin stays null and a tap on it picks an
        // image.
        if (position < skins.size()) {
            holder.bind(skins.get(position));
        }
    }

    private void pickImage() {
        try {
            // When no app can supply an image, startActivityForResult throws and a failure toast
            // is shown instead.
            activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE), 1);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(activity, R.string.failed);
        }
    }

    // a skin (null on "+ Image"): a tap makes it current, its "More" button opens the skin menu
    class Holder extends RecyclerView.ViewHolder {
        SkinData skin;

        Holder(View view) {
            super(view);
            view.setOnClickListener(v -> {
                if (skin == null) {
                    pickImage();
                } else if (!MusicUtil.isEqual(skin, selectedSkin)) {
                    // Tapping the skin that is already selected does nothing.
                    activity.saveSkinCopy(skin);
                }
            });
            View menu = view.findViewById(R.id.skin_menu);
            // Only views whose layout has a skin_menu get the menu listener.
            if (menu != null) {
                // The dialog takes skin at tap time, that is, the skin the holder was last bound
                // to.
                menu.setOnClickListener(v ->
                        SkinMenuDialog.newInstance(skin).show(activity.getSupportFragmentManager(), "SkinMenuDialog"));
            }
        }

        void bind(SkinData skin) {
            this.skin = skin;
            // The thumbnail is sized to the row's layout width, and when none comes back the row
            // falls back to a plain fill of the skin's background color.
            Bitmap thumbnail = ImageCache.getThumbnail(skin.getImagePath(), itemView.getLayoutParams().width);
            ImageView image = itemView.findViewById(R.id.skin_image);
            if (thumbnail != null) {
                image.setImageBitmap(thumbnail);
            } else {
                image.setImageDrawable(new ColorDrawable(skin.getBackgroundColor()));
            }
            itemView.findViewById(R.id.skin_color).setBackgroundColor(skin.getThemeColor());
            itemView.findViewById(R.id.skin_check).setVisibility(MusicUtil.isEqual(skin, selectedSkin) ? View.VISIBLE : View.GONE);
        }
    }
}
