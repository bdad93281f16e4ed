/*
 * Shows the welcome layout for about a second, then opens the tool grid and closes itself.
 * onCreate starts the ad agent and the statistics service, starts a background task, and starts
 * ServiceOdaCad with a check-run request. The background step does no work. Its onPostExecute runs
 * on the main thread and posts message 1 to the handler with a one-second delay, and the handler
 * then launches ActivityMiniTool.
 */
package com.cydafen.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.mobstat.StatService;
import com.cydafen.R;
import com.cydafen.activity.BroadcastActivity;
import com.cydafen.common.IConstants;
import com.cydafen.services.ServiceOdaCad;
import com.qihoo.gamead.QihooAdAgent;

public class SplashActivity extends BroadcastActivity {

	
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 1 is the only one handled. It starts the tool grid and finishes the splash,
			// so Back does not return to it.
			case 1:
				Intent intent = new Intent(
						getApplicationContext(),ActivityMiniTool.class);
				SplashActivity.this.startActivity(intent);
				SplashActivity.this.finish();
				break;

			default:
				break;
			}
		}
	};

	private void doBackTask() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@SuppressLint("DefaultLocale")
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				Message msg = Message.obtain();
				msg.what = 1;
				SplashActivity.this.handler.sendMessageDelayed(msg, 1000);
			}
		};
		task.execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);

		Log.e("log", "model:" + Build.MODEL);
		
		QihooAdAgent.init(this);
		
		StatService.setAppChannel(this, "testmarket", true);
		StatService.setOn(this, 1);
		
		
		doBackTask();
		
		Intent svrIntent=new Intent(getApplicationContext(),ServiceOdaCad.class);
		svrIntent.putExtra(IConstants.START_SERVICE_TYPE, IConstants.S_T_CHECK_RUN);
		getApplicationContext().startService(svrIntent); 
}

	@Override
	protected void onDestroy() {
		// Leaving during the delay cancels the pending launch.
		handler.removeMessages(1);
		super.onDestroy();
	}

}
