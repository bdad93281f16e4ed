/*
 * Tests the app's own download manager end to end against a local HTTP server. The browser's
 * download dialog enqueues a file, and the test polls the manager by status until the download
 * succeeds, fails or waits. Then it checks the file, the cursor columns, the download list screen
 * and the completion notification. The server serves a 50000-byte body under /files, holds /slow
 * after 1000 bytes until the release latch opens, and answers 404 to anything else. Each test gets
 * a fresh server on a free port and a fresh browser, and stop opens the latch before stopping so
 * no handler stays blocked.
 */
package com.brivitec.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.brivitec.ActivityBrowser;
import com.brivitec.BrowserTest;
import com.brivitec.download.ui.ActivityDownFile;
import com.brivitec.providers.DownloadManager;
import com.cydafen.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
	/**
	 * Filled with i * 31 cut to a byte, so a misplaced or missing chunk changes the content
	 * compared later.
	 */
	private final byte[] body = new byte[50000];
	/**
	 * Holds the /slow response mid-body until counted down, letting a test see the running state.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private HttpServer server;
	private String base;
	private ActivityBrowser browser;
	private DownloadManager manager;

	@Before
	public void serve() throws Exception {
		for (int i = 0; i < body.length; i++) {
			body[i] = (byte) (i * 31);
		}
		// Port 0 lets the system pick a free port; the real one is read back into base after
		// start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/slow")) {
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body, 0, 1000);
				out.flush();
				try {
					// Waits at most ten seconds, so a test that never releases still lets the
					// response end.
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				out.write(body, 1000, body.length - 1000);
			} else if (path.startsWith("/files")) {
				exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			// Closing the exchange ends every response, including the 404 that has no body.
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		browser = BrowserTest.browser(base + "/page");
		// A separate handle on the same provider, used to query downloads and, in one test, to
		// enqueue directly.
		manager = new DownloadManager(browser.getContentResolver(), browser.getPackageName());
	}

	@After
	public void stop() {
		release.countDown();
		server.stop(0);
	}

	/** The page offers url; the user confirms the dialog under name. */
	private void offer(String url, String name) {
		WebView web = browser.findViewById(R.id.webView1);
		// The offered size is the body length; the dialog's prefilled name is then replaced with
		// the chosen one.
		shadowOf(web).getDownloadListener().onDownloadStart(url, "", "", "", body.length);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.filename)).setText(name);
		dialog.findViewById(R.id.btnDownload).performClick();
	}

	/** Waits until one download is in the status, and gives its row. */
	private Cursor await(int status) throws InterruptedException {
		// Up to 100 polls 50 ms apart, about five seconds. Each cursor without a row is closed
		// before the next query, and the returned cursor is left open for the caller.
		for (int i = 0; i < 100; i++) {
			Cursor c = manager.query(status);
			if (c.moveToFirst()) {
				return c;
			}
			c.close();
			Thread.sleep(50);
		}
		throw new AssertionError("no download reached status " + status);
	}

	private static long column(Cursor c, String name) {
		return c.getLong(c.getColumnIndexOrThrow(name));
	}

	@Test
	public void offeredFileLandsUnderTypedNameAndMissingOneFails() throws Exception {
		offer(base + "/files/report.bin", "mine.bin");
		// The typed name wins over the URL's report.bin, and the file lands in the public Download
		// directory.
		Cursor done = await(DownloadManager.STATUS_SUCCESSFUL);
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "mine.bin");
		assertEquals(file.getPath(), done.getString(done.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_FILENAME)));
		assertArrayEquals(body, Files.readAllBytes(file.toPath()));
		assertEquals(body.length, column(done, DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
		assertEquals(body.length, column(done, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
		assertEquals("application/octet-stream", done.getString(done.getColumnIndexOrThrow(DownloadManager.COLUMN_MEDIA_TYPE)));

		// /gone.bin falls to the 404 branch, so this download must end failed.
		offer(base + "/gone.bin", "gone.bin");
		Cursor failed = await(DownloadManager.STATUS_FAILED);
		assertTrue(failed.getString(failed.getColumnIndexOrThrow(DownloadManager.COLUMN_URI)).endsWith("/gone.bin"));
	}

	@Test
	public void downloadWaitsForANetworkItAllows() throws Exception {
		// Built directly instead of through the dialog to set the allowed network type mask to 2;
		// under the test's connectivity it is expected to stay pending.
		DownloadManager.Request wifiOnly = new DownloadManager.Request(android.net.Uri.parse(base + "/files/big.bin"))
				.setAllowedNetworkTypes(2).setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "big.bin");
		long id = manager.enqueue(wifiOnly);
		// The pause gives the manager time to act on the request before the test asserts it is
		// still pending and wrote nothing.
		Thread.sleep(300);
		Cursor queued = await(DownloadManager.STATUS_PENDING);
		assertEquals(id, column(queued, DownloadManager.COLUMN_ID));
		assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "big.bin").exists());
	}

	@Test
	public void listShowsRunningThenFinishedAndOpensFile() throws Exception {
		// With nothing downloaded, both empty views show.
		ActivityDownFile empty = Robolectric.buildActivity(ActivityDownFile.class).setup().get();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.emptyDownloading).getVisibility());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.empty).getVisibility());

		offer(base + "/slow/movie.bin", "movie.bin");
		// /slow stops after 1000 bytes, so the download is still running while the list screen is
		// built.
		await(DownloadManager.STATUS_RUNNING).close();
		ActivityDownFile list = Robolectric.buildActivity(ActivityDownFile.class).setup().get();
		ExpandableListView running = list.findViewById(R.id.date_ordered_list);
		ExpandableListView finished = list.findViewById(R.id.date_ordered_list1);
		// The running list has one group holding this download; the finished list has no groups
		// yet.
		assertEquals(1, running.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(0, finished.getExpandableListAdapter().getGroupCount());
		View row = running.getExpandableListAdapter().getChildView(0, 0, true, null, running);
		assertEquals("movie.bin", ((TextView) row.findViewById(R.id.download_title)).getText().toString());
		assertEquals(list.getString(R.string.download_running), ((TextView) row.findViewById(R.id.downloadStatus)).getText().toString());

		// Opening the latch lets the server send the rest. After success, idling the main looper
		// lets the screen refresh both lists.
		release.countDown();
		await(DownloadManager.STATUS_SUCCESSFUL).close();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, running.getExpandableListAdapter().getGroupCount());
		assertEquals(View.VISIBLE, list.findViewById(R.id.emptyDownloading).getVisibility());
		ExpandableListAdapter done = finished.getExpandableListAdapter();
		assertEquals(1, done.getGroupCount());
		View header = done.getGroupView(0, true, null, finished);
		// Finished items are grouped by DateSorter date, so a download finished now sits under
		// label 0.
		assertEquals(new android.webkit.DateSorter(list).getLabel(0), ((TextView) header).getText().toString());
		row = done.getChildView(0, 0, true, null, finished);
		assertEquals(list.getString(R.string.download_success), ((TextView) row.findViewById(R.id.downloadStatus)).getText().toString());

		// The click goes through the flat position of child 0 of group 0, as a tap on that row
		// would.
		finished.performItemClick(row, finished.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), done.getChildId(0, 0));
		Intent view = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getData().getPath().endsWith("/Download/movie.bin"));

		// The notification's tap opens the list while the browser is open.
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The completion notification is the first one posted.
		Notification note = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(list.getString(R.string.notification_download_complete), shadowOf(note).getContentText());
		note.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		// The started activity is recorded on the browser's shadow, not on the list's.
		assertEquals(ActivityDownFile.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
	}
}
