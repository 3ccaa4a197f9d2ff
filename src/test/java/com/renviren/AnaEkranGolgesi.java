package com.renviren;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home screen's part that Robolectric's AppWidgetManager leaves out: an update addressed to a
 * provider reaches each of its widgets, as the launcher does it.
 */
@Implements(AppWidgetManager.class)
public class AnaEkranGolgesi extends ShadowAppWidgetManager {

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		// Sends the same views to every widget id bound to this provider, so getViewFor shows them
		// for each one.
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
