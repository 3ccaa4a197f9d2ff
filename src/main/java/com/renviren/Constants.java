/*
 * Holds shared keys: the id column name, a map from each prayer-time column name to its Turkish
 * display label, and a check for API level 16 or later.
 */
package com.renviren;

import android.os.Build;

import java.util.HashMap;

public final class Constants {

	public static final String IDCOLUMN = "_id";
	public static final HashMap<String, String> vakitler = new HashMap<String, String>();
	static {
		vakitler.put(DatabaseHelper.IMSAK, "İmsak");
		vakitler.put(DatabaseHelper.GUNES, "Güneş");
		vakitler.put(DatabaseHelper.OGLE, "Öğle");
		vakitler.put(DatabaseHelper.IKINDI, "İkindi");
		vakitler.put(DatabaseHelper.AKSAM, "Akşam");
		vakitler.put(DatabaseHelper.YATSI, "Yatsı");
	}
	
	public static boolean isSDK16(){
		return Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN;
	}
}
