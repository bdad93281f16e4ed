/*
 * Shows downloads in an expandable list grouped by date, reusing a DownloadAdapter to create and
 * fill child rows. The parent adapter and the delegate are built with the same cursor. The parent
 * moves that cursor to the requested child, and the delegate binds the view only after that move
 * succeeds.
 */
package com.brivitec.download.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class DateSortedDownloadAdapter extends DateSortedExpandableListAdapter {
    private DownloadAdapter mDelegate;

    public DateSortedDownloadAdapter(Context context, Cursor cursor, int currentDownloadColumnId) {
        super(context, cursor, currentDownloadColumnId);
        mDelegate = new DownloadAdapter(context, cursor);
    }
    /**
     * @see android.widget.ExpandableListAdapter#getChildView(int, int,
     * boolean, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        View view;
        // Only a RelativeLayout is reused; any other convert view is replaced by a new view from
        // the delegate.
        if (convertView != null && convertView instanceof RelativeLayout) {
            view = convertView;
        } else {
            view = mDelegate.newView();
        }

        // If the cursor can't reach the child, the view is returned without being bound.
        if (moveCursorToChildPosition(groupPosition, childPosition)) {
            mDelegate.bindView(view);
        }
        return view;
    }
}
