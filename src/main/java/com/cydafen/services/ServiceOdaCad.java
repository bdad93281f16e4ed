/*
 * Bound and started Android service that runs two background network jobs: an update check and a
 * once-a-day start report. onStartCommand picks the job from an int extra, and onCreate always
 * fires the background-run report. The update check fetches an XML reply through
 * getInstanceFromHttpXml, which DataParser turns into an UpdateCheckEntity, and guards itself with
 * a flag on MainApp. The report path first asks checkSplashCheck whether today is already done,
 * using the date, success flag and counter that SharedPreferencesUtil keeps per channel, then
 * sends a GET and writes the outcome back into those same keys.
 */
package com.cydafen.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

import com.cydafen.common.IConstants;
import com.cydafen.common.MainApp;
import com.cydafen.data.UpdateCheckEntity;
import com.cydafen.utils.DataParser;
import com.cydafen.utils.SharedPreferencesUtil;

import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ServiceOdaCad extends Service {
	private final MyBinder mBinder = new MyBinder();
	/**
	 * Dates are compared as "yyyy-MM-dd" strings, so equal strings mean the same calendar day. The
	 * stored default in SharedPreferencesUtil has no dashes, so it never equals this output.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Set in onCreate and read by every report method and background task, so those need onCreate
	 * to have run first.
	 */
	private static SharedPreferencesUtil spUtil=null;
	/**
	 * Today's date, written by checkSplashCheck and later stored by the background task as the
	 * last successful day; it is static, so the latest call's value is the one that gets stored.
	 */
	private static String sysTimeS=null;
	
	/**
	 * Only the status is checked and the body is never read; any status but 200 throws with the
	 * code in the message.
	 */
	private void getStreamFromHttp(String urlPath) throws Exception
	{
		HttpParams httpParameters = new BasicHttpParams();
        // 30-second connect and read timeouts, redirects followed, and no Expect: 100-continue
        // handshake.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
        HttpConnectionParams.setSoTimeout(httpParameters, 30000);
        HttpClientParams.setRedirecting(httpParameters, true);
        httpParameters.setBooleanParameter("http.protocol.expect-continue", false);
		HttpGet httpRequest = new HttpGet(urlPath);			
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpResponse httpResponse = httpclient.execute(httpRequest);
		int nStatusCode = httpResponse.getStatusLine().getStatusCode();
		if (HttpStatus.SC_OK != nStatusCode) {
			throw new Exception("http statu error: " + nStatusCode);
		}
		httpclient.getConnectionManager().shutdown();
	}
	
	/**
	 * Parses the body with DataParser.parseXml, which returns null rather than throwing for an
	 * unsupported class or bad XML. A non-200 reply shuts the client down, then throws.
	 */
	private <Type> Type getInstanceFromHttpXml(Class<Type> cls,
			String urlPath) throws Exception {
		HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
        HttpConnectionParams.setSoTimeout(httpParameters, 30000);
        HttpClientParams.setRedirecting(httpParameters, true);
        httpParameters.setBooleanParameter("http.protocol.expect-continue", false);
		HttpGet httpRequest = new HttpGet(urlPath);			
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpResponse httpResponse = httpclient.execute(httpRequest);
		int nStatusCode = httpResponse.getStatusLine().getStatusCode();
		if (HttpStatus.SC_OK == nStatusCode) { // 网络连接成功
			InputStream inputStream = httpResponse.getEntity().getContent();
			Type type = DataParser.parseXml(inputStream,cls);
			inputStream.close();
			httpclient.getConnectionManager().shutdown();
			return type;
		} else {
			httpclient.getConnectionManager().shutdown();
			throw new Exception("http statu error: " + nStatusCode);
		}
	}
	
	private void checkPush(){
		checkUpdate();
	}
	
	/**
	 * Returns early when there is no MainApp or a check is already in flight; the flag set below
	 * is cleared in onPostExecute on every branch.
	 */
	private void checkUpdate(){
		if (MainApp.getApp() == null)
			return;

		if (MainApp.getApp().isUpdateChecking())
			return;
		
		MainApp.getApp().setUpdateChecking(true);
		
		AsyncTask<Void, Void, UpdateCheckEntity> updateCheckTask = new AsyncTask<Void, Void, UpdateCheckEntity>() {
			@Override
			protected UpdateCheckEntity doInBackground(
					Void... params) {
				// Stays null if the package lookup or the request throws, because the exception is
				// swallowed and onPostExecute then treats null as "no answer".
				UpdateCheckEntity result = null;
				try {					
					PackageManager pkgManager = getPackageManager();
					PackageInfo pkgInfo = pkgManager.getPackageInfo(getPackageName(), 0);
					
					// The installed versionCode is sent as the ver_code query parameter.
					result = getInstanceFromHttpXml(UpdateCheckEntity.class, "http://www.cydafen.example/cydafen/version/get_version.php?ver_code="+ pkgInfo.versionCode );
				} catch (Exception e) {
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(UpdateCheckEntity result) {
				// Runs on the main thread. A null result, a skipped version and every other reply
				// all end by clearing the checking flag and do nothing more.
				if (result == null) {
					MainApp.getApp().setUpdateChecking(false);
				}  else if (1 == result.getResult()) {
					SharedPreferences jumpVersion = getSharedPreferences(IConstants.CONFIG_INFO, Context.MODE_PRIVATE );
					// 0 when no version has been stored as skipped, so a reply with result 1 and
					// ver_code 0 would count as skipped.
					int jumpNo = jumpVersion.getInt(IConstants.JUMP_VERSION, 0);
					if (jumpNo == result.getVersionCode()){//是否跳过
						MainApp.getApp().setUpdateChecking(false);
						return;
					}
				
				}
					
				MainApp.getApp().setUpdateChecking(false);
			}
		};

		updateCheckTask.execute();// 启动该线程 开始检查更新		
	}



	/**
	 * Local binder: clients in the same process get the service instance and call its public
	 * methods directly.
	 */
	public class MyBinder extends Binder {
		public ServiceOdaCad getService() {
			return ServiceOdaCad.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		spUtil = new SharedPreferencesUtil("pushcheck" , this);
		// A report attempt happens on every service creation; errors are ignored so creation still
		// completes.
		try {
			splashCheck(IConstants.SEND_BACKGROUND_RUN_NUM);
		} catch (Exception ex) {
		}		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {
			// A missing extra reads as 0.
			int nType = intent.getIntExtra(IConstants.START_SERVICE_TYPE, 0);
			if (IConstants.S_T_CHECK_PUSH == nType) {
				checkPush();
			}else if (IConstants.S_T_CHECK_RUN == nType)
				splashCheck(IConstants.SEND_RUN_NUM);
			else if (IConstants.S_T_CHECK_RUN_BACKGROUND == nType)
				splashCheck(IConstants.SEND_BACKGROUND_RUN_NUM);
		}
		// START_NOT_STICKY: once killed, the service is not recreated until another start intent
		// arrives.
		return START_NOT_STICKY;

	}

	/**
	 * 是否有网络链接
	 */
	public boolean isNetworkOpen() {
		ConnectivityManager conManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean bActive = State.CONNECTED == conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState()
				|| State.CONNECTED == conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		return bActive;
	}

	/**
	 * 判断是否WIFI链接状态
	 * @return: boolean
	 */
	public boolean isWifiOpen() {
		ConnectivityManager conManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		return State.CONNECTED == conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
	}
	
	/**
	 * Returns true only when the stored date is today and the success flag is set. Trace: day 1
	 * succeeds (date day 1, flag true, count 0). On day 2 the first call only clears the flag, and
	 * the send fails. On the next day-2 call the date differs and the flag is false, so the date
	 * becomes day 2 and count becomes 1. Later day-2 calls match the date and skip the increment,
	 * so count grows at most once per day.
	 */
	public boolean checkSplashCheck(String senNum){
		boolean rtn = false;
		long startTime = System.currentTimeMillis();
		Date StartDate = new Date(startTime);
		sysTimeS = format.format(StartDate);
		if(sysTimeS.compareTo(spUtil.getSplashCheckD(senNum)) == 0
				&& (spUtil.getSplashCheckSuc(senNum) == true))
		{
			rtn = true;
		}else{
			if((sysTimeS.compareTo(spUtil.getSplashCheckD(senNum)) != 0)
					&& (spUtil.getSplashCheckSuc(senNum) == false)){
				spUtil.setSplashCheckD(sysTimeS, senNum);
				spUtil.setSplashCheckNum(spUtil.getSplashCheckNum(senNum)+1, senNum);			
			}		
			spUtil.setSplashCheckSuc(false, senNum);
		}
		return rtn;
	}
	
	/**
	 * Returns when today's report is already recorded; if the check itself throws, the send is
	 * still attempted.
	 */
	public void splashCheck(String br){
		try{
			if(checkSplashCheck(br)){
				return;
			}	
		}catch (Exception e) {
			e.printStackTrace();
		}
		AsyncTask<String , Void, Void > splashCheck=new AsyncTask<String , Void, Void >() {
			
			@Override
			protected Void doInBackground(String... params) {
				try {	
					WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE); 
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					// Sends only on a connected Wi-Fi link. Otherwise it records failure, so the
					// next call tries again.
					if(isWifiOpen() && (wifiInfo != null)){
						StringBuilder sBuffer = new StringBuilder();
						// The query carries the current time in milliseconds, the URL-encoded
						// Wi-Fi MAC address, the channel key as version, and pcount.
						sBuffer.append("http://www.cydafen.example/stat/webservice.php?actionid=")
							.append(System.currentTimeMillis())
							.append("&action=")
							.append(URLEncoder.encode(wifiInfo.getMacAddress(), "UTF-8"))
							.append("&cmd=start&useridfrom=android&version=" + params[0]);
						// pcount is the number of days counted by checkSplashCheck since the last
						// success.
						sBuffer.append("&pcount=" + spUtil.getSplashCheckNum(params[0]));						
						getStreamFromHttp(sBuffer.toString());
						// After a 200 reply it stores the shared date, sets the success flag and
						// resets the counter. This is what lets checkSplashCheck return true for
						// the rest of the day.
						spUtil.setSplashCheckD(sysTimeS , params[0]);
						spUtil.setSplashCheckSuc(true , params[0]);
						spUtil.setSplashCheckNum(0 , params[0]);
					}else{
						spUtil.setSplashCheckSuc(false, params[0]);
					}
				} catch(Exception ex){
					// Any exception, including a non-200 status from getStreamFromHttp, is
					// recorded as failure.
					spUtil.setSplashCheckSuc(false, params[0]);
					ex.printStackTrace();
				}					
				return null;
			}
		};
		splashCheck.execute(br);
	}
}
