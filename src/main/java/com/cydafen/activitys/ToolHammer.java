/*
 * Shows a hammer-style gauge over a camera preview and reports how far the device leans, worked
 * out from gravity in the screen plane. The activity listens to the legacy sensor API between
 * onResume and onStop. For each accelerometer reading it turns the x and y components into an
 * angle, corrects that angle for screen rotation, hands it to the hammer view and shows a
 * one-decimal tilt value. A button toggles the preview surface's flashlight, and onStart forces
 * the flashlight off each time the screen becomes visible.
 */
package com.cydafen.activitys;

import android.annotation.SuppressLint;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydafen.R;
import com.cydafen.activity.BroadcastActivity;
import com.cydafen.views.ToolHammerView;
import com.cydafen.views.ToolProtratorSurface;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ToolHammer extends BroadcastActivity implements OnClickListener,SensorListener{
	public static int popWindowWidth;
	private boolean isFlashlightOn = false;
	private TextView title;		//标题
	private ImageButton btnBack,flashSwitch;		//返回按钮，闪光灯开关按钮
	private ToolProtratorSurface cameraSurface = null;
	private ToolHammerView hammerView = null;
	
	private RelativeLayout.LayoutParams params;
	private TextView showDegree;
	/**
	 * Pattern ".0" keeps one decimal place, for example 12.34 becomes "12.3"; always with a point,
	 * since the text is parsed back with Float.parseFloat.
	 */
	private DecimalFormat df =new DecimalFormat(".0", DecimalFormatSymbols.getInstance(Locale.ROOT)); /* 设置保留1位小数 */
	private SensorManager sm;
	private RelativeLayout relative_popupwindow;
	
    @SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.mini_tool_hammer);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		sm = (SensorManager) getSystemService(SENSOR_SERVICE);/*获得SENSOR_SERVICE*/

		
		
		
		relative_popupwindow = (RelativeLayout) this.findViewById(R.id.relative_popupwindow); /*浮动层*/
		relative_popupwindow.setAlpha(0.8f); /*透明度*/
		
		
		
		title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.id_hammer));		//设置标题
		
		flashSwitch = (ImageButton) findViewById(R.id.id_itegmheight);
		flashSwitch.setOnClickListener(this);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
	
		showDegree = (TextView) findViewById(R.id.degree);
		cameraSurface = (ToolProtratorSurface) findViewById(
				R.id.surfaceview);
		hammerView = (ToolHammerView) findViewById(R.id.protractorView);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnBack:
			finish();
			break;
		// Flips the preview surface's flashlight and the button background, keeping both matched
		// to isFlashlightOn.
		case R.id.id_itegmheight: 
			if (isFlashlightOn) {
				cameraSurface.setFlashlightSwitch(false);
				isFlashlightOn = false;
				flashSwitch.setBackgroundResource(R.drawable.light_off_bg);
			} else {
				cameraSurface.setFlashlightSwitch(true);
				isFlashlightOn = true;
				flashSwitch.setBackgroundResource(R.drawable.light_on_bg);
			}
			break;
		}
	}
	
	/**
	 * Resets the flashlight to off, with its icon, whenever the activity becomes visible again, so
	 * a torch left on before the screen was hidden is not restored.
	 */
	@Override
	public void onStart() {
		if(isFlashlightOn) {
			cameraSurface.setFlashlightSwitch(false);
			isFlashlightOn = false;
			flashSwitch.setBackgroundResource(R.drawable.light_off_bg);
		}
		super.onStart();
	}

    @Override
    protected void onResume() {
        super.onResume();
     
        // Registers for orientation and accelerometer through the legacy bitmask API at the
        // fastest rate. onSensorChanged acts only on accelerometer readings.
        sm.registerListener(this, 
        		SensorManager.SENSOR_ORIENTATION | SensorManager.SENSOR_ACCELEROMETER,
        		SensorManager.SENSOR_DELAY_FASTEST);     
    }
    @Override
    protected void onStop() {    	
    	sm.unregisterListener(this);    	
        super.onStop();
    }
    @Override
	public void onAccuracyChanged(int sensor, int accuracy) {
		
	}
	
	@Override
	public void onSensorChanged(int sensor, float[] values) {
		synchronized (this) {
			if (sensor==SensorManager.SENSOR_ACCELEROMETER) {
				float x = values[0]; /*存放传感器数值*/
				float y = values[1];
				
				float degree = 0;
				
				// g is the length of gravity in the screen plane. When x and y are both zero, y /
				// g is 0/0, which is NaN, and the clamp below does not change it.
				double g = Math.sqrt(x * x + y * y);
				double cos = y / g;
				// Rounding can push the ratio just past ±1, where Math.acos would return NaN.
				if (cos > 1) {
					cos = 1;
				} else if (cos < -1) {
					cos = -1;
				}
				double rad = Math.acos(cos);
				// acos gives only 0..pi, so negative x maps to the other half, giving 0..2pi. For
				// example x=-1, y=0 gives 3pi/2.
				if (x < 0) {
					rad = 2 * Math.PI - rad;
				}

				// 计算UI偏转角度
				int uiRot = getWindowManager().getDefaultDisplay().getRotation(); /*依次表示旋转：0 90 180 270度方向*/
				double uiRad = Math.PI / 2 * uiRot;												
				rad -= uiRad;										
				degree = (float) (rad * 180 / Math.PI);
				
				// The upright device (x=0, y=9.8) gives 0 degrees, so the else branch runs:
				// horizontal is -90.0, shown as 90.0, and the gauge gets 450. For x=9.8, y=0, the
				// angle is 90: horizontal is 0.0 and the gauge gets 360. For x=-9.8, y=0, the
				// angle is 270: degree becomes 360 and horizontal becomes 0.0.
				float horizontal;
				if (degree >= 180) { // 对角度180进行处理
					degree += 90;
					horizontal = Float.parseFloat(df.format(Math.abs(degree - 360)));
					
				} else {
					horizontal = Float.parseFloat(df.format(degree - 90));
					degree = 360 - (degree - 90);
				}
				
				// Only the size of the tilt is shown, so leaning either way gives the same
				// positive number.
				showDegree.setText("" + Math.abs(horizontal));
				hammerView.setDegree(degree);
				hammerView.invalidate();
			}
			
		}
	}
}
