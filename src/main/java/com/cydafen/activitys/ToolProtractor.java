/*
 * Camera-backed protractor screen: a camera surface sits under a protractor overlay, and touches
 * on the overlay set the angle between the overlay's midpoint and the finger. Touch-down and moves
 * compute the angle, show its absolute value in the degree label and pass the signed value to the
 * overlay before redrawing it. A header button toggles the surface's flashlight, and the back
 * button closes the screen.
 */
package com.cydafen.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydafen.R;
import com.cydafen.activity.BroadcastActivity;
import com.cydafen.views.ToolProtractorView;
import com.cydafen.views.ToolProtratorSurface;

public class ToolProtractor extends BroadcastActivity
		implements
			View.OnClickListener,
			View.OnTouchListener {

	private TextView title;// 标题
	private ImageButton btnBack;// 返回按钮
	private ImageButton flashSwitch;
	private TextView showDegree;
	private RelativeLayout relative_popupwindow;
	private RelativeLayout.LayoutParams params;
	/**
	 * Mirrors what was last sent to the camera surface and picks the flash button image; the
	 * surface itself is never queried.
	 */
	private boolean isFlashlightOn = false;
	private ToolProtratorSurface cameraSurface = null;
	private ToolProtractorView tProtView = null;

	/**
	 * Midpoint is read from the overlay once in onCreate and not refreshed afterwards.
	 */
	private float mPointx;
	private float mPointy;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mini_tool_protractor);
		// Keeps the display awake while measuring.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		relative_popupwindow = (RelativeLayout) findViewById(R.id.relative_popupwindow);
		relative_popupwindow.setAlpha(0.8f);
		title = (TextView) findViewById(R.id.title);
		title.setText("量角器");

		flashSwitch = (ImageButton) findViewById(R.id.id_itegmheight);
		flashSwitch.setOnClickListener(this);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		showDegree = (TextView) findViewById(R.id.degree);

		cameraSurface = (ToolProtratorSurface) findViewById(R.id.surfaceview);
		tProtView = (ToolProtractorView) findViewById(R.id.protractorView);
		mPointx = tProtView.getMidpointX();
		mPointy = tProtView.getMidpointY();

		tProtView.setOnTouchListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack :
				this.finish();
				break;
			case R.id.id_itegmheight : {
				if (isFlashlightOn) {
					cameraSurface.setFlashlightSwitch(false);
					isFlashlightOn = false;
					flashSwitch.setBackgroundResource(R.drawable.light_off_bg);// 关闭
				} else {
					cameraSurface.setFlashlightSwitch(true);
					isFlashlightOn = true;
					flashSwitch.setBackgroundResource(R.drawable.light_on_bg);// 打开
				}
			}
				break;
			default :
				break;
		}
	}

	@Override
	public void onStart() {
		// Each time the screen becomes visible again, the flash is forced off so the flag, the
		// surface and the button image agree.
		if (isFlashlightOn) {
			cameraSurface.setFlashlightSwitch(false);
			isFlashlightOn = false;
			flashSwitch.setBackgroundResource(R.drawable.light_off_bg);
		}
		super.onStart();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean returnBr = false;

		// Masking drops the pointer-index bits so multi-touch action codes still match these
		// cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN : {
				float x = event.getX();
				float y = event.getY();
				// Consuming the down event is what keeps move and up events arriving at this
				// listener.
				returnBr = true;
				// Arctangent of the slope yields -90 to 90 degrees. For example, a touch 100 px
				// left of and above the midpoint gives atan(1) = 45. Mirrored to the right, it
				// gives -45 but still shows 45.
				double angle = Math.atan((mPointy - y) / (mPointx - x));
				float degree = (float) Math.toDegrees(angle);
				showDegree.setText(fnum.format(Math.abs(degree)));
				tProtView.setDegree(degree);
				tProtView.invalidate();
			}
				break;
			case MotionEvent.ACTION_UP :
				returnBr = true;
				break;
			// Same computation as touch-down, so dragging updates the angle continuously.
			case MotionEvent.ACTION_MOVE : {
				returnBr = true;
				float x = event.getX();
				float y = event.getY();
				double angle = Math.atan((mPointy - y) / (mPointx - x));
				float degree = (float) Math.toDegrees(angle);
				showDegree.setText(fnum.format(Math.abs(degree)));
				tProtView.setDegree(degree);
				tProtView.invalidate();
			}
				break;
		}
		return returnBr;
	}

}
