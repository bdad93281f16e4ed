package com.cydafen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cydafen.activitys.ToolLevel;

/**
 * Bubble level: a circle with a bubble moved off centre by two tilt angles, 90 degrees reaching
 * the rim, and the two angles written below it.
 */
public class ToolLevelView extends View {
	// 圆盘半径与中心
	private int radius = Math.min(ToolLevel.iscreenWidth, ToolLevel.iscreenHeight) / 2 - 40;
	/**
	 * Radius and centre come from ToolLevel's screen size when the view is built, and later size
	 * changes do not move the dial. A 1080 x 1920 screen gives radius 500.
	 */
	private int midpointX = ToolLevel.iscreenWidth / 2;
	private int midpointY = ToolLevel.iscreenHeight / 2 - 50;
	// 俯仰角、横滚角与气泡位置
	public float pitch = 0, roll = 0;
	public float bubbleX = midpointX, bubbleY = midpointY;
	private Paint paint;

	public ToolLevelView(Context context) {
		super(context);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public ToolLevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	/**
	 * pitch > 0: the bottom edge is raised, the bubble moves down; roll > 0: the right edge is
	 * raised, the bubble moves right.
	 */
	public void setAngles(float pitch, float roll) {
		this.pitch = pitch;
		this.roll = roll;
		// 90 degrees of tilt reaches the rim: with radius 500, roll 45 puts the bubble 250 px
		// right.
		float dx = roll / 90 * radius;
		float dy = pitch / 90 * radius;
		double len = Math.sqrt(dx * dx + dy * dy);
		// 气泡不出圆盘
		if (len > radius) {
			// Scaling both by radius / len keeps the direction: pitch and roll of 90 give len ≈
			// 707, which is pulled back to 500 along the same diagonal.
			dx = (float) (dx * radius / len);
			dy = (float) (dy * radius / len);
		}
		bubbleX = midpointX + dx;
		bubbleY = midpointY + dy;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(3);
		canvas.drawCircle(midpointX, midpointY, radius, paint);
		canvas.drawCircle(midpointX, midpointY, 30, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GREEN);
		canvas.drawCircle(bubbleX, bubbleY, 25, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(30);
		canvas.drawText("X: " + Math.round(roll) + "°   Y: " + Math.round(pitch) + "°",
				midpointX - radius / 2, midpointY + radius + 40, paint);
	}
}
