/*
 * Shows a live microphone level on a dial view and turns one label from a row of TextViews red to
 * match the level's tens band. Each onResume starts a RecordThread that runs startRecord, which
 * reads 8 kHz mono 16-bit PCM, turns each buffer into a level and posts it to a main-thread
 * Handler. The Handler moves the dial and the highlighted label. The volatile isRun flag is set by
 * onResume and cleared by onPause, back and destroy, and it is the only stop signal the loop
 * checks; onPause also interrupts and joins the thread before returning.
 */
package com.cydafen.activitys;

import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cydafen.R;
import com.cydafen.activity.BroadcastActivity;
import com.cydafen.views.ToolSoundMeterView;

import java.util.Arrays;

public class ToolSoundMeter extends BroadcastActivity implements OnClickListener {
	/**
	 * Each instance runs one recording session; a Thread can be started only once, so onResume
	 * makes a fresh one every time.
	 */
	class RecordThread extends Thread {
		@Override
		public void run() {
			super.run();
			Looper.prepare();
			startRecord();
			// Nothing is posted to this thread: quitting its looper first lets loop() return, so the
			// thread ends with its recording.
			Looper.myLooper().quit();
			Looper.loop();

		}
	}

	private ToolSoundMeterView soundMeter;
	private TextView id_soundmeter_2, id_soundmeter_3, id_soundmeter_4,
			id_soundmeter_5, id_soundmeter_6, id_soundmeter_7,
			id_soundmeter_8, id_soundmeter_9, id_soundmeter_10,
			id_soundmeter_11, id_soundmeter_12, id_soundmeter_13,
			id_soundmeter_18;
	private TextView title;
	private ImageButton btnBack;
	/**
	 * Used for both the minimum buffer size query and the recorder, so the two agree.
	 */
	private static final int SAMPLE_RATE_IN_HZ = 8000;
	private int bufferSize;
	private AudioRecord audioRecord;
	/**
	 * Volatile because the UI thread clears it while the recording thread polls it in
	 * startRecord's loop.
	 */
	private volatile boolean isRun;
	private RecordThread recordThread;

