/*
 * The tests cover the widget provider and its Guncelle service. They check the shown next time,
 * the alarm set for that minute, the tap that opens main, the update notification when few days
 * remain, and TimeFunc's choice of the next time across midnight. Robolectric does not run
 * services started by a receiver, so widgetKoy takes the started intent and runs Guncelle itself.
 * The widget's view is then read from the shadow manager.
 */
package com.renviren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	final Application app = RuntimeEnvironment.getApplication();
	final AppWidgetManager ekran = AppWidgetManager.getInstance(app);

	/** Places the widget and runs the service that it starts, as Android does; gives the widget's view. */
	View widgetKoy() {
		// createWidget binds a new id to the provider and sends its update, and the provider
		// answers by starting Guncelle.
		int id = shadowOf(ekran).createWidget(NamazVaktiWidget.class, R.layout.widget);
		Intent istek = shadowOf(app).getNextStartedService();
		assertEquals(NamazVaktiWidget.Guncelle.class.getName(), istek.getComponent().getClassName());
		// Running the service's start command is what fills the widget's views.
		Robolectric.buildService(NamazVaktiWidget.Guncelle.class, istek).create().startCommand(0, 1);
		return shadowOf(ekran).getViewFor(id);
	}

	static String yazi(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void widgetSiradakiVaktiGosterirVeOVakteKurulur() throws Exception {
		String saat = Yardimci.sonra(2);
		Yardimci.gunler(0, 3, saat);
		View widget = widgetKoy();
		assertEquals("İmsak", yazi(widget, R.id.widget_ezanadi));
		assertEquals(saat, yazi(widget, R.id.widget_ezansaati));

		ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		assertEquals(saat, EzanSaati.getHHMM(new Date(alarm.getTriggerAtMs())));
		// The trigger falls exactly on a minute, with no seconds or milliseconds.
		assertEquals(0, alarm.getTriggerAtMs() % 60000);
		assertTrue(shadowOf(alarm.operation).isServiceIntent());
		assertEquals(NamazVaktiWidget.Guncelle.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// Tapping the container fires its pending intent, which starts main.
		widget.findViewById(R.id.widgetcontainer).performClick();
		assertEquals(main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// The first widget placed enables the provider, which starts the service too.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED)
				.setComponent(new ComponentName(app, NamazVaktiWidget.class)));
		ShadowLooper.idleMainLooper();
		assertEquals(NamazVaktiWidget.Guncelle.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void azKalincaGuncellemeBildirimiCikar() {
		// Only today and tomorrow are stored, under the three-day limit, so the service posts
		// notification 9 and leaves both widget fields empty.
		Yardimci.gunler(0, 1, "12:00");
		View widget = widgetKoy();
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(9);
		assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(app.getString(R.string.update_message), n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.icon, n.getSmallIcon().getResId());
		assertEquals(main.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("", yazi(widget, R.id.widget_ezanadi));
		assertEquals("", yazi(widget, R.id.widget_ezansaati));
	}

	@Test
	public void siradakiVakitBugundenSonraYarininImsakidir() throws Exception {
		String saat = Yardimci.sonra(2);
		// Today's İmsak is 00:00, already past, and the other five times are two minutes ahead, so
		// the next time is today's Güneş.
		Yardimci.gunler(0, 0, "00:00", saat);
		Yardimci.gunler(1, 1, "00:00");
		TimeFunc tf = new TimeFunc(app);
		EzanSaati siradaki = tf.EzanSaatiBul();
		assertEquals("Güneş", siradaki.getIsim());
		assertEquals(Yardimci.tarih(0) + " " + saat, siradaki.getTarih() + " " + siradaki.getHHMM());

		new DatabaseHelper(app).getWritableDatabase().delete(DatabaseHelper.TABLENAME, null, null);
		Yardimci.gunler(0, 0, "00:00");
		// All of today's times are 00:00, already past, so the next time is tomorrow's İmsak at
		// 04:30, not any time from tomorrow's 06:00 values.
		Yardimci.gunler(1, 1, "04:30", "06:00");
		siradaki = tf.EzanSaatiBul();
		assertEquals("İmsak", siradaki.getIsim());
		assertEquals(Yardimci.tarih(1) + " 04:30", siradaki.getTarih() + " " + siradaki.getHHMM());
	}
}
