/*
 * A list entry pairing a name and title with an optional logo bitmap, for use in AdapterList. Its
 * id and view type are always 0, so every UrlItem shares one row type.
 */
package com.brivitec.data;

import android.graphics.Bitmap;

public class UrlItem implements IAdapterItem {

    private String urlName;
    private String urlTitle;
    private Bitmap logo;
    
    public String getUrlName() {
        return urlName;
    }

    public String getUrlTitle() {
        return urlTitle;
    }

    public UrlItem(String urlName, String urlTitle) {
        super();
        this.urlName = urlName;
        this.urlTitle = urlTitle;
    }

    /**
     * Leaves the name, title and logo null.
     */
    public UrlItem() {

    }

    @Override
    public long getItemId() {
        return 0;
    }

    @Override
    public int getItemViewType() {
        return 0;
    }
    
    public Bitmap getLogo() {
        return logo;
    }

    public void setLogo(Bitmap logo) {
        this.logo = logo;
    }
}
