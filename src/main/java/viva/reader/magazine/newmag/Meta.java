/*
 * Parses a magazine's meta.xml bytes with a pull parser. The text of each page element inside
 * MagazinePages goes into either the catalog list or the content list, and the MagazineName text
 * goes into magName. The lists are filled only by parser and read through the getters, so calling
 * parser twice appends to the same lists.
 */
package viva.reader.magazine.newmag;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import viva.reader.util.Log;

/**
 *  对meta.xml文件的映射
 */
public class Meta {

	private static final String TAG = Meta.class.getSimpleName();
	private String magName;
	private boolean isOld = false;
	public String getMagName() {
		return magName;
	}
	// 杂志正文页 页码列表
	private ArrayList<String> pages = new ArrayList<String>();

	// 杂志目录页 页码列表
	private ArrayList<String> catalogPages = new ArrayList<String>();

	/**
	 * Returns isOld, which reflects only the last page id passed to pageIdIsCatalog, because each
	 * call overwrites it.
	 */
	public boolean getCatalogPagesName() {
		return isOld;
	}

	public void parser(byte[] domData) throws XmlPullParserException,
			IOException {
		if (domData != null) {
			String str=new String(domData, "utf-8");
			Log.d(TAG,"vx2 meta xml:\n"+str);
			XmlPullParser parser = Xml.newPullParser();
			InputStream is=new ByteArrayInputStream(domData);
			parser.setInput(is, "utf-8");
			int eventType = parser.getEventType();
			String name = null;
			// Only page elements between the MagazinePages start and end tags are collected; page
			// tags elsewhere are ignored.
			boolean flagMagazinePages = false; // 当前为MagazinePages区域
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					flagMagazinePages = false;
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					// MagazinePages and page are matched case-sensitively, while MagazineName is
					// matched ignoring case.
					if (name.equals("MagazinePages")) {
						flagMagazinePages = true;
					} else if (name.equals("page")
							&& flagMagazinePages) {
						// nextText reads the element's text and leaves the parser on its end tag.
						String pagename = parser.nextText();
						if (pageIdIsCatalog(pagename)) {
							catalogPages.add(pagename);
						} else {
							pages.add(pagename);
						}
					} else if (name.equalsIgnoreCase("MagazineName")) {
						magName=parser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equals("MagazinePages")) {
						flagMagazinePages = false;
					}
					break;
				}
				eventType = parser.next();
			}
			is.close();
		}
	}

	/**
	 * ID为catalog/xx的认为是杂志的目录页；ID中含有"_"时标记为旧格式
	 */
	private boolean pageIdIsCatalog(String page_id) {
		boolean res = false;
		// For catalog/3, pos is 7 and the prefix catalog equals ID_CATALOG, so the result is true.
		// For article/3 the result is false, and an id with no slash is never treated as a catalog
		// page.
		int pos = page_id.indexOf("/");
		
		if(page_id.contains("_")){
			isOld=true;
		}else{
			isOld=false;
		}

		if (pos != -1) {
			if (page_id.substring(0, pos).equals(Container.ID_CATALOG)) {
				res = true;
			}
		}
		return res;
	}

	public ArrayList<String> getPages() {
		return pages;
	}

	public ArrayList<String> getCatalogPages() {
		return catalogPages;
	}

}
