/*
 * Opens or creates the SQLite file that caches one row of six prayer times per date, and supplies
 * the table and column names the other classes query by.
 */
package com.renviren;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "namazvakti.db";
	private static final int DATABASE_VERSION = 1;
	public static final String TABLENAME = "ezanvakitleri";
	public static final String IMSAK = "imsak";
	public static final String GUNES = "gunes";
	public static final String OGLE = "ogle";
	public static final String IKINDI = "ikindi";
	public static final String AKSAM = "aksam";
	public static final String YATSI = "yatsi";

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The id is an INTEGER PRIMARY KEY, so rows inserted without one get rising ids in insert
		// order, which DatabaseLayer uses to count days ahead; tarih is plain text that lookups
		// match exactly as a dd.MM.yyyy string.
		final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLENAME + " ( "
				+ Constants.IDCOLUMN + " INTEGER PRIMARY KEY, " + "tarih"
				+ " TEXT, " + IMSAK + " TEXT, " + GUNES + " TEXT, " + OGLE
				+ " TEXT, " + IKINDI + " TEXT, " + AKSAM + " TEXT, " + YATSI
				+ " TEXT); ";
		db.execSQL(CREATE_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
}
