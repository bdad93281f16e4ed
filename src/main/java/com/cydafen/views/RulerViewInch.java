/*
 * Paints a white ruler strip with ticks down the left edge, one tenth of ToolRuler.pxinch apart,
 * and a number at each whole ToolRuler.pxinch. Both loops stop once a position passes
 * ToolRuler.iscreenHeight, and spacing, paint and bounds all come from ToolRuler's static fields.
 */
package com.cydafen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.cydafen.activitys.ToolRuler;

public class RulerViewInch extends View
{
	float width;
	float height;
	public RulerViewInch(Context context,AttributeSet attrs)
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
			float startY = (float) (i * ToolRuler.pxinch / 10.0);
			if (startY > ToolRuler.iscreenHeight)
			{
				break;
			}

			//刻度线长度
			float stopX = 0;
			// Every tenth tick is 33 px long, every fifth is 17 px, and the rest are
			// ToolRuler.pxmm long; for example, i=10 gets a long tick and i=15 a middle one.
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
			canvas.drawLine(0, startY, stopX, startY, ToolRuler.textPaint);
		
		}
		//旋转90度
		canvas.rotate(90);
		//单位文字大小
		ToolRuler.textPaint.setTextSize(30);
		//画数字
		for (int j = 0;; j++)
		{
			float startY = (float) (j * ToolRuler.pxinch);
			
			if (startY > ToolRuler.iscreenHeight)
			{
				break;
			}
			// After the 90 degree turn, a point (x, y) lands on screen at (-y, x), so each label
			// sits 40 px from the left edge and 7 px above its tick, reading downward.
			canvas.drawText("" + j, startY - 7, -40, ToolRuler.textPaint);
		}

	}
}
