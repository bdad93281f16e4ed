/*
 * Stores downloads in a SQLite table and runs them. insert adds a pending row and, when the
 * current network is allowed, starts a thread that fetches the URI into the destination file. That
 * thread moves the row through running to successful or failed, writing progress about twice a
 * second and posting one notification per download. Every write from the thread goes through
 * update, which stamps last_modified and calls notifyChange on CONTENT_URI. query registers that
 * same URI on its cursors, which is how open download lists learn of changes.
 */
package com.brivitec.providers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.cydafen.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Keeps the downloads in an SQLite table and fetches each one queued on a background thread into
 * its destination file, with a progress notification whose tap broadcasts
 * android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED.
 */
public class DownloadProvider extends ContentProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.brivitec.providers.downloads/downloads");
	private static final String TABLE = "downloads";
	/**
	 * Created in onCreate; the database file and table are only made on the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), "downloads.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// total_size defaults to -1, meaning not yet known; the download list and the
				// notification treat 0 or less as unknown.
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, "
						+ "local_filename TEXT, media_type TEXT, total_size INTEGER DEFAULT -1, "
						+ "current_size INTEGER DEFAULT 0, status INTEGER, last_modified INTEGER, "
						+ "allowed_network_types INTEGER, notification_package TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Status and timestamp are set here, overriding anything the caller put in values.
		values.put(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_PENDING);
		values.put(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP, System.currentTimeMillis());
		final long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
		final Uri row = ContentUris.withAppendedId(CONTENT_URI, id);
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		// 只在请求允许的网络上下载，否则留在队列中
		NetworkInfo info = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// Maps the active network to the request's flag bits: 0 when none is connected, 2 for
		// Wi-Fi, 1 for any other connected type. Example: allowed 2 (Wi-Fi only) on mobile gives 2
		// & 1 = 0, so the row stays pending; the default ~0 passes on any connected network.
		int network = info == null || !info.isConnected() ? 0
				: info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
		if ((values.getAsInteger(DownloadManager.COLUMN_ALLOWED_NETWORK_TYPES) & network) != 0) {
			// The thread gets its own copy, so it does not share the caller's ContentValues.
			final ContentValues request = new ContentValues(values);
			new Thread() {
				@Override
				public void run() {
					download(id, request);
				}
			}.start();
		}
		return row;
	}

	private void download(long id, ContentValues request) {
		File file = new File(request.getAsString(DownloadManager.COLUMN_LOCAL_FILENAME));
		ContentValues values = new ContentValues();
		values.put(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_RUNNING);
		update(id, values);
		// Posted with total 0, so the first notification shows an indeterminate bar.
		notify(id, request, file.getName(), DownloadManager.STATUS_RUNNING, 0, 0);
		long current = 0, reported = 0;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(request.getAsString(DownloadManager.COLUMN_URI))
					.openConnection();
			// Any status other than 200 is thrown and ends in the catch block, which marks the row
			// failed.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("http status " + conn.getResponseCode());
			}
			// getContentLength returns -1 when the server sends no length, and that value is
			// stored as it is.
			long total = conn.getContentLength();
			values.put(DownloadManager.COLUMN_TOTAL_SIZE_BYTES, total);
			values.put(DownloadManager.COLUMN_MEDIA_TYPE, conn.getContentType());
			update(id, values);
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, which stops the loop.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
				current += n;
				// 进度每半秒记录一次，以免每块数据都刷新列表和通知
				if (System.currentTimeMillis() - reported >= 500) {
					// reported starts at 0, so the first chunk is always reported; after that
					// there is at most one write and one notification per 500 ms.
					reported = System.currentTimeMillis();
					// values still holds the status, total and media type from the earlier update;
					// clearing it limits each progress write to the byte count and the timestamp.
					values.clear();
					values.put(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, current);
					update(id, values);
					notify(id, request, file.getName(), DownloadManager.STATUS_RUNNING, (int) current, (int) total);
				}
			}
			out.close();
			in.close();
			values.put(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, current);
			// The total is set to the bytes actually written, so a row whose length was unknown
			// ends with a real size.
			values.put(DownloadManager.COLUMN_TOTAL_SIZE_BYTES, current);
			values.put(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_SUCCESSFUL);
		} catch (Exception e) {
			// Clearing drops any pending progress fields, so the failed row keeps the sizes it
			// last stored.
			values.clear();
			values.put(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_FAILED);
		}
		update(id, values);
		// The final notification uses the status just written, successful or failed.
		notify(id, request, file.getName(), values.getAsInteger(DownloadManager.COLUMN_STATUS), 0, 0);
	}

	private void update(long id, ContentValues values) {
		// Every write refreshes last_modified, which sets both the row's sort position and its
		// DateSorter group.
		values.put(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP, System.currentTimeMillis());
		// Goes through the public update so the change is also announced to observers.
		update(CONTENT_URI, values, DownloadManager.COLUMN_ID + " = ?", new String[] { String.valueOf(id) });
	}

	// Progress while running (total 0 when unknown), then whether it succeeded.
	private void notify(long id, ContentValues request, String title, int status, int current, int total) {
		// A broadcast limited to the package that enqueued the download.
		Intent click = new Intent("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED");
		click.setPackage(request.getAsString(DownloadManager.COLUMN_NOTIFICATION_PACKAGE));
		Notification.Builder builder = new Notification.Builder(getContext())
				.setContentTitle(title)
				.setContentIntent(PendingIntent.getBroadcast(getContext(), (int) id, click, PendingIntent.FLAG_UPDATE_CURRENT));
		// While running, the notification is ongoing and its bar is indeterminate when total is 0
		// or less; afterwards it auto-cancels when tapped and says complete or failed. Each call
		// posts under the download id, replacing that download's previous notification.
		if (status == DownloadManager.STATUS_RUNNING) {
			builder.setSmallIcon(android.R.drawable.stat_sys_download).setOngoing(true)
					.setProgress(total, current, total <= 0);
		} else {
			boolean success = status == DownloadManager.STATUS_SUCCESSFUL;
			builder.setSmallIcon(android.R.drawable.stat_sys_download_done).setAutoCancel(true)
					.setContentText(getContext().getString(success ? R.string.notification_download_complete
							: R.string.notification_download_failed));
		}
		((NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE)).notify((int) id, builder.build());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = mHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
		// Cursors watch CONTENT_URI, which insert, update and delete all notify, so lists that
		// requery on change refresh themselves.
		c.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
