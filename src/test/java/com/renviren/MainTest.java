/*
 * The tests drive main through Robolectric, covering the first-start city dialog and the saving of
 * the chosen city, the listing of today's times with the next one marked, and the countdown. They
 * also cover the help menu, the rebuild on rotation, and stopping the countdown timer on rotation
 * and on close. Yardimci seeds the table and preferences before the activity opens, and yazi reads
 * a TextView's text by id.
 */
package com.renviren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	static String yazi(main a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void ilkAcilistaVeMenudenSehirSecilir() {
		// With no saved preferences, opening shows the city dialog.
		main a = Robolectric.buildActivity(main.class).setup().get();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("Lütfen Şehir Seçin", shadowOf(d).getTitle());
		Spinner s = d.findViewById(R.id.sehirspinner);
		String[] sehirler = a.getResources().getStringArray(R.array.latinsehirlistesi);
		assertEquals(sehirler.length, s.getCount());
		assertEquals("İstanbul", s.getSelectedItem());

		s.setSelection(Arrays.asList(sehirler).indexOf("Konya"));
		shadowOf(Looper.getMainLooper()).idle();
		// After idling delivers the selection, the city is saved in its upper-case form under
		// ayarsehir.
		assertEquals("KONYA", a.getSharedPreferences(main.ayarxml, 0).getString(main.ayarsehir, null));

		// The menu builds a new dialog whose spinner starts at the saved city.
		shadowOf(a).clickMenuItem(R.id.sehirsec);
		Dialog menudeki = ShadowDialog.getLatestDialog();
		assertNotSame(d, menudeki);
		assertTrue(menudeki.isShowing());
		assertEquals("Konya", ((Spinner) menudeki.findViewById(R.id.sehirspinner)).getSelectedItem());

		// A later start with the table still empty asks for the city again.
		Robolectric.buildActivity(main.class).setup();
		assertNotSame(menudeki, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void bugununVakitleriListelenirVeGeriSayilir() throws Exception {
		// sonra(2) gives a time two minutes ahead. All six times take this value, and the rows run
		// from today to today+3, so no update is forced.
		String saat = Yardimci.sonra(2);
		Yardimci.gunler(0, 3, saat);
		Yardimci.acilmis(null);
		main a = Robolectric.buildActivity(main.class).setup().get();

		assertEquals("Tarih: " + Yardimci.tarih(0), yazi(a, R.id.tarih));
		String[] adlar = { "İmsak", "Güneş", "Öğle", "İkindi", "Akşam", "Yatsı" };
		int[] satirlar = { R.id.imsak, R.id.gunes, R.id.ogle, R.id.ikindi, R.id.aksam, R.id.yatsi };
		for (int i = 0; i < adlar.length; i++) {
			assertEquals(adlar[i] + ": " + saat, yazi(a, satirlar[i]));
		}
		// With six equal times İmsak comes first and is the next one, so only it gets the blue
		// background and white text.
		TextView siradaki = a.findViewById(R.id.imsak);
		assertEquals(R.drawable.mavibutton, shadowOf(siradaki.getBackground()).getCreatedFromResId());
		assertEquals(Color.WHITE, siradaki.getCurrentTextColor());
		assertNotEquals(R.drawable.mavibutton,
				shadowOf(((TextView) a.findViewById(R.id.gunes)).getBackground()).getCreatedFromResId());
		// The next time is at most two minutes away, so the countdown reads 00:00 to 00:02.
		assertTrue(yazi(a, R.id.kalan), yazi(a, R.id.kalan).matches("Kalan Zaman: 00:0[0-2]"));

		// Each runOneTask runs the next queued task; the bound of 50 ends the loop if the call
		// text never appears.
		for (int i = 0; i < 50 && !yazi(a, R.id.kalan).equals("Ezan Okunuyor!"); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals("Ezan Okunuyor!", yazi(a, R.id.kalan));
		// The list is drawn again and a new countdown starts.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(yazi(a, R.id.kalan).startsWith("Kalan Zaman: "));
	}

	@Test
	public void yardimMenusuYardimiAcar() {
		main a = Robolectric.buildActivity(main.class).setup().get();
		shadowOf(a).clickMenuItem(R.id.yardim);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("Yardım", shadowOf(d).getTitle());
		assertTrue(((TextView) d.findViewById(R.id.hakkindatv)).getText().toString().contains("Güncelle"));
	}

	@Test
	public void donunceListeYenidenDolar() throws Exception {
		// A time twelve hours ahead cannot arrive during the test, so the countdown never reaches
		// a call.
		String saat = EzanSaati.getHHMM(new Date(System.currentTimeMillis() + 12 * 3600000L));
		Yardimci.gunler(0, 3, saat);
		Yardimci.acilmis(null);
		ActivityController<main> c = Robolectric.buildActivity(main.class).setup();
		main a = c.get();
		TextView onceki = a.findViewById(R.id.tarih);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// The clock is moved 30 seconds, so the first countdown is halfway to its next tick when
		// the screen turns.
		looper.idleFor(Duration.ofSeconds(30));

		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		// The same instance after configurationChange means the activity handles the turn itself.
		// A different tarih view shows its layout was inflated again and the list refilled.
		assertSame(a, c.get());
		assertNotSame(onceki, a.findViewById(R.id.tarih));
		assertEquals("Tarih: " + Yardimci.tarih(0), yazi(a, R.id.tarih));
		assertEquals("Öğle: " + saat, yazi(a, R.id.ogle));
		// Turned half a minute after opening: only the new countdown ticks, a minute after the turn.
		looper.idle();
		((TextView) a.findViewById(R.id.kalan)).setText("");
		// Moving 31 seconds reaches a minute after opening but not a minute after the turn, so the
		// text staying empty shows the first countdown was stopped.
		looper.idleFor(Duration.ofSeconds(31));
		assertEquals("", yazi(a, R.id.kalan));

		// With no row for today nothing is listed, and nothing throws.
		new DatabaseHelper(a).getWritableDatabase().delete(DatabaseHelper.TABLENAME, "tarih = ?",
				new String[] { Yardimci.tarih(0) });
		RuntimeEnvironment.setQualifiers("+port");
		c.configurationChange();
		// With today's row deleted, the rebuild lists nothing and tarih stays empty.
		assertEquals("", yazi(a, R.id.tarih));
		// Once the app is closed, its countdown no longer ticks.
		c.pause().stop().destroy();
		// A full minute after destroy, the countdown has still set no text.
		looper.idleFor(Duration.ofSeconds(60));
		assertEquals("", yazi(a, R.id.kalan));
	}
}
