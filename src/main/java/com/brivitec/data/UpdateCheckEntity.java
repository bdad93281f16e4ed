/*
 * Holds the fields of an update check result: a result code, an update URL, a description, a
 * version code and name, and an images string. Each value is set through its setter and read back
 * unchanged. Nothing is validated. Fields never set keep Java defaults, which are zero for ints
 * and null for strings.
 */
package com.brivitec.data;

public class UpdateCheckEntity {

    private int mResult;
    private String mUpdateUrl;
    private String mDesc;
    private int mVersionCode;
    private String mVersionName;
    private String mImages;

    /**
     * All fields keep their defaults until the setters run.
     */
    public UpdateCheckEntity() {
        
    }

    public void setResult(int aResult) {
        this.mResult = aResult;
    }

    public void setUpdateUrl(String aUpdateUrl) {
        this.mUpdateUrl = aUpdateUrl;
    }

    public void setDesc(String aDesc) {
        this.mDesc = aDesc;
    }

    public void setVersionCode(int aVersionCode) {
        this.mVersionCode = aVersionCode;
    }

    public void setVersionName(String aVersionName) {
        this.mVersionName = aVersionName;
    }

    public void setImages(String aImages) {
        this.mImages = aImages;
    }

    public int getResult() {
        return mResult;
    }

    public String getUpdateUrl() {
        return mUpdateUrl;
    }

    public String getDesc() {
        return mDesc;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public String getImages() {
        return mImages;
    }



}