	/**
	 * Created with no Looper argument during activity construction, so it binds to the main thread
	 * and handleMessage may touch views. msg.arg1 is the scaled level from startRecord; its tens
	 * digit picks the label to turn red, and the previous label goes back to black.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			soundMeter.setDegrees(msg.arg1);
			// Dial offset: arg1 80 gives (80 - 60) * 2 = 40, arg1 60 gives 0, and below 60 the
			// offset goes negative.
			degree = (msg.arg1 - 60) * 2;
			soundMeter.setDegree(degree);
			int temp = msg.arg1 / 10;
			soundMeter.invalidate();
			// Bands 1 and 2 both light the first label; a tens value with no case leaves the
			// current highlight as it is.
			switch (temp) {
			case 1:
				currentTextView.setTextColor(Color.BLACK);
				currentTextView = id_soundmeter_2;
				id_soundmeter_2.setTextColor(Color.RED);

				break;
			case 2:
				currentTextView.setTextColor(Color.BLACK);
				currentTextView = id_soundmeter_2;
				id_soundmeter_2.setTextColor(Color.RED);

				break;

			case 3:
				currentTextView.setTextColor(Color.BLACK);
				currentTextView = id_soundmeter_3;
				id_soundmeter_3.setTextColor(Color.RED);
				break;
			case 4:
				currentTextView.setTextColor(Color.BLACK);
				currentTextView = id_soundmeter_4;
				id_soundmeter_4.setTextColor(Color.RED);

				break;
			case 5:
				currentTextView.setTextColor(Color.BLACK);
				currentTextView = id_soundmeter_5;
				id_soundmeter_5.setTextColor(Color.RED);

				break;
			case 6:
				currentTextView.setTextColor(Color.BLACK);
				currentTextView = id_soundmeter_6;
				id_soundmeter_6.setTextColor(Color.RED);

				break;
			case 7:
				currentTextView.setTextColor(Color.BLACK);
				currentTextView = id_soundmeter_7;
				id_soundmeter_7.setTextColor(Color.RED);

				break;
			case 8:
				currentTextView.setTextColor(Color.BLACK);
				currentTextView = id_soundmeter_8;
				id_soundmeter_8.setTextColor(Color.RED);

				break;
			case 9:
				currentTextView.setTextColor(Color.BLACK);
				currentTextView = id_soundmeter_9;
				id_soundmeter_9.setTextColor(Color.RED);

				break;
			case 10:
				currentTextView.setTextColor(Color.BLACK);
				currentTextView = id_soundmeter_10;
				id_soundmeter_10.setTextColor(Color.RED);

				break;
			case 11:
				currentTextView.setTextColor(Color.BLACK);
				currentTextView = id_soundmeter_11;
				id_soundmeter_11.setTextColor(Color.RED);

				break;
			case 12:
				currentTextView.setTextColor(Color.BLACK);
				currentTextView = id_soundmeter_12;
				id_soundmeter_12.setTextColor(Color.RED);

				break;
			case 13:
				currentTextView.setTextColor(Color.BLACK);
				currentTextView = id_soundmeter_13;
				id_soundmeter_13.setTextColor(Color.RED);

				break;
			case 18:
				currentTextView.setTextColor(Color.BLACK);
				currentTextView = id_soundmeter_18;
				id_soundmeter_18.setTextColor(Color.RED);

				break;
			}

		};
	};
	protected float degree;
	/**
	 * Must be non-null before the first message, since every case resets its color first; initView
	 * sets it.
	 */
	private TextView currentTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mini_tool_soundmeter);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isRun = true;
		recordThread = new RecordThread();
		recordThread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Waits for this visit's recording to stop and free the microphone; onResume starts a new one.
		isRun = false;
		// The interrupt cuts short the half-second sleep in startRecord, so the loop sees isRun
		// false without waiting out the pause.
		recordThread.interrupt();
		try {
			recordThread.join();
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Runs on RecordThread until isRun is false, posting one level per buffer read, then stops and
	 * releases the recorder it created.
	 */
	private void startRecord() {
		bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,
				AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		// Read through this thread's own reference: back releases and clears the field meanwhile.
		AudioRecord record = audioRecord;
		record.startRecording();
		short[] buffer = new short[bufferSize];
		while (isRun) {
			record.read(buffer, 0, bufferSize);
			// Sorting in place puts the most negative sample at buffer[0]; the reordering is
			// harmless because the next read overwrites the array.
			Arrays.sort(buffer);
			double v = buffer[0] * buffer[0];
			// Squaring a short fits in an int (at most 32768 * 32768). Example: buffer[0] = -3277
			// gives v ≈ 10738729, ratio ≈ 0.01, dbFS ≈ 60, so arg1 = round(60 * 120 / 90) = 80. A
			// buffer whose smallest sample is 0 gives log10(0) = -infinity, which rounds to
			// Long.MIN_VALUE and casts to 0, so nothing is sent.
			double dbFS = 80 + (10 * Math.log10(v / ((double) 32768 * 32768)));
			Message msg = new Message();
			msg.arg1 = (int) Math.round((dbFS * 120) / 90);
			// Only positive levels are posted, and each post is followed by a 500 ms pause;
			// non-positive readings go straight to the next read.
			if (msg.arg1 > 0) {
				handler.sendMessage(msg);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
		try {
			// The field check skips stop and release when back or destroy has already released and
			// cleared the recorder.
			if (audioRecord != null) {
				record.stop();
				record.release();
			}
		} catch (IllegalStateException e) {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000,
					AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, 16000);
			audioRecord.stop();
			audioRecord.release();
		}
	}

	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.id_soundmeter));
		soundMeter = (ToolSoundMeterView) findViewById(R.id.soundMeter);
		id_soundmeter_2 = (TextView) findViewById(R.id.id_soundmeter_2);
		id_soundmeter_3 = (TextView) findViewById(R.id.id_soundmeter_3);
		id_soundmeter_4 = (TextView) findViewById(R.id.id_soundmeter_4);
		id_soundmeter_5 = (TextView) findViewById(R.id.id_soundmeter_5);
		id_soundmeter_6 = (TextView) findViewById(R.id.id_soundmeter_6);
		id_soundmeter_7 = (TextView) findViewById(R.id.id_soundmeter_7);
		id_soundmeter_8 = (TextView) findViewById(R.id.id_soundmeter_8);
		id_soundmeter_9 = (TextView) findViewById(R.id.id_soundmeter_9);
		id_soundmeter_10 = (TextView) findViewById(R.id.id_soundmeter_10);
		id_soundmeter_11 = (TextView) findViewById(R.id.id_soundmeter_11);
		id_soundmeter_12 = (TextView) findViewById(R.id.id_soundmeter_12);
		id_soundmeter_13 = (TextView) findViewById(R.id.id_soundmeter_13);
		id_soundmeter_18 = (TextView) findViewById(R.id.id_soundmeter_18);
		// Starts the highlight on the first label so the handler's first color reset has a target.
		currentTextView = id_soundmeter_2;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		isRun = false;
		// Clearing the field tells the recording thread's end-of-loop check not to stop or release
		// the recorder a second time.
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isRun = false;
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			isRun = false;
			audioRecord.release();
			audioRecord = null;
			finish();
			break;

		default:
			break;
		}
	}
}
