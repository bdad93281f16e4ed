/*
 * Robolectric tests for the ruler, protractor, hammer and sound meter screens, plus three static
 * helpers that SensorToolsTest also uses. openFromTile clicks a tile on the launcher from
 * AppStartTest and builds the activity that the resulting intent names. The two sound meter tests
 * check different things. The first swaps the audio source for a fake that fills every buffer with
 * one constant sample, then polls a read counter to see recording stop and restart. The second
 * draws the dial into a recording canvas to check where its text lands.
 */
package com.cydafen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.SensorManager;
import android.media.AudioRecord;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydafen.activitys.ActivityMiniTool;
import com.cydafen.activitys.ToolHammer;
import com.cydafen.activitys.ToolRuler;
import com.cydafen.activitys.ToolSoundMeter;
import com.cydafen.views.ToolProtractorView;
import com.cydafen.views.ToolSoundMeterView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest {

	/** Taps the launcher tile and starts the screen it asks for. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T openFromTile(int tile) {
		ActivityMiniTool launcher = AppStartTest.launcher().get();
		launcher.findViewById(tile).performClick();
		// The started intent's component class name picks the activity class, so one helper serves
		// every tile.
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup runs the activity through create, start, resume and making it visible, so its
			// views are laid out before assertions.
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			// Rethrown unchecked so callers need no throws clause; a tile naming an unknown class
			// fails the test.
			throw new AssertionError(e);
		}
	}

	public static MotionEvent event(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are equal and meta state is 0, which is enough for
		// single-pointer drags and taps.
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	public static String text(Activity a, int id) {
		// The id must name a TextView, or the cast throws.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void rulerMarkerDragShowsDistanceAndTapTogglesPanel() {
		ToolRuler ruler = openFromTile(R.id.id_BRuler);
		int h = ToolRuler.iscreenHeight;
		View left = ruler.findViewById(R.id.id_point_left);
		left.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 100));
		left.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 10, 100));
		// The marker's top margin follows the finger's y exactly.
		assertEquals(100, ((RelativeLayout.LayoutParams) left.getLayoutParams()).topMargin);
		// Right marker starts at mid screen; both readings are taken at the markers' centres.
		double expected = Math.abs((h / 2 + 35) - (100 + 35)) / ToolRuler.pxmm;
		// The screen's own formatter is used so the expected text matches its rounding and
		// separators.
		assertEquals(ruler.fnum.format(expected), text(ruler, R.id.mm));
		// pxmm is ydpi pixels per inch divided by 25.4 mm per inch.
		assertEquals(ruler.getResources().getDisplayMetrics().ydpi / 25.4, ToolRuler.pxmm, 0.01);

		View panel = ruler.findViewById(R.id.relative_popupwindow);
		// The panel starts visible; each tap on the main area flips it.
		ruler.findViewById(R.id.main).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		ruler.findViewById(R.id.main).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
	}

	@Test
	public void protractorTouchGivesUnsignedAngle() {
		Activity protractor = openFromTile(R.id.id_Protractor);
		ToolProtractorView view = protractor.findViewById(R.id.protractorView);
		int mx = view.getMidpointX(), my = view.getMidpointY();
		// The point (100, −100) from the centre gives atan(100/100) = 45°.
		view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, mx + 100, my - 100));
		assertEquals("45.0", text(protractor, R.id.degree));
		// (100, +173.2) lies below the centre, yet atan(173.2/100) reads 60, not −60: the angle
		// has no sign.
		view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, mx + 100, my + 173.2f));
		assertEquals("60.0", text(protractor, R.id.degree));
	}

	@Test
	@Config(qualifiers = "de") // a comma for the decimal point
	public void hammerShowsTiltAndTorchSwitchFlips() {
		ToolHammer hammer = openFromTile(R.id.id_hammer);
		// The legacy two-argument callback is called directly, bypassing the SensorManager.
		hammer.onSensorChanged(SensorManager.SENSOR_ACCELEROMETER, new float[] { -9.81f, 0, 0 });
		// Under the German locale the expected text still uses a dot, so the reading must not
		// follow locale formatting.
		assertEquals("0.0", text(hammer, R.id.degree));
		// Equal x and y (about 9.81/√2 each) put gravity halfway between the axes, giving 45.0.
		hammer.onSensorChanged(SensorManager.SENSOR_ACCELEROMETER, new float[] { 6.94f, 6.94f, 0 });
		assertEquals("45.0", text(hammer, R.id.degree));
		View torch = hammer.findViewById(R.id.id_itegmheight);
		torch.performClick();
		assertEquals(R.drawable.light_on_bg, shadowOf(torch.getBackground()).getCreatedFromResId());
		torch.performClick();
		assertEquals(R.drawable.light_off_bg, shadowOf(torch.getBackground()).getCreatedFromResId());
	}

	@Test
	public void soundMeterMarksBandAndBackReleasesRecorder() throws Exception {
		// Atomic because reads happen on the recording thread while the test thread polls.
		AtomicInteger reads = new AtomicInteger();
		AtomicReference<AudioRecord> recorder = new AtomicReference<>();
		// The provider runs for each AudioRecord created; the latest is kept, so a new one after
		// resume can be told apart.
		ShadowAudioRecord.setSourceProvider(record -> {
			recorder.set(record);
			return new ShadowAudioRecord.AudioRecordSource() {
				@Override
				public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
					reads.incrementAndGet();
					// A level of about 59 dBFS + 80: the 70 dB band.
					java.util.Arrays.fill(data, offset, offset + size, (short) -3000);
					// Returning size reports a full buffer on each read.
					return size;
				}
			};
		});
		// The activity is built directly, after the provider is installed, so its first recorder
		// reads the fake data.
		ActivityController<ToolSoundMeter> controller = Robolectric.buildActivity(ToolSoundMeter.class).setup();
		Activity meter = controller.get();
		// Waits at most 50 × 50 ms = 2.5 s for the first read.
		for (int i = 0; i < 50 && reads.get() == 0; i++) {
			Thread.sleep(50);
		}
		// Leaving the screen stops the recording and frees the microphone; coming back records again.
		AudioRecord first = recorder.get();
		controller.pause();
		// An uninitialized state after pause shows the recorder was released, not just stopped.
		assertEquals(AudioRecord.STATE_UNINITIALIZED, first.getState());
		int paused = reads.get();
		Thread.sleep(700);
		// No reads in 700 ms shows the reading loop ended with the pause.
		assertEquals(paused, reads.get());
		controller.resume();
		for (int i = 0; i < 50 && reads.get() == paused; i++) {
			Thread.sleep(50);
		}
		// Resuming must create a fresh recorder rather than reuse the released one.
		assertNotSame(first, recorder.get());
		Thread.sleep(100);
		// The sleep lets a reading be posted; idling the main looper then applies the band colour
		// change before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Color.RED, ((TextView) meter.findViewById(R.id.id_soundmeter_7)).getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) meter.findViewById(R.id.id_soundmeter_2)).getCurrentTextColor());

		meter.findViewById(R.id.btnBack).performClick();
		assertTrue(meter.isFinishing());
		// Back must release the current recorder, the one created on resume.
		assertEquals(AudioRecord.STATE_UNINITIALIZED, recorder.get().getState());
		Thread.sleep(700);
		// The first 700 ms lets any read already in progress finish; the second must then add
		// none.
		int after = reads.get();
		Thread.sleep(700);
		assertEquals(after, reads.get());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void soundMeterReadingAndEveryBandFitDefaultScreen() {
		Activity meter = openFromTile(R.id.id_soundmeter);
		View band = meter.findViewById(R.id.id_soundmeter_2);
		int[] at = new int[2];
		band.getLocationInWindow(at);
		assertTrue(band.getHeight() > 0);
		// The band's bottom must not pass the bottom of the window.
		assertTrue(at[1] + band.getHeight() <= meter.getWindow().getDecorView().getHeight());

		ToolSoundMeterView dial = meter.findViewById(R.id.soundMeter);
		// The dial is set to 120, and the only text it may draw is 120dB.
		dial.setDegrees(120);
		List<String> drawn = new ArrayList<>();
		// The canvas subclass catches each drawText call and checks it, assuming text centred on
		// x, while everything else draws into the bitmap as usual.
		dial.draw(new Canvas(Bitmap.createBitmap(dial.getWidth(), dial.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text);
				assertEquals(Paint.Style.FILL, paint.getStyle());
				float half = paint.measureText(text) / 2;
				assertTrue(x - half >= 0 && x + half <= dial.getWidth());
				// ascent is negative, so y + ascent is the text's top edge and y + descent its
				// bottom.
				assertTrue(y + paint.ascent() >= 0 && y + paint.descent() <= dial.getHeight());
			}
		});
		assertEquals(List.of("120dB"), drawn);
		// Back finishes the screen, which the test above shows releases the recorder.
		meter.findViewById(R.id.btnBack).performClick();
	}
}
