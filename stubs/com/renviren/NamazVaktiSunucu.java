/*
 * Stand-in for the prayer-times server that XmlParser downloads from, which cannot be had here.
 * It answers /namaz-vakti/nmzxml.php?sehir=NAME with the next 30 days from today, computed by the
 * adhan library for the city's coordinates and written in Europe/Istanbul time; a city that it does
 * not know answers 404. baslat() points the JVM's HTTP proxy at it, so XmlParser's URL stays as is.
 */
package com.renviren;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

public class NamazVaktiSunucu {

	static final ZoneId TURKIYE = ZoneId.of("Europe/Istanbul");
	static final Map<String, Coordinates> SEHIRLER = Map.of(
			"ADANA", new Coordinates(37.00, 35.32),
			"ANKARA", new Coordinates(39.93, 32.86),
			"ANTALYA", new Coordinates(36.90, 30.70),
			"BURSA", new Coordinates(40.19, 29.06),
			"DIYARBAKIR", new Coordinates(37.91, 40.24),
			"ERZURUM", new Coordinates(39.90, 41.27),
			"ISTANBUL", new Coordinates(41.01, 28.98),
			"IZMIR", new Coordinates(38.42, 27.14),
			"KONYA", new Coordinates(37.87, 32.48),
			"TRABZON", new Coordinates(41.00, 39.72));

	/** Starts the server on a free port of 127.0.0.1 and makes it the JVM's HTTP proxy. */
	public static HttpServer baslat() throws IOException {
		HttpServer sunucu = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		sunucu.createContext("/namaz-vakti/nmzxml.php", istek -> {
			String sorgu = istek.getRequestURI().getQuery();
			Coordinates yer = SEHIRLER.get(sorgu == null ? "" : sorgu.replaceFirst("^sehir=", ""));
			byte[] cevap = yer == null ? new byte[0] : vakitler(yer).getBytes(StandardCharsets.UTF_8);
			istek.sendResponseHeaders(yer == null ? 404 : 200, yer == null ? -1 : cevap.length);
			try (OutputStream govde = istek.getResponseBody()) {
				govde.write(cevap);
			}
		});
		sunucu.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(sunucu.getAddress().getPort()));
		return sunucu;
	}

	static String vakitler(Coordinates yer) {
		SimpleDateFormat saat = new SimpleDateFormat("HH:mm");
		saat.setTimeZone(TimeZone.getTimeZone(TURKIYE));
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<namazvakitleri>\n");
		LocalDate gun = LocalDate.now(TURKIYE);
		for (int i = 0; i < 30; i++, gun = gun.plusDays(1)) {
			PrayerTimes v = new PrayerTimes(yer, new DateComponents(gun.getYear(), gun.getMonthValue(), gun.getDayOfMonth()),
					CalculationMethod.MUSLIM_WORLD_LEAGUE.getParameters());
			xml.append("<renviren><tarih>").append(gun.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))).append("</tarih>");
			String[] adlar = { "imsak", "gunes", "ogle", "ikindi", "aksam", "yatsi" };
			Date[] zamanlar = { v.fajr, v.sunrise, v.dhuhr, v.asr, v.maghrib, v.isha };
			for (int j = 0; j < adlar.length; j++) {
				xml.append('<').append(adlar[j]).append('>').append(saat.format(zamanlar[j]))
						.append("</").append(adlar[j]).append('>');
			}
			xml.append("</renviren>\n");
		}
		return xml.append("</namazvakitleri>\n").toString();
	}
}
