/*
 * Draws a circular dial: rings and a horizontal centre line around a centre derived from
 * ToolProtractor's screen size, 360 ticks labelled every ten degrees, and a thick pointer with a
 * hammer bitmap turned by degree. onDraw hands the canvas to draw, which paints everything in one
 * pass. draw reads midpointX, midpointY and degree on every pass, so the accessors change the dial
 * from the next pass on. getTheta returns arrowTheta minus orientation, wrapped to one turn.
 */
package com.cydafen.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cydafen.R;
import com.cydafen.activitys.ToolProtractor;

public class ToolHammerView extends View {
	static final double PI2 = Math.PI * 2;
	static final String thetaStr = "$\\theta$=";
	// 箭头角度
	protected float arrowTheta = 270f;
	// 角度偏移
	protected float orientation = 0f;
	// 是否显示角度
	protected boolean showTheta = false;

	// 刻度线的画笔
	private Paint tickPaint = null;

	public double x = 0, y = 0;
	private float yPosition = 25;
	// 指针旋转角度
	public float degree = 0;
	// 圆盘半径
	private int radius = ToolProtractor.iscreenHeight / 2 - 30;
	// 圆盘中心点的ｘ，ｙ坐标
	private int midpointX = ToolProtractor.iscreenWidth - 73;
	/**
	 * These initializers read ToolProtractor's static screen size when each view is built and are
	 * not re-read; for example, a height of 1000 gives radius 470 and midpointY 475.
	 */
	private int midpointY = ToolProtractor.iscreenHeight / 2 - 25;

	/**
	 * This takes midpointX's value only because midpointX is declared above it, since Java runs
	 * field initializers in order.
	 */
	private float xPosition = midpointX;

	// 画圆、文字和指针的画笔
	private Paint paint;
	private Matrix matrix;
	// 图标（锤子）
	private Bitmap bitmap;

	/**
	 * Both constructors set up the same two paints and decode the hammer bitmap once, so draw does
	 * not create them on each pass.
	 */
	public ToolHammerView(Context context) {
		super(context);
		// Paint.ANTI_ALIAS_FLAG是抗锯齿
		tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// 抗锯齿
		tickPaint.setAntiAlias(true);
		tickPaint.setColor(Color.WHITE);
		// 画笔为白色
		paint = new Paint();
		paint.setColor(Color.WHITE);
		// 抗锯齿
		paint.setAntiAlias(true);
		// 画空心
		paint.setStyle(Paint.Style.STROKE);
		// 矩阵
		matrix = new Matrix();
		// 图标
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hammer);
	}

	public ToolHammerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		tickPaint.setAntiAlias(true);
		tickPaint.setColor(Color.WHITE);

		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		matrix = new Matrix();
		// 图标
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hammer);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// draw does all the painting, so onDraw only forwards the canvas to it.
		this.draw(canvas);

	}

	@Override
	public void draw(Canvas canvas) {
		// 画圆
		canvas.drawCircle(midpointX, midpointY, 8, paint);
		// The rings are at 8 px, a fifth, three fifths and the full radius; with radius 470 they
		// are 8, 94, 282 and 470 px, using integer division.
		canvas.drawCircle(midpointX, midpointY, radius / 5, paint);
		canvas.drawCircle(midpointX, midpointY, radius * 3 / 5, paint);
		canvas.drawCircle(midpointX, midpointY, radius, paint);
		// 画中心线
		canvas.drawLine(0, midpointY, midpointX, midpointY, paint);
		// 设置文字大小
		paint.setTextSize(30);
		// 画刻度和文字
		for (int i = 1; i <= 360; i++) {
			// Each pass turns the canvas one more degree about the centre, so the turns add up and
			// tick i is drawn at i degrees, with the canvas back where it began after 360 passes.
			// Every tick is a horizontal stroke that starts on the ring's leftmost point.
			canvas.rotate(1, midpointX, midpointY);
			// 画每个单位的刻度
			if (i % 10 == 0) {
				canvas.drawLine(midpointX - radius, midpointY, midpointX
						- radius + 40, midpointY, tickPaint);
				// Turns the label about a point just inside its tick and then turns it back after
				// drawing it, so only the text is rotated.
				canvas.rotate(90, midpointX - radius + 50, midpointY);
				// Labels from 270 on count back toward 0, so 300 reads 60 and 350 reads 10; lower
				// labels show i as it is.
				if (i >= 270) {
					canvas.drawText("" + (360 - i), midpointX - radius + 40,
							midpointY, paint);
				} else {
					canvas.drawText("" + (i), midpointX - radius + 40,
							midpointY, paint);
				}
				canvas.rotate(-90, midpointX - radius + 50, midpointY);
			} else if (i % 5 == 0) {
				canvas.drawLine(midpointX - radius, midpointY, midpointX
						- radius + 30, midpointY, tickPaint);
			} else {
				canvas.drawLine(midpointX - radius, midpointY, midpointX
						- radius + 15, midpointY, tickPaint);
			}
		}
		// Turns the pointer and bitmap by degree about the centre, measured clockwise in degrees
		// as Canvas.rotate takes them.
		canvas.rotate(degree, midpointX, midpointY);
		// Stroke width 8 is only for the pointer; it is set back to 1 at the end because the same
		// paint draws the rings on the next pass.
		paint.setStrokeWidth(8);
		canvas.drawLine(radius * 2 / 5, midpointY, midpointX, midpointY, paint);
		// The hammer's left edge is at 2*(midpointX - radius), and it is centred vertically on the
		// pointer line.
		canvas.drawBitmap(bitmap, 2 * (midpointX - radius), (midpointY
				- bitmap.getHeight() / 2), paint);
		// 恢复画笔初始值
		paint.setStrokeWidth(1);

	}

	// 箭头指向的theta值
	public void setTheta(double theta) {
		// Stores theta shifted by orientation and narrowed to float; getTheta removes the same
		// shift.
		this.arrowTheta = (float) theta + this.orientation;
	}

	public double getTheta() {
		double theta = this.arrowTheta - this.orientation;
		// Wraps the value into [-π, π) by subtracting the nearest whole number of turns; for
		// example, 4 gives floor(0.637 + 0.5) = 1, so 4 - 2π ≈ -2.283.
		theta -= Math.floor(theta / PI2 + 0.5) * PI2;
		return theta;
	}

	public int getMidpointX() {
		return midpointX;
	}

	/**
	 * draw reads the centre on its next pass; nothing here redraws the view.
	 */
	public void setMidpointX(int midpointX) {
		this.midpointX = midpointX;
	}

	public int getMidpointY() {
		return midpointY;
	}

	public void setMidpointY(int midpointY) {
		this.midpointY = midpointY;
	}

	public float getDegree() {
		return degree;
	}

	/**
	 * draw reads degree on its next pass to turn the pointer; the view is not redrawn here.
	 */
	public void setDegree(float degree) {
		this.degree = degree;
	}

}
