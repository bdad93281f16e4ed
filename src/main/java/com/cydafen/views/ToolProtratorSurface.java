/*
 * Shows the camera preview on this SurfaceView, which registers itself as its holder's callback.
 * It opens the camera when the surface is created, starts the preview when the surface changes,
 * and stops and releases the camera when the surface is destroyed. cameraState records whether
 * opening worked, and setFlashlightSwitch acts only while a camera is open.
 */
package com.cydafen.views;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class ToolProtratorSurface extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder mHolder = null;
	private Camera mCameraDevices = null;
	private Camera.Parameters mParameters = null;
	public int cameraState = 0; // 相机状态：1 已打开，2 打开失败

	public ToolProtratorSurface(Context context) {
		super(context);
		mHolder = this.getHolder();
		// Older platform versions need the push-buffer type for a camera preview surface; newer
		// ones set it themselves.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mHolder.addCallback(this);
	}

	public ToolProtratorSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHolder = this.getHolder();
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mHolder.addCallback(this);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		try {
			// Skips the preview when opening failed; any exception raised here also sets the state
			// to 2.
			if (cameraState != 2) mCameraDevices.startPreview();
		} catch (Exception e) {
			cameraState = 2;
			e.printStackTrace();
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCameraDevices = Camera.open();
			// Rotates the preview output 90 degrees clockwise before it is bound to this surface.
			mCameraDevices.setDisplayOrientation(90);

			mCameraDevices.setPreviewDisplay(mHolder);
			cameraState = 1;
		} catch (Exception e) {
			cameraState = 2;
			// Releases a half-set-up camera so it is not left held, and clears the field so the
			// other methods treat the camera as closed.
			if (mCameraDevices != null) mCameraDevices.release();
			mCameraDevices = null;
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCameraDevices != null) {
			// The preview is stopped before release, and the null check covers a camera that never
			// opened.
			mCameraDevices.stopPreview();
			mCameraDevices.release();
			mCameraDevices = null;
		}
	}

	public void setFlashlightSwitch( boolean on ) {
		if (mCameraDevices != null) {
			// Fetches fresh parameters on each call and writes them back whole; a null flash mode,
			// which a camera without a flash reports, leaves the mode unchanged.
			mParameters = mCameraDevices.getParameters();
			if( on ){
				if (mParameters.getFlashMode() != null )mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			}
			else
			{
				if (mParameters.getFlashMode() != null )mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}
			mCameraDevices.setParameters(mParameters);
		}
	}

}
