/*
 * Drives a home-screen widget that shows the next prayer's name and time. Each widget update or
 * first enable starts the Guncelle service. That service either posts a notification asking for
 * fresh data when fewer than three days remain cached, or writes the next prayer into the widget
 * and sets a wake-up alarm for that moment. The alarm restarts the same service and so repeats the
 * cycle. Tapping the widget opens the main activity.
 */
package com.renviren;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

public class NamazVaktiWidget extends AppWidgetProvider {
	public static String ANAEKRANAGIT = "AnaEkranaGit";
	public static String WIDGETRECEIVER = "WidgetReceiver";
	static final String ayarsehir = "Sehir";
	static final String ayarxml = "ayarlar";
	final static int TITLE = R.string.app_name;
	final static int NEED_UPDATE = R.string.update_message;
	final static int NOT_ID = 9;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// The service fills in the text; this method only attaches the click handler to the
		// layout.
		context.startService(new Intent(context, Guncelle.class));
		RemoteViews remoteView = new RemoteViews(context.getPackageName(),
				R.layout.widget);
		Intent configIntent = new Intent(context, main.class);
		configIntent.setAction(ANAEKRANAGIT);
		PendingIntent configPendingIntent = PendingIntent.getActivity(context,
				0, configIntent, 0);
		remoteView.setOnClickPendingIntent(R.id.widgetcontainer,
				configPendingIntent);
		appWidgetManager.updateAppWidget(appWidgetIds, remoteView);

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ANAEKRANAGIT)) {
			PendingIntent.getActivity(context, 0, intent, 0);
		}
		// The base class dispatches the standard widget actions to onUpdate, onEnabled and the
		// other callbacks.
		super.onReceive(context, intent);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		context.startService(new Intent(context, Guncelle.class));
	}

	public static class Guncelle extends Service {

		/**
		 * Runs on every start of the service, including those fired by the alarm, and the service
		 * is not stopped here.
		 */
		@Override
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@SuppressWarnings("deprecation")
		public void onStart(Intent intent, int startId) {
			DatabaseLayer db = new DatabaseLayer(getApplicationContext());
			if (db.GuncellemeLazimMi()) {
				NotificationManager mngr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				Notification nfc;
				String notTitle, notUpdate;

				notTitle = getString(TITLE);
				notUpdate = (String) getText(NEED_UPDATE);

				// API 16 and above use Notification.Builder; older devices fall back to the
				// deprecated constructor and setLatestEventInfo, hence the suppressed warning and
				// the target annotation.
				if (Constants.isSDK16()) {
					Notification.Builder builder = new Notification.Builder(
							getApplicationContext());
					Intent notifIntent = new Intent(this, main.class);
					PendingIntent contentIntent = PendingIntent.getActivity(
							this, 0, notifIntent,
							0);
					builder.setContentTitle(notTitle)
							.setContentText(notUpdate)
							.setSmallIcon(R.drawable.icon)
							.setContentIntent(contentIntent);
					nfc = builder.build();
				} else {
					int NOT_ICON = R.drawable.icon;

					String NOT_STICKER = "Ezan Vakitleri Güncellenmeli";
					long time = System.currentTimeMillis();
					nfc = new Notification(NOT_ICON, NOT_STICKER, time);
					Intent notifIntent = new Intent(this, main.class);
					PendingIntent contentIntent = PendingIntent.getActivity(
							this, 0, notifIntent, 0);
					nfc.setLatestEventInfo(getApplicationContext(), notTitle,
							notUpdate, contentIntent);
				}
				// Auto-cancel removes the notification once tapped, and the fixed id NOT_ID makes
				// a repeated run replace the earlier notification instead of adding another.
				nfc.flags |= Notification.FLAG_AUTO_CANCEL;
				mngr.notify(NOT_ID, nfc);
			} else {
				// With three or more days cached, the widget shows the next prayer instead.
				WidgetiGuncelle();
			}
		}

		/**
		 * Builds fresh RemoteViews holding only the two text fields and pushes them to every
		 * instance of this provider, then schedules the next run.
		 */
		public void WidgetiGuncelle() {
			TimeFunc tf = new TimeFunc(this);
			EzanSaati siradakiEzan = tf.EzanSaatiBul();
			ComponentName thisWidget = new ComponentName(this,
					NamazVaktiWidget.class);
			AppWidgetManager manager = AppWidgetManager.getInstance(this);

			RemoteViews updateViews = new RemoteViews(
					thisWidget.getPackageName(), R.layout.widget);
			updateViews.setTextViewText(R.id.widget_ezansaati,
					siradakiEzan.getHHMM());
			updateViews.setTextViewText(R.id.widget_ezanadi,
					siradakiEzan.getIsim());
			manager.updateAppWidget(thisWidget, updateViews);

			// Wake up again when the next prayer time is reached
			long siradakiEzanZamani = siradakiEzan.getTimeInMillis();
			Intent GuncelleIntent = new Intent(this,
					NamazVaktiWidget.Guncelle.class);
			// The fixed request code with FLAG_UPDATE_CURRENT keeps one pending target, so each
			// run replaces the earlier alarm rather than adding one.
			PendingIntent sender = PendingIntent.getService(this, 192837,
					GuncelleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			// RTC_WAKEUP fires at the wall-clock time of the next prayer even while the device
			// sleeps.
			alarmManager.set(AlarmManager.RTC_WAKEUP, siradakiEzanZamani, sender);
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
	}
}
