/*
 * Shows a grid of tool tiles, sends each tap to a separate tool screen, and switches the phone's
 * torch on and off. onCreate binds the views, makes this activity the click handler, takes the
 * first camera id and hides the protractor tile on old platforms. onClick then switches on the
 * tapped view's id to start the matching activity, and it checks for an orientation sensor before
 * opening the compass and level tools. The torch is driven through CameraManager torch mode.
 * isFlashlightOn is the state shared by the torch listener and by onPause, onStop and onResume,
 * which switch the torch off while the screen is hidden and back on when it returns.
 */
package com.cydafen.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.cydafen.R;
import com.cydafen.activity.BroadcastActivity;
import com.brivitec.ActivityBrowser;
import com.brivitec.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityMiniTool extends BroadcastActivity implements OnClickListener {
	private TextView bflashlight = null;// 电筒
	private TextView bCompass = null;// 指南针
	private TextView bgradienter = null; // 平面尺
	private TextView bRange = null; // 测距仪
	private TextView bRuler = null; // 卡尺
	private TextView bLevelSur = null; // 水平仪
	/**
	 * Records what the user last asked for. The lifecycle methods switch the torch off without
	 * clearing this flag, so onResume can turn it back on.
	 */
	private boolean isFlashlightOn = false;
	private Camera camera;
	private CameraManager mCameraManager;
	private Context context;
	private String mCameraId;
	private TextView soundMeter;
	private TextView miniPic;
	private TextView scanbrowser;
	private TextView about_us;
	private TextView hammer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mini_tool);
		// Keeps the display awake for as long as this window is shown, so the torch or tool grid
		// does not go dark.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		context = this;

		bflashlight = (TextView) findViewById(R.id.BFlashLight);// 手电筒
		bCompass = (TextView) findViewById(R.id.BCompass);// 指南针
		bgradienter = (TextView) findViewById(R.id.Bgradienter);// 平面尺
		bRange = (TextView) findViewById(R.id.BRange);// 测距仪
		miniPic = (TextView) findViewById(R.id.id_minipic);
		miniPic.setOnClickListener(this);
		bRuler = (TextView) findViewById(R.id.id_BRuler);// 卡尺
		bLevelSur = (TextView) findViewById(R.id.id_LevelSur);// 水平仪
		soundMeter = (TextView) findViewById(R.id.id_soundmeter);
		hammer = (TextView) findViewById(R.id.id_hammer);
		scanbrowser = (TextView) findViewById(R.id.id_scanbrowser);

		hammer.setOnClickListener(this);
		scanbrowser.setOnClickListener(this);
		soundMeter.setOnClickListener(this);
		bCompass.setOnClickListener(this);
		bRange.setOnClickListener(this);
		bgradienter.setOnClickListener(this);
		bRuler.setOnClickListener(this);
		bLevelSur.setOnClickListener(this);
		
		bflashlight.setOnClickListener(this);
		mCameraManager=(CameraManager)getSystemService(Context.CAMERA_SERVICE);
		try {
			// Takes the first camera id as the torch target; the other tiles still work when no id
			// is set, as on a phone with no camera.
			mCameraId=mCameraManager.getCameraIdList()[0];
		} catch (CameraAccessException | ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		// This anonymous listener replaces the one set just above it, so taps on the flashlight
		// tile toggle the torch here and never reach onClick, which has no case for this id.
		bflashlight.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				try {
					if (isFlashlightOn) {
						// 关灯
						turnOffFlashLight();
						isFlashlightOn = false;
					} else {
						// 开灯
						turnOnFlashLight();
						isFlashlightOn = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
      
		TextView id_Protractor = (TextView) this.findViewById(R.id.id_Protractor);// 量角器
		// Both the parsed SDK string and SDK_INT must be below Honeycomb (11) to hide the protractor tile.
		int ver = Integer.valueOf(Build.VERSION.SDK).intValue();
		if (ver < Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			id_Protractor.setVisibility(View.GONE);
		} else {
			id_Protractor.setOnClickListener(this);
		}
	}
	/**
	 * Does nothing below Android M, where CameraManager.setTorchMode does not exist. Otherwise it
	 * lights the torch of mCameraId and changes the tile's top drawable to the on icon. If no
	 * camera id was found, setTorchMode throws, and the catch leaves the icon unchanged.
	 */
	public void turnOnFlashLight(){
		try {
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
				mCameraManager.setTorchMode(mCameraId, true);
				bflashlight.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.tool_bflash_on), null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Mirror of turnOnFlashLight: turns off the torch and shows the off icon, with the same
	 * Android M guard and the same catch.
	 */
	public void turnOffFlashLight(){
		try {
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
				mCameraManager.setTorchMode(mCameraId, false);
				bflashlight.setCompoundDrawablesWithIntrinsicBounds(null,
	                    getResources().getDrawable(R.drawable.tool_bflash_off), null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Each case starts one tool activity for the tapped tile. Ids with no case are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.id_scanbrowser:
			Intent intentSB = new Intent(context, CaptureActivity.class);
        	startActivity(intentSB);
			break;
			
		// The compass needs an orientation sensor. An empty sensor list shows a long toast instead
		// of opening the screen.
		case R.id.BCompass: /* 判断是否有指南针 */
			SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);/* 得到一个实例 */
			List<Sensor> Sensorlist = sm.getSensorList(Sensor.TYPE_ORIENTATION);/* 获得类型为方向传感器的列表 */
			if (Sensorlist.size() == 0) {
				Toast.makeText(this,
						"设备不支持，该功能无法使用！",
						Toast.LENGTH_LONG).show();
			} else {
				Intent intent_BCompass = new Intent(context, ToolCompass.class);
				startActivity(intent_BCompass);
			}
			break;
		// Same orientation-sensor check as the compass, here guarding ToolLevel.
		case R.id.Bgradienter:
			SensorManager sm_BCom = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			List<Sensor> Sensorlt = sm_BCom.getSensorList(Sensor.TYPE_ORIENTATION);
			if (Sensorlt.size() == 0) {
				Toast.makeText(
						this,
						"设备不支持，该功能无法使用！",
						Toast.LENGTH_LONG).show();
			} else {
				Intent intent_ToolLevel = new Intent(context, ToolLevel.class);
				startActivity(intent_ToolLevel);
			}
			break;
		case R.id.id_soundmeter:
			Intent intentSM = new Intent(context, ToolSoundMeter.class);
        	startActivity(intentSM);
			break;
		case R.id.id_hammer: 
			Intent intentH = new Intent(context, ToolHammer.class);
        	startActivity(intentH);
			break;
		case R.id.id_BRuler:
			Intent intent_BRuler = new Intent(context, ToolRuler.class);
        	startActivity(intent_BRuler);
			break;
		case R.id.id_Protractor:
			Intent intent_Protractor = new Intent(context, ToolProtractor.class);
			startActivity(intent_Protractor);
			break;
		case R.id.id_LevelSur: /* 水平仪 */
			Intent intent_LevelSur = new Intent(context, ToolSurLevel.class);
        	startActivity(intent_LevelSur);
			break;
		
		case R.id.id_minipic:
			
			// If the given package is installed, its launcher intent is started. Otherwise
			// ActivityBrowser opens with the page address passed in the "URL" extra.
			if(isAppInstalled(context,"com.oda_cad")){
	            Intent mainIntent = getPackageManager().getLaunchIntentForPackage("com.oda_cad");
	            startActivity(mainIntent);
	        }else{
	        	Intent intent = new Intent(this,ActivityBrowser.class);
    			intent.putExtra("URL","http://www.minicad-vendor.example/MiniCAD.html");
    			startActivity(intent);
			}
			
			break;
		case R.id.BRange: /*测距仪*/
			Intent intent_ToolRange = new Intent(context, ToolRange.class);
			startActivity(intent_ToolRange);
			break;
		}
	}

	/**
	 * 打开灯光并开启预览
	 */
    private void OpenLightOn() {
       if(camera==null){
       camera = Camera.open();
       }
        Parameters parameters = camera.getParameters();
        parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
        camera.autoFocus(new AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean succes, Camera c) {
			}
		});
        camera.startPreview();
    }

    /**
     * 关闭灯光并停止预览
     */
    private void CloseLightOff() {
        if(camera!=null){
      	  camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 释放并停止摄像头
     */
    private void closeCamera(){
        if(camera!=null){
            camera.cancelAutoFocus();
            camera.release();
            camera = null;
        }
    }
    
    /**
     * Turns the torch back on after returning to the screen, because onPause switched it off but
     * left the flag set.
     */
    @Override
	protected void onResume() {
    	super.onResume();
    	if(isFlashlightOn){
			turnOnFlashLight();
    	}
	}

	/**
	 * Repeats the switch-off of onPause and keeps the flag as it is.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(isFlashlightOn){
			turnOffFlashLight();
    	}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("log", "------------------onrestart-----------");
	}
	
	/**
	 * The torch is turned off before super.onPause, while this activity still holds the camera
	 * manager state, and the flag stays true for onResume.
	 */
	@Override
	protected void onPause() {
		if (isFlashlightOn) {
			turnOffFlashLight();
    	}
		super.onPause();
	}
    
	/**
	 * 检查摄像头是否存在
	 */
	private boolean checkCameraHardware(Context context) {
		if (context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Builds a list of every installed package name, then checks whether the list holds
	 * packageName. A null package list leaves the list empty, so the result is false.
	 */
	private boolean isAppInstalled(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packageName);
	}

}
