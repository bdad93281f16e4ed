/*
 * Stand-in for the ad SDK's QihooAdAgent, which is not rebuilt here: init takes SplashActivity's
 * call and shows no ad.
 */
package com.qihoo.gamead;

import android.content.Context;

public class QihooAdAgent {
	public static void init(Context context) {
	}
}
