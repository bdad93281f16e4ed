/*
 * Client side of the download provider. It holds the column names and status codes shared with
 * DownloadProvider's table, and a Request that collects a source URI, the allowed networks and a
 * destination file. enqueue inserts a Request as a new row, and query returns rows by status.
 * Inserting is what starts a download: the provider sets the status and timestamp and may begin
 * fetching at once.
 */
package com.brivitec.providers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * The app's own download manager: queues downloads with DownloadProvider and queries them for the
 * downloads list.
 */
public class DownloadManager {
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_URI = "uri";
	public static final String COLUMN_LOCAL_FILENAME = "local_filename";
	public static final String COLUMN_MEDIA_TYPE = "media_type";
	public static final String COLUMN_TOTAL_SIZE_BYTES = "total_size";
	public static final String COLUMN_BYTES_DOWNLOADED_SO_FAR = "current_size";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_LAST_MODIFIED_TIMESTAMP = "last_modified";
	public static final String COLUMN_ALLOWED_NETWORK_TYPES = "allowed_network_types";
	public static final String COLUMN_NOTIFICATION_PACKAGE = "notification_package";

	/**
	 * Status codes are distinct values; query passes them as an IN list, not as a bit mask.
	 */
	public static final int STATUS_PENDING = 1;
	public static final int STATUS_RUNNING = 2;
	public static final int STATUS_SUCCESSFUL = 8;
	public static final int STATUS_FAILED = 16;

	private final ContentResolver mResolver;
	private final String mPackageName;

	public DownloadManager(ContentResolver resolver, String packageName) {
		mResolver = resolver;
		mPackageName = packageName;
	}

	public static class Request {
		private final Uri mUri;
		/**
		 * ~0 sets every bit, so by default any network type the provider checks passes.
		 */
		private int mAllowedNetworkTypes = ~0;
		private File mDestination;

		public Request(Uri uri) {
			mUri = uri;
		}

		// Flags: 1 mobile, 2 Wi-Fi.
		public Request setAllowedNetworkTypes(int flags) {
			mAllowedNetworkTypes = flags;
			return this;
		}

		/**
		 * Must be called before enqueue, which reads mDestination's path; the file goes under the
		 * public external directory of dirType.
		 */
		public Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			mDestination = new File(Environment.getExternalStoragePublicDirectory(dirType), subPath);
			return this;
		}
	}

	// The new download's id.
	public long enqueue(Request request) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_URI, request.mUri.toString());
		values.put(COLUMN_LOCAL_FILENAME, request.mDestination.getPath());
		values.put(COLUMN_ALLOWED_NETWORK_TYPES, request.mAllowedNetworkTypes);
		values.put(COLUMN_NOTIFICATION_PACKAGE, mPackageName);
		// The provider returns the new row's URI, and parseId takes the number at its end, which
		// is the row's _id.
		return ContentUris.parseId(mResolver.insert(DownloadProvider.CONTENT_URI, values));
	}

	// The downloads in any of these states, newest change first.
	public Cursor query(int... statuses) {
		// Example: query(STATUS_PENDING, STATUS_RUNNING) builds status IN (?,?) with the arguments
		// "1" and "2"; the values are bound as arguments, not pasted into the SQL.
		StringBuilder selection = new StringBuilder(COLUMN_STATUS + " IN (");
		String[] args = new String[statuses.length];
		for (int i = 0; i < statuses.length; i++) {
			selection.append(i == 0 ? "?" : ",?");
			args[i] = String.valueOf(statuses[i]);
		}
		// Newest change first is the order DateSortedExpandableListAdapter needs to group rows.
		return mResolver.query(DownloadProvider.CONTENT_URI, null, selection.append(")").toString(),
				args, COLUMN_LAST_MODIFIED_TIMESTAMP + " DESC");
	}
}
