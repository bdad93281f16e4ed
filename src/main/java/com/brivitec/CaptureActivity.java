/*
 * Scans codes from the back camera's live preview. onResume opens the camera and makes this
 * activity the preview callback. onPreviewFrame hands one frame at a time to a background ZXing
 * decode, and onPostExecute sends the text it finds to the browser screen or to a toast. The
 * decoding flag is the only state shared between frames: it is set before a decode starts and
 * cleared when its result arrives, so frames that arrive in between are dropped. onPause detaches
 * the callback and releases the camera, and onResume opens it again.
 */
package com.brivitec;

import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cydafen.R;
import com.cydafen.activity.BroadcastActivity;
import com.brivitec.download.ui.ActivityDownFile;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫一扫：后置摄像头的预览帧逐帧解码；网址用内置浏览器打开，其他文字用提示显示。
 */
public class CaptureActivity extends BroadcastActivity implements View.OnClickListener,
		Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder holder;
	private PopupWindow menu;
	// 正在解码时丢弃新帧
	private boolean decoding = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_main);
		((TextView) findViewById(R.id.title)).setText(getString(R.string.id_scanbrowser));
		((ImageButton) findViewById(R.id.btnBack)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.btnCollect)).setOnClickListener(this);
		// The holder is kept so that onResume can attach each newly opened camera to the same
		// surface.
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If Camera.open throws, camera stays null and onPause skips the release; a later failure
		// in this block leaves an opened camera, which onPause still releases.
		try {
			camera = Camera.open();
			// Rotates only the on-screen preview for portrait; the frame bytes passed to
			// onPreviewFrame keep the sensor's orientation, and that is what the decoder receives.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is removed before stopping so that no frame reaches this activity after
			// the camera is released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera c) {
		if (decoding) {
			return;
		}
		decoding = true;
		final Camera.Size size = c.getParameters().getPreviewSize();
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// The whole frame is used as the crop (left 0, top 0, full width and height) with
				// no mirroring, so only the luminance bytes at the start of data are read.
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
						size.height, 0, 0, size.width, size.height, false);
				try {
					return new MultiFormatReader().decode(
							new BinaryBitmap(new HybridBinarizer(source))).getText();
				} catch (Exception e) {
					return null; // 本帧没有二维码
				}
			}

			@Override
			protected void onPostExecute(String text) {
				// Cleared on the main thread before any early return, so the next preview frame
				// can start a new decode even when this one found nothing.
				decoding = false;
				if (text == null) {
					return;
				}
				if (text.startsWith("http://") || text.startsWith("https://")) {
					Intent intent = new Intent(CaptureActivity.this, ActivityBrowser.class);
					intent.putExtra("URL", text);
					startActivity(intent);
				} else {
					showToastMsg(null, CaptureActivity.this, text, Toast.LENGTH_LONG);
				}
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnCollect:
			// The popup is built on the first tap and then reused; its two items share this
			// listener, so the id_collected and id_downloaded cases below only run once menu
			// exists.
			if (menu == null) {
				View view = LayoutInflater.from(this).inflate(R.layout.scann_menu_pop, null);
				view.findViewById(R.id.id_collected).setOnClickListener(this);
				view.findViewById(R.id.id_downloaded).setOnClickListener(this);
				menu = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, true);
			}
			menu.showAsDropDown(v);
			break;
		case R.id.id_collected:
			menu.dismiss();
			startActivity(new Intent(this, ActivityCollect.class));
			break;
		case R.id.id_downloaded:
			menu.dismiss();
			startActivity(new Intent(this, ActivityDownFile.class));
			break;
		}
	}
}
