/*
 * A list entry contract giving a stable id and a view type index.
 */
package com.brivitec.data;

public interface IAdapterItem  
{    
    public long getItemId() ;
    
    public int getItemViewType() ;
    
}
