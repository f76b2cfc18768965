/*
 * Copies the file at path line by line into main.xml.temp under ViewerInfo.ROOT_FOLDER, then
 * pull-parses that copy. During parsing it passes version text and info-tag attributes to a Book
 * and counts closing action_group tags. Any exception from reading, writing or parsing ends the
 * run and is logged through MSLog.
 */
package com.telsazo.utils.makeaction.tag;

import android.util.Log;

import com.telsazo.spsviewer.ViewerInfo;
import com.telsazo.utils.debug.MSLog;
import com.telsazo.utils.makeaction.XmlParserUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MakeBook {
	private static final String TAG = "MakeBook";
	
	/**
	 * Created eagerly, so every caller of getInstance shares this one object.
	 */
	private static final MakeBook instance = new MakeBook();
	public static MakeBook getInstance() {
		return instance;
	}
	
	private MakeBook() {
		
	}
	
	public void make(String path) {
		try {
			boolean bTextIsVersion = false;
			
			String line = null;
			BufferedReader in = new BufferedReader(new FileReader(path));
			FileWriter out = new FileWriter(ViewerInfo.ROOT_FOLDER + "main.xml.temp");
			while (true) {
				line = in.readLine();
				if (line == null) break;
				
				// Every line is rewritten with CRLF endings, whatever the source used.
				out.write(line + "\r\n");
			}

			out.flush();
			out.close();

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			
			xpp.setInput(new FileReader(ViewerInfo.ROOT_FOLDER + "main.xml.temp"));
			
			int numberOfPage = 0;
			Book book = new Book();
			String text = null;
			// Each pass inspects the current event and then calls XmlParserUtils.next. The loop
			// therefore stops only once the parser reports END_DOCUMENT.
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
				Log.e(TAG, "KDS3393 line = " + xpp.getLineNumber() + " xpp = " + xpp.getName() + " eventType = " + xpp.getEventType());
				String tag;
				switch (xpp.getEventType()) {
					case XmlPullParser.START_TAG:
						tag = xpp.getName();
						if(tag.equalsIgnoreCase("version")){
							XmlParserUtils.next(xpp);
							// Reads the version text after stepping past the start tag, trimmed
							// and with all CR and LF characters removed.
							text = xpp.getText().trim().replace("\n", "").replace("\r", "");
							if (bTextIsVersion)
								book.setVersion(text);
						} else if (tag.equalsIgnoreCase("info")) {
							book.setInfoAttr(xpp);
							break;
						} else if (tag.equalsIgnoreCase("action_group")) {
							XmlParserUtils.getAttrInt(xpp, "idx");
							break;
						}
						break;
				}
				if (xpp.getEventType() == XmlPullParser.END_TAG) {
					tag = xpp.getName();
					if(tag.equalsIgnoreCase("version"))
						bTextIsVersion = false;
					else if (tag.equalsIgnoreCase("action_group")) {
						// Each closing action_group adds one page.
						numberOfPage++;
					} 
				}
				XmlParserUtils.next(xpp);
			}
		} catch (Exception e) {
			MSLog.e(TAG, e);
		}
	}
}
