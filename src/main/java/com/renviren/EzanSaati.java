/*
 * Pairs a prayer name with a Calendar moment and converts between that moment and the dd.MM.yyyy
 * and HH:mm strings the database holds. Three constructors cover a bare time of day placed on
 * today's date, a date plus a time, and a ready Date. Formatting goes through static
 * SimpleDateFormat instances shared by all objects and the static helpers.
 */
package com.renviren;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EzanSaati {
	/**
	 * SimpleDateFormat keeps parse state, so these shared instances must be used by one thread at
	 * a time.
	 */
	private final static SimpleDateFormat tarih = new SimpleDateFormat(
			"dd.MM.yyyy", Locale.getDefault());
	private final static SimpleDateFormat saat = new SimpleDateFormat("HH:mm",
			Locale.getDefault());
	private final static SimpleDateFormat tarihSaat = new SimpleDateFormat(
			"dd.MM.yyyy HH:mm", Locale.getDefault());
	private String isim;
	private Calendar vakit;

	public EzanSaati(String ezanadi, String saati) {
		this.isim = ezanadi;
		this.vakit = Calendar.getInstance();
		Calendar currDate = Calendar.getInstance();

		try {
			// Parsing HH:mm alone gives 1 January 1970 at that time, so the date fields are then
			// overwritten with today's; "05:30" becomes today at 05:30.
			this.vakit.setTime(saat.parse(saati));
		} catch (ParseException e) {
			// A string that does not match the pattern surfaces as an unchecked exception.
			throw new IllegalArgumentException("Illegal datetime arguments.");
		}
		this.vakit.set(Calendar.DATE, currDate.get(Calendar.DATE));
		this.vakit.set(Calendar.MONTH, currDate.get(Calendar.MONTH));
		this.vakit.set(Calendar.YEAR, currDate.get(Calendar.YEAR));
	}

	public EzanSaati(String ezanadi, String tarihi, String saati) {
		this.isim = ezanadi;
		this.vakit = Calendar.getInstance();
		String dateTime = tarihi + " " + saati;
		try {
			this.vakit.setTime(tarihSaat.parse(dateTime));
		} catch (ParseException e) {
			throw new IllegalArgumentException("Illegal datetime arguments.");
		}
	}

	public EzanSaati(String ezanadi, Date saati) {
		this.isim = ezanadi;
		this.vakit = Calendar.getInstance();
		this.vakit.setTime(saati);
	}

	public Calendar getVakit() {
		return this.vakit;
	}

	public String getIsim() {
		return this.isim;
	}

	public String getTarih() {
		return tarih.format(this.vakit.getTime());
	}

	/**
	 * Stores the given Calendar itself, so later changes made by the caller move this time too.
	 */
	public void setVakit(Calendar value) {
		if (value == null) {
			throw new IllegalArgumentException("vakit cannot be null");
		}
		this.vakit = value;
	}

	/**
	 * Unlike the Calendar setter, copies the instant into the Calendar already held.
	 */
	public void setVakit(Date value) {
		if (value == null) {
			throw new IllegalArgumentException("vakit cannot be null");
		}
		this.vakit.setTime(value);
	}

	public long getTimeInMillis() {
		return this.vakit.getTimeInMillis();
	}

	public String getHHMM() {
		return saat.format(this.vakit.getTime());
	}

	public static String getHHMM(Date tarih) {
		return saat.format(tarih);
	}

	public static String getDDMMYYYY(Date tarih) {
		return EzanSaati.tarih.format(tarih);
	}
}
