/*
 * A base for home-screen widget providers. Subclasses build a RemoteViews, and onUpdate pushes it
 * to each placed widget. updateWidgets lets other code ask every provider of this package that has
 * widgets placed to refresh itself by broadcast.
 */
package com.prisario.music.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public abstract class BaseAppWidget extends AppWidgetProvider {
    protected abstract RemoteViews createViews(Context context);

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        for (int id : appWidgetIds) {
            // createViews runs once per id, so each widget gets a freshly built view tree.
            manager.updateAppWidget(id, createViews(context));
        }
    }

    public static void updateWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // null on devices without home-screen widgets
        if (manager == null) {
            return;
        }
        // Providers from other packages are skipped. A broadcast goes out only for a provider with
        // at least one placed widget, naming that provider explicitly so that its onUpdate runs
        // with those ids.
        for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
            if (!context.getPackageName().equals(info.provider.getPackageName())) {
                continue;
            }
            int[] ids = manager.getAppWidgetIds(info.provider);
            if (ids.length > 0) {
                context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                        .setComponent(info.provider)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
            }
        }
    }
}
