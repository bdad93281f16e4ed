/*
 * Robolectric tests of the QR scanner. The test reaches the activity's camera by reflection and
 * feeds it preview frames drawn with ZXing's encoder through the shadow camera. After each frame
 * it waits for the decoding result to come back to the main thread. A frame without a code must do
 * nothing, plain text must appear as a toast and a URL must open the browser. The menu test checks
 * that the popup entries open the bookmark and download lists.
 */
package com.brivitec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.PopupWindow;

import com.brivitec.download.ui.ActivityDownFile;
import com.cydafen.R;
import com.cydafen.ToolScreensTest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

	/**
	 * Reads the activity's private camera field, set once the screen has opened its camera.
	 */
	private static Camera cameraOf(CaptureActivity capture) throws Exception {
		Field f = CaptureActivity.class.getDeclaredField("camera");
		f.setAccessible(true);
		return (Camera) f.get(capture);
	}

	/** An NV21 frame of the preview size: grey, with the QR code of text in the middle when given. */
	private static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 holds a full-size luminance plane followed by a half-height interleaved chroma
		// plane, hence width * height * 3 / 2 bytes; a 640x480 preview needs 460800.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// Grey 200 everywhere, so a frame without text has nothing dark to decode.
		Arrays.fill(nv21, (byte) 200);
		if (text != null) {
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200,
					java.util.Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
			int left = (size.width - 200) / 2, top = (size.height - 200) / 2;
			for (int y = 0; y < 200; y++) {
				for (int x = 0; x < 200; x++) {
					// Only the luminance plane is written, black for set modules and white
					// otherwise, centred; the preview must be at least 200 pixels each way.
					nv21[(top + y) * size.width + left + x] = (byte) (qr.get(x, y) ? 0 : 255);
				}
			}
		}
		return nv21;
	}

	/** Lets the decoding task finish and its result reach the main thread. */
	private static void settle() throws InterruptedException {
		// Twenty rounds of 50 ms, about one second, because decoding finishes off the main thread
		// and its result is posted to the main looper, which Robolectric runs only when idled.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void frameWithUrlOpensBrowserTextIsShownEmptyDoesNothing() throws Exception {
		CaptureActivity capture = ToolScreensTest.openFromTile(R.id.id_scanbrowser);
		Camera camera = cameraOf(capture);
		assertTrue(shadowOf(camera).isPreviewing());

		// The blank frame goes first, so any stray result from it would show up as an activity or
		// toast before the real codes are tried.
		shadowOf(camera).invokePreviewCallback(frame(camera, null));
		settle();
		assertNull(shadowOf(capture).getNextStartedActivity());
		assertNull(ShadowToast.getLatestToast());

		shadowOf(camera).invokePreviewCallback(frame(camera, "hello 扫一扫"));
		settle();
		assertEquals("hello 扫一扫", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(capture).getNextStartedActivity());

		// A URL is expected to open ActivityBrowser with that URL as the extra, instead of a
		// toast.
		shadowOf(camera).invokePreviewCallback(frame(camera, "https://127.0.0.1/page"));
		settle();
		Intent browser = shadowOf(capture).getNextStartedActivity();
		assertEquals(ActivityBrowser.class.getName(), browser.getComponent().getClassName());
		assertEquals("https://127.0.0.1/page", browser.getStringExtra("URL"));

		// Pausing must release the camera, as the shadow reports.
		capture.onPause();
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void menuOpensBookmarksAndDownloads() {
		CaptureActivity capture = ToolScreensTest.openFromTile(R.id.id_scanbrowser);
		Object[][] entries = { { R.id.id_collected, ActivityCollect.class }, { R.id.id_downloaded, ActivityDownFile.class } };
		for (Object[] entry : entries) {
			// The popup is reopened on each pass because choosing an entry dismisses it.
			capture.findViewById(R.id.btnCollect).performClick();
			PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(menu.isShowing());
			menu.getContentView().findViewById((Integer) entry[0]).performClick();
			assertFalse(menu.isShowing());
			assertEquals(((Class<?>) entry[1]).getName(), shadowOf(capture).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
