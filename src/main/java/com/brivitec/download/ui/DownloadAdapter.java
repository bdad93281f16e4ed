/*
 * Inflates and fills one download row from whatever row the shared cursor is on, so callers
 * position the cursor first (for example with moveCursorToChildPosition) and then call bindView.
 * bindView shows the file name, a status text, a progress bar and a size text.
 */
package com.brivitec.download.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivitec.providers.DownloadManager;
import com.cydafen.R;

import java.io.File;

/**
 * Builds and fills the row of one download from the cursor's current row.
 */
public class DownloadAdapter {
	private final Context mContext;
	private final Cursor mCursor;

	public DownloadAdapter(Context context, Cursor cursor) {
		mContext = context;
		mCursor = cursor;
	}

	public View newView() {
		return LayoutInflater.from(mContext).inflate(R.layout.download_list_item, null);
	}

	public void bindView(View view) {
		long total = mCursor.getLong(mCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
		long current = mCursor.getLong(mCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
		int status = mCursor.getInt(mCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
		String path = mCursor.getString(mCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_FILENAME));

		((ImageView) view.findViewById(R.id.download_icon)).setImageResource(R.drawable.file_icon_default);
		((TextView) view.findViewById(R.id.download_title)).setText(new File(path).getName());
		// Any status other than pending, running or successful, including failed, shows
		// download_error.
		int text = status == DownloadManager.STATUS_PENDING ? R.string.download_queued
				: status == DownloadManager.STATUS_RUNNING ? R.string.download_running
				: status == DownloadManager.STATUS_SUCCESSFUL ? R.string.download_success : R.string.download_error;
		((TextView) view.findViewById(R.id.downloadStatus)).setText(text);
		ProgressBar progress = (ProgressBar) view.findViewById(R.id.download_progress);
		// A total of 0 or less means the size is unknown, since the provider stores -1 until the
		// server gives a length; the bar then spins only for a running download, and otherwise
		// shows 0 of 100.
		progress.setIndeterminate(total <= 0 && status == DownloadManager.STATUS_RUNNING);
		progress.setMax(total > 0 ? (int) total : 100);
		// Example: total 2000000 and current 500000 put the bar at a quarter and show both sizes
		// separated by a slash; with an unknown total only the current size is shown.
		progress.setProgress(total > 0 ? (int) current : 0);
		((TextView) view.findViewById(R.id.size_text)).setText(Formatter.formatFileSize(mContext, current)
				+ (total > 0 ? "/" + Formatter.formatFileSize(mContext, total) : ""));
	}
}
