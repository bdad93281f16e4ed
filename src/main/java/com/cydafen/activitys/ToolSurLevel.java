/*
 * Turns accelerometer readings into a surface level drawn over a camera preview. Each reading
 * yields a roll and a pitch angle. Both angles go to the bubble view, and the larger of their
 * magnitudes is written as text. A button toggles the camera surface's flashlight. onStart
 * switches the light off again, so the light, the flag and the button icon agree each time the
 * screen comes back.
 */
package com.cydafen.activitys;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydafen.R;
import com.cydafen.views.ToolLevelView;
import com.cydafen.views.ToolProtratorSurface;

/**
 * 平面水平仪：加速度传感器给出两个倾角，相机画面在后；显示较大的倾角。
 */
public class ToolSurLevel extends SensorToolActivity implements OnClickListener {
	/**
	 * Mirrors the flashlight so the camera surface and the button icon are switched together;
	 * starts false, the state onStart also returns to.
	 */
	private boolean isFlashlightOn = false;
	private ImageButton flashSwitch;
	private ToolProtratorSurface cameraSurface = null;
	private ToolLevelView levelView;
	private TextView showDegree;

	public ToolSurLevel() {
		super(Sensor.TYPE_ACCELEROMETER);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mini_tool_levelsur);
		// Keeps the display lit while the user reads the level, which may take a while without
		// touching the screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		((RelativeLayout) findViewById(R.id.relative_popupwindow)).setAlpha(0.8f);
		((TextView) findViewById(R.id.title)).setText(getString(R.string.id_LevelSur));
		flashSwitch = (ImageButton) findViewById(R.id.id_itegmheight);
		flashSwitch.setOnClickListener(this);
		((ImageButton) findViewById(R.id.btnBack)).setOnClickListener(this);
		showDegree = (TextView) findViewById(R.id.degree);
		cameraSurface = (ToolProtratorSurface) findViewById(R.id.surfaceview);
		levelView = (ToolLevelView) findViewById(R.id.toolleveView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.id_itegmheight:
			// Flips the flag first, then hands it to the camera and picks the matching icon,
			// keeping all three in step.
			isFlashlightOn = !isFlashlightOn;
			cameraSurface.setFlashlightSwitch(isFlashlightOn);
			flashSwitch.setBackgroundResource(isFlashlightOn ? R.drawable.light_on_bg : R.drawable.light_off_bg);
			break;
		}
	}

	@Override
	public void onStart() {
		// 重新开始时关灯
		if (isFlashlightOn) {
			// Only done when the light was left on, so a return to the screen always starts dark
			// with the off icon.
			cameraSurface.setFlashlightSwitch(false);
			isFlashlightOn = false;
			flashSwitch.setBackgroundResource(R.drawable.light_off_bg);
		}
		super.onStart();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float ax = event.values[0], ay = event.values[1], az = event.values[2];
		// 右边抬起时 ax > 0，顶边抬起时 ay > 0；气泡移向抬起的一边
		float roll = (float) Math.toDegrees(Math.atan2(ax, az));
		// Lying flat, ax is 0 and az about 9.8, so roll is 0; when ax equals az, roll is 45. Pitch
		// is negated so raising the top edge gives a negative value, which setAngles turns into an
		// upward bubble shift.
		float pitch = (float) -Math.toDegrees(Math.atan2(ay, az));
		levelView.setAngles(pitch, roll);
		// One number only: pitch -3 and roll 5 display 5, formatted with fnum.
		showDegree.setText(fnum.format(Math.max(Math.abs(pitch), Math.abs(roll))));
	}
}
