/*
 * Robolectric tests of app start-up and the launcher. They cover the service the application
 * starts, the splash screen's timed hand-off and each launcher tile's target. They also cover the
 * refusal of the compass and level tiles without an orientation sensor, and the torch tile through
 * the shadow CameraManager. Further tests check the tile that opens another app or its web page,
 * the service's daily check record in SharedPreferences, the update XML parser, and the receiver's
 * reaction to connectivity changes and finished downloads. Robolectric's queues of started
 * services and activities lose each entry as it is read, so tests read them in start order.
 */
package com.cydafen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydafen.activitys.*;
import com.cydafen.common.MainApp;
import com.cydafen.data.UpdateCheckEntity;
import com.cydafen.services.ServiceOdaCad;
import com.cydafen.utils.DataParser;
import com.brivitec.ActivityBrowser;
import com.brivitec.CaptureActivity;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadowApp = shadowOf(app);

	/** The launcher as SplashActivity opens it, on a phone with one camera. */
	public static ActivityController<ActivityMiniTool> launcher() {
		// Registers one camera with id 0 before building, so the torch tile has a camera to
		// switch.
		CameraManager cm = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
		shadowOf(cm).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
		return Robolectric.buildActivity(ActivityMiniTool.class).setup();
	}

	/**
	 * Takes the next started intent off the queue and gives its class name, or null when nothing
	 * was started.
	 */
	static String opened(android.app.Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void startShowsSplashThenOpensLauncher() throws Exception {
		assertTrue(app instanceof MainApp);
		// The application starts this service on creation, before any activity exists.
		assertEquals(ServiceOdaCad.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The welcome layout's second child holds the app name, so this depends on the layout's
		// child order.
		ViewGroup welcome = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(splash.getString(R.string.app_name), ((TextView) welcome.getChildAt(1)).getText().toString());
		Intent svc = shadowApp.getNextStartedService();
		// The splash starts the service again, with type extra 1005.
		assertEquals(1005, svc.getIntExtra("com.oda_cad.SQ.START_SERVICE_TYPE", 0));
		assertNull(shadowOf(splash).getNextStartedActivity());
		// Real time plus 1100 ms of main looper time must be enough for the splash to move on;
		// right after setup nothing has been started.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(ActivityMiniTool.class.getName(), opened(splash));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void launcherTilesOpenTheirTools() {
		// A phone with no camera: the tiles still open.
		ActivityMiniTool tool = Robolectric.buildActivity(ActivityMiniTool.class).setup().get();
		// No orientation sensor: compass and gradienter refuse with the toast.
		for (int id : new int[] { R.id.BCompass, R.id.Bgradienter }) {
			// Reset so the toast read belongs to this click, not the previous one.
			ShadowToast.reset();
			tool.findViewById(id).performClick();
			assertEquals("设备不支持，该功能无法使用！", ShadowToast.getTextOfLatestToast());
			assertNull(opened(tool));
		}
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Added after the activity exists: the tiles find the sensor when clicked.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		Object[][] tiles = { { R.id.BCompass, ToolCompass.class }, { R.id.Bgradienter, ToolLevel.class },
				{ R.id.BRange, ToolRange.class }, { R.id.id_BRuler, ToolRuler.class },
				{ R.id.id_Protractor, ToolProtractor.class }, { R.id.id_LevelSur, ToolSurLevel.class },
				{ R.id.id_soundmeter, ToolSoundMeter.class }, { R.id.id_hammer, ToolHammer.class },
				{ R.id.id_scanbrowser, CaptureActivity.class } };
		// opened() consumes each intent, so every click is matched to its own target.
		for (Object[] tile : tiles) {
			tool.findViewById((Integer) tile[0]).performClick();
			assertEquals(((Class<?>) tile[1]).getName(), opened(tool));
		}
	}

	@Test
	public void torchTileSwitchesTheTorchAndLeavingTurnsItOff() {
		ActivityController<ActivityMiniTool> controller = launcher();
		CameraManager cm = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
		TextView flash = controller.get().findViewById(R.id.BFlashLight);
		flash.performClick();
		assertTrue(shadowOf(cm).getTorchMode("0"));
		// Index 1 of getCompoundDrawables is the top drawable, whose resource id shows the on
		// state.
		assertEquals(R.drawable.tool_bflash_on, shadowOf(flash.getCompoundDrawables()[1]).getCreatedFromResId());
		flash.performClick();
		assertFalse(shadowOf(cm).getTorchMode("0"));
		assertEquals(R.drawable.tool_bflash_off, shadowOf(flash.getCompoundDrawables()[1]).getCreatedFromResId());
		// Left on here, so pausing and stopping the activity must be what turns the torch off.
		flash.performClick();
		controller.pause().stop();
		assertFalse(shadowOf(cm).getTorchMode("0"));
	}

	@Test
	public void miniCadTileOpensTheAppOrItsPage() {
		ActivityMiniTool tool = launcher().get();
		tool.findViewById(R.id.id_minipic).performClick();
		Intent page = shadowOf(tool).getNextStartedActivity();
		assertEquals(ActivityBrowser.class.getName(), page.getComponent().getClassName());
		// Without the other app installed, the tile opens the browser on its web page.
		assertEquals("http://www.minicad-vendor.example/MiniCAD.html", page.getStringExtra("URL"));

		PackageInfo info = new PackageInfo();
		info.packageName = "com.oda_cad";
		// Installing the package with a launcher activity makes the same tile start that activity
		// directly.
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName("com.oda_cad", "com.oda_cad.Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
		tool.findViewById(R.id.id_minipic).performClick();
		assertEquals(main, shadowOf(tool).getNextStartedActivity().getComponent());
	}

	@Test
	public void dailyStartCheckCountsTriesByDay() {
		ServiceOdaCad service = Robolectric.buildService(ServiceOdaCad.class).create().get();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		android.content.SharedPreferences sp = app.getSharedPreferences("pushcheck", Context.MODE_PRIVATE);
		// Succeeded today already: the check is done.
		sp.edit().putString("SplashCheckD11", today).putBoolean("SplashCheckSu11", true).commit();
		assertTrue(service.checkSplashCheck("g21"));
		// Failed on an earlier day: a new day counts one more try and needs a new check.
		sp.edit().putString("SplashCheckD10", "2014-09-01").putBoolean("SplashCheckSu10", false)
				.putInt("SplashCheckNum10", 2).commit();
		// A stored day other than today counts as a new try: the count goes from 2 to 3, the date
		// becomes today and success stays false.
		assertFalse(service.checkSplashCheck("g20"));
		assertEquals(3, sp.getInt("SplashCheckNum10", 0));
		assertEquals(today, sp.getString("SplashCheckD10", null));
		assertFalse(sp.getBoolean("SplashCheckSu10", true));
		// Same day, not yet succeeded: no new try counted.
		assertFalse(service.checkSplashCheck("g20"));
		assertEquals(3, sp.getInt("SplashCheckNum10", 0));
	}

	@Test
	public void updateReplyIsParsed() {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><result>1</result><ver_code>7</ver_code>"
				+ "<ver_name>1.7</ver_name><file_url>http://127.0.0.1/a.apk</file_url><desc>a\\nb</desc></root>";
		// The escaped \n in the desc element comes back as a real line break.
		UpdateCheckEntity e = DataParser.parseXml(new ByteArrayInputStream(xml.getBytes()), UpdateCheckEntity.class);
		assertEquals(1, e.getResult());
		assertEquals(7, e.getVersionCode());
		assertEquals("1.7", e.getVersionName());
		assertEquals("http://127.0.0.1/a.apk", e.getUpdateUrl());
		assertEquals("a\nb", e.getDesc());
		// A target class the parser cannot fill gives null, not an exception.
		assertNull(DataParser.parseXml(new ByteArrayInputStream(xml.getBytes()), String.class));
	}

	@Test
	public void receiverStartsPushCheckAndRecordsFinishedDownload() {
		// Drains the services started so far, so the next one read is the receiver's.
		while (shadowApp.getNextStartedService() != null) {
		}
		// A connectivity change starts the service with type 1004.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		Intent svc = shadowApp.getNextStartedService();
		assertEquals(ServiceOdaCad.class.getName(), svc.getComponent().getClassName());
		assertEquals(1004, svc.getIntExtra("com.oda_cad.SQ.START_SERVICE_TYPE", 0));

		// A Wi-Fi-only phone, on Wi-Fi; the system's download manager reports a finished file.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		MatrixCursor row = new MatrixCursor(new String[] { "_id", "title", "local_filename" });
		row.addRow(new Object[] { 7, "report.pdf", "/sdcard/Download/report.pdf" });
		// Replaces the system download manager with one whose query always returns this row, so
		// the receiver can read title and local_filename for id 7.
		shadowApp.setSystemService(Context.DOWNLOAD_SERVICE, new DownloadManager(app) {
			@Override
			public Cursor query(Query query) {
				return row;
			}
		});
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1004, shadowApp.getNextStartedService().getIntExtra("com.oda_cad.SQ.START_SERVICE_TYPE", 0));
		// The finished file is recorded in urlfilelist with its path as key and title as value.
		assertEquals("report.pdf", app.getSharedPreferences("urlfilelist", Context.MODE_PRIVATE)
				.getString("/sdcard/Download/report.pdf", null));
	}
}
