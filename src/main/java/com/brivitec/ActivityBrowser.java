/*
 * Runs a WebView browser screen that opens the URL passed in the "URL" intent extra, records each
 * finished page, bookmarks the current page and starts file downloads. The WebViewClient and
 * WebChromeClient callbacks fill shared fields that the bookmark button then reads. The page title
 * goes into static mTitle, the favicon into logo, the last error code into error and the finished
 * page's address into url. Finished pages are written URL→title into the "urlHistory" preferences,
 * and bookmarks go into "urllist", which ActivityCollect lists. A WebView download goes to a
 * filename dialog and is then enqueued with DownloadManager, while a receiver registered in
 * onCreate and removed in onDestroy opens the download list.
 */
package com.brivitec;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.cydafen.R;
import com.cydafen.activity.BroadcastActivity;
import com.brivitec.download.ui.ActivityDownFile;
import com.brivitec.providers.DownloadManager;
import com.brivitec.utils.BitmapUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

public class ActivityBrowser extends BroadcastActivity implements
		View.OnClickListener {

	private ImageButton btnBack, btnCollect, btnDelete, showDownloadList,
			backBtn, upBtn, refBtn;
	private WebView webView;
	private String url;
	private TextView title;
	private SharedPreferences urlSp;
	private SharedPreferences.Editor editor;
	private Bitmap logo;
	private ProgressBar progressBar;
	private Context mContext;
	private Button btnDownload;
	private AlertDialog dialog;
	private DownloadManager mDownloadManager;
	/**
	 * Static, so it holds the last title reported by any instance and outlives a single activity.
	 * onPageFinished and the bookmark button both read it, and it stays null until a title has
	 * arrived.
	 */
	private static String mTitle;
	private SharedPreferences historySp;
	private SharedPreferences.Editor hEditor;
	private BroadcastReceiver mReceiver;
	private Toast toast = null;
	/**
	 * Last WebViewClient error code, cleared when the next page starts.
	 */
	private int error;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			setContentView(R.layout.browser_view);	
		try {
			// Sets the private sHasPermanentMenuKey of this ViewConfiguration to false, so the
			// device is treated as having no hardware menu key. getDeclaredField throws rather
			// than returning null when the field is absent, and any exception is swallowed so
			// setup continues.
			ViewConfiguration mconfig = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(mconfig, false);
			}
		} catch (Exception ex) {
		}
		mContext = this;
		mDownloadManager = new DownloadManager(getContentResolver(),
				getPackageName());
		title = (TextView) findViewById(R.id.title);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		showDownloadList = (ImageButton) findViewById(R.id.showDownloadList);
		showDownloadList.setOnClickListener(this);
		btnCollect = (ImageButton) findViewById(R.id.id_collect);
		btnCollect.setOnClickListener(this);
		backBtn = (ImageButton) findViewById(R.id.ID_BACK_BTN);
		upBtn = (ImageButton) findViewById(R.id.ID_UP_BTN);
		refBtn = (ImageButton) findViewById(R.id.ID_REF_BTN);
		backBtn.setOnClickListener(this);
		upBtn.setOnClickListener(this);
		refBtn.setOnClickListener(this);
		// "urllist" holds bookmarks keyed by URL with the title as value, the same file
		// ActivityCollect reads. "urlHistory" holds visited pages in the same URL→title form.
		urlSp = this.getSharedPreferences("urllist", Context.MODE_APPEND);
		historySp = this.getSharedPreferences("urlHistory",
				Context.MODE_APPEND);
		hEditor = historySp.edit();
		editor = urlSp.edit();
		progressBar = (ProgressBar) findViewById(R.id.ID_PRGRSSBAR);
		progressBar.setProgress(0);
		url = getIntent().getStringExtra("URL");

		Log.e("log", "onCreate url:" + url);

		// Opens the WebView favicon database in the app's private "icons" directory; logo is
		// filled later by onReceivedIcon.
		WebIconDatabase.getInstance().open(getDir("icons", MODE_PRIVATE).getPath());

		webView = (WebView) findViewById(R.id.webView1);
		applyWebSettings();
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
				// Every SSL error cancels the load, so a page with a certificate problem is never
				// shown.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each navigation is loaded into this same WebView, and returning true keeps it
				// from being handed to another app. The one hard-coded URL is dropped, which
				// leaves the current page in place.
				if (!url.equals("sogoumsesdk://showtip?url=http://m.sohu.com/?_trans_=000019_hao123_dh")) {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// The toast text is a resource string followed directly by the WebView's error
				// description.
				showToastMsg(toast, ActivityBrowser.this,
						ActivityBrowser.this.getApplicationContext()
								.getResources()
								.getString(R.string.id_abrower_page)
								+ description, Toast.LENGTH_SHORT);
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The toast is shown before the code is stored. The bookmark button later compares
				// this value against ERROR_HOST_LOOKUP.
				error = errorCode;
			};

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				error = 0;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// History is keyed by URL, so revisiting a page overwrites its title. The title is
				// whatever onReceivedTitle last stored, and that may be null or belong to an
				// earlier page if no title arrived during this load.
				hEditor.putString(url, mTitle);
				hEditor.commit();
				// After redirects and link taps, this makes bookmarks use the page actually shown
				// rather than the URL from the intent.
				ActivityBrowser.this.url = url;
				super.onPageFinished(view, url);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The bar is hidden at 100 and shown again when the next load reports progress.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				mTitle = title;
			}

			@Override
			public void onReceivedIcon(WebView view, Bitmap icon) {
				super.onReceivedIcon(view, icon);
				logo = icon;
			}

			@Override
			public void onReceivedTouchIconUrl(WebView view, String url,
					boolean precomposed) {
				super.onReceivedTouchIconUrl(view, ActivityBrowser.this.url,
						precomposed);
			}

		});
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back steps through the web history while there is any. Otherwise returning false
				// leaves the key to the activity, whose default Back handling finishes it.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& webView.canGoBack()) {
						webView.goBack();
						return true;
					}
				}
				return false;
			}
		});
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(final String url, String arg1,
					String arg2, String arg3, long contentLength) {
				Log.e("log", "arg0:" + url);
				// Only the URL and content length are used; the other download details are
				// ignored.
				downloadFile(url, contentLength);
			}
		});
		webView.loadUrl(url);

		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				showDownloadList();
			}

		};
		// Paired with unregisterReceiver in onDestroy. Any broadcast with this action opens the
		// download list, whatever its extras.
		registerReceiver(mReceiver, new IntentFilter(
				"android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("log","url：" + url);
	}

	private void showDownloadList() {
		Log.e("log", "activityBrowser  showDownloadList");
		Intent intent = new Intent();
		intent.setClass(ActivityBrowser.this, ActivityDownFile.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		if (toast != null){
			toast.cancel();
		}
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.showDownloadList:
			showDownloadList();
			break;
		case R.id.ID_BACK_BTN:
			webView.goBack();
			break;
		case R.id.ID_UP_BTN:
			webView.goForward();
			break;
		case R.id.ID_REF_BTN:
			webView.reload();
			break;
		case R.id.id_collect:
			Log.e("log", "logo" + logo);
			// While ERROR_HOST_LOOKUP (-2) is the error code last recorded by onReceivedError,
			// bookmarking is refused.
			if (error == WebViewClient.ERROR_HOST_LOOKUP) {
				showToastMsg(toast, ActivityBrowser.this,
						ActivityBrowser.this.getApplicationContext()
								.getResources()
								.getString(R.string.id_cannt_collect)
								+ " ", Toast.LENGTH_SHORT);
				return;
			}
			// Both branches store url→title only when both are non-null. The duplicate check below
			// matches by URL, so two pages with the same title are both kept.
			if (urlSp.getAll().isEmpty()) {
				if (url != null && mTitle != null) {
					editor.putString(url, mTitle);
					editor.commit();
					showToastMsg(toast, ActivityBrowser.this,
							ActivityBrowser.this.getApplicationContext()
									.getResources()
									.getString(R.string.id_abrower_succcoll)
									+ " ", Toast.LENGTH_SHORT);
				}
				if (logo != null) {
					// The icon is saved under the page title, and ActivityCollect loads it back
					// with getBitmapFromSDCard(title), so two bookmarks with the same title share
					// one icon. In this branch the icon is saved even when nothing was stored.
					BitmapUtils.saveBitmap(mTitle, logo);
				}
			} else {
				Map<String, ?> filemap = urlSp.getAll();
				// Matching is by the current url only, so the same page under a different URL is
				// stored again.
				if (filemap.containsKey(url)) {
					showToastMsg(toast, ActivityBrowser.this,
							ActivityBrowser.this.getApplicationContext()
									.getResources()
									.getString(R.string.id_collected) + " ",
							Toast.LENGTH_SHORT);
				} else {
					if (logo != null) {
						BitmapUtils.saveBitmap(mTitle, logo);
					}
					if (url != null && mTitle != null) {
						editor.putString(url, mTitle);
						editor.commit();
						showToastMsg(toast, ActivityBrowser.this,
								ActivityBrowser.this.getApplicationContext()
										.getResources()
										.getString(R.string.id_abrower_succcoll)
										+ " ", Toast.LENGTH_SHORT);
					}
				}
			}
			break;
		case R.id.btnDelete:
			// btnDelete exists only inside the download dialog and is wired to this listener by
			// downloadFile, so dialog is already set whenever this case runs.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			break;
		default:
			break;
		}

	}

	private void downloadFile(final String url, long size) {
		String filename = url.substring(url.lastIndexOf("/") + 1);
		// The previous dialog is dismissed before the field is replaced, so it does not stay on
		// screen after its reference is lost.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		View view = LayoutInflater.from(mContext)
				.inflate(R.layout.download, null);

		final EditText eFilename = (EditText) view.findViewById(R.id.filename);
		eFilename.setText(filename + "");

		btnDownload = (Button) view.findViewById(R.id.btnDownload);
		btnDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String tempFilename = eFilename.getText().toString();
				if (tempFilename == null || tempFilename.isEmpty()) {
					showToastMsg(null, mContext,
							"请输入文件名", Toast.LENGTH_SHORT);
					return;
				}
				startDownload(tempFilename, url);
				dialog.dismiss();
			}
		});
		btnDelete = (ImageButton) view.findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(this);
		TextView fileSize = (TextView) view.findViewById(R.id.size);
		String tempSize;
		// Integer division truncates. 1,572,864 bytes gives 1572864/1024/1024 = 1, so "1M".
		// Anything under 1024 bytes shows "0k", and an unknown length of -1 also gives -1/1024 =
		// 0, so "0k".
		if (size >= 1024 * 1024 * 1024) {
			tempSize = size / 1024 / 1024 / 1024 + "G";
		} else if (size >= 1024 * 1024) {
			tempSize = size / 1024 / 1024 + "M";
		} else {
			tempSize = size / 1024 + "k";
		}
		fileSize.setText("大小： " + tempSize);
		AlertDialog.Builder build = new AlertDialog.Builder(mContext);
		dialog = build.create();
		dialog.setView(view, 0, 0, 0, 0);
		// The dialog is shown only while the activity is not finishing, and any exception from
		// show() is swallowed.
		if (!this.isFinishing()) {
			if (!dialog.isShowing()) {
				try {
					dialog.show();
				} catch (Exception e) {
				}
			}
		}
	}

	protected void startDownload(String filename, String url) {
		Uri srcUri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(srcUri);
		request.setAllowedNetworkTypes(3);

		// 设置下载保存的地址
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

		// The file is saved under the public Downloads directory with the name the user confirmed
		// in the dialog.
		mDownloadManager.enqueue(request);
	}

	private void applyWebSettings() {
		WebSettings webSetting = webView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setDomStorageEnabled(true);
		// 自适应屏幕
		webSetting.setLoadWithOverviewMode(true);

		// 设置可以支持缩放
		webSetting.setSupportZoom(true);

		// The plugin state is set only on API level 8 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			webSetting.setPluginState(WebSettings.PluginState.ON);
		}
		// 不显示webview滚动条
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.requestFocus();
		// 隐藏缩放按钮
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// On Honeycomb and later, pinch zoom is enabled and the on-screen zoom buttons are
			// hidden. Older versions take the reflection path instead.
			webSetting.setBuiltInZoomControls(true);
			webSetting.setDisplayZoomControls(false);
		} else {
			enableZoomButtons();
		}
	}

	private void enableZoomButtons() {
		try {
			@SuppressWarnings("rawtypes")
			Class webview = Class.forName("android.webkit.WebView");
			@SuppressWarnings("unchecked")
			Method method = webview.getMethod("getZoomButtonsController");
			// Any failure is only printed, and zoom setup is skipped.
			ZoomButtonsController zoom_controll = (ZoomButtonsController) method
					.invoke(webView);
			zoom_controll.setZoomInEnabled(true);
			zoom_controll.setZoomOutEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
