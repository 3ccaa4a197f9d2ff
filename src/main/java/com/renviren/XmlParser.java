/*
 * Replaces the cached prayer-time table with data fetched over HTTP for one city. It downloads an
 * XML document and, for each renviren element, reads the text of its tarih child and its six
 * prayer-time children into one row. The delete and all inserts run in one transaction, so a
 * failure partway leaves the previous rows in place. The result is true only when at least one
 * element was found and no exception was thrown.
 */
package com.renviren;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlParser {

	private static final String XMLURL = "http://www.prayer-times.example/namaz-vakti/nmzxml.php?sehir=";
	private DatabaseHelper _dbHelper;

	public XmlParser(Context c) {
		this._dbHelper = new DatabaseHelper(c);
	}

	/**
	 * Network and parsing run on the calling thread; the writable database is opened before the
	 * try so the finally block can close it.
	 */
	public boolean VeritabaniGuncelle(String sehir) {
		SQLiteDatabase dtb = this._dbHelper.getWritableDatabase();
		try {
			// The city name is appended to the query string exactly as given.
			URL url = new URL(XMLURL + sehir);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			// Entity references stay as nodes in the tree rather than being expanded into their
			// text.
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			// Parse the XML read directly from the URL's stream
			Document doc = db.parse(new InputSource(url.openStream()));
			doc.getDocumentElement().normalize();
			NodeList nodeList = doc.getElementsByTagName("renviren");
			// With no matching elements the table is left untouched and the method falls through
			// to return false.
			if (nodeList.getLength() > 0) {
				dtb.beginTransaction();
				// Clearing the table inside the transaction means the old rows disappear only if
				// the commit happens.
				dtb.delete(DatabaseHelper.TABLENAME, null, null);
				for (int i = 0; i < nodeList.getLength(); i++) {
					Node node = nodeList.item(i);
					// Each element must hold every child tag with a text node; a missing one
					// throws, and the catch below then rolls back the whole update.
					Element fstElmnt = (Element) node;
					ContentValues values = new ContentValues();
					NodeList tarihlist = fstElmnt
							.getElementsByTagName("tarih");
					Element tarihElement = (Element) tarihlist.item(0);
					tarihlist = tarihElement.getChildNodes();
					String tarih = tarihlist.item(0).getNodeValue();
					values.put("tarih", tarih);

					NodeList imsaklist = fstElmnt
							.getElementsByTagName("imsak");
					Element imsakElement = (Element) imsaklist.item(0);
					imsaklist = imsakElement.getChildNodes();
					String imsak = imsaklist.item(0).getNodeValue();
					values.put(DatabaseHelper.IMSAK, imsak);

					NodeList guneslist = fstElmnt
							.getElementsByTagName(DatabaseHelper.GUNES);
					Element guneslistElement = (Element) guneslist.item(0);
					guneslist = guneslistElement.getChildNodes();
					String gunes = guneslist.item(0).getNodeValue();
					values.put(DatabaseHelper.GUNES, gunes);

					NodeList oglelist = fstElmnt
							.getElementsByTagName(DatabaseHelper.OGLE);
					Element oglelistElement = (Element) oglelist.item(0);
					oglelist = oglelistElement.getChildNodes();
					String ogle = oglelist.item(0).getNodeValue();
					values.put(DatabaseHelper.OGLE, ogle);

					NodeList ikindilist = fstElmnt
							.getElementsByTagName(DatabaseHelper.IKINDI);
					Element ikindilistElement = (Element) ikindilist.item(0);
					ikindilist = ikindilistElement.getChildNodes();
					String ikindi = ikindilist.item(0).getNodeValue();
					values.put(DatabaseHelper.IKINDI, ikindi);

					NodeList aksamlist = fstElmnt
							.getElementsByTagName(DatabaseHelper.AKSAM);
					Element aksamlistElement = (Element) aksamlist.item(0);
					aksamlist = aksamlistElement.getChildNodes();
					String aksam = aksamlist.item(0).getNodeValue();
					values.put(DatabaseHelper.AKSAM, aksam);

					NodeList yatsilist = fstElmnt
							.getElementsByTagName(DatabaseHelper.YATSI);
					Element yatsilistElement = (Element) yatsilist.item(0);
					yatsilist = yatsilistElement.getChildNodes();
					String yatsi = yatsilist.item(0).getNodeValue();
					values.put(DatabaseHelper.YATSI, yatsi);
					// Rows go in document order, which fixes their rising ids; DatabaseLayer's day
					// counting expects that order to follow the dates.
					dtb.insert(DatabaseHelper.TABLENAME, null, values);
				}
				// Marking success before returning lets endTransaction in the finally block
				// commit; without it the changes roll back.
				dtb.setTransactionSuccessful();
				return true;
			}
		} catch (Exception e) {
			// Any network, parse or database exception is printed to standard output and reported
			// as false.
			System.out.println("XML Pasing Excpetion = 2 - " + e);
			return false;
		} finally {
			// Ends the transaction only if one was begun, then closes the database on every path.
			if (dtb.inTransaction()) dtb.endTransaction();
			dtb.close();
		}
		return false;
	}
}
