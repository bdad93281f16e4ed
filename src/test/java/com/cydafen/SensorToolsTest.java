/*
 * Robolectric tests that feed fake orientation and accelerometer events to the compass, bubble
 * level, surface level and range finder screens, then check their text, rotation and bubble
 * position. Each test opens its screen with the launcher-tile helper from ToolScreensTest. The
 * test then pushes events through send, which delivers them to whatever listeners the screen
 * registered on the shadow SensorManager. listSensors must run before any send, because send looks
 * up the sensor by type.
 */
package com.cydafen;

import static com.cydafen.ToolScreensTest.openFromTile;
import static com.cydafen.ToolScreensTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.View;

import com.cydafen.views.ToolLevelView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class SensorToolsTest {
	/**
	 * Gravity in m/s²; the accelerometer tests scale it so the vector components give known
	 * angles.
	 */
	private static final float G = 9.81f;
	private SensorManager sm;

	@Before
	public void listSensors() {
		sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Without these sensors getDefaultSensor in send would find nothing to attach to the
		// event.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	private void send(int type, float... values) {
		// One event per call, with the given values and a fixed timestamp of 1.
		SensorEvent event = SensorEventBuilder.newBuilder().setSensor(sm.getDefaultSensor(type)).setValues(values)
				.setTimestamp(1).build();
		shadowOf(sm).sendSensorEventToListeners(event);
	}

	@Test
	public void compassNamesSectorAndShowsHeading() {
		Activity compass = openFromTile(R.id.BCompass);
		send(Sensor.TYPE_ORIENTATION, 0, 0, 0);
		assertEquals(compass.getString(R.string.id_compare_North), text(compass, R.id.OrientText));
		assertEquals("0°", text(compass, R.id.orientation));
		send(Sensor.TYPE_ORIENTATION, 90, 0, 0);
		assertEquals(compass.getString(R.string.id_compare_East), text(compass, R.id.OrientText));
		assertEquals("90°", text(compass, R.id.orientation));
		// The dial image turns by minus the heading: a heading of 90 gives a rotation of -90.
		assertEquals(-90f, compass.findViewById(R.id.ivCompass).getRotation(), 0.01);
		send(Sensor.TYPE_ORIENTATION, 200, 0, 0);
		assertEquals(compass.getString(R.string.id_compare_South), text(compass, R.id.OrientText));
		// Eight sectors, eight different names, in turn round the dial.
		Set<String> names = new HashSet<>();
		// Headings 0, 45, …, 315 are sector centres. The name 20 degrees above each centre is
		// collected, and the name 20 degrees below must already be among the collected names.
		for (int heading = 0; heading < 360; heading += 45) {
			send(Sensor.TYPE_ORIENTATION, heading + 20, 0, 0);
			names.add(text(compass, R.id.OrientText));
			// For the first sector, 0 - 20 is wrapped to 340 rather than sent as -20.
			send(Sensor.TYPE_ORIENTATION, heading - 20 + (heading == 0 ? 360 : 0), 0, 0);
			assertTrue(names.contains(text(compass, R.id.OrientText)));
		}
		assertEquals(8, names.size());
	}

	@Test
	public void bubbleLevelFollowsPitchAndRoll() {
		Activity level = openFromTile(R.id.Bgradienter);
		ToolLevelView view = level.findViewById(R.id.toolleveView);
		// The bubble's resting place, read before any event, is taken as the centre.
		float cx = view.bubbleX, cy = view.bubbleY;
		send(Sensor.TYPE_ORIENTATION, 0, 0, 0);
		assertEquals(cx, view.bubbleX, 0.01);
		assertEquals(cy, view.bubbleY, 0.01);
		assertEquals(0, view.pitch, 0.01);
		assertEquals(0, view.roll, 0.01);
		// Top edge raised (pitch < 0), right edge raised (roll > 0): the bubble goes up and right.
		send(Sensor.TYPE_ORIENTATION, 0, -20, 30);
		assertTrue(view.bubbleY < cy);
		assertTrue(view.bubbleX > cx);
		assertEquals(-20, view.pitch, 0.01);
		assertEquals(30, view.roll, 0.01);
		// Past 90 degrees the bubble stays on the rim.
		send(Sensor.TYPE_ORIENTATION, 0, 0, 170);
		// Roll 170 and roll 90 must give the same offset, so the offset is capped at the rim.
		float rim = view.bubbleX - cx;
		send(Sensor.TYPE_ORIENTATION, 0, 0, 90);
		assertEquals(rim, view.bubbleX - cx, 0.01);
	}

	@Test
	public void surfaceLevelShowsLargerTiltAndTorchFlips() {
		Activity level = openFromTile(R.id.id_LevelSur);
		ToolLevelView view = level.findViewById(R.id.toolleveView);
		float cx = view.bubbleX, cy = view.bubbleY;
		// 0.5 and 0.86603 are the sine and cosine of 30 degrees; the screen must read this vector
		// as 30.0.
		send(Sensor.TYPE_ACCELEROMETER, G * 0.5f, -G * 0.2f, G * 0.86603f);
		assertEquals("30.0", text(level, R.id.degree));
		assertTrue(view.bubbleX > cx);
		assertTrue(view.bubbleY > cy);
		View torch = level.findViewById(R.id.id_itegmheight);
		torch.performClick();
		// getCreatedFromResId tells which drawable the background was loaded from, so two clicks
		// prove on and then off.
		assertEquals(R.drawable.light_on_bg, shadowOf(torch.getBackground()).getCreatedFromResId());
		torch.performClick();
		assertEquals(R.drawable.light_off_bg, shadowOf(torch.getBackground()).getCreatedFromResId());
	}

	@Test
	public void rangeFinderMeasuresDistanceThenHeight() {
		Activity range = openFromTile(R.id.BRange);
		View tap = range.findViewById(R.id.relative_main);
		String units = range.getString(R.string.id_toptextunits);
		String distance = range.getString(R.string.id_toptextrange), height = range.getString(R.string.id_toptextHeight);
		// s is g/√2, so (0, s, ±s) is gravity split evenly between y and z, a 45-degree tilt.
		float s = (float) Math.sqrt(0.5) * G;
		// Above the horizon before the first tap: no distance, and a tap fixes nothing.
		send(Sensor.TYPE_ACCELEROMETER, 0, s, -s);
		// The label alone, with no number, means no distance is shown.
		assertEquals(distance, text(range, R.id.toptextrange));
		// The bottom marker stays visible after this tap, so the screen is still on the distance
		// step.
		tap.performClick();
		assertEquals(View.VISIBLE, range.findViewById(R.id.bottombluepoint).getVisibility());
		// 45 degrees from straight down at 1.5 m: 1.5 m away.
		send(Sensor.TYPE_ACCELEROMETER, 0, s, s);
		assertEquals(distance + "1.5" + units, text(range, R.id.toptextrange));
		// The second tap fixes the distance and moves the marker from the bottom point to the top
		// point.
		tap.performClick();
		assertEquals(View.VISIBLE, range.findViewById(R.id.topbluepoint).getVisibility());
		assertEquals(View.INVISIBLE, range.findViewById(R.id.bottombluepoint).getVisibility());
		// 45 degrees above the horizon: the top is 3.0 m high; the distance stays fixed.
		send(Sensor.TYPE_ACCELEROMETER, 0, s, -s);
		// 3.0 is the 1.5 m start height plus the fixed 1.5 m distance times tan 45°, which is 1.
		assertEquals(height + "3.0" + units, text(range, R.id.toptextheight));
		assertEquals(distance + "1.5" + units, text(range, R.id.toptextrange));
		// A third tap starts over: the distance label is empty again and the bottom marker
		// returns.
		tap.performClick();
		assertEquals(distance, text(range, R.id.toptextrange));
		assertEquals(View.VISIBLE, range.findViewById(R.id.bottombluepoint).getVisibility());
	}
}
