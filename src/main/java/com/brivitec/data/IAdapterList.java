/*
 * A callback that builds or rebinds the row view for one list position.
 */
package com.brivitec.data;

import android.view.View;
import android.view.ViewGroup;

public interface IAdapterList
{
    public View onItemChanged(int arg0, View arg1, ViewGroup arg2);
}
