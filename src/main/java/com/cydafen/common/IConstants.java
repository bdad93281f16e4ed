/*
 * Shared constants: update-check and APK download addresses, a stats web service address, string
 * keys, action and start-type codes, and storage paths.
 */
package com.cydafen.common;

import android.os.Environment;

public interface IConstants
{
    /**
     * The query string ends at its parameter name, so callers append a version code.
     */
    String CHECK_UPDATE_URL = "http://www.updates.example/cydafen/version/get_version.php?ver_code=";
    String APKDOWNLOAD_URL  = "http://www.updates.example/cydafen/download/cydafen.apk";
	String CONFIG_INFO = "com.oda_cad.SQ.oda_config";
	String START_SERVICE_TYPE = "com.oda_cad.SQ.START_SERVICE_TYPE";
	String JUMP_VERSION = "jump_version";
	String WEB_SERVICE = "http://www.updates.example/stat/webservice.php?actionid=";
	String SEND_RUN_NUM = "g21";
	String SEND_BACKGROUND_RUN_NUM = "g20";
	int S_T_CHECK_PUSH = 1004;
	int S_T_CHECK_RUN = 1005;
	int S_T_CHECK_RUN_BACKGROUND = 1007;
	String UPDATE_PATH = "/CydaFen/update/";
	/**
	 * Evaluated once, when the interface is first initialized, from the external storage
	 * directory; the trailing slash lets a file name be appended.
	 */
	String BITMAP_SAVE_PATH =  Environment.getExternalStorageDirectory().getAbsolutePath()+"/CydaFen/pic/";
}
