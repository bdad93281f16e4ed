/*
 * Stand-in for the analytics SDK's StatService, which is not rebuilt here: it takes the calls that
 * SplashActivity makes and sends nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
	public static void setAppChannel(Context context, String channel, boolean withCrash) {
	}

	public static void setOn(Context context, int exceptionLog) {
	}
}
