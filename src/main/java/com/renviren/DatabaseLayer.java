/*
 * Answers read-only questions about the cached prayer-time table through a DatabaseHelper it owns:
 * how many rows exist, whether rows from today onward are present, and the row for a given date.
 * Date lookups go through GunOku with a dd.MM.yyyy string built by EzanSaati. The day counts rely
 * on ids rising by one per day in the order rows were inserted. Most methods open the readable
 * database per call and return 0, false or null when it cannot be opened; methods returning a
 * Cursor leave closing it to the caller.
 */
package com.renviren;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.Calendar;

public class DatabaseLayer {
	private DatabaseHelper _dbHelper;
	static final String tblName = DatabaseHelper.TABLENAME;

	public DatabaseLayer(Context c) {
		this._dbHelper = new DatabaseHelper(c);
	}

	protected void finalize() throws Throwable {
		this._dbHelper.close();
		super.finalize();
	}

	/**
	 * Yields 0 when the database cannot be opened or the count query returns no row.
	 */
	public int dbRowCount() {
		final String SQL_REC_COUNT = "SELECT COUNT(*) FROM " + tblName;
		Cursor cReccnt;
		SQLiteDatabase db;
		int result = 0;
		try {
			db = this._dbHelper.getReadableDatabase();
		} catch (SQLiteException e) {
			return 0;
		}
		cReccnt = db.rawQuery(SQL_REC_COUNT, null);
		if (cReccnt != null) {
			if (cReccnt.moveToFirst()) {
				result = cReccnt.getInt(0);
				cReccnt.close();
				db.close();
			}
		}
		return result;
	}

	public boolean BugununNamazSaatiVarMi() {
		// True when today's row exists, since remainingDayCount counts today itself.
		return this.remainingDayCount() >= 1;
	}

	public boolean GuncellemeLazimMi() {
		// Fewer than three rows from today onward, today included, means fresh data should be
		// fetched; for example, 2 remaining returns true.
		return this.remainingDayCount() < 3;
	}

	/**
	 * Finds today's id, then counts rows whose id is at least that; with ids 10 to 14 and today at
	 * 12 the result is 3. Returns 0 when today has no row.
	 */
	public int remainingDayCount() {
		int remaining = 0;
		Cursor c = vakitCikisSaatleriBugun();
		if (c.moveToFirst()) {
			int bugunId = c.getInt(c.getColumnIndex(Constants.IDCOLUMN));
			SQLiteDatabase db;
			try {
				db = this._dbHelper.getReadableDatabase();
			} catch (SQLiteException e) {
				return 0;
			}
			String FROM[] = null;
			String ORDER_BY = Constants.IDCOLUMN + " ASC";
			String WHERE = Constants.IDCOLUMN + " >= " + "\"" + bugunId + "\"";
			Cursor cursor = db.query(tblName, FROM, WHERE, null, null, null,
					ORDER_BY);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					remaining = cursor.getCount();
				}
			}
			cursor.close();
			db.close();
		}
		c.close();
		return remaining;
	}

	public Cursor getAllRecords() {
		Cursor cursor = null;
		SQLiteDatabase db;
		try {
			db = this._dbHelper.getReadableDatabase();
		} catch (SQLiteException e) {
			return cursor;
		}
		final String tbl[] = null;
		cursor = db.query(tblName, tbl, null, null, null, null, null);
		return cursor;
	}

	/**
	 * Returns at most one row whose tarih text equals the argument exactly, so stored dates must
	 * match the dd.MM.yyyy form; the limit sits inside the order clause because this query
	 * overload has no separate limit parameter.
	 */
	public Cursor GunOku(String tarih) {
		Cursor cursor = null;
		SQLiteDatabase db;
		try {
			db = this._dbHelper.getReadableDatabase();
		} catch (SQLiteException e) {
			return cursor;
		}
		final String FROM[] = null;

		final String ORDER_BY = "tarih ASC LiMiT 0,1";
		final String TABLE_NAME = "ezanvakitleri";
		final String WHERE = "tarih = ?";
		cursor = db.query(TABLE_NAME, FROM, WHERE,
				new String[] { String.valueOf(tarih) }, null, null, ORDER_BY);
		return cursor;
	}

	public Cursor vakitCikisSaatleriBugun() {
		String bugun = EzanSaati
				.getDDMMYYYY(Calendar.getInstance().getTime());
		return this.GunOku(bugun);
	}

	/**
	 * Adding one day of year lets Calendar roll month and year, so 31.12 gives 01.01 of the next
	 * year.
	 */
	public Cursor vakitCikisSaatleriYarin() {
		Calendar dteYarin = Calendar.getInstance();
		dteYarin.add(Calendar.DAY_OF_YEAR, 1);
		String yarin = EzanSaati.getDDMMYYYY(dteYarin.getTime());
		return this.GunOku(yarin);
	}

	/**
	 * True only when today's row exists and a row with id two above it exists too, meaning today
	 * plus two following days under consecutive ids; today at id 12 needs id 14.
	 */
	public boolean DbUcgunKontrol() {
		boolean ret = false;
		SQLiteDatabase db;
		try {
			db = this._dbHelper.getReadableDatabase();
		} catch (SQLiteException e) {
			return ret;
		}
		final String FROM[] = { Constants.IDCOLUMN };
		final String ORDER_BY = Constants.IDCOLUMN + " ASC LiMiT 1";
		final String TABLE_NAME = "ezanvakitleri";
		String bugun = EzanSaati.getDDMMYYYY(Calendar.getInstance().getTime());
		String WHERE = "tarih = " + "\"" + bugun + "\"";

		Cursor cursor = db.query(TABLE_NAME, FROM, WHERE, null, null, null,
				ORDER_BY);

		cursor.moveToFirst();
		if (cursor.getCount() < 1) {
			ret = false;
			cursor.close();
			db.close();
		} else {
			int gid = cursor.getInt(cursor.getColumnIndex(Constants.IDCOLUMN));
			cursor.close();
			gid += 2;
			WHERE = Constants.IDCOLUMN + " = " + "\"" + gid + "\"";
			cursor = db.query(TABLE_NAME, FROM, WHERE, null, null, null,
					ORDER_BY);
			cursor.moveToFirst();
			if (cursor.getCount() < 1) {
				ret = false;
				cursor.close();
				db.close();
			} else {
				ret = true;
				cursor.close();
				db.close();
			}
		}
		return ret;
	}
}
