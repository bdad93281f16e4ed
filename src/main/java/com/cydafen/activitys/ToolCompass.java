/*
 * Compass screen that reads the orientation sensor's azimuth in degrees and shows it three ways:
 * as a rotated dial image, as the name of one of eight sectors and as a whole-degree value.
 */
package com.cydafen.activitys;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydafen.R;

/**
 * 指南针：方向传感器给出的航向转动罗盘，并显示所在方位与度数。
 */
public class ToolCompass extends SensorToolActivity implements OnClickListener {
	// 八个方位，每个45度，从正北顺时针
	private static final int[] SECTORS = { R.string.id_compare_North, R.string.id_compare_Northeast,
			R.string.id_compare_East, R.string.id_compare_Eastheast, R.string.id_compare_South,
			R.string.id_compare_Southeast, R.string.id_compare_West, R.string.id_compare_Westheast };
	private ImageView ivCompass;
	private TextView orientText, orientation;

	public ToolCompass() {
		super(Sensor.TYPE_ORIENTATION);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mini_tool_compress);
		((TextView) findViewById(R.id.title)).setText(getString(R.string.id_TCompass));
		((ImageButton) findViewById(R.id.btnBack)).setOnClickListener(this);
		ivCompass = (ImageView) findViewById(R.id.ivCompass);
		orientText = (TextView) findViewById(R.id.OrientText);
		orientation = (TextView) findViewById(R.id.orientation);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			finish();
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float heading = event.values[0];
		// 罗盘反向转动，使"北"始终指向北方
		ivCompass.setRotation(-heading);
		// Adding 22.5 centers each 45-degree sector on its direction: heading 350 gives 372.5 / 45
		// = 8, and 8 % 8 = 0, the first entry; heading 180 gives 4, id_compare_South. The % 8
		// folds headings of 337.5 and above back to index 0.
		orientText.setText(SECTORS[(int) ((heading + 22.5f) / 45) % 8]);
		// The cast truncates, so 359.7 shows as 359.
		orientation.setText((int) heading + getString(R.string.id_degree));
	}
}
