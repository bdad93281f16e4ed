/*
 * Plain holder for one update-check result: a result code, version code and name, description,
 * update address and an images string. Each field is set and read through a matching setter and
 * getter with no checks. Unset ints read 0 and unset strings read null.
 */
package com.cydafen.data;

public class UpdateCheckEntity {

	private int mResult;
	private String mImages;
	private String mUpdateUrl;
	private String mDesc;
	private int mVersionCode;
	private String mVersionName;

	public void setResult(int mResult) {
		this.mResult = mResult;
	}

	public void setUpdateUrl(String mUpdateUrl) {
		this.mUpdateUrl = mUpdateUrl;
	}

	public void setDesc(String mDesc) {
		this.mDesc = mDesc;
	}

	public void setVersionCode(int mVersionCode) {
		this.mVersionCode = mVersionCode;
	}

	public void setVersionName(String mVersionName) {
		this.mVersionName = mVersionName;
	}

	public void setImages(String mImages) {
		this.mImages = mImages;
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
