/*
 * Measures distance and height by trigonometry from the phone's tilt, read from the accelerometer,
 * with the camera taken to be 1.5 m above the ground. While aimTop is false, each reading
 * recomputes the distance to the ground point the camera aims at. A tap with a valid distance
 * freezes it and switches to aiming at the top, where each reading computes the height. A further
 * tap restarts through startOver.
 */
package com.cydafen.activitys;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cydafen.R;

/**
 * 测距仪：手机离地1.5米，先对准物体底部测距离，点击后对准顶部测高度，再点击重新开始。
 */
public class ToolRange extends SensorToolActivity implements OnClickListener {
	// 相机离地高度（米）
	private static final double CAMERA_HEIGHT = 1.5;
	private TextView tip, textRange, textHeight;
	private View topPoint, bottomPoint;
	// 是否已测得距离、正在对准顶部
	private boolean aimTop = false;
	/**
	 * -1 means no valid distance is known; taps do not advance until it is 0 or more.
	 */
	private double distance = -1;

	public ToolRange() {
		super(Sensor.TYPE_ACCELEROMETER);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mini_tool_range);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		((TextView) findViewById(R.id.title)).setText(getString(R.string.id_Trange));
		((ImageButton) findViewById(R.id.btnBack)).setOnClickListener(this);
		findViewById(R.id.relative_main).setOnClickListener(this);
		tip = (TextView) findViewById(R.id.tip);
		textRange = (TextView) findViewById(R.id.toptextrange);
		textHeight = (TextView) findViewById(R.id.toptextheight);
		topPoint = findViewById(R.id.topbluepoint);
		bottomPoint = findViewById(R.id.bottombluepoint);
		// Sets the initial bottom-aiming state once all views are found.
		startOver();
	}

	private void startOver() {
		aimTop = false;
		distance = -1;
		textRange.setText(getString(R.string.id_toptextrange));
		textHeight.setText(getString(R.string.id_toptextHeight));
		tip.setText(getString(R.string.id_tip, "底部"));
		bottomPoint.setVisibility(View.VISIBLE);
		topPoint.setVisibility(View.INVISIBLE);
	}

	private String meters(double value) {
		// Example: 2.598 is formatted with one decimal as 2.6, followed by the unit text.
		return fnum.format(value) + getString(R.string.id_toptextunits);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.relative_main:
			if (aimTop) {
				startOver();
			} else if (distance >= 0) {
				// 固定距离，开始对准顶部
				aimTop = true;
				tip.setText(getString(R.string.id_tip, "顶部"));
				bottomPoint.setVisibility(View.INVISIBLE);
				topPoint.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float ax = event.values[0], ay = event.values[1], az = event.values[2];
		double g = Math.sqrt(ax * ax + ay * ay + az * az);
		// A zero vector would make az / g divide by zero.
		if (g == 0) {
			return;
		}
		// 相机轴（手机背面朝外）与竖直向下方向的夹角
		double theta = Math.acos(az / g);
		if (aimTop) {
			// The distance stays frozen here because this branch never changes it. Example:
			// distance 2.6 and theta 120 degrees give 1.5 + 2.6 × tan 30° ≈ 3.0 m.
			double height = CAMERA_HEIGHT + distance * Math.tan(theta - Math.PI / 2);
			textHeight.setText(getString(R.string.id_toptextHeight) + meters(height));
		} else if (theta < Math.PI / 2) {
			// Example: theta 60 degrees gives 1.5 × tan 60° ≈ 2.6 m, and 45 degrees gives 1.5 m.
			distance = CAMERA_HEIGHT * Math.tan(theta);
			textRange.setText(getString(R.string.id_toptextrange) + meters(distance));
		} else {
			// 高于水平线，测不到距离
			distance = -1;
			textRange.setText(getString(R.string.id_toptextrange));
		}
	}
}
