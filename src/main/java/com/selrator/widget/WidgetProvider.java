package com.selrator.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.selrator.R;
import com.selrator.utils.Logger;

import java.util.Arrays;

public abstract class WidgetProvider extends AppWidgetProvider {
    public static final String ACTION_REFRESH_WIDGET = "ACTION_REFRESH_WIDGET";
    public static final String EXTRA_WIDGET_TYPE = "EXTRA_WIDGET_TYPE";

    protected abstract WidgetType getWidgetType();

    @Override
    public void onUpdate(final Context context,
                         final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        // Each widget gets a fresh root layout whose list is bound to WidgetListService for that
        // id. The data-changed notice makes the factory fetch.
        Logger.d("appWidgetIds: " + Arrays.toString(appWidgetIds));
        final int count = appWidgetIds.length;
        for (int i = 0; i < count; i++) {
            final int appWidgetId = appWidgetIds[i];

            final RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget_layout);
            setRemoteAdapter(context, remoteViews, appWidgetId);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_list_view);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    private void setRemoteAdapter(final Context context, final RemoteViews remoteViews, final int appWidgetId) {
        final Intent intent = new Intent(context, WidgetListService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra(EXTRA_WIDGET_TYPE, getWidgetType().ordinal());
        // When intents are compared, the extras are ignored
        // So we need to embed the extras into the data, so that the extras will not be ignored.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        // The type ordinal must be read back with WidgetType.getType.
        remoteViews.setRemoteAdapter(R.id.widget_list_view, intent);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            Logger.d("action: " + action);
            // Check if the click is from refresh button from any of our widget
            if (ACTION_REFRESH_WIDGET.equals(action)) {
                // BroadcastReceiver ends its life by the end of this method call,
                // hence doing async work (like networking) is not possible here.
                // Instead the list data of the widgets is marked as changed.
                Logger.d("requesting refresh");

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // More than one widget might be active, hence all widget ids
                // of the current widget provider are used
                int[] appWidgetIds = getWidgetIds(context);
                Logger.d("appWidgetIds: " + Arrays.toString(appWidgetIds));
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_list_view);
            }
        }
        super.onReceive(context, intent);
    }

    /**
     * getClass() resolves to the concrete subclass, so a refresh reaches only widgets of the
     * provider that received it.
     */
    protected int[] getWidgetIds(final Context context) {
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context,
                getClass());
        return appWidgetManager.getAppWidgetIds(thisWidget);
    }
}
