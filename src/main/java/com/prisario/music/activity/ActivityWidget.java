/*
 * Lists the app's home-screen widgets in a grid, with two columns in portrait and three in
 * landscape. Tapping one asks AppWidgetManager to pin it on Android O and later. On listed
 * manufacturers, on an empty manufacturer, or when the request returns false, it shows
 * WidgetDialog instead. A successful pin sends the "action_widget_add_success" broadcast, which
 * the receiver registered in initViews turns into a toast. onDestroy unregisters that receiver.
 */
package com.prisario.music.activity;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.view.SpacingItemDecoration;

import com.prisario.music.activity.base.BaseActivity;

import free.download.mp3.audio.music.R;

import util.DensityUtil;
import helper.ClickUtil;
import util.PreferenceUtil;
import util.ColorUtil;
import util.ScreenUtil;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewBackgroundUtil;

import java.util.List;

import dialog.WidgetDialog;

import util.ToolbarUtil;

import theme.ThemeManager;
import theme.ThemeSkin;

import com.prisario.music.widget.WidgetInfo;

import com.prisario.music.widget.WidgetProvider;

public class ActivityWidget extends BaseActivity {
    /**
     * Compared case-insensitively with Build.MANUFACTURER. Devices from these manufacturers skip
     * the pin request.
     */
    private final String[] restrictedManufacturers = new String[]{"xiaomi", "Meizu", "vivo", "coolpad"};
    private RecyclerView recyclerView;

    private WidgetAddReceiver widgetReceiver;

    /**
     * Toasts only for the success action; a null intent or action is ignored.
     */
    private static class WidgetAddReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action;
            if (!(intent == null || (action = intent.getAction()) == null || !action.equals("action_widget_add_success"))) {
                ToastUtil.show(context, R.string.dlg_add_widget_success, Toast.LENGTH_SHORT);
            }
        }
    }

    private class WidgetAdapter extends RecyclerView.Adapter<WidgetViewHolder> {
        private List<WidgetInfo> items;
        private final LayoutInflater inflater;

        WidgetAdapter(LayoutInflater layoutInflater) {
            this.inflater = layoutInflater;
        }

        @Override
        public void onBindViewHolder(WidgetViewHolder widgetViewHolder, int position) {
            // The theme is reapplied on every bind, so recycled views pick up the current skin.
            ThemeManager.getInstance().applyTheme(widgetViewHolder.itemView);
            widgetViewHolder.bind(this.items.get(position));
        }

        @Override
        public WidgetViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new WidgetViewHolder(this.inflater.inflate(R.layout.activity_widget_item, viewGroup, false));
        }

        public void setItems(List<WidgetInfo> list) {
            this.items = list;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * The id is the position. Ids stay stable because the list is set only once, in initViews.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Each holder builds its item background once from the skin current at creation. It uses one
     * of two colors chosen by isDarkTheme, the skin's pressed color, and 6 dp corners.
     */
    private class WidgetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        WidgetInfo item;
        ImageView imageView;
        TextView titleView;

        WidgetViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.widget_image);
            this.titleView = view.findViewById(R.id.widget_title);
            view.setOnClickListener(this);
            ThemeSkin skinData = ThemeManager.getInstance().getSkin();
            int bgColor = skinData.isDarkTheme() ? 452984831 : 436207616;
            ViewBackgroundUtil.setBackground(view.findViewById(R.id.widget_item), ColorUtil.createSolidBackground(bgColor, skinData.getPressedColor(), DensityUtil.dp2px(ActivityWidget.this, 6.0f)));
        }

        public void bind(WidgetInfo widgetInfo) {
            this.item = widgetInfo;
            this.imageView.setImageResource(widgetInfo.getImageRes());
            this.titleView.setText(this.item.getTitleRes());
        }

        /**
         * ClickUtil filters rapid repeated taps. The dialog is shown when the manufacturer is
         * restricted or the pin request returns false.
         */
        @Override
        public void onClick(View view) {
            if (ClickUtil.check()) {
                boolean widgetAdded = false;
                if (!isRestrictedManufacturer()) {
                    widgetAdded = requestPinWidget(ActivityWidget.this, this.item.getWidgetClass());
                }
                if (!widgetAdded) {
                    new WidgetDialog().show(getSupportFragmentManager(), null);
                }
            }
        }
    }

    /**
     * Returns false below Android O or when the launcher cannot pin. The callback is a broadcast
     * limited to this package, with flags from PreferenceUtil. A true result means the request
     * went to the launcher; the widget is confirmed only when the broadcast arrives.
     */
    private boolean requestPinWidget(Context context, Class<?> cls) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && appWidgetManager.isRequestPinAppWidgetSupported()) {
            return appWidgetManager.requestPinAppWidget(new ComponentName(context, cls), null, PendingIntent.getBroadcast(context, 0, new Intent("action_widget_add_success").setPackage(context.getPackageName()), PreferenceUtil.getPendingIntentFlags()));
        }
        return false;
    }

    /**
     * An empty manufacturer string counts as restricted.
     */
    private boolean isRestrictedManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        if (TextUtils.isEmpty(manufacturer)) {
            return true;
        }
        for (String restrictedManufacturer : restrictedManufacturers) {
            if (restrictedManufacturer.toLowerCase().equals(manufacturer.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Android 13 and later register the receiver as not exported. Unregistering is skipped when no
     * receiver was ever created.
     */
    private void registerAddReceiver(boolean register) {
        if (register) {
            this.widgetReceiver = new WidgetAddReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_widget_add_success");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(this.widgetReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(this.widgetReceiver, intentFilter);
            }
            return;
        }
        if (this.widgetReceiver != null) {
            unregisterReceiver(this.widgetReceiver);
        }
    }

    /**
     * Landscape uses 3 columns and portrait uses 2.
     */
    private void updateSpanCount(boolean landscape) {
        recyclerView.setLayoutManager(new GridLayoutManager(this, (!landscape) ? 2 : 3));
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Rebuilds the grid when the configuration changes while the activity is still running.
        updateSpanCount(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        registerAddReceiver(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_widget;
    }

    @Override
    protected void initViews(View view, Bundle bundle) {
        StatusBarUtil.setStatusBarHeight(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.widget);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_setting);
        ToolbarUtil.setToolbarStyle(toolbar);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtil.dp2px(this, 8.0f)));
        updateSpanCount(ScreenUtil.isLandscape(this));
        WidgetAdapter widgetAdapter = new WidgetAdapter(getLayoutInflater());
        widgetAdapter.setHasStableIds(true);
        recyclerView.setAdapter(widgetAdapter);
        widgetAdapter.setItems(WidgetProvider.getWidgetInfos());
        registerAddReceiver(true);
    }
}
