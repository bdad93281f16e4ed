/*
 * Adapts a cursor sorted by date to an ExpandableListAdapter. buildMap buckets the rows by
 * DateSorter day index and records, for each nonempty bucket, its index, its row count and its
 * first cursor position. Group and child calls answer from those arrays and move the shared cursor
 * to the requested row; child views are left to a subclass, since getChildView is not implemented
 * here. When the cursor's content changes, an observer on the main thread requeries it, rebuilds
 * the arrays and notifies the registered DataSetObservers.
 */
package com.brivitec.download.ui;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DateSorter;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.cydafen.R;

/**
 * Sorts the rows of a cursor, newest first, into the date groups of android.webkit.DateSorter;
 * only groups that hold rows are shown. The cursor is read again when its content changes.
 */
public abstract class DateSortedExpandableListAdapter implements ExpandableListAdapter {
	private final Context mContext;
	private final Cursor mCursor;
	private final int mDateIndex;
	private final int mIdIndex;
	private final DateSorter mDateSorter;
	/**
	 * Holds this adapter's observers, such as the list view and the expand observer from
	 * ActivityDownFile.showList.
	 */
	private final DataSetObservable mObservable = new DataSetObservable();
	// 每组对应的 DateSorter 下标、组内行数、组首行在游标中的位置
	private int[] mBins, mCounts, mStarts;

	public DateSortedExpandableListAdapter(Context context, Cursor cursor, int dateColumnIndex) {
		mContext = context;
		mCursor = cursor;
		mDateIndex = dateColumnIndex;
		// Throws when the cursor has no _id column; child ids are read from it.
		mIdIndex = cursor.getColumnIndexOrThrow("_id");
		mDateSorter = new DateSorter(context);
		buildMap();
		// The handler on the main looper makes the requery and the rebuild of the arrays run on
		// the main thread, where the list reads them.
		cursor.registerContentObserver(new ContentObserver(new Handler(Looper.getMainLooper())) {
			@Override
			public void onChange(boolean selfChange) {
				// Once the owner closes the cursor, later change events are ignored.
				if (!mCursor.isClosed()) {
					mCursor.requery();
					buildMap();
					mObservable.notifyChanged();
				}
			}
		});
	}

	/**
	 * Counting assumes the cursor is ordered newest first, as DownloadManager.query returns it;
	 * DateSorter index 0 is the newest bucket, so each bucket's rows are contiguous and start at
	 * the sum of the counts of lower indexes.
	 */
	private void buildMap() {
		int[] counts = new int[DateSorter.DAY_COUNT];
		for (mCursor.moveToPosition(-1); mCursor.moveToNext();) {
			counts[mDateSorter.getIndex(mCursor.getLong(mDateIndex))]++;
		}
		int groups = 0;
		for (int count : counts) {
			if (count > 0) groups++;
		}
		mBins = new int[groups];
		mCounts = new int[groups];
		mStarts = new int[groups];
		// Example: counts {2, 0, 3, 0, 1} give mBins {0, 2, 4}, mCounts {2, 3, 1} and mStarts {0,
		// 2, 5}; start grows by every bucket's count, so empty buckets add 0.
		for (int bin = 0, g = 0, start = 0; bin < counts.length; start += counts[bin++]) {
			if (counts[bin] > 0) {
				mBins[g] = bin;
				mCounts[g] = counts[bin];
				mStarts[g++] = start;
			}
		}
	}

	// Moves the cursor to the row of this child; false when there is none.
	protected boolean moveCursorToChildPosition(int groupPosition, int childPosition) {
		// Rejects a closed cursor and positions beyond the current map. Example with the map
		// above: group 1, child 2 moves to cursor position 2 + 2 = 4.
		if (mCursor.isClosed() || groupPosition >= mCounts.length || childPosition >= mCounts[groupPosition]) {
			return false;
		}
		return mCursor.moveToPosition(mStarts[groupPosition] + childPosition);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Reuses convertView only when it is already a TextView; the inflated list_group_header is
		// cast to TextView, so its root must be one.
		TextView view = convertView instanceof TextView ? (TextView) convertView
				: (TextView) LayoutInflater.from(mContext).inflate(R.layout.list_group_header, parent, false);
		view.setText(mDateSorter.getLabel(mBins[groupPosition]));
		return view;
	}

	@Override
	public int getGroupCount() {
		return mBins.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mCounts[groupPosition];
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// A group's id is its DateSorter index, so the same day bucket keeps its id when other
		// buckets appear or vanish.
		return mBins[groupPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// A child's id is the download row's _id, or 0 when the position has no row; this call
		// also moves the shared cursor.
		return moveCursorToChildPosition(groupPosition, childPosition) ? mCursor.getLong(mIdIndex) : 0;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEmpty() {
		return mBins.length == 0;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		// Row _ids already identify a child on their own, so the group id is not mixed in.
		return childId;
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		return groupId;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mObservable.unregisterObserver(observer);
	}
}
