/*
 * Turns the screen into a ruler. onCreate estimates the screen's physical height, derives pixels
 * per millimetre and per inch, and places two full-width draggable markers. Dragging a marker in
 * onTouch moves it by its top margin, converts its centre to millimetres from the screen top,
 * shows the gap between the markers and redraws the ruler view. Tapping the main layout toggles a
 * popup panel, and the back button closes the screen. The scale factors and paints are public
 * static fields set in onCreate.
 */
package com.cydafen.activitys;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydafen.R;
import com.cydafen.activity.BroadcastActivity;
import com.cydafen.utils.PhoneUtils;
import com.cydafen.views.RulerViewMm;

/**
 *
 * 小工具之--尺子
 *
 */
public class ToolRuler extends BroadcastActivity implements View.OnClickListener,View.OnTouchListener{

	/**
	 * Screen height in millimetres (inchHeight × 25.4). With the default 4.36 inches this is about
	 * 110.7 mm, so on a 1920-pixel-tall screen pxmm comes out near 17.3.
	 */
	double heightMm=0;
	/**
	 * Used only when PhoneUtils returns 0. The float literal is widened to double, so the stored
	 * value is not exactly 4.36.
	 */
	public double inchHeight=4.36f;
	//单位像素--英寸和毫米
	public static double pxinch,pxmm;
	public static Paint paint=new Paint();
	public static Paint textPaint=new Paint();
	private RelativeLayout main;
	private RelativeLayout relative_popupwindow;
	private ImageButton btnBack;

	private ImageButton iPointLeftButton,iPointRightButton;//设置左点和右点，默认左点是上面，右点是在下面
	//获取自身的缩放、旋转、移动控制
	private Matrix imgmatrixPoint=null;

	/**
	 * Marker height in pixels. Marker values are measured at the marker's centre, top +
	 * iPointWH/2, which is 35 px with integer division.
	 */
	public  static int iPointWH=70;// 正方形宽高
	private RulerViewMm rulerMM=null;
	private RelativeLayout.LayoutParams leftPointLayout,rightPointLayout;
	private TextView textMM;


	//左星和右星在尺子上离屏幕顶端距离（毫米）
	private double leftPointValue,rightPointValue;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mini_tool_ruler);
		float temp=PhoneUtils.getInchHeight(iscreenWidth, iscreenHeight, this);
		//算出的值为0时沿用默认高度
		if(temp != 0){
			inchHeight =  temp;
		}
		// 屏幕高度的毫米数
		heightMm=inchHeight*25.4;

		//每毫米像素数
		pxmm=iscreenHeight/heightMm;

		//每英寸像素数
		pxinch=iscreenHeight/inchHeight;


		textMM=(TextView)findViewById(R.id.mm);
		//以左边的图片为接触点
		iPointLeftButton=(ImageButton)findViewById(R.id.id_point_left);
		iPointLeftButton.setOnTouchListener(this);
		iPointRightButton=(ImageButton)findViewById(R.id.id_point_right);
		iPointRightButton.setOnTouchListener(this);

		// 初始化矩阵
        imgmatrixPoint = new Matrix();
        iPointLeftButton.setImageMatrix(imgmatrixPoint);
        imgmatrixPoint.set(iPointLeftButton.getImageMatrix());

		// Both markers span the full width and are positioned only through margins, with top +
		// height + bottom equal to the screen height.
		leftPointLayout=new RelativeLayout.LayoutParams(iscreenWidth,iPointWH);
		rightPointLayout =new RelativeLayout.LayoutParams(iscreenWidth,iPointWH);

		// The params objects are kept as fields so onTouch can change their margins and apply them
		// again.
		iPointLeftButton.setLayoutParams(leftPointLayout);
		iPointRightButton.setLayoutParams(rightPointLayout);

		//初始化，将右点移到屏幕中间
		rightPointLayout.setMargins(0, iscreenHeight/2, 0, iscreenHeight/2-iPointWH);

		//右点初始距离
		rightPointValue=(iscreenHeight/2+iPointWH/2)/pxmm;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(0);
		paint.setAntiAlias(false);
		paint.setColor(Color.BLACK);

		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setStrokeWidth(0);
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.BLACK);

		// 初始化距离--左点默认在最上边
		leftPointValue=iPointWH/2/pxmm;
		// With pxmm ≈ 17.3 on a 1920 px screen, the right marker is (960+35)/17.3 ≈ 57.4 mm and
		// the left is 35/17.3 ≈ 2.0 mm, so about 55.4 mm is shown.
		textMM.setText(fnum.format(Math.abs(rightPointValue-leftPointValue)));


		rulerMM=(RulerViewMm)findViewById(R.id.leftRulerViewMm);
		rulerMM.invalidate();
		relative_popupwindow = (RelativeLayout)findViewById(R.id.relative_popupwindow);
		main = (RelativeLayout)findViewById(R.id.main);
		main.setOnClickListener(this);

		btnBack=(ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnBack:
			finish();
			break;
			case R.id.main:
				if (relative_popupwindow.isShown()) {
					relative_popupwindow.setVisibility(View.GONE);
				}else {
					relative_popupwindow.setVisibility(View.VISIBLE);
				}
				break;
		}
	}

@Override
public boolean onTouch(View v, MotionEvent event) {
	// Only ACTION_MOVE changes anything. Other actions fall through to the return.
	switch(event.getAction())
	{
	//滑动事件
	case MotionEvent.ACTION_MOVE:
		if(v.getId()==R.id.id_point_left)//左星点移动--距离 左点到左尺子上面的距离
		{


			// getRawY is the finger's screen coordinate, which matches the full-screen basis of
			// pxmm. A finger y below 0, or within 35 px of the bottom, leaves the marker and its
			// value unchanged.
			double iPointStartYT=event.getRawY();
			// 点未越界时移动
			if(iPointStartYT>=0 &&  iPointStartYT<iscreenHeight-35)
			{
				leftPointLayout.setMargins(0,(int)(iPointStartYT), 0, (int)(iscreenHeight-iPointStartYT-iPointWH));
				iPointLeftButton.setLayoutParams(leftPointLayout);
				// For example, a finger at y = 500 with pxmm ≈ 17.3 gives (500+35)/17.3 ≈ 30.9 mm.
				double itempPY=(iPointStartYT+iPointWH/2);
				//距离起点的尺寸毫米数
				leftPointValue=itempPY/pxmm;
			}

		}
		else if(v.getId()==R.id.id_point_right)//右星点移动
		{
			double iPointStartYT=event.getRawY();
			// 点未越界时移动
			if(iPointStartYT>=0 &&  iPointStartYT<iscreenHeight-35)
			{
				rightPointLayout.setMargins(0,(int)(iPointStartYT), 0, (int)(iscreenHeight-iPointStartYT-iPointWH));
				iPointRightButton.setLayoutParams(rightPointLayout);
				double itempPY=(iPointStartYT+iPointWH/2);

				rightPointValue=itempPY/pxmm;

			}




		}

		// The absolute difference keeps the reading positive when the markers cross.
		textMM.setText(fnum.format(Math.abs(rightPointValue-leftPointValue)));
		rulerMM.invalidate();//刷新左边尺子
		break;

	}
	// Every event is consumed, so the markers keep receiving the rest of each gesture.
	return true;
}

}
