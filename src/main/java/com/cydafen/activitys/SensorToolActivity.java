/*
 * Base for tool screens that listen to one sensor, chosen by the subclass constructor, only while
 * in the foreground: it registers at game rate in onResume and unregisters in onPause. Subclasses
 * supply onSensorChanged.
 */
package com.cydafen.activitys;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.cydafen.activity.BroadcastActivity;

/**
 * 传感器工具界面的基类：界面在前台时监听一个传感器。
 */
public abstract class SensorToolActivity extends BroadcastActivity implements SensorEventListener {
	private final int sensorType;
	private SensorManager sm;

	protected SensorToolActivity(int sensorType) {
		this.sensorType = sensorType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Obtained in onCreate, which runs before the first onResume that uses it.
		sm = (SensorManager) getSystemService(SENSOR_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sm.registerListener(this, sm.getDefaultSensor(sensorType), SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onPause() {
		sm.unregisterListener(this);
		super.onPause();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
