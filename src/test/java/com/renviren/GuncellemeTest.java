/*
 * The tests follow the prayer-time download from each place that starts it: the city dialog, the
 * menu, and the forced update at opening. They also check that a failed download leaves the table
 * as it was, and they test the day count and XmlParser on their own. The local server is started
 * once for the class, and its proxy settings are JVM-wide. acilan seeds the table and preferences
 * before the activity opens, because opening is when the app decides whether to ask for a city or
 * force an update. guncellendi then checks the shown result against the XML that the server
 * builds.
 */
package com.renviren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Spinner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class GuncellemeTest {

	@BeforeClass
	public static void sunucu() throws IOException {
		NamazVaktiSunucu.baslat();
	}

	/** The update has finished, filled the table with the city's 30 days from the server and listed today. */
	static void guncellendi(main a, String sehir) throws InterruptedException {
		Yardimci.bekle(a);
		assertEquals("Güncelleme Başarılı!", ShadowToast.getTextOfLatestToast());
		// 30 rows after the update means the old rows were replaced rather than added to.
		assertEquals(30, a.db.dbRowCount());
		assertEquals(30, a.db.remainingDayCount());
		// The shown text "İmsak: HH:mm" loses its label. Today's date and that time must then
		// appear together in the server's reply for the city, so the screen shows today's row from
		// the download.
		String satir = "<tarih>" + Yardimci.tarih(0) + "</tarih><imsak>"
				+ MainTest.yazi(a, R.id.imsak).substring("İmsak: ".length()) + "</imsak>";
		assertTrue(NamazVaktiSunucu.vakitler(NamazVaktiSunucu.SEHIRLER.get(sehir)).contains(satir));
	}

	/** The app opened with the table holding today to today+son at 12:00, and the city saved. */
	static main acilan(int son, String sehir) {
		// For example, acilan(3, …) gives four rows, today to today+3, with every time set to
		// 12:00.
		Yardimci.gunler(0, son, "12:00");
		Yardimci.acilmis(sehir);
		return Robolectric.buildActivity(main.class).setup().get();
	}

	@Test
	public void sehirPenceresindenGuncellenir() throws Exception {
		main a = Robolectric.buildActivity(main.class).setup().get();
		Dialog d = ShadowDialog.getLatestDialog();
		((Spinner) d.findViewById(R.id.sehirspinner)).setSelection(1);
		// Idling delivers the spinner's selection callback, which saves the city before the update
		// button reads it.
		shadowOf(Looper.getMainLooper()).idle();
		d.findViewById(R.id.ayarguncelle).performClick();

		assertFalse(d.isShowing());
		assertEquals("Veritabanı Güncelleniyor", shadowOf(a.pd).getTitle());
		guncellendi(a, "ANKARA");
		assertEquals("Tarih: " + Yardimci.tarih(0), MainTest.yazi(a, R.id.tarih));
	}

	@Test
	public void menudenKayitliSehirIcinGuncellenir() throws Exception {
		// Four days from today is not fewer than three, so opening starts no update, and the menu
		// starts it.
		main a = acilan(3, "TRABZON");
		shadowOf(a).clickMenuItem(R.id.guncelle);
		guncellendi(a, "TRABZON");
	}

	@Test
	public void ucGundenAzKalincaGuncellemeyeZorlanir() throws Exception {
		// Only today and tomorrow are left, two days, which is under the three-day limit, so
		// opening forces the update.
		main a = acilan(1, "IZMIR");
		assertTrue(ShadowToast.showedToast("Ezan Vakitlerinin güncellenmesi gerek. Güncelleme başlatıldı."));
		guncellendi(a, "IZMIR");
	}

	@Test
	public void hatadaTabloOlduguGibiKalir() throws Exception {
		main a = acilan(3, "ANKARA");
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ag = cm.getActiveNetworkInfo();
		// Without an active network the update stops with the connectivity message.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(a).clickMenuItem(R.id.guncelle);
		Yardimci.bekle(a);
		assertEquals("Lütfen İnternet Bağlantınızı Kontrol Edin!", ShadowToast.getTextOfLatestToast());

		shadowOf(cm).setActiveNetworkInfo(ag);
		// BILINMEYEN is not in SEHIRLER, so the server answers 404 and the update fails.
		Yardimci.acilmis("BILINMEYEN");
		shadowOf(a).clickMenuItem(R.id.guncelle);
		Yardimci.bekle(a);
		assertEquals("Güncelleme Başarısız Oldu!", ShadowToast.getTextOfLatestToast());

		// A reply whose last day lacks Yatsı fails as a whole.
		HttpServer bozuk = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		bozuk.createContext("/", istek -> {
			// The greedy (?s)(.*) keeps everything up to the last <yatsi> element, so only the
			// final day loses its Yatsı.
			byte[] cevap = NamazVaktiSunucu.vakitler(NamazVaktiSunucu.SEHIRLER.get("ANKARA"))
					.replaceFirst("(?s)(.*)<yatsi>[^<]*</yatsi>", "$1").getBytes(StandardCharsets.UTF_8);
			istek.sendResponseHeaders(200, cevap.length);
			istek.getResponseBody().write(cevap);
			istek.close();
		});
		bozuk.start();
		String port = System.getProperty("http.proxyPort");
		// Switching the proxy port sends the app's request to the broken server. The old port is
		// put back before the asserts, so a failing assert does not leave the JVM-wide property
		// changed.
		System.setProperty("http.proxyPort", String.valueOf(bozuk.getAddress().getPort()));
		shadowOf(a).clickMenuItem(R.id.guncelle);
		Yardimci.bekle(a);
		System.setProperty("http.proxyPort", port);
		bozuk.stop(0);
		assertEquals("Güncelleme Başarısız Oldu!", ShadowToast.getTextOfLatestToast());
		// 4 is the row count from acilan(3), so the table is unchanged after the three failures.
		assertEquals(4, a.db.dbRowCount());
		assertEquals("Öğle: 12:00", MainTest.yazi(a, R.id.ogle));
	}

	@Test
	public void kalanGunSayisiBugundenSayilirVeUcGunSinirdir() {
		Application c = RuntimeEnvironment.getApplication();
		DatabaseLayer db = new DatabaseLayer(c);
		// Yesterday, today and tomorrow are stored. Counting starts from today, so 2 days remain,
		// which is under three, and an update is needed.
		Yardimci.gunler(-1, 1, "12:00");
		assertEquals(2, db.remainingDayCount());
		assertTrue(db.GuncellemeLazimMi());
		// Adding today+2 makes 3 days, the smallest count that needs no update.
		Yardimci.gunler(2, 2, "12:00");
		assertEquals(3, db.remainingDayCount());
		assertFalse(db.GuncellemeLazimMi());
		// With today's row gone the count is 0 even though three other rows remain, so counting
		// needs a row for today.
		new DatabaseHelper(c).getWritableDatabase().delete(DatabaseHelper.TABLENAME, "tarih = ?",
				new String[] { Yardimci.tarih(0) });
		assertEquals(0, db.remainingDayCount());
		assertTrue(db.GuncellemeLazimMi());
	}

	@Test
	public void xmlParserSatirlariYenileriyleDegistirir() {
		Application c = RuntimeEnvironment.getApplication();
		// Six old rows, today-5 to today, are replaced by the 30 days that the download returns,
		// starting today.
		Yardimci.gunler(-5, 0, "12:00");
		assertTrue(new XmlParser(c).VeritabaniGuncelle("ISTANBUL"));
		Cursor satirlar = new DatabaseLayer(c).getAllRecords();
		assertEquals(30, satirlar.getCount());
		// The rows come back in date order from today, and each of the six times is in HH:mm form.
		for (int i = 0; satirlar.moveToNext(); i++) {
			assertEquals(Yardimci.tarih(i), satirlar.getString(satirlar.getColumnIndex("tarih")));
			for (String sutun : Yardimci.SUTUNLAR) {
				assertTrue(satirlar.getString(satirlar.getColumnIndex(sutun)).matches("\\d\\d:\\d\\d"));
			}
		}
		satirlar.close();
	}
}
