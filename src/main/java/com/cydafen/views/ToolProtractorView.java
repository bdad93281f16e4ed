/*
 * Draws a protractor: a half dial of one-degree ticks from -90 to 90 around a centre near the left
 * edge, and a needle turned by the angle last stored with setDegree. Radius and centre come from
 * the screen height that ToolProtractor holds when the view is constructed.
 */
package com.cydafen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cydafen.activitys.ToolProtractor;

/**
 * Draws a half dial of degree ticks around (midpointX, midpointY) on the left edge, and a line at
 * the signed angle given by setDegree.
 */
public class ToolProtractorView extends View {
	// 圆盘半径
	private int radius = ToolProtractor.iscreenHeight / 2 - 30;
	// 圆盘中心点的ｘ，ｙ坐标
	private int midpointX = 30;
	private int midpointY = ToolProtractor.iscreenHeight / 2 - 25;
	// 指针角度
	private float degree = 0;
	private Paint paint;

	public ToolProtractorView(Context context) {
		super(context);
		init();
	}

	public ToolProtractorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setTextSize(30);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawCircle(midpointX, midpointY, 8, paint);
		// 刻度：-90 到 90 度，每10度标数字
		for (int i = -90; i <= 90; i++) {
			canvas.save();
			canvas.rotate(i, midpointX, midpointY);
			// Java's remainder keeps the sign, so negative angles still match: -45 % 10 is -5 and
			// -45 % 5 is 0, giving a 30-pixel tick.
			int len = i % 10 == 0 ? 40 : (i % 5 == 0 ? 30 : 15);
			canvas.drawLine(midpointX + radius - len, midpointY, midpointX + radius, midpointY, paint);
			if (i % 10 == 0) {
				// Labels show the magnitude only, so -30 and 30 both read 30.
				canvas.drawText("" + Math.abs(i), midpointX + radius - 95, midpointY + 10, paint);
			}
			canvas.restore();
		}
		// 指针
		canvas.save();
		canvas.rotate(degree, midpointX, midpointY);
		paint.setStrokeWidth(6);
		canvas.drawLine(midpointX, midpointY, midpointX + radius, midpointY, paint);
		// The paint is shared across frames, so the width returns to a hairline before the next
		// frame's ticks are drawn.
		paint.setStrokeWidth(0);
		canvas.restore();
	}

	public int getMidpointX() {
		return midpointX;
	}

	public int getMidpointY() {
		return midpointY;
	}

	/**
	 * Only stores the angle; the needle moves when the view is next drawn.
	 */
	public void setDegree(float degree) {
		this.degree = degree;
	}
}
