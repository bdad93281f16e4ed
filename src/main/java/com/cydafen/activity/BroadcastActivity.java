package com.cydafen.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.text.DecimalFormat;

/**
 * Base of every screen: keeps the screen size for the views that lay themselves out from it, and
 * the shared one-decimal format and toast helper.
 */
public class BroadcastActivity extends Activity {
	// 屏幕宽高（像素）
	public static int iscreenWidth;
	public static int iscreenHeight;
	// 保留1位小数
	public DecimalFormat fnum = new DecimalFormat("0.0");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// These are static, so they hold the values from the most recently created screen.
		iscreenWidth = dm.widthPixels;
		iscreenHeight = dm.heightPixels;
	}

	public void showToastMsg(Toast toast, Context context, String msg, int duration) {
		// A toast passed in is reused, with its text and duration replaced, instead of making a
		// new one.
		if (toast == null) {
			toast = Toast.makeText(context, msg, duration);
		} else {
			toast.setText(msg);
			toast.setDuration(duration);
		}
		toast.show();
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest: 3 dp at density 1.5 is 4.5 + 0.5 = 5 px.
		return (int) (dpValue * scale + 0.5f);
	}
}
