/*
 * Bubble level screen that passes the orientation sensor's pitch and roll to ToolLevelView on each
 * reading.
 */
package com.cydafen.activitys;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cydafen.R;
import com.cydafen.views.ToolLevelView;

/**
 * 水平仪（气泡）：方向传感器的俯仰角和横滚角移动气泡。
 */
public class ToolLevel extends SensorToolActivity implements OnClickListener {
	private ToolLevelView levelView;

	/**
	 * Registers for the orientation sensor through SensorToolActivity.
	 */
	public ToolLevel() {
		super(Sensor.TYPE_ORIENTATION);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mini_tool_level);
		((TextView) findViewById(R.id.title)).setText(getString(R.string.id_Tgradienter));
		((ImageButton) findViewById(R.id.btnBack)).setOnClickListener(this);
		// Found in onCreate, before the sensor is registered in onResume, so onSensorChanged
		// always finds it set.
		levelView = (ToolLevelView) findViewById(R.id.toolleveView);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			finish();
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// values[1] 俯仰角，values[2] 横滚角
		levelView.setAngles(event.values[1], event.values[2]);
	}
}
