/*
 * Robolectric tests of the in-app browser and the bookmark list. They build ActivityBrowser with a
 * URL extra and drive its WebView through the clients the shadow recorded. They check navigation
 * counts, the progress bar, page history and bookmarks kept in SharedPreferences, bookmark icons
 * saved through BitmapUtils, and the download dialog. The static browser helper installs a stub
 * web engine before building each browser; DownloadsTest uses it too.
 */
package com.brivitec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.content.ContentResolver;
import android.webkit.MimeTypeMap;
import android.webkit.WebIconDatabase;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivitec.utils.BitmapUtils;
import com.cydafen.R;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
	/**
	 * The Robolectric application, whose SharedPreferences files the activities under test write
	 * to.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The phone's web engine, which Robolectric lacks, for the one call that reaches past the shadowed
	 * WebView: an icon database that keeps nothing.
	 */
	private static void installWebEngine() throws Exception {
		// Every method is empty, so icon requests are accepted and never answered.
		WebIconDatabase icons = new WebIconDatabase() {
			public void open(String path) {}
			public void close() {}
			public void removeAllIcons() {}
			public void requestIconForPageUrl(String url, IconListener listener) {}
			public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener) {}
			public void retainIconForPageUrl(String url) {}
			public void releaseIconForPageUrl(String url) {}
		};
		// The dynamic proxy answers only getWebIconDatabase with the stub; every other provider
		// method returns null.
		Object provider = Proxy.newProxyInstance(WebViewFactoryProvider.class.getClassLoader(),
				new Class<?>[] { WebViewFactoryProvider.class },
				(proxy, method, args) -> method.getName().equals("getWebIconDatabase") ? icons : null);
		// Setting the private static field by reflection makes WebViewFactory find a provider
		// already in place.
		Field field = WebViewFactory.class.getDeclaredField("sProviderInstance");
		field.setAccessible(true);
		field.set(null, provider);
	}

	/** ActivityBrowser as the mini CAD tile and the scanner open it. */
	public static ActivityBrowser browser(String url) throws Exception {
		installWebEngine();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityBrowser.class).putExtra("URL", url);
		// setup() runs the activity through create, start, resume and visible, so it has read the
		// URL extra and loaded it before the test looks.
		return Robolectric.buildActivity(ActivityBrowser.class, intent).setup().get();
	}

	/**
	 * Replays the two callbacks a real load ends with, title first and then page finished, through
	 * the clients the activity registered on the WebView.
	 */
	private static void finish(ActivityBrowser browser, String url, String title) {
		WebView web = browser.findViewById(R.id.webView1);
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
	}

	@Test
	public void pageLoadsNavigatesAndIsKeptInHistory() throws Exception {
		ActivityBrowser browser = browser("http://127.0.0.1/a");
		WebView web = browser.findViewById(R.id.webView1);
		assertEquals("http://127.0.0.1/a", shadowOf(web).getLastLoadedUrl());
		// The shadow keeps its own history list; two entries give back and forward something to
		// act on, though only invocation counts are checked.
		shadowOf(web).pushEntryToHistory("http://127.0.0.1/a");
		shadowOf(web).pushEntryToHistory("http://127.0.0.1/b");
		browser.findViewById(R.id.ID_BACK_BTN).performClick();
		browser.findViewById(R.id.ID_UP_BTN).performClick();
		browser.findViewById(R.id.ID_REF_BTN).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals(1, shadowOf(web).getGoForwardInvocations());
		assertEquals(1, shadowOf(web).getReloadInvocations());

		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		View bar = browser.findViewById(R.id.ID_PRGRSSBAR);
		// At 50 the bar stays visible and at 100 it is gone, the value the activity treats as
		// done.
		chrome.onProgressChanged(web, 50);
		assertEquals(View.VISIBLE, bar.getVisibility());
		chrome.onProgressChanged(web, 100);
		assertEquals(View.GONE, bar.getVisibility());

		finish(browser, "http://127.0.0.1/a", "Page A");
		finish(browser, "http://127.0.0.1/b", "Page B");
		// History is a SharedPreferences file keyed by URL with the page title as value.
		SharedPreferences history = app.getSharedPreferences("urlHistory", Context.MODE_PRIVATE);
		assertEquals("Page A", history.getString("http://127.0.0.1/a", null));
		assertEquals("Page B", history.getString("http://127.0.0.1/b", null));
	}

	@Test
	public void starBookmarksOncePerPageAndNotAfterError() throws Exception {
		ActivityBrowser browser = browser("http://127.0.0.1/a");
		WebView web = browser.findViewById(R.id.webView1);
		Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		// The icon must arrive before the star is pressed; its 16-pixel width is later read back
		// from the file saved under the page title.
		shadowOf(web).getWebChromeClient().onReceivedIcon(web, icon);
		finish(browser, "http://127.0.0.1/a", "Page A");
		browser.findViewById(R.id.id_collect).performClick();
		// Toast text is compared as the resource string with one trailing space.
		assertEquals(browser.getString(R.string.id_abrower_succcoll) + " ", ShadowToast.getTextOfLatestToast());
		SharedPreferences list = app.getSharedPreferences("urllist", Context.MODE_PRIVATE);
		assertEquals("Page A", list.getString("http://127.0.0.1/a", null));
		assertEquals(16, BitmapUtils.getBitmapFromSDCard("Page A").getWidth());

		// Finishing the same page again and pressing the star reports it as already collected
		// instead of adding it twice.
		finish(browser, "http://127.0.0.1/a", "Page A");
		browser.findViewById(R.id.id_collect).performClick();
		assertEquals(browser.getString(R.string.id_collected) + " ", ShadowToast.getTextOfLatestToast());

		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, "http://127.0.0.1/c", null);
		// An error between start and finish marks the page, so even after its title and finish
		// arrive the star refuses and nothing is stored for c.
		client.onReceivedError(web, -2, "host lookup", "http://127.0.0.1/c");
		finish(browser, "http://127.0.0.1/c", "Page C");
		browser.findViewById(R.id.id_collect).performClick();
		assertEquals(browser.getString(R.string.id_cannt_collect) + " ", ShadowToast.getTextOfLatestToast());
		assertFalse(list.contains("http://127.0.0.1/c"));
		// The next page that loads can be bookmarked again.
		client.onPageStarted(web, "http://127.0.0.1/d", null);
		finish(browser, "http://127.0.0.1/d", "Page D");
		browser.findViewById(R.id.id_collect).performClick();
		assertEquals("Page D", list.getString("http://127.0.0.1/d", null));
	}

	@Test
	public void bookmarksListOpensAndRemovesEntries() {
		// With no saved bookmarks the list activity announces the empty state with a toast as it
		// starts.
		ActivityCollect empty = Robolectric.buildActivity(ActivityCollect.class).setup().get();
		assertEquals(empty.getString(R.string.id_abrower_null) + " ", ShadowToast.getTextOfLatestToast());
		empty.finish();

		BitmapUtils.saveBitmap("Page A", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
		// Two entries: a web page with an icon file saved under its title, and a local file path,
		// which the list shows and opens differently.
		app.getSharedPreferences("urllist", Context.MODE_PRIVATE).edit().putString("http://127.0.0.1/a", "Page A")
				.putString("/sdcard/Download/report.pdf", "report").commit();
		// Registered so the view intent for the file entry can carry application/pdf.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
		ActivityCollect collect = Robolectric.buildActivity(ActivityCollect.class).setup().get();
		ListView list = collect.findViewById(R.id.list_collent);
		assertEquals(2, list.getAdapter().getCount());
		// Row order is not assumed: each row's URL text decides which expectations apply.
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			String url = ((TextView) row.findViewById(R.id.ID_IMG_URL)).getText().toString();
			ImageView icon = row.findViewById(R.id.file_icon);
			list.performItemClick(row, i, i);
			Intent opened = shadowOf(collect).getNextStartedActivity();
			if (url.startsWith("http")) {
				assertEquals(16, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
				assertEquals(ActivityBrowser.class.getName(), opened.getComponent().getClassName());
				assertEquals(url, opened.getStringExtra("URL"));
			} else {
				// Entries that are not web pages get the generic drawable and open with
				// ACTION_VIEW on a file URI built from the path.
				assertEquals(R.drawable.borwser_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
				assertEquals(Intent.ACTION_VIEW, opened.getAction());
				assertEquals("application/pdf", opened.getType());
				assertEquals("file:///sdcard/Download/report.pdf", opened.getData().toString());
			}
		}

		// A long press on position 0 opens a confirmation dialog; the row's URL is read before
		// confirming so its preference key can be checked afterwards.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		String removed = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.ID_IMG_URL)).getText().toString();
		dialog.findViewById(R.id.cancel).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(app.getSharedPreferences("urllist", Context.MODE_PRIVATE).contains(removed));
	}

	@Test
	public void downloadOfferShowsNameAndSizeAndNeedsAName() throws Exception {
		ActivityBrowser browser = browser("http://127.0.0.1/a");
		WebView web = browser.findViewById(R.id.webView1);
		// 1572864 bytes is 1.5 times 1048576 and shows as 1M, so the size appears in whole
		// megabytes with the fraction dropped; the name comes from the URL's last path segment.
		shadowOf(web).getDownloadListener().onDownloadStart("http://127.0.0.1:9/files/report.pdf", "", "", "", 1572864);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		EditText name = dialog.findViewById(R.id.filename);
		assertEquals("report.pdf", name.getText().toString());
		assertEquals("大小： 1M", ((TextView) dialog.findViewById(R.id.size)).getText().toString());
		// An empty name keeps the dialog open with a prompt; only btnDelete closes it here.
		name.setText("");
		dialog.findViewById(R.id.btnDownload).performClick();
		assertEquals("请输入文件名", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btnDelete).performClick();
		assertFalse(dialog.isShowing());
	}
}
