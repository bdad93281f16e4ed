/*
 * Broadcast receiver that, on any broadcast, starts the service's update check when Wi-Fi or
 * mobile is connected. On download-complete broadcasts it also records each finished download in
 * the "urlfilelist" preferences, keyed by full local path with the file name as value.
 */
package com.cydafen.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.util.Log;

import com.cydafen.common.IConstants;
import com.cydafen.services.ServiceOdaCad;

public class ReceiverConnection extends BroadcastReceiver {
	/**
	 * Reassigned on each onReceive before the download branch uses them.
	 */
	private DownloadManager manager; 
	private SharedPreferences fileSp;
	private SharedPreferences.Editor fEditor;
	
	private void checkPush(Context context){
		Intent svrIntent = new Intent(context, ServiceOdaCad.class);
		svrIntent.putExtra(IConstants.START_SERVICE_TYPE, IConstants.S_T_CHECK_PUSH);
		context.startService(svrIntent);
	}
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		try{
			ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A phone without a mobile radio (or without Wi-Fi) has no info for that network.
			NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			State wifiState = wifi == null ? null : wifi.getState();
			State mobileState = mobile == null ? null : mobile.getState();
			// Either link being connected starts the service with the push-check type, which leads
			// to checkUpdate.
			if (State.CONNECTED == wifiState || State.CONNECTED == mobileState) {
				checkPush(context);
			}	
			manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			fileSp =context.getSharedPreferences("urlfilelist",Context.MODE_APPEND);
			fEditor = fileSp.edit();
		}catch(Exception e){
		}
		
		// Only download-complete broadcasts go on to the DownloadManager lookup.
		if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) { 
			 
        // 0 when the broadcast carries no download id.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        
        DownloadManager.Query query = new DownloadManager.Query(); 
        query.setFilterById(id); 
        
        Log.e("log", "query:"+query);
        
        if (query != null) { 
        	Cursor c = manager.query(query);
        	
        	Log.e("log", "cursor:"+c);
            
        	int columnCount = c.getColumnCount();
                        
            String localurl = null;
            String filename = null;
            // Each row is scanned column by column, and only "local_filename" is used.
            while (c.moveToNext()) { 
            	
                for(int j=0; j<columnCount; j++){
                	String columnName = c.getColumnName(j); 
                	String columnValue = c.getString(j); 
                	if (columnName.equals("local_filename")){
                		localurl = columnValue;
                		// The name is the text after the last '/', so "/sdcard/Download/a.dwg"
                		// gives "a.dwg". With no slash, lastIndexOf returns -1, the start is 0,
                		// and the whole string is kept.
                		filename = localurl.substring(localurl.lastIndexOf("/")+1);
                		if(columnValue!=null && !columnValue.equals(""))
                		{
                			// Each entry is committed as soon as it is written.
                			fEditor.putString(localurl, filename);
                			fEditor.commit();
                		}
                	}
                }
            } 
            c.close();
        } 
      }             
	}
}
