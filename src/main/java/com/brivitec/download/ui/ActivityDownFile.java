/*
 * Shows downloads as two date-grouped expandable lists, both read through DownloadManager.query:
 * one over a cursor of pending and running downloads, one over successful and failed ones. Each
 * adapter re-reads its cursor when the provider's data changes, and showList keeps every group
 * expanded as groups appear. Tapping a row in the finished list moves that list's cursor to the
 * row and, if the download succeeded, opens the file with an external app. Both cursors live until
 * onDestroy closes them.
 */
package com.brivitec.download.ui;

import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brivitec.data.FileUtil;
import com.brivitec.providers.DownloadManager;
import com.cydafen.R;
import com.cydafen.activity.BroadcastActivity;

import java.io.File;

/**
 * 下载管理：上面是排队和正在下载的，下面是已结束的，各按日期分组；点击下载成功的文件用外部应用打开。
 */
public class ActivityDownFile extends BroadcastActivity implements View.OnClickListener,
		ExpandableListView.OnChildClickListener {
	/**
	 * Both cursors stay open for the activity's life; the adapters read rows from them directly,
	 * and onChildClick reads mFinished after its adapter has positioned it.
	 */
	private Cursor mDownloading, mFinished;
	private DateSortedDownloadAdapter mFinishedAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_list);
		((TextView) findViewById(R.id.title)).setText(getString(R.string.download_manage));
		((ImageButton) findViewById(R.id.btnBack)).setOnClickListener(this);
		DownloadManager manager = new DownloadManager(getContentResolver(), getPackageName());
		mDownloading = manager.query(DownloadManager.STATUS_PENDING, DownloadManager.STATUS_RUNNING);
		mFinished = manager.query(DownloadManager.STATUS_SUCCESSFUL, DownloadManager.STATUS_FAILED);
		showList(R.id.date_ordered_list, R.id.emptyDownloading, new DateSortedDownloadAdapter(this, mDownloading,
				mDownloading.getColumnIndexOrThrow(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP)));
		mFinishedAdapter = new DateSortedDownloadAdapter(this, mFinished,
				mFinished.getColumnIndexOrThrow(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP));
		// Only the finished list gets the child click handler; tapping a row in the downloading
		// list does nothing.
		showList(R.id.date_ordered_list1, R.id.empty, mFinishedAdapter).setOnChildClickListener(this);
	}

	private ExpandableListView showList(int listId, int emptyId, final DateSortedDownloadAdapter adapter) {
		final ExpandableListView list = (ExpandableListView) findViewById(listId);
		list.setEmptyView(findViewById(emptyId));
		// 日期分组总是展开，新出现的分组也一样
		DataSetObserver expand = new DataSetObserver() {
			@Override
			public void onChanged() {
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					list.expandGroup(i);
				}
			}
		};
		// The observer is registered before setAdapter and then run once by hand, so groups
		// present now are expanded and groups added by later changes are expanded too.
		adapter.registerDataSetObserver(expand);
		list.setAdapter(adapter);
		expand.onChanged();
		// Returned so the caller can attach listeners to this list.
		return list;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Returns false, leaving the click unhandled, when the position no longer maps to a row or
		// the row's status is not successful, for example a failed download.
		if (!mFinishedAdapter.moveCursorToChildPosition(groupPosition, childPosition)
				|| mFinished.getInt(mFinished.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL) {
			return false;
		}
		File file = new File(mFinished.getString(mFinished.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_FILENAME)));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), FileUtil.getMIMEType(file.getName()));
		startActivity(intent);
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Closing here also stops the adapters' refresh, since their change handler checks
		// isClosed first.
		mDownloading.close();
		mFinished.close();
		super.onDestroy();
	}
}
