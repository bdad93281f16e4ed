/*
 * Application subclass that, on process start, keeps itself in a static field and starts
 * ServiceOdaCad. getApp and getInstance both return that field, which stays null until onCreate
 * has run. It also holds two in-memory checking flags, which start false in every new process,
 * plus a string-to-int helper.
 */
package com.cydafen.common;

import android.app.Application;
import android.content.Intent;

import com.cydafen.services.ServiceOdaCad;

public class MainApp extends Application
{

	private boolean mUpdateChecking = false;
	private boolean mEverydayChecking = false;

    private static MainApp sApp = null;

    @Override
    public void onCreate()
    {
        super.onCreate();

        sApp = this;

        // 启动服务
        Intent svrIntent = new Intent(MainApp.this, ServiceOdaCad.class);
        startService(svrIntent);
        
    }

    public static MainApp getApp()
    {
        return sApp;
    }
    
    public static MainApp getInstance()
    {
        return sApp;
    }

    /**
     * Returns nDefault whenever parseInt throws: null or "12a" gives nDefault, while "42" gives
     * 42.
     */
    public static int String2Int(String strVal, int nDefault)
    {
        int nRet = nDefault;
        try
        {
            nRet = Integer.parseInt(strVal);
        }
        catch (Exception e)
        {

        }
        return nRet;
    }

    public boolean isEverydayChecking()
    {
        return mEverydayChecking;
    }

    public void setEverydayChecking(boolean everydayChecking)
    {
        this.mEverydayChecking = everydayChecking;
    }

    public boolean isUpdateChecking()
    {
        return mUpdateChecking;
    }

    public void setUpdateChecking(boolean updateChecking)
    {
        this.mUpdateChecking = updateChecking;
    }
}
