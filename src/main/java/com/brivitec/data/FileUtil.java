package com.brivitec.data;

import android.webkit.MimeTypeMap;

public class FileUtil {

	// The MIME type for the file name's extension, "*/*" when it is unknown.
	public static String getMIMEType(String fileName) {
		// Only the text after the last dot counts, lowercased: "Report.PDF" looks up "pdf".
		int dot = fileName.lastIndexOf('.');
		String type = dot < 0 ? null : MimeTypeMap.getSingleton()
				.getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase());
		return type == null ? "*/*" : type;
	}
}
