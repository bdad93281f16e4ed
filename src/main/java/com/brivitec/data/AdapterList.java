/*
 * Holds IAdapterItem entries in an ArrayList and hands row view creation to an IAdapterList
 * callback. Callers change the list through addItem, removeItem, removeAll or setAdapterDatas.
 * None of these notify observers, so callers must call notifyDataSetChanged afterwards. The view
 * type count is fixed when the adapter is built.
 */
package com.brivitec.data;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class AdapterList extends BaseAdapter {
    
    public ArrayList<IAdapterItem> mDatas = null ;
    
    public IAdapterList mAdapterListener = null ;
    
    public int mViewTypes = 1 ;
    
        
    /**
     * A types value below 1 is raised to 1, since Android list views need at least one view type;
     * for example, 0 becomes 1.
     */
    public AdapterList(IAdapterList adapter , int types )
    {        
        mDatas = new ArrayList<IAdapterItem>();
        mAdapterListener = adapter;
        mViewTypes = types ;
        if ( mViewTypes < 1) {
            mViewTypes = 1 ;
        }
        
    }
   
    /**
     * Clears this list, then copies the other adapter's item references into it.
     */
    public void setAdapterDatas(AdapterList apt)
    {
        removeAll() ;
        mDatas.addAll(apt.mDatas) ;
    }
    
    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public IAdapterItem getItem(int arg0) {
        // Returns null for an empty list or a negative index; any other index goes straight to the
        // list.
        if ( getCount() < 1 || arg0 < 0 ) return null; 
        return mDatas.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        if ( arg0 < 0 || getCount() < 1 ) return 0 ; 
        return mDatas.get(arg0).getItemId() ;
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {
        // The listener builds or rebinds every row, receiving the same position, recycled view and
        // parent.
        return mAdapterListener.onItemChanged(arg0, arg1, arg2);
    }

    public void addItem(IAdapterItem item )
    {
        mDatas.add(item) ;
    }
    
    public void addItem(int nIndex , IAdapterItem item )
    {
        mDatas.add(nIndex, item) ;
    }
    
    public void removeAll()
    {
        mDatas.clear() ;
    }
    
    public void removeItem( int nIndex)
    {
        // An index past the last item, or any index on an empty list, is ignored.
        if ( nIndex  > getCount() -1 || getCount() < 1 ) return ;
        mDatas.remove(nIndex) ;
    }
    
    
    
    
    @Override
    public int getItemViewType(int position) {
        // Each item's type must lie in 0 to mViewTypes-1 for the list view to accept it.
        return mDatas.get(position).getItemViewType();
    }

    @Override
    public int getViewTypeCount()
    {
        return mViewTypes ;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
