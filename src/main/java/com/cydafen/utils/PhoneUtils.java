package com.cydafen.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class PhoneUtils {

	/**
	 * The screen's height in inches from the display metrics; 0 when the density is unknown.
	 */
	public static float getInchHeight(int width, int height, Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		if (dm.ydpi <= 0) {
			return 0;
		}
		// Height in pixels over vertical dots per inch: 1920 px at 480 ydpi gives 4.
		return height / dm.ydpi;
	}
}
