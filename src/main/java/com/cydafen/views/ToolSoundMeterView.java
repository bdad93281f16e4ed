package com.cydafen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Sound meter dial: an arc with a needle turned by setDegree (0 points straight up) and the level
 * in dB given by setDegrees written under it.
 */
public class ToolSoundMeterView extends View {
	private float degree = 0;
	private int degrees = 0;
	private Paint paint;

	public ToolSoundMeterView(Context context) {
		super(context);
		init();
	}

	public ToolSoundMeterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		// the dial reaches r above its centre and r / 2 below it
		float cy = getHeight() * 2 / 3f;
		float r = Math.min(cx, cy) - 10;
		// 表盘
		paint.setStyle(Paint.Style.STROKE);
		// Starts at 150 degrees and sweeps 240, ending at 30. The arc is symmetric about the
		// vertical, so a needle turned ±120 meets its ends.
		canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r), 150, 240, false, paint);
		// 指针
		canvas.save();
		canvas.rotate(degree, cx, cy);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(6);
		// Unrotated, the needle points straight up, 10 px short of the arc.
		canvas.drawLine(cx, cy, cx, cy - r + 10, paint);
		canvas.restore();
		// Colour and width are reset so the next draw's arc is black and thin again.
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(0);
		// 分贝数
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(r / 4);
		canvas.drawText(degrees + "dB", cx, cy + r * 0.45f, paint);
	}

	public void setDegree(float degree) {
		this.degree = degree;
	}

	public void setDegrees(int degrees) {
		this.degrees = degrees;
	}
}
