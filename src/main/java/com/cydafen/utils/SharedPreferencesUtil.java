/*
 * Wraps one SharedPreferences file with typed getters and setters; every setter writes through a
 * single shared editor and commits synchronously. Most keys hold one setting with a fixed default.
 * The SplashCheck trio keeps two separate key sets, chosen by senNum, that back the service's
 * per-channel daily report state.
 */
package com.cydafen.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydafen.common.IConstants;

public class SharedPreferencesUtil {
	private SharedPreferences sp;
	/**
	 * Created once and reused by every setter, so each put is followed by its own commit.
	 */
	private SharedPreferences.Editor editor;   

	public SharedPreferencesUtil(String fileName, Context context) { 
		sp = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public void setIsFirst(Boolean bn) {
		editor.putBoolean("isFirst", bn);
		editor.commit();
	}

	public boolean getisFirst() {
		// True until setIsFirst(false) is stored, so a fresh install reads as first run.
		return sp.getBoolean("isFirst", true);
	}

	public void setIsCreate(Boolean bn) {
		editor.putBoolean("isCreate", bn);
		editor.commit();
	}

	public boolean getisCreate() {
		return sp.getBoolean("isCreate", true);
	}
	
	public void setIsPush(Boolean bn) {
		editor.putBoolean("isPush", bn);
		editor.commit();
	}

	public boolean getisPush() {
		return sp.getBoolean("isPush", true);
	}
	
	public void setIsAuto(Boolean bn) {
		editor.putBoolean("isAuto", bn);
		editor.commit();
	}

	public boolean getisAuto() {
		return sp.getBoolean("isAuto", false);
	}
	
	public void setIsScroll(Boolean bn) {
		editor.putBoolean("isScroll", bn);
		editor.commit();
	}

	public boolean getisScroll() {
		return sp.getBoolean("isScroll", false);
	}
	
	public void setVersion(String vs) {
		editor.putString("listVersion", vs);
		editor.commit();
	}

	public String getVersion() {
		return sp.getString("listVersion", "100");
	}
	
	/**
	 * Writes the isvip flag; getIsVip reads it back with a default of false.
	 */
	public void isVip(boolean bn) {
		editor.putBoolean("isvip", bn);
		editor.commit();
	}

	public boolean getIsVip() {
		return sp.getBoolean("isvip", false);
	}
	
	public void setNCode(String vc) {
		editor.putString("NCode", vc);
		editor.commit();
	}

	public String getNcode() {
		return sp.getString("NCode", "111111");
	}
	
	public void setNname(String vn) {
		editor.putString("NName", vn);
		editor.commit();
	}

	public String getNname() {
		return sp.getString("NName", "simple.dwg");
	}
	
	public void setAdDate(String vd) {
		editor.putString("AdDate", vd);
		editor.commit();
	}

	public String getAdDate() {
		return sp.getString("AdDate", "20140701");
	}
	
	public void setAdImage(String image) {
		editor.putString("AdImage", image);
		editor.commit();
	}

	public String getAdImage() {
		return sp.getString("AdImage", "20140701");
	}
	
	public void setAdUrl(String Url) {
		editor.putString("AdUrl", Url);
		editor.commit();
	}

	public String getAdUrl() {
		return sp.getString("AdUrl", "20140701");
	}
	
	public void setAdMsg(String Msg) {
		editor.putString("AdMsg", Msg);
		editor.commit();
	}

	public String getAdMsg() {
		return sp.getString("AdMsg", "20140701");
	}
	
	public void setAllFont(Boolean bn) {
		editor.putBoolean("AllFont", bn);
		editor.commit();
	}

	public boolean getAllFont() {
		return sp.getBoolean("AllFont", false);
	}
	
	public void setRetrograde(Boolean bn) {
		editor.putBoolean("Retrograde", bn);
		editor.commit();
	}

	public boolean getRetrograde() {
		return sp.getBoolean("Retrograde", false);
	}
	
	/**
	 * senNum equal to SEND_BACKGROUND_RUN_NUM selects the keys ending in 10; any other string
	 * selects those ending in 11. A null senNum throws NullPointerException from equals.
	 */
	public Integer getSplashCheckNum(String senNum){
		if(senNum.equals(IConstants.SEND_BACKGROUND_RUN_NUM))
		{
			return sp.getInt("SplashCheckNum10", 0);
		}else{
			return sp.getInt("SplashCheckNum11", 0);
		}
	}
	
	/**
	 * Uses the same key choice as the getter, so readers and writers must pass the same senNum.
	 */
	public void setSplashCheckNum(Integer Num , String senNum){
		if(senNum.equals(IConstants.SEND_BACKGROUND_RUN_NUM))
		{
			editor.putInt("SplashCheckNum10", Num);
		}else{
			editor.putInt("SplashCheckNum11", Num);
		}
		editor.commit();
	}
	
	public String getSplashCheckD(String senNum){
		if(senNum.equals(IConstants.SEND_BACKGROUND_RUN_NUM))
		{
			// The default has no dashes and never equals the service's "yyyy-MM-dd" date, so a
			// fresh install never counts as reported today.
			return sp.getString("SplashCheckD10", "20140901");
		}else{
			return sp.getString("SplashCheckD11", "20140901");
		}	
	}
	
	public void setSplashCheckD(String Num , String senNum){
		if(senNum.equals(IConstants.SEND_BACKGROUND_RUN_NUM))
		{
			editor.putString("SplashCheckD10", Num);
		}else{
			editor.putString("SplashCheckD11", Num);
		}
		editor.commit();
	}
	
	public boolean getSplashCheckSuc(String senNum){
		if(senNum.equals(IConstants.SEND_BACKGROUND_RUN_NUM))
		{
			// Defaults to true, so on a fresh install checkSplashCheck's increment branch is
			// skipped and the counter starts at 0.
			return sp.getBoolean("SplashCheckSu10", true);
		}else{
			return sp.getBoolean("SplashCheckSu11", true);
		}
	}
	
	/**
	 * Clearing this flag is what lets the next call on a new day increment the counter.
	 */
	public void setSplashCheckSuc(boolean Num , String senNum){
		if(senNum.equals(IConstants.SEND_BACKGROUND_RUN_NUM))
		{
			editor.putBoolean("SplashCheckSu10", Num);
		}else{
			editor.putBoolean("SplashCheckSu11", Num);
		}
		editor.commit();
	}

}
