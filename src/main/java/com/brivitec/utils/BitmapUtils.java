package com.brivitec.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cydafen.common.IConstants;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Page icons, kept as PNG files named after the page title under IConstants.BITMAP_SAVE_PATH.
 */
public class BitmapUtils {

	public static void saveBitmap(String name, Bitmap bitmap) {
		File dir = new File(IConstants.BITMAP_SAVE_PATH);
		dir.mkdirs();
		try {
			// A page with the same title overwrites the earlier icon. Failures are printed and the
			// icon is not saved.
			FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The icon saved under this name, or null when there is none.
	 */
	public static Bitmap getBitmapFromSDCard(String name) {
		File file = new File(IConstants.BITMAP_SAVE_PATH, name + ".png");
		if (!file.exists()) {
			return null;
		}
		// Also null when the file exists but cannot be decoded.
		return BitmapFactory.decodeFile(file.getPath());
	}
}
