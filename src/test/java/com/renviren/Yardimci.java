package com.renviren;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** What the tests and the runner share: the table filled as the download fills it, and waiting. */
public class Yardimci {

	static final String[] SUTUNLAR = { DatabaseHelper.IMSAK, DatabaseHelper.GUNES, DatabaseHelper.OGLE,
			DatabaseHelper.IKINDI, DatabaseHelper.AKSAM, DatabaseHelper.YATSI };

	/** HH:mm of now plus the given minutes; close to midnight it first waits for the next day. */
	static String sonra(int dakika) throws InterruptedException {
		Calendar c = Calendar.getInstance();
		// Minutes left until midnight; for example, 23:57 gives 3.
		int kalan = 24 * 60 - c.get(Calendar.HOUR_OF_DAY) * 60 - c.get(Calendar.MINUTE);
		// If now plus dakika would reach the next day, or come within a minute of it, it sleeps
		// past midnight plus 1 s. The time returned and tarih(0) then fall on the same day.
		if (kalan <= dakika + 1) {
			Thread.sleep(kalan * 60000L + 1000);
		}
		return EzanSaati.getHHMM(new java.util.Date(System.currentTimeMillis() + dakika * 60000L));
	}

	/** Date of today plus the given days, as the table holds it. */
	static String tarih(int gun) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, gun);
		return EzanSaati.getDDMMYYYY(c.getTime());
	}

	/** One row a day from today+ilk to today+son; the last time given stands for the times after it. */
	static void gunler(int ilk, int son, String... saatler) {
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		for (int gun = ilk; gun <= son; gun++) {
			ContentValues values = new ContentValues();
			values.put("tarih", tarih(gun));
			for (int i = 0; i < SUTUNLAR.length; i++) {
				// Times beyond those given repeat the last one; one time fills all six columns.
				values.put(SUTUNLAR[i], saatler[Math.min(i, saatler.length - 1)]);
			}
			db.insert(DatabaseHelper.TABLENAME, null, values);
		}
		db.close();
	}

	/** The app has been opened before, with the given city saved (none when null). */
	static void acilmis(String sehir) {
		RuntimeEnvironment.getApplication().getSharedPreferences(main.ayarxml, 0).edit()
				.putInt("StartupCounter", 1).putString(main.ayarsehir, sehir).commit();
	}

	/** Runs the main looper until the app is idle: a running update has finished and been shown. */
	static void bekle(main a) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		// Stops after 2000 × 10 ms, about 20 s, and returns without failing even if the update is
		// still running.
		for (int i = 0; i < 2000 && a.pd != null && a.pd.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
