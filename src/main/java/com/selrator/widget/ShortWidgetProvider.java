/*
 * Starts ShortWidgetService once for each widget id, with that id as an extra. This happens on the
 * system's update callback for the ids it passes, and on ACTION_REFRESH_WIDGET for every id bound
 * to this provider class. The refresh action is the broadcast that the widget's refresh button
 * sends.
 */
package com.selrator.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selrator.utils.Logger;

public class ShortWidgetProvider extends AppWidgetProvider {

	public static final String ACTION_REFRESH_WIDGET = "ACTION_REFRESH_WIDGET";
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		updateAppWidgets(context, appWidgetIds);		
		// The superclass call comes after the services are started.
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			Logger.d("action: " + action);
			// A refresh covers every instance of this widget, not only the one whose button was
			// pressed.
			if (ACTION_REFRESH_WIDGET.equals(action)) {
				Logger.d("requesting refresh");
				updateAppWidgets(context, getWidgetIds(context));
			}
		}
		// Still called for every intent, so AppWidgetProvider can route the standard widget
		// broadcasts such as the update to onUpdate.
		super.onReceive(context, intent);
	}
	
	private void updateAppWidgets(Context context, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			startWidgetUpdateService(context, appWidgetId);
		}
	}
	
	private void startWidgetUpdateService(Context context, int appWidgetId) {
		Logger.d("startWidgetUpdateService appWidgetId: " + appWidgetId);				
		
		Intent intent = new Intent(context, ShortWidgetService.class);
		// The service reads this extra, and it defaults to 0 when it is missing.
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		
		// Unique data per widget id, so intents for different widgets are not treated as equal
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
		
		context.startService(intent);				
	}
	
	private int[] getWidgetIds(Context context) {
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		ComponentName thisWidget = new ComponentName(context, getClass());
		// Returns the ids of all placed instances of this provider; an empty array makes
		// updateAppWidgets start nothing.
		return widgetManager.getAppWidgetIds(thisWidget);				
	}	
    
}
