/*
 * The test starts the local prayer-times server, opens the app from its manifest's launcher entry,
 * then sends each step through oynat and reports it with goster. Four pieces of state are shared
 * across steps. The controller in uygulama is replaced when the app is reopened, so ondeki and
 * goster always look at the current activity. widget stays -1 until the widget step binds one.
 * adim numbers the printed blocks and images, and toastlar holds the toast count from the last
 * report, so only toasts raised since then are printed.
 */
package com.renviren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the app in its host, Robolectric, as Android would, and plays the user's steps given in
 * -Dadimlar, in order: a city's shown name picks it in the dialog's spinner; an id name taps that
 * view of the dialog or the activity, or that menu item; "cevir" turns the screen; "yeniden" closes
 * the app and opens it again; "widget" puts the home-screen widget up. After each step it prints
 * what the user sees and saves the window in front as target/adim-N.png. Not part of the test run:
 *   mvn -q test -Dtest=Calistir -Dadimlar="Ankara ayarguncelle"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Calistir {

	final android.app.Application app = RuntimeEnvironment.getApplication();
	final AppWidgetManager ekran = AppWidgetManager.getInstance(app);
	ActivityController<? extends Activity> uygulama;
	/**
	 * widget is -1 while no widget is placed, and goster prints the widget line only when it is 0
	 * or more.
	 */
	int widget = -1, adim, toastlar;

	@Test
	public void calistir() throws Exception {
		// baslat points the JVM's HTTP proxy at the local server, and it must run before ac
		// because opening can already start a download, as the forced update in GuncellemeTest
		// shows.
		NamazVaktiSunucu.baslat();
		ac();
		goster("açılış");
		// With no property the split gives a single empty string, which the isEmpty check skips,
		// so only the opening is shown.
		for (String s : System.getProperty("adimlar", "").trim().split("\\s+")) {
			if (!s.isEmpty()) {
				oynat(s);
				goster(s);
			}
		}
	}

	/** Opens the launcher activity that the manifest names. */
	void ac() throws ClassNotFoundException {
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The package manager resolves the launcher intent against the manifest, and the matched
		// activity's class name is loaded by reflection.
		ActivityInfo etkinlik = app.getPackageManager().resolveActivity(i, 0).activityInfo;
		// setClassName makes the intent explicit, so the activity receives the launcher intent
		// itself; setup runs it through create, start, resume and visible.
		uygulama = Robolectric.buildActivity(Class.forName(etkinlik.name).asSubclass(Activity.class),
				i.setClassName(app, etkinlik.name)).setup();
	}

	/**
	 * The checks run in a fixed order: city names, then the keywords, then ids found in the dialog
	 * in front, then ids found in the activity, and last menu items. A word that is a city name is
	 * therefore never taken as an id, and a dialog view wins over an activity view with the same
	 * id.
	 */
	void oynat(String s) throws Exception {
		Activity a = uygulama.get();
		Dialog d = ondeki();
		// indexOf gives -1 when the word is not a shown city name; for example "Ankara" gives its
		// position in latinsehirlistesi.
		int sehir = Arrays.asList(app.getResources().getStringArray(R.array.latinsehirlistesi)).indexOf(s);
		// getIdentifier gives 0 when no id resource has that name.
		int id = app.getResources().getIdentifier(s, "id", app.getPackageName());
		// A city step needs the city dialog in front, since the spinner is looked up in d.
		if (sehir >= 0) {
			((Spinner) d.findViewById(R.id.sehirspinner)).setSelection(sehir);
		} else if (s.equals("cevir")) {
			boolean yatay = app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			// The step only ever toggles: in landscape it sets "+port", otherwise "+land".
			RuntimeEnvironment.setQualifiers(yatay ? "+port" : "+land");
			uygulama.configurationChange();
		} else if (s.equals("yeniden")) {
			// The old activity is taken through its full teardown before ac puts a new controller
			// in uygulama.
			uygulama.pause().stop().destroy();
			ac();
		} else if (s.equals("widget")) {
			ComponentName saglayici = new ComponentName(app, NamazVaktiWidget.class);
			widget = 1;
			// Binding id 1 to the provider mirrors a launcher placing the first widget; ENABLED
			// and then UPDATE with that id follow, as the system sends them.
			shadowOf(ekran).bindAppWidgetId(widget, saglayici);
			app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(saglayici));
			app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(saglayici)
					.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { widget }));
			// Idling the main looper delivers the two broadcasts to the provider.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			// Robolectric only queues the services that a receiver starts. The loop builds and
			// runs each queued one, with flags 0 and start id 1, until the queue is empty.
			for (Intent istek; (istek = shadowOf(app).getNextStartedService()) != null;) {
				Robolectric.buildService(Class.forName(istek.getComponent().getClassName()).asSubclass(Service.class),
						istek).create().startCommand(0, 1);
			}
		} else if (id != 0 && d != null && d.findViewById(id) != null) {
			d.findViewById(id).performClick();
		} else if (id != 0 && a.findViewById(id) != null) {
			a.findViewById(id).performClick();
		} else if (id != 0) {
			// An id that is found in neither window is taken as a menu item.
			shadowOf(a).clickMenuItem(id);
		} else {
			throw new IllegalArgumentException("Bilinmeyen adım: " + s);
		}
	}

	/** The app's dialog in front, if one is showing. */
	Dialog ondeki() {
		Dialog ondeki = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Only dialogs whose context wraps the current activity count, which skips dialogs
			// left over from an activity closed by "yeniden"; the last match in the list wins.
			if (d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == uygulama.get()) ondeki = d;
		}
		return ondeki;
	}

	void goster(String s) throws Exception {
		// bekle waits until a running update has closed its progress dialog, so the report shows
		// the finished state; the cast assumes the launcher activity is main.
		Yardimci.bekle((main) uygulama.get());
		// adim is incremented before printing, so the opening is step 1 and saves adim-1.png, and
		// the first user step saves adim-2.png.
		System.out.println("== " + ++adim + ". " + s + " ==");
		System.out.println("Ekran: " + yazilar(uygulama.get().getWindow().getDecorView()));
		Dialog d = ondeki();
		if (d != null) System.out.println("Pencere: " + shadowOf(d).getTitle() + " | " + yazilar(d.getWindow().getDecorView()));
		if (ShadowToast.shownToastCount() > toastlar) System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		toastlar = ShadowToast.shownToastCount();
		if (widget >= 0) System.out.println("Widget: " + yazilar(shadowOf(ekran).getViewFor(widget)));
		for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
			System.out.println("Bildirim: " + n.extras.get(Notification.EXTRA_TITLE) + " | " + n.extras.get(Notification.EXTRA_TEXT));
		}
		// The picture is taken from the dialog's window when one is in front, otherwise from the
		// activity's window.
		View kok = (d != null ? d.getWindow() : uygulama.get().getWindow()).getDecorView();
		Bitmap resim = Bitmap.createBitmap(kok.getWidth(), kok.getHeight(), Bitmap.Config.ARGB_8888);
		kok.draw(new Canvas(resim));
		// The path is relative to the working directory; with mvn that is the project folder.
		String dosya = "target/adim-" + adim + ".png";
		try (FileOutputStream out = new FileOutputStream(dosya)) {
			resim.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Resim: " + dosya);
	}

	/**
	 * The walk is depth-first: a view's own text comes before its children's. Only each view's own
	 * visibility is checked, so the children of a hidden group are still read. Buttons count as
	 * TextViews, so their labels are listed too.
	 */
	static List<String> yazilar(View v) {
		List<String> yazilar = new ArrayList<>();
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
			yazilar.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			yazilar.addAll(yazilar(((ViewGroup) v).getChildAt(i)));
		}
		return yazilar;
	}
}
