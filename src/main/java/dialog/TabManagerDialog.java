/*
 * Lets the user reorder the main tabs and switch each one on or off. A RecyclerView shows the
 * TabHelper tab list, drags start from each row's handle through the shared ItemTouchHelper, and
 * switches write TabItem.visible on the list items directly. OK saves the edited list and rebuilds
 * the main fragment only if it differs from the stored tabs; Cancel just closes. The edited list
 * is kept in PreferenceUtil across state saves and read back when the view is rebuilt.
 */
package dialog;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.AudioController;

import listener.MusicStateListener;
import base.BaseDialog;

import com.prisario.music.activity.MainActivity;

import drag.ItemTouchCallback;
import drag.ItemMoveListener;
import drag.ItemStateListener;

import app.music.ui.MainFragment;

import free.download.mp3.audio.music.R;

import res.DrawableLoader;

import theme.ThemeManager;

import tab.TabHelper;

import util.ListUtil;
import util.DensityUtil;
import util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TabManagerDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Holds the list being edited; the holders, applyTabOrder and onSaveInstanceState all read its
     * items.
     */
    private TabAdapter adapter;
    /**
     * Created in onCreateView; holders call startDrag on it from the drag handle.
     */
    private ItemTouchHelper itemTouchHelper;

    private class TabManagerHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener, View.OnTouchListener, ItemStateListener {
        TabHelper.TabItem item;
        ImageView tabManagerItemDrag;
        SwitchCompat tabManagerItemStatus;
        TextView tabManagerItemText;

        TabManagerHolder(View view) {
            super(view);
            this.tabManagerItemDrag = view.findViewById(R.id.tab_manager_item_drag);
            this.tabManagerItemText = view.findViewById(R.id.tab_manager_item_text);
            this.tabManagerItemStatus = view.findViewById(R.id.checkbox);
            this.tabManagerItemStatus.setOnCheckedChangeListener(this);
            this.tabManagerItemDrag.setOnTouchListener(this);
        }

        /**
         * Counts visible items across the whole list, not only the rows on screen; a null list
         * counts as zero.
         */
        private int countChecked() {
            int count = 0;
            if (TabManagerDialog.this.adapter.items != null) {
                Iterator it = TabManagerDialog.this.adapter.items.iterator();
                while (it.hasNext()) {
                    if (((TabHelper.TabItem) it.next()).visible) {
                        count++;
                    }
                }
            }
            return count;
        }

        /**
         * Alpha is reset here because a recycled row may still carry the 0.8 alpha from a drag.
         */
        void bind(TabHelper.TabItem tabItem) {
            this.item = tabItem;
            this.tabManagerItemText.setText(TabHelper.getTabTitle(TabManagerDialog.this.activity, tabItem.type, true));
            this.tabManagerItemStatus.setChecked(tabItem.visible);
            this.itemView.setAlpha(1.0f);
        }

        public void onItemClear() {
            this.itemView.setAlpha(1.0f);
        }

        public void onItemSelected() {
            this.itemView.setAlpha(0.8f);
        }

        /**
         * The count is taken before item.visible changes, so the item being unchecked is still
         * counted. With two visible tabs, unchecking one gives 2 and is allowed. With one left,
         * the count is 1 and the switch is turned back on, which calls this listener again with
         * true.
         */
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // at least one tab has to stay visible
            if (!isChecked && countChecked() == 1) {
                this.tabManagerItemStatus.setChecked(true);
            } else {
                this.item.visible = isChecked;
            }
        }

        /**
         * Any action other than a press returns false, so the touch is not consumed.
         */
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            // dragging starts as soon as the handle is pressed
            TabManagerDialog.this.itemTouchHelper.startDrag(this);
            return true;
        }
    }

    private class TabAdapter extends RecyclerView.Adapter<TabManagerHolder> implements ItemMoveListener {
        LayoutInflater inflater;
        List<TabHelper.TabItem> items;

        TabAdapter(LayoutInflater layoutInflater, List<TabHelper.TabItem> list) {
            this.items = list;
            this.inflater = layoutInflater;
        }

        /**
         * Positions outside 0..size-1 are ignored. Collections.swap only exchanges the two
         * entries, so a move across rows between them does not shift those rows.
         */
        public void onItemMove(int fromPosition, int toPosition) {
            List<TabHelper.TabItem> list = this.items;
            if (list != null && fromPosition < getItemCount() && toPosition < getItemCount() && fromPosition > -1 && toPosition > -1) {
                Collections.swap(list, fromPosition, toPosition);
            }
        }

        public int getItemCount() {
            return this.items.size();
        }

        /**
         * The theme is applied on every bind because holders are recycled and may be bound again
         * after a skin change.
         */
        public void onBindViewHolder(TabManagerHolder tabManagerHolder, int position) {
            ThemeManager.getInstance().applyTheme(tabManagerHolder.itemView, TabManagerDialog.this);
            tabManagerHolder.bind(this.items.get(position));
        }

        public TabManagerHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new TabManagerHolder(this.inflater.inflate(R.layout.dialog_tab_manager_item, viewGroup, false));
        }
    }

    /**
     * Saves and rebuilds only when the edited list differs from the stored tabs per
     * ListUtil.sameContent. OK with no change does nothing.
     */
    private void applyTabOrder() {
        List<TabHelper.TabItem> list = this.adapter.items;
        if (!ListUtil.sameContent(list, TabHelper.getTabs())) {
            TabHelper.saveTabs(list);
            // Listeners are iterated over a copy, so changes to the registered list during
            // replaceFragment cannot disturb the loop.
            ArrayList<MusicStateListener> listeners = new ArrayList<>(AudioController.getInstance().getListeners());
            for (MusicStateListener listener : listeners) {
                if (listener instanceof MainActivity) {
                    ((MainActivity) listener).replaceFragment(new MainFragment(), false, false);
                }
            }
        }
    }

    private CharSequence buildTitle() {
        String title = this.activity.getResources().getString(R.string.tab_manager_title);
        SpannableString spannableString = new SpannableString(title);
        // Without the drag icon the plain title is returned, still containing its placeholder
        // text.
        Drawable icon = DrawableLoader.getDrawable(this.activity, R.drawable.vector_item_drag);
        if (icon != null) {
            // The icon is tinted with the skin's icon color so it matches the dialog theme.
            icon.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getSkin().getIconColor(), 1));
            int size = DensityUtil.dp2px(this.activity, 24.0f);
            // ImageSpan draws the drawable at its bounds, so they are set to a 24 dp square before
            // the span is made.
            icon.setBounds(0, 0, size, size);
            // the "%s" placeholder of the title is shown as the drag icon
            int start = title.indexOf("%s");
            // The title must contain "%s"; indexOf would return -1 otherwise and the span range
            // would be invalid.
            spannableString.setSpan(new ImageSpan(icon), start, start + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    public static TabManagerDialog newInstance() {
        return new TabManagerDialog();
    }

    public void onClick(View view) {
        int id = view.getId();
        // Cancel only dismisses; OK applies the order first; any other id is ignored without
        // dismissing.
        if (id != R.id.dialog_button_cancel) {
            if (id != R.id.dialog_button_ok) {
                return;
            }
            applyTabOrder();
        }
        dismiss();
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        List<TabHelper.TabItem> items;
        View view = layoutInflater.inflate(R.layout.dialog_tab_manager, null);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        TextView textView = view.findViewById(R.id.tab_manager_title);
        textView.setText(buildTitle());
        RecyclerView recyclerView = view.findViewById(R.id.tab_manager_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false));
        ItemTouchCallback callback = new ItemTouchCallback(null);
        callback.setDragEnabled(false);
        this.itemTouchHelper = new ItemTouchHelper(callback);
        this.itemTouchHelper.attachToRecyclerView(recyclerView);
        // The saved list is read only when the fragment is restored; a fresh dialog or a missing
        // saved list uses the stored tabs.
        if (bundle != null) {
            items = (List) PreferenceUtil.get("DialogTabManagerItems", true);
        } else {
            items = null;
        }
        if (items == null) {
            items = TabHelper.getTabs();
        }
        this.adapter = new TabAdapter(layoutInflater, items);
        recyclerView.setAdapter(this.adapter);
        ThemeManager.getInstance().applyTheme(view);
        return view;
    }

    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Stores the list as currently edited, including unsaved moves and switches, so a rebuilt
        // dialog continues from it.
        PreferenceUtil.put("DialogTabManagerItems", this.adapter.items);
    }
}
