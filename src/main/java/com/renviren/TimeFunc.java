/*
 * Works out which prayer comes next by reading today's six times through DatabaseLayer, in the
 * fixed order imsak to yatsi, and picking the first one later than now. After the day's last
 * prayer it falls back to tomorrow's imsak. The other public methods derive the remaining time,
 * the HH:mm text and the display name from that same lookup, each one repeating the database
 * reads.
 */
package com.renviren;

import android.content.Context;
import android.database.Cursor;

import java.util.Calendar;
import java.util.Map;

public class TimeFunc {
	/**
	 * Captured once when the class loads and not refreshed afterwards.
	 */
	public static final long simdi = System.currentTimeMillis();
	private DatabaseLayer _db;

	public TimeFunc(Context c) {
		this._db = new DatabaseLayer(c);
	}
	
	/**
	 * Linear search of the label map; a column with no label gives null.
	 */
	public static String getEzanAdi(String dbColumn) {
		for (Map.Entry<String, String> entry : Constants.vakitler.entrySet())
		{
		    if (entry.getKey().equals(dbColumn))
		        return entry.getValue();
		}
		return null;	
	}

	/**
	 * Returns null when today has no row; otherwise the column text is parsed as HH:mm on today's
	 * date.
	 */
	public EzanSaati DbSaatCek(String clmn) {
		EzanSaati saati = null;
		Cursor cur = this._db.vakitCikisSaatleriBugun();
		if (cur.moveToFirst()) {
			String saat = cur.getString(cur.getColumnIndex(clmn));
			cur.close();
			saati = new EzanSaati(getEzanAdi(clmn), saat);
		}
		return saati;
	}

	/**
	 * Combines tomorrow's date string with the imsak of tomorrow's row; at 23:00 on 31.12 it
	 * yields 01.01 of the next year at that row's imsak.
	 */
	public EzanSaati ertesiGunImsakVakti() {
		Cursor c = this._db.vakitCikisSaatleriYarin();
		String vakit = null;
		if (c.moveToFirst()) {
			vakit = c.getString(c.getColumnIndex(DatabaseHelper.IMSAK));
		}
		c.close();
		Calendar dteYarin = Calendar.getInstance();
		dteYarin.add(Calendar.DAY_OF_YEAR, 1);
		return new EzanSaati(getEzanAdi(DatabaseHelper.IMSAK),
				EzanSaati.getDDMMYYYY(dteYarin.getTime()), vakit);
	}

	public EzanSaati EzanSaatiBul() {
		EzanSaati siradaki = null;
		Calendar now = Calendar.getInstance();
		EzanSaati[] vakitler = new EzanSaati[6];
		int i = 0;
		for (String s : new String[] { DatabaseHelper.IMSAK,
				DatabaseHelper.GUNES, DatabaseHelper.OGLE,
				DatabaseHelper.IKINDI, DatabaseHelper.AKSAM,
				DatabaseHelper.YATSI }) {
			vakitler[i] = this.DbSaatCek(s);
			++i;
		}
		// The fixed order makes the first match the nearest: at 14:00 with ogle 13:00 and ikindi
		// 16:30, ikindi is returned.
		for (EzanSaati vakit : vakitler) {
			if (vakit.getVakit().after(now)) {
				siradaki = vakit;
				break;
			}
		}
		if (siradaki == null) {
			siradaki = this.ertesiGunImsakVakti();
		}
		return siradaki;
	}

	/**
	 * Milliseconds until the next prayer; one 90 minutes away gives 5400000.
	 */
	public long EzanaKalanZaman() {
		return this.EzanSaatiBul().getTimeInMillis()
				- System.currentTimeMillis();
	}

	public String SiradakiEzanSaati() {
		EzanSaati ezan = this.EzanSaatiBul();
		if (ezan == null) {
			return null;
		} else {
			return ezan.getHHMM();
		}
	}

	public String SiradakiEzaninAdi() {
		EzanSaati ezan = this.EzanSaatiBul();
		return ezan.getIsim();
	}

}
