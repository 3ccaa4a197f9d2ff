/*
 * Shows today's prayer times from a local database, highlights the next prayer and counts down to
 * it, and lets the user pick a city and refresh the data. On the first launch, or when the table
 * is empty, onCreate opens the city dialog. Otherwise it starts an update when the database asks
 * for one, or else fills the screen with Listele. The city dialog stores the chosen name in the
 * shared preferences file ayarlar, and Guncelle reads it back, refreshes the database off the UI
 * thread, then calls Listele again on success. The countdown timer field sayac is shared by
 * Listele, onConfigurationChanged and onDestroy, and each of them cancels or replaces it.
 */
package com.renviren;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;
import java.util.Map;

public class main extends Activity implements View.OnClickListener {
	
	/**
	 * Name of the preferences file, and the key for the stored city; the spinner listener writes
	 * the same key as the literal "Sehir".
	 */
	static final String ayarxml = "ayarlar";
	static final String ayarsehir = "Sehir";
	DatabaseLayer db;
	Dialog dialog;
	Button b;
	TimeFunc tf;
	ProgressDialog pd;
	CountDownTimer sayac;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ezanvakitleri);
		
		db = new DatabaseLayer(getApplicationContext());

		final SharedPreferences ayarlar = getSharedPreferences(ayarxml, MODE_PRIVATE);
		final SharedPreferences.Editor mPrefsEditor = ayarlar.edit();
		
        // Counts launches; 0 means the app has never passed this point, since the counter is
        // stored only after this check.
        int StartupCounter = ayarlar.getInt("StartupCounter",0);
        // A new user gets the city dialog instead of an update; the update starts only when its
        // button is pressed.
        if(StartupCounter==0||db.dbRowCount()==0){
        	SehirSec();
        }else{
			if(db.GuncellemeLazimMi())GuncellemeyeZorla();
			else
				Listele();
		}
        
		// Incremented on every onCreate, so any later launch with rows in the database skips the
		// dialog.
		StartupCounter++;
		mPrefsEditor.putInt("StartupCounter", StartupCounter); // put is how
																// you add your
																// shared
																// preference
		mPrefsEditor.commit(); // this is how you write the variables to your
								// shared preferences
		
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu, menu);
	    return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean bReturn = true;
	    switch (item.getItemId()) {
	        case R.id.guncelle:{ 
	        	GuncellemeYap();
	        	bReturn = true;
	        	break;
	        }
	        case R.id.sehirsec:{  
	        	SehirSec();
	        	bReturn = true;
	        	break;
	        }
            case R.id.yardim:{  
            	Yardim();
                bReturn = true;
                break;
            }
            default:
                bReturn = super.onOptionsItemSelected(item);
                break;
		}
	    
	    return bReturn;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void Listele() {
		TextView tv;
		
		// A local TimeFunc is used here; the field tf is not assigned by this method.
		TimeFunc tf = new TimeFunc(getApplicationContext());
		
		// If today has no row, no view is filled and no timer starts, but the cursor is still
		// closed below.
		Cursor c = db.vakitCikisSaatleriBugun();
				
		if (c.moveToFirst()) {
			tv = (TextView) findViewById(R.id.tarih);
			if (tv!=null) tv.setText("Tarih: " + (c.getString(c.getColumnIndex("tarih"))));
			// Each map key is both a cursor column and a view id name, and each value is the label
			// shown and the name getVakitTV searches for.
			for (Map.Entry<String, String> entry : Constants.vakitler.entrySet()) {
				tv = getVakitTV(entry.getValue());
				if (tv!=null) tv.setText(entry.getValue()+": " + c.getString(c.getColumnIndex(entry.getKey())));
			}
			
			// The next prayer's name is matched against the map values to find its view, which
			// gets the blue drawable and white text.
			String ezanadi = tf.SiradakiEzaninAdi();
			tv = getVakitTV(ezanadi);
			if (tv!=null) {
				Drawable mavibutton = getResources().getDrawable(R.drawable.mavibutton);
				// setBackground exists only from API 16, so older devices take the deprecated
				// setBackgroundDrawable.
				if(Constants.isSDK16()) {
					tv.setBackground(mavibutton);
				}else {
					tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.mavibutton));
				}
				tv.setTextColor(Color.WHITE);
			}
			long kalanZaman = tf.EzanaKalanZaman();
			
			// Ticks come once a minute, so the remaining time shown can lag by up to a minute;
			// onFinish calls Listele again, which replaces this timer with one for the next prayer.
			if (sayac != null) sayac.cancel();
			// kalanZaman is in milliseconds, and each tick formats the rest with formatTime.
			sayac = new CountDownTimer(kalanZaman, 60000) {
				TextView tv = (TextView) findViewById(R.id.kalan);
				
				public void onTick(long millisUntilFinished) {
					// The field is replaced on every tick; if no tick ran, onFinish writes to the
					// view of the layout shown when the timer started.
					tv = (TextView) findViewById(R.id.kalan);
					tv.setText("Kalan Zaman: " + formatTime(millisUntilFinished));
				}

				public void onFinish() {
					tv.setText("Ezan Okunuyor!");
					Listele();
				}
			}.start();

		}
		c.close();

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The layout is inflated again, so views are filled anew; Listele replaces the countdown
		// timer.
		setContentView(R.layout.ezanvakitleri);
		Listele();
	}
	
	@Override
	protected void onDestroy() {
		// Stops ticks and onFinish from touching views after the activity is gone.
		if (sayac != null) sayac.cancel();
		super.onDestroy();
	}
	
	
	/**
	 * Reverse lookup from display name to view, in map order; returns null when no value matches.
	 */
	public TextView getVakitTV(String vakitIsim) {
		TextView tv=null;
		for (Map.Entry<String, String> entry : Constants.vakitler.entrySet()) {
		     if(entry.getValue().equals(vakitIsim)) {
		    	 tv = (TextView)findViewById(getResources().getIdentifier(entry.getKey(), "id",    
		    			 getPackageName()));
		    	 break;
		     }
		}
		return tv;
	}
	
	@Override
	public void onClick(View v) {
		// Only the city dialog's update button is handled; the task is constructed here, so it
		// reads the city just committed by the spinner.
		switch(v.getId()){
		case R.id.ayarguncelle:
			new Guncelle().execute(null,null,null);
	        dialog.dismiss();
	        break;
		}
	}
	
	/**
	 * Güncelleme görevini başlatır
	 */
	public void GuncellemeYap(){ 
		new Guncelle().execute(null,null,null);
	}

	/**
	 * onCreate içinde güncelleme gerektiğinde çağırılır.
	 */
	public void GuncellemeyeZorla(){  
		showToast( "Ezan Vakitlerinin güncellenmesi gerek. Güncelleme başlatıldı." );
		GuncellemeYap();
	}
	
	/**
	 * Seconds are dropped and hours wrap at 24. Example: 5,400,000 ms gives 90 % 60 = 30 minutes
	 * and 1 hour, shown as "01:30"; 59,999 ms shows "00:00".
	 */
	public String formatTime(long millis) {
		int minutes = (int) (millis / 60000 % 60);
		int hours = (int) ((millis / 3600000) % 24);
		return String.format(Locale.getDefault(), "%02d:%02d", hours, minutes);
	}
	
	/**
	 * SehirSec metodu şehir seçme menusunu çağırmak için kullanılır
	 */
	public void SehirSec(){
		final SharedPreferences ayarlar = getSharedPreferences(ayarxml, MODE_PRIVATE);
		final SharedPreferences.Editor mPrefsEditor = ayarlar.edit();	

		// ISTANBUL is the default when no city has been saved.
		String ksehir = ayarlar.getString(ayarsehir, "ISTANBUL");
		
		dialog = new Dialog(this);
		dialog.setTitle("Lütfen Şehir Seçin");
		dialog.setContentView(R.layout.ayarlar);
		// getting spinner.
        Spinner spinner = (Spinner)dialog.findViewById(R.id.sehirspinner);
  
        // The spinner shows the Latin list, while the stored value and the listener use the
        // non-Latin list, so both arrays must list the cities in the same order for an index to
        // mean the same city.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,R.array.latinsehirlistesi, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        
        ArrayAdapter<CharSequence> sadapter = ArrayAdapter.createFromResource(this,R.array.nonlatinsehirlistesi, 0);
        int pos = sadapter.getPosition(ksehir);
        spinner.setSelection(pos);
        
        b = (Button) dialog.findViewById(R.id.ayarguncelle);
        b.setOnClickListener(this);
	    
		dialog.setCanceledOnTouchOutside(true);
        dialog.show();   
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			  
			 public void onItemSelected(AdapterView<?> s, View v,int i, long l){
				 // The selected index is read from the non-Latin array and committed at once, so a
				 // later Guncelle picks it up.
				 String Sehir = getResources().getStringArray(R.array.nonlatinsehirlistesi)[i];
				 mPrefsEditor.putString("Sehir", Sehir);
				 mPrefsEditor.commit();
			 }  
			 
			 public void onNothingSelected(AdapterView<?> arg0) {} 
		});
	}
	

	
	/**
	 * Seçilen şehir için veritabanını XmlParser ile günceller
	 * @param sehir güncellenecek şehri taşıyan string
	 */
	public Boolean dbGuncelle(String sehir) { 
		XmlParser xmlparser = new XmlParser(getApplicationContext());
		return xmlparser.VeritabaniGuncelle(sehir);
	}
	

	public class Guncelle extends AsyncTask<String, String, Boolean> {

		/**
		 * These initializers run when the task is constructed on the UI thread, so a city changed
		 * after that does not affect a running task.
		 */
		final SharedPreferences ayarlar = getSharedPreferences(ayarxml, MODE_PRIVATE);
		final SharedPreferences.Editor mPrefsEditor = ayarlar.edit();
		String sehir = ayarlar.getString(ayarsehir, "ISTANBUL");
		
		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(main.this, "Veritabanı Güncelleniyor", "Lütfen Bekleyiniz");
			mPrefsEditor.commit();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Without an active network, false is returned and no download is attempted.
			return (InternetKontrol()) ? dbGuncelle(sehir) : false;
		}

		@Override
		protected void onPostExecute(Boolean sonuc) {
		    // pd was set in onPreExecute, which runs before this method.
		    pd.dismiss();
		    String toast;
		    if (sonuc) {
		    	toast = "Güncelleme Başarılı!";
		    	Listele();
		    }else {
		    	// Connectivity is checked again only to choose the message; a failure while
		    	// connected gets the generic text.
		    	if(!InternetKontrol()) {
			    	toast = "Lütfen İnternet Bağlantınızı Kontrol Edin!";
			    } else {
		    		toast = "Güncelleme Başarısız Oldu!";
		    	}
		    }
		    
			showToast(toast);
		}
	}
	
	
	public boolean InternetKontrol() {

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, and that counts as offline.
		return (netInfo != null && netInfo.isConnectedOrConnecting());
	}
	
	public void Yardim(){
		// Reuses the dialog field, so onClick dismisses whichever dialog was created last.
		dialog = new Dialog(this);
		dialog.setTitle("Yardım");
		dialog.setContentView(R.layout.yardim);
		dialog.setCancelable(true);
	    dialog.setCanceledOnTouchOutside(true);
	    dialog.show();
	}
	void showToast(CharSequence msg) {
	    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

}
