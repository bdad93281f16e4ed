/*
 * Paints a white ruler strip with ticks along its right edge, ToolRuler.pxmm apart, placed from
 * the width saved in onSizeChanged. It then numbers every tenth tick near the left edge, and both
 * loops stop near ToolRuler.iscreenHeight.
 */
package com.cydafen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.cydafen.activitys.ToolRuler;

public class RulerViewMm extends View
{
	float width;
	float height;
	public RulerViewMm(Context context,AttributeSet attrs)
	{
		super(context,attrs);
	}
	//当视图大小改变时被回调
	@Override
	public void onSizeChanged(int w,int h,int oldw,int oldh)
	{

		width = w;
		height = h;
	}
	@Override
	public void onDraw(Canvas canvas)
	{
		//背景白
		canvas.drawColor(Color.WHITE);
		//i=1开始，这样更容易画刻度线
		for (int i = 1; ; i++)
		{
			//刻度线y坐标
			float startY = (float) (i * ToolRuler.pxmm);
			if (startY > ToolRuler.iscreenHeight)
			{
				break;
			}
			//刻度线长度
			float stopX = 0;
			if (i % 10 == 0)
			{
				stopX = 33;
			}
			else if (i % 5 == 0)
			{
				stopX = 17;
			}
			else
			{
				stopX = (float) ToolRuler.pxmm;
			}
			//画线
			canvas.drawLine(width - stopX, startY, width, startY, ToolRuler.paint);
		}

		// The colour is set only after the ticks are drawn, so it takes effect on ToolRuler.paint
		// from the next draw on, not on the first one.
		ToolRuler.paint.setColor(Color.BLACK);
		//旋转90度
		canvas.rotate(90);
		//单位文字大小
		ToolRuler.textPaint.setTextSize(30);
		//画数字
		for (int i = 1; i * ToolRuler.pxmm * 10 - 10 <= ToolRuler.iscreenHeight; i++)
		{
			// Label i sits at tick 10*i, 8 px higher, and after the rotation it lands 17 px from
			// the left edge; the loop condition lets labels go up to 10 px past iscreenHeight.
			canvas.drawText("" + i, (float) (i * ToolRuler.pxmm * 10 - 8), -17, ToolRuler.textPaint);
		}
	}
}
