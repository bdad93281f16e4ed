/*
 * Turns an XML reply into an UpdateCheckEntity with a pull parser. parseXml is the generic entry
 * point used by the service's HTTP helper, and it returns null for any class other than
 * UpdateCheckEntity or on any parse error.
 */
package com.cydafen.utils;

import android.util.Xml;

import com.cydafen.common.MainApp;
import com.cydafen.data.UpdateCheckEntity;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DataParser {

	/**
	 * Remembers the most recent start tag and assigns each non-blank text node to the matching
	 * field. The entity is created on the first non-blank text, so a reply with no text yields
	 * null. Unknown tags are ignored, and a repeated tag keeps its last value.
	 */
	private static UpdateCheckEntity parseUpdateInfo(InputStream is)
			throws XmlPullParserException, IOException {
		UpdateCheckEntity updateCheckEntity = null;
		XmlPullParser xmlPullParser = Xml.newPullParser();
		xmlPullParser.setInput(is, "utf-8");

		int eventType = xmlPullParser.getEventType();

		String nodeName = "";
		while (XmlPullParser.END_DOCUMENT != eventType) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				nodeName = xmlPullParser.getName();
                break;
			case XmlPullParser.TEXT: {
				String strValue = xmlPullParser.getText();
				// A literal backslash-n becomes a real newline, so the text a\nb ends up as two
				// lines.
				strValue = strValue.trim().replace("\\n", "\n");

				if (strValue.length() != 0) {
					if (null == updateCheckEntity) {
						updateCheckEntity = new UpdateCheckEntity();
					}

					if (nodeName.equals("result")) {
						// Numeric fields are converted with 0 passed as the second argument.
						updateCheckEntity.setResult(MainApp.String2Int(strValue, 0));
					}else if (nodeName.equals("file_url")) {
						updateCheckEntity.setUpdateUrl(strValue);
					}else if (nodeName.equals("desc")) {
						updateCheckEntity.setDesc(strValue);
					}else if (nodeName.equals("ver_code")) {
						updateCheckEntity.setVersionCode(MainApp.String2Int(strValue, 0));
					}else if (nodeName.equals("ver_name")) {
						updateCheckEntity.setVersionName(strValue);
					}else if (nodeName.equals("images")) {
						updateCheckEntity.setImages(strValue);
					}
				}
				break;
			}
			case XmlPullParser.END_TAG:
				break;
			default:
				break;
			}
			eventType = xmlPullParser.next();
		}
		
		return updateCheckEntity;
	}

	public static <Type> Type parseXml(InputStream is, Class<Type> cls) {
		Type type = null;
		try {
			// Only UpdateCheckEntity is supported; the cast is unchecked.
			if (cls.equals(UpdateCheckEntity.class)) {
				type = (Type) parseUpdateInfo(is);
			}
			
		} catch (Exception e) {
		} 
		return type;
	}

	public static void closeInputStream(InputStream is) {
		try {
			is.close();
		} catch (Exception e) {
		}
	}
}
